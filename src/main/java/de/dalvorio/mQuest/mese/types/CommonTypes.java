package de.dalvorio.mQuest.mese.types;

/**
 * Collection of shared constants
 * 
 */
public class CommonTypes {

    /**
     * POSITIVE_INT_UNASSIGNED, NO_VALUE, INVALID_INDEX and ID_UNASSIGNED are all -1, so a
     * comparison cannot tell them apart. Valid IDs start at ID_FIRST (0), so -1 never equals one.
     */
    public final static int POSITIVE_INT_UNASSIGNED = -1;

    public final static int QUESTIONING_NAME_MAXLENGTH = 30;

    public final static int NO_VALUE = -1;

    public final static String TRANSFER_RMS_DIR_PREFIX = "rmst";

    public final static String BACKUP_RMS_DIR_PREFIX = "Backup";

    public final static String TRANSFER_DATA_DIR_SUFFIX = "zip";

    public final static String TRANSFER_DATA_DIR_ENCRYPTED_SUFFIX = "mqzip";

    public final static int INVALID_INDEX = -1;

    /**
     * first id for ID counting
     */
    public final static int ID_FIRST = 0;

    /**
     * not assigned IDs for ID variables.
     */
    public final static int ID_UNASSIGNED = -1;

}
