package de.dalvorio.mQuest.traffic.model;

/**
 * The ride required for traffic research.
 */
public interface IRide {

	/**
	 * Category state codes are distinct ints from -2 up to 1. A new state needs a value outside
	 * that range to stay distinguishable.
	 */
	public static final int CATEGORY_INVALID = -2;

	/**
	 * Both negative codes are states other than not selected and selected, so a test of value < 0
	 * catches invalid and not available together.
	 */
	public static final int CATEGORY_NOT_AVAILABLE = -1;

	/**
	 * Zero means not selected, so an int field left at its default reads as this state.
	 */
	public static final int CATEGORY_NOT_SELECTED = 0;

	/**
	 * This is the only positive code, so value > 0 tests for selected.
	 */
	public static final int CATEGORY_SELECTED = 1;

	/**
	 * Value of a passenger count category in the database.
	 * 
	 * @return the value
	 */
	public int getCat1();

	/**
	 * Value of a passenger count category in the database.
	 * 
	 * @return the value
	 */
	public int getCat2();

	/**
	 * Value of a passenger count category in the database.
	 * 
	 * @return the value
	 */
	public int getCat3();

	/**
	 * Value of a passenger count category in the database.
	 * 
	 * @return the value
	 */
	public int getCat4();

	/**
	 * Value of a passenger count category in the database.
	 * 
	 * @return the value
	 */
	public int getCat5();

	/**
	 * Return the current step index for collecting the head count data.
	 * 
	 * @return index of the current stop
	 */
	public int getCurrentStopIdx();

	/**
	 * The ID of the device on which the ride is recorded.
	 * 
	 * @return Device ID
	 */
	public String getDeviceID();

	/**
	 * Name of the interviewer.
	 * 
	 * @return Interviewer
	 */
	public String getInterviewer();

	/**
	 * Name of the associated questionnaire.
	 * 
	 * @return name of the questionnaire
	 */
	public String getQuestionnaireName();

	/**
	 * Version of the associated questionnaire.
	 * 
	 * @return version of the questionnaire
	 */
	public int getQuestionnaireVersion();

	/**
	 * The ID of the ride.
	 * 
	 * @return Ride ID
	 */
	public long getRideID();

	/**
	 * The human readable name of the ride.
	 * 
	 * @return ride name
	 */
	public String getRideName();

	/**
	 * Server side ID of the associated questionnaire.
	 * 
	 * @return server side ID of the survey
	 */
	public long getServerSideID();

	/**
	 * Status number for internal use.
	 * 
	 * @return status
	 */
	public int getStatus();

	/**
	 * The unique ID of the ride.
	 * 
	 * @return unique ride ID
	 */
	public String getUniqueRideID();

	/**
	 * Is this ride the one actively edited/displayed?
	 * 
	 * @return true if ride is active
	 */
	public boolean isActive();

	/**
	 * Set this ride as the one actively edited/displayed.
	 * 
	 * @param active set to true if ride shall be active
	 */
	public void setActive(boolean active);

	/**
	 * For each category, set to true if this category has been chosen and specified in the process of creating the ride,
	 * else set to false.
	 * 
	 * @param selection selection array
	 */
	public void setCountCategorySelection(boolean[] selection);

	/**
	 * Changes the current collection step.
	 * 
	 * @param idx must be in the valid stop-index range
	 */
	public void setCurrentStopIdx(int idx);

	/**
	 * Name of the interviewer.
	 * 
	 * @param name Interviewer
	 */
	public void setInterviewer(String name);

	/**
	 * @see #getServerSideID()
	 */
	public void setServerSideID(long serverSideId);

	/**
	 * Status number for internal use.
	 * 
	 * @param newStatus new status
	 */
	public void setStatus(int newStatus);

}
