package de.dalvorio.mQuest.services.sync;

/**
 * 1001 is the only success code; every failure code is in the 2000 range.
 */
public interface SmartClientSyncResponseConstants {
	
	/**Service OK*/
	public static final int SYNC_SERVICE_OK = 1001;
	/**Service is not compatible with the client*/
	public static final int SYNC_SERVICE_API_INCOMPATIBILITY = 2001;
	/**Service error*/
	public static final int SYNC_SERVICE_UNKNOWN_ERROR = 2002;
	/**Login invalid*/
	public static final int SYNC_SERVICE_LOGIN_INVALID = 2003;
	/**Service not found*/
	public static final int SYNC_SERVICE_NOT_FOUND = 2004;
}
