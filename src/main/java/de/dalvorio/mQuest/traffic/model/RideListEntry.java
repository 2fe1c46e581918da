/*
 * Plain mutable holder for one ride list entry, with block, day type, ride and route IDs, a ride
 * name, a start time and an int next-day value, each read and written through its own getter and
 * setter without checks or conversion.
 */
package de.dalvorio.mQuest.traffic.model;

import java.util.Date;

/**
 * Holds the necessary data for ride list entries.
 */
public class RideListEntry {

	private String blockId;

	private String daytypeId;

	private int nextDay;

	private String rideId;

	private String rideName;

	/**
	 * The setter stores the given Date object itself and the getter returns that same object, so
	 * later changes to it also change this entry.
	 */
	private Date rideStart;

	private String routeId;

	public String getBlockId() {
		return blockId;
	}

	public String getDaytypeId() {
		return daytypeId;
	}

	public int getNextDay() {
		return nextDay;
	}

	public String getRideId() {
		return rideId;
	}

	public String getRideName() {
		return rideName;
	}

	public String getRouteId() {
		return routeId;
	}

	public Date getRideStart() {
		return rideStart;
	}

	public void setBlockId(String blockId) {
		this.blockId = blockId;
	}

	public void setDaytypeId(String daytypeId) {
		this.daytypeId = daytypeId;
	}

	public void setNextDay(int nextDay) {
		this.nextDay = nextDay;
	}

	public void setRideId(String rideId) {
		this.rideId = rideId;
	}

	public void setRideName(String rideName) {
		this.rideName = rideName;
	}

	public void setRideStart(Date rideStart) {
		this.rideStart = rideStart;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

}
