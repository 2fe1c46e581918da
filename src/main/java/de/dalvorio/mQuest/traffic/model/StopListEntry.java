package de.dalvorio.mQuest.traffic.model;

/**
 * Holds the necessary data for stop list entries.
 */
public class StopListEntry {

	private String stopId;

	private String stopName;

	public String getStopId() {
		return stopId;
	}

	public String getStopName() {
		return stopName;
	}

	public void setStopId(String stopId) {
		this.stopId = stopId;
	}

	public void setStopName(String stopName) {
		this.stopName = stopName;
	}

}
