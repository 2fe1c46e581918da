package de.dalvorio.mQuest.traffic.model;

import de.dalvorio.mQuest.mese.persist.strlst.IAclBaseObject;

/**
 * Simple acl object holding a stop list entry
 */
public interface IAclStopObject extends IAclBaseObject {

	/**
	 * Returns the stop list entry this object wraps.
	 */
	StopListEntry getStop();

}
