package de.dalvorio.mQuest.traffic.model;

import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;

/**
 * Simple acl object holding a route list entry
 */
public interface IAclRouteObject extends IAclBaseObject {

	/**
	 * Returns the route list entry this object wraps.
	 */
	RouteListEntry getRoute();

}
