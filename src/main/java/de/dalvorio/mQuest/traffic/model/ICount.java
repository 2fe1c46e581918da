package de.dalvorio.mQuest.traffic.model;

/**
 * The count required for traffic research.
 */
public interface ICount {

	/**
	 * Timestamp when the collection of the stop's data has begun.
	 * 
	 * @return timestamp [ms since epoch]
	 */
	public long getBegin();

	/**
	 * Count of passengers of category 1 boarding the current stop's vehicle.
	 * 
	 * @return passenger count
	 */
	public Integer getCat1In();

	/**
	 * Count of passengers of category 1 with manning on board.
	 * 
	 * @return passenger count
	 */
	public Integer getCat1Manning();

	/**
	 * Count of passengers of category 1 egressing from the current stop's vehicle.
	 * 
	 * @return passenger count
	 */
	public Integer getCat1Out();

	/**
	 * Count of passengers of category 2 boarding the current stop's vehicle.
	 * 
	 * @return passenger count
	 */
	public Integer getCat2In();

	/**
	 * Count of passengers of category 2 with manning on board.
	 * 
	 * @return passenger count
	 */
	public Integer getCat2Manning();

	/**
	 * Count of passengers of category 2 egressing from the current stop's vehicle.
	 * 
	 * @return passenger count
	 */
	public Integer getCat2Out();

	/**
	 * Count of passengers of category 3 boarding the current stop's vehicle.
	 * 
	 * @return passenger count
	 */
	public Integer getCat3In();

	/**
	 * Count of passengers of category 3 with manning on board.
	 * 
	 * @return passenger count
	 */
	public Integer getCat3Manning();

	/**
	 * Count of passengers of category 3 egressing from the current stop's vehicle.
	 * 
	 * @return passenger count
	 */
	public Integer getCat3Out();

	/**
	 * Count of passengers of category 4 boarding the current stop's vehicle.
	 * 
	 * @return passenger count
	 */
	public Integer getCat4In();

	/**
	 * Count of passengers of category 4 with manning on board.
	 * 
	 * @return passenger count
	 */
	public Integer getCat4Manning();

	/**
	 * Count of passengers of category 4 egressing from the current stop's vehicle.
	 * 
	 * @return passenger count
	 */
	public Integer getCat4Out();

	/**
	 * Count of passengers of category 5 boarding the current stop's vehicle.
	 * 
	 * @return passenger count
	 */
	public Integer getCat5In();

	/**
	 * Count of passengers of category 5 with manning on board.
	 * 
	 * @return passenger count
	 */
	public Integer getCat5Manning();

	/**
	 * Count of passengers of category 5 egressing from the current stop's vehicle.
	 * 
	 * @return passenger count
	 */
	public Integer getCat5Out();

	/**
	 * Optional comment from the collector
	 */
	public String getComment();

	/**
	 * Timestamp when the head count of all passengers of current stop has been completed or invalidated.
	 * 
	 * @return timestamp [ms since epoch]
	 */
	public long getEnd();

	/**
	 * The ride related to the count.
	 * 
	 * @return Ride
	 */
	public IRide getRide();

	/**
	 * The stop ID of the stop.
	 * 
	 * @return stop ID
	 */
	public String getStopID();

	/**
	 * The index of the current collection step.
	 * 
	 * @return index [0...last stop's index]
	 */
	public int getStopIdx();

	/**
	 * The name of the stop.
	 * 
	 * @return name of the stop
	 */
	public String getStopName();

	/**
	 * Begin and end are both in milliseconds since the epoch, matching getBegin and getEnd.
	 */
	public void setBegin(long begin);

	/**
	 * Counts take Integer rather than int, so a caller may pass null. Code reading the getters
	 * back should not unbox without a null check.
	 */
	public void setCat1In(Integer cat1In);

	/**
	 * Each category from 1 to 5 has its own In, Out and Manning value. Keep the five sets in step
	 * when adding or renaming a field.
	 */
	public void setCat1Manning(Integer cat1In);

	public void setCat1Out(Integer cat1Out);

	public void setCat2In(Integer cat2In);

	public void setCat2Manning(Integer cat2In);

	public void setCat2Out(Integer cat2Out);

	public void setCat3In(Integer cat3In);

	public void setCat3Manning(Integer cat3In);

	public void setCat3Out(Integer cat3Out);

	public void setCat4In(Integer cat4In);

	public void setCat4Manning(Integer cat4In);

	public void setCat4Out(Integer cat4Out);

	public void setCat5In(Integer cat5In);

	public void setCat5Manning(Integer cat5In);

	public void setCat5Out(Integer cat5Out);

	public void setComment(String comment);

	/**
	 * Set when the head count at this stop is completed or invalidated; see getEnd.
	 */
	public void setEnd(long end);

	/**
	 * The stop ID is a String kept apart from the numeric stop index.
	 */
	public void setStopID(String stopID);

	/**
	 * Set the index of the current collection step.
	 * 
	 * @param stopIdx index [0...last stop's index]
	 */
	public void setStopIdx(int stopIdx);

	public void setStopName(String stopName);

}
