/*
 * Holds a geographic position with optional GPS metadata and converts it to and from a GPGGA-style
 * NMEA sentence. toNMEA builds the sentence and appends an XOR checksum, and fromNMEA reads back
 * the time, position, provider, satellite count and accuracy fields, returning null on malformed
 * input.
 */
package de.dalvorio.mQuest.base;

public class GeoLocation {

	private double latitude;
	private double longitude;
	private double altitude = 0;
	private final int provider;
	private final int numberOfSatellites;
	private final double accuracy;
	private final String timeString;

	public GeoLocation(double latitude, double longitude) {
		// Two-argument form: altitude, provider, satellite count and accuracy become 0, and the
		// time string is empty, so toNMEA writes an empty time field.
		this(latitude, longitude, 0, "", 0, 0, 0);
	}
	
	public GeoLocation(double latitude, double longitude, double altitude, String timeString, int provider, int numberOfSatellites, double accuracy) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.timeString = timeString;
		this.provider = provider;
		this.numberOfSatellites = numberOfSatellites;
		this.accuracy = accuracy;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}


	/**
	 * Creates an NMEA GPGGA sentence
	 *  $GPGGA,hhmmss.ss,llll.ll,x,yyyyy.yy,a,i,ii,a,hhhhhhhhh,M,xxxxxxxxx,M,,*cs<CR><LF>
	 * or
	 *  $GPGGA,time, lat, N/S, long, E/W, , no sat, h dil,  alt,  , ,  ,  ,*chksum
	 */
	public String toNMEA() {
		
		StringBuffer nmeaLocation = new StringBuffer();
		nmeaLocation.append("$GPGGA,");

		nmeaLocation.append(timeString+",");
		
		// formating latitude
		if (latitude > 0) {
			// Coordinates are written as the degree value times 100, so a latitude of 1.5 becomes
			// "150.0,N,"; fromNMEA divides by 100 to undo this.
			nmeaLocation.append(latitude * 100+",");
			nmeaLocation.append("N,");
		} else {
			nmeaLocation.append(latitude * -100+",");
			nmeaLocation.append("S,");
		}

		// formating longitude
		// the sign and the hemisphere letter follow the sign of the latitude
		if (latitude > 0) {
			nmeaLocation.append(longitude * 100+",");
			nmeaLocation.append("E,");
		} else {
			nmeaLocation.append(longitude * -100+",");
			nmeaLocation.append("W,");
		}

		// Field order matters: fromNMEA reads provider, satellites and accuracy back from
		// positions 6, 7 and 8 after splitting on commas.
		nmeaLocation.append(provider+",");
		nmeaLocation.append(numberOfSatellites+",");
		nmeaLocation.append(accuracy+",");
		nmeaLocation.append(altitude+",M,");
		nmeaLocation.append(",M,");
		nmeaLocation.append(",");
		// The checksum XORs every character after the leading '$' up to the final comma and is
		// appended as two uppercase hex digits.
		int checksum = 0;
		for (int i = 1; i < nmeaLocation.length(); i++) {
			checksum ^= nmeaLocation.charAt(i);
		}
		nmeaLocation.append(String.format("*%02X", checksum));

		return nmeaLocation.toString();
	}

	/**
	 * Create a {@code GeoLocation} from the given GPGGA NMEA formatted message.
	 *  $GPGGA,hhmmss.ss,llll.ll,x,yyyyy.yy,a,i,ii,a,hhhhhhhhh,M,xxxxxxxxx,M,,*cs<CR><LF>
	 * 
	 * @param nmeaMessage
	 * @return created GeoLocation, or {@code null}, if not given corrrectly NMEA formatted message
	 */
	public static GeoLocation fromNMEA(String nmeaMessage) {
		if (nmeaMessage==null) return null;
		if (!nmeaMessage.startsWith("$GPGGA")) return null;
		// String.split drops trailing empty fields, so the length check below sees only the fields
		// that carry text.
		String[] parts = nmeaMessage.split(",");
		// At least six fields are needed so that latitude, longitude and both hemisphere letters
		// at indices 2 to 5 exist.
		if (parts.length<6) return null;
		String timestamp = parts[1];
		double latitude;
		double longitude;
		try {
			// For example "5230.5" and "1324.0" give 52.305 and 13.24; non-numeric text makes the
			// whole parse return null.
			latitude = Double.parseDouble(parts[2]) / 100;
			longitude = Double.parseDouble(parts[4]) / 100;
		} catch (NumberFormatException e) {
			return null;
		}
		// Letters are compared case-insensitively; anything other than S or W leaves the value
		// positive.
		if ("S".equals(parts[3].toUpperCase())) {
			latitude*=-1;
		}
		if ("W".equals(parts[5].toUpperCase())) {
			longitude*=-1;
		}
		int provider = (parts.length>6) ? parseIntGraceful(parts[6], 0) : 0;
		int numberOfSatellites = (parts.length>7) ? parseIntGraceful(parts[7], 0) : 0;
		double accuracy = (parts.length>8) ? parseDoubleGraceful(parts[8], 0) : 0;
		// Altitude is not read from the message and is always 0 here.
		GeoLocation location = new GeoLocation(latitude, longitude, 0, timestamp, provider, numberOfSatellites,accuracy);
		return location;
	}
	
	/**
	 * Missing or non-numeric optional fields fall back to the given default instead of failing the
	 * parse.
	 */
	private static int parseIntGraceful(String s, int defaultValue) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
	private static double parseDoubleGraceful(String s, double defaultValue) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
