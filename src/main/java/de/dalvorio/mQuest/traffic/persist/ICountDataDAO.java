package de.dalvorio.mQuest.traffic.persist;

import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuest.traffic.model.IRide;

import java.util.Vector;

/**
 * DAO to handle all persistence tasks for counted passenger data.
 */
public interface ICountDataDAO {

	/**
	 * Create a Passenger Count object and link it to the specified ride.
	 *
	 * @param ride Ride to link the count object to
	 * @param stopIdx index of the stop to count
	 * @return the new Count object
	 */
	public ICount createCount(IRide ride, int stopIdx);

	/**
	 * Create a Ride object and append it to the stored rides.
	 * 
	 * @param questionnaireName
	 * @param questionnaireVersion
	 * @param questionnaireServerSideID
	 * @param deviceID
	 * @param interviewer
	 * @param countCategorySelection Flag whether a certain passenger count category
	 *        has been chosen and specified. For each
	 *        category this array must have one entry
	 * @return the new Ride object
	 */
	public IRide createRide(String questionnaireName, int questionnaireVersion, long questionnaireServerSideID,
			String deviceID, String interviewer, boolean[] countCategorySelection);

	/**
	 * Delete all Rides from the storage, where their unique ID matches
	 * the one specified.
	 * 
	 * @param uniqueId ID of the Rides that shall get deleted
	 */
	public void deleteRide(String uniqueId);

	/**
	 * Get the Ride objects which are currently activated.
	 * 
	 * @return a Vector of active Rides
	 */
	public Vector getActiveRides();

	/**
	 * Get all Ride objects where their Questionnaire ServerSide ID is matching
	 * a local, stored Questionnaire.
	 * 
	 * @param questionnaireSsID ServerSide ID of the associated Questionnaire
	 * @return a Vector of Rides (maybe empty)
	 */
	public Vector getAllRides(String questionnaireSsID);

	/**
	 * Get the count object associated with the specified ride and stop index.
	 *
	 * @param uniqueId unique identifier of the ride
	 * @param stopIdx index of the stop to count
	 * @return the Count object
	 */
	public ICount getCount(String uniqueId, int stopIdx);

	/**
	 * Retrieve Count data.
	 *
	 * @param uniqueUd unique identifier of the associated ride
	 * @param stopIdx index of the stop to count
	 * @return the summed counts per category
	 */
	public int[] getCountCategorySums(String uniqueUd, int stopIdx);

	/**
	 * Get the count objects associated with the specified ride.
	 *
	 * @param uniqueId unique identifier of the ride
	 * @return a Vector of Counts (maybe empty)
	 */
	public Vector getCounts(String uniqueId);

	/**
	 * Get a certain Ride that matches the given unique ID (which
	 * should only match one ride at a time).
	 * 
	 * @param uniqueId
	 * @return Ride (may be null)
	 */
	public IRide getRide(String uniqueId);

	/**
	 * For a given questionnaire, the Rides may be distuingished via device and
	 * interviewer. Get a Vector of all Rides that match.
	 * 
	 * @param deviceId
	 * @param interviewerId
	 * @return a Vector of Rides (maybe empty)
	 */
	public Vector getRides(String deviceId, long interviewerId);

	/**
	 * Check if there are any Ride objects stored in the database.
	 * 
	 * @return true if rides are available
	 */
	public boolean hasRides(String questionnaireSsID);

	/**
	 * Store changes to an object in the database, keep relations.
	 * 
	 * @param countData Count data container to store
	 */
	public void storeCount(ICount countData);

	/**
	 * Put the Ride object into the database. All unsaved data in the database
	 * linked to this ride gets saved as well.
	 * 
	 * @param ride Ride to store
	 */
	public void storeRide(IRide ride);

}
