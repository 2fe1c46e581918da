package de.dalvorio.mQuest.traffic.model;

/**
 * Holds the necessary data for route list entries: one stop of a route and
 * its position within the route.
 */
public class RouteListEntry {

	private String routeId;

	private String stopId;

	private int stopIndex;

	public String getRouteId() {
		return routeId;
	}

	public String getStopId() {
		return stopId;
	}

	public int getStopIndex() {
		return stopIndex;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public void setStopId(String stopId) {
		this.stopId = stopId;
	}

	public void setStopIndex(int stopIndex) {
		this.stopIndex = stopIndex;
	}

}
