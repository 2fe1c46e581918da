/*
 * Holds string constants only: compatibility tags of the client sync service and one header key
 * name.
 */
package de.dalvorio.mQuest.services.sync;

/**
 * Hilfsklasse, die Konstanten fuer die Kompatibilitaet des Client-Sync-Service definiert.
 * 
 *
 */
public class MQuestClientSyncService
{
	/**
	 * The tags are plain strings, and compared as strings they do not follow numeric order: "v900"
	 * sorts after "v1200", so any ordering must use the numeric part.
	 */
	public static final String SMART_CLIENT_SYNC_SERVICE_COMPATIBILITY_V10 = "v1000";
	public static final String SMART_CLIENT_SYNC_SERVICE_COMPATIBILITY_V101 = "v1010";
	public static final String SMART_CLIENT_SYNC_SERVICE_COMPATIBILITY_V11 = "v1100";
	public static final String SMART_CLIENT_SYNC_SERVICE_COMPATIBILITY_V1135 = "v1135";
    public static final String SMART_CLIENT_SYNC_SERVICE_COMPATIBILITY_V1190 = "v1190";
    public static final String SMART_CLIENT_SYNC_SERVICE_COMPATIBILITY_V1191 = "v1191";
    public static final String SMART_CLIENT_SYNC_SERVICE_COMPATIBILITY_V1200 = "v1200";
    public static final String SMART_CLIENT_SYNC_SERVICE_COMPATIBILITY_V9 = "v900";
    public static final String SMART_CLIENT_SYNC_SERVICE_COMPATIBILITY_V91 = "v910";
    public static final String SMART_CLIENT_SYNC_SERVICE_COMPATIBILITY_V92 = "v920";
    public static final String SMART_CLIENT_SYNC_SERVICE_COMPATIBILITY_V923 = "v923";
    /**
     * The digits in the name differ from the value; code must use the value "v1910" as it stands.
     */
    public static final String SMART_CLIENT_SYNC_SERVICE_COMPATIBILITY_V190100 = "v1910";

	/**
	 * Its value is the key name "APP_VERSION" itself, not a version number.
	 */
	public static final String APP_VERSION_INFO_HEADER_KEY = "APP_VERSION";
}
