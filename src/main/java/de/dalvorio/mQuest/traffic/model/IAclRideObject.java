package de.dalvorio.mQuest.traffic.model;

import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;

/**
 * Simple acl object holding a ride list entry
 */
public interface IAclRideObject extends IAclBaseObject {

	/**
	 * Returns the ride list entry this object wraps.
	 */
	RideListEntry getRide();

}
