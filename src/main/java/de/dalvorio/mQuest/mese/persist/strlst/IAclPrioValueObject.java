package de.dalvorio.mQuest.mese.persist.strlst;

/**
 * Acl-class used to read/write string-lists from/to the database. The class is used
 * to add a priority to the value.
 *
 */
public interface IAclPrioValueObject extends IAclValueObject {
    
    /**
     * Priority attached to this entry's string value.
     */
    int getPriority();

}
