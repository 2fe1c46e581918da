package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.GeoLocation;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * This class represents a jEP - function: Find out if we are in an imaginary radius around a certain {@link GeoLocation}
 * 
 */
public class IsInFence extends PostfixMathCommand {
	/**
	 * Arguments in order: origin location, target location, radius in meters.
	 */
	private static final int NUMBER_OF_FUNCTION_PARAMS = 3;
	private static final int MIN_LONGITUDE = -180;
	private static final int MAX_LONGITUDE = 180;
	private static final int MIN_LATITUDE = -90;
	private static final int MAX_LATITUDE = 90;
	
	private static final IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor(IsInPresetChapter.class
			.getName());

	/**
	 * constructor to define the number of function parameters
	 */
	public IsInFence() {
		super();
		// define the number of parameters needed
		this.numberOfParameters = NUMBER_OF_FUNCTION_PARAMS;
	}

	/**
	 * Callback method to find out the number of function parameters
	 */
	@Override
	public int getNumberOfParameters() {
		return this.numberOfParameters;
	}

	/**
	 * Call-back method to check if two locations lie within the given radius of each other.
	 */
	@Override
	public void run(Stack stack) {
		boolean is = false;
		try {
			// check the stack for parameters - if wrong parameter no. -> exception is thrown
			checkStack(stack);

			// get the parameter from the stack
			String radius = String.valueOf(stack.pop());
			// Pops come in reverse argument order: radius first, then target, then origin.
			GeoLocation geoLocationTarget = this.getLocationFromString(String.valueOf(stack.pop()));
			GeoLocation geoLocationFrom = this.getLocationFromString(String.valueOf(stack.pop()));


			// if value is null -> 0
			if(geoLocationTarget == null || geoLocationFrom == null) {
				// A location that cannot be parsed is logged and yields 0.
				logger.error("Could not check ifInFence - jep - function because parameters are wrong");
				is = false;
			}
			else {
				is = checkIfInFence(geoLocationFrom, geoLocationTarget, radius);
			}
			
			// push the result on the stack (if present, 1 otherwise 0)
			stack.push(is ? Double.valueOf(1) : Double.valueOf(0));
		} catch (ParseException e) {
			logger.error("Could not check ifInFence - jep - function:", e);
		}
	}
	
	private boolean checkIfInFence(GeoLocation geoLocationFrom, GeoLocation geoLocationTarget, String radius) {
		double lati1 = geoLocationFrom.getLatitude();
		double long1 = geoLocationFrom.getLongitude();
			
		double lati2 = geoLocationTarget.getLatitude();
		double long2 = geoLocationTarget.getLongitude();
		
		// Both ranges are inclusive: latitude -90 to 90, longitude -180 to 180. Out-of-range
		// coordinates throw IllegalStateException, which the ParseException handler in run does
		// not catch.
		if(!(this.validateLatitudeAndLongitude(long2, lati2) && this.validateLatitudeAndLongitude(long1, lati1))) {
			logger.error("Could not check isInFence - jep - function because second parameter (longitude, latitude) is not valid");
			throw new IllegalStateException();
		}
		// Distance and radius are both truncated to whole meters before comparing, and the edge
		// counts as inside. For example, a distance of 100.9 m with radius "100.5" gives 100 - 100
		// = 0, which is in the fence. The radius must parse as a number.
		return 	((int)calculateDistance(lati1, lati2, long1, long2)) - ((int) Double.parseDouble(radius)) <= 0;
	}

	/**
	 * @param longitude
	 * @param latitude
	 * @return true if both values lie within the valid range
	 */
	private boolean validateLatitudeAndLongitude(double longitude, double latitude) {
		return (longitude <= MAX_LONGITUDE && longitude >= MIN_LONGITUDE && latitude <= MAX_LATITUDE && latitude >= MIN_LATITUDE);
	}
	
	private GeoLocation getLocationFromString(String objectToParse) {
		GeoLocation geoLocation = null;
		if(objectToParse != null && objectToParse.length() > 0) {
			if(this.isNMEAString(objectToParse)) {
				geoLocation = GeoLocation.fromNMEA(objectToParse);
			}
			else {
				// The plain form is "latitude,longitude", e.g. "52.5,13.4". Parts after the second
				// are ignored, and non-numeric parts give null.
				String[] latitudeLongitude = objectToParse.split(",");
				if(latitudeLongitude.length >= 2) {
					try {
						double latitude = Double.parseDouble(latitudeLongitude[0]);
						double longitude = Double.parseDouble(latitudeLongitude[1]);
						geoLocation = new GeoLocation(latitude, longitude);
					} catch (NumberFormatException e) {
						geoLocation = null;
					}
				}
			}
		}
		
		return geoLocation;
	}
	
	/**
	 * NMEA always starts with $GPGGA.
	 * @param stringValue
	 * @return
	 */
	private boolean isNMEAString(String stringValue) {
		if(stringValue == null) {
			return false;
		}
		return stringValue.startsWith("$GPGGA");
	}
	
	/**
	 * Calculate distance between two given coordinates
	 * @param lati1
	 * @param lati2
	 * @param longi1
	 * @param longi2
	 * @return distance in meter
	 */
	private double calculateDistance(final double lati1, final double lati2, final double longi1, final double longi2) {
		// Haversine formula on a sphere. Two points 0.001 degrees of latitude apart give about 111
		// m.
		final Double latDistance = Math.toRadians(lati2 - lati1);
		final Double lonDistance = Math.toRadians(longi2 - longi1);
		final Double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2) + Math.cos(Math.toRadians(lati1)) * Math.cos(Math.toRadians(lati2)) * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
		final Double c = Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 2;
		// earth radius 6371 km, converted to meters
		final double distance = c * 6371 * 1000;

		return distance;
	}
}
