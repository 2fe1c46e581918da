package de.dalvorio.mQuest.mese.persist.strlst;

/** 
 * Acl-class used to read/write string-lists from/to the database.
 *
 */
public interface IAclValueObject extends IAclBaseObject {
	
	/**
	 * The string read from or written to the database for this entry.
	 */
	public String getString();

}
