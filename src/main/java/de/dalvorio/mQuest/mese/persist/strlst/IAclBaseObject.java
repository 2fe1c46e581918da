/*
 * Declares the shared contract for acl entries: a numeric type code and a string key.
 */
package de.dalvorio.mQuest.mese.persist.strlst;

/**
 * Base-interface for acl-values
 */
public interface IAclBaseObject {

	/**
	 * Codes returned by getType: 1xx for key/value and multi-column entries, 2xx for ride, route
	 * and stop, 3xx for vehicle, vehicle type, door, block and calendar.
	 */
	public static final int ACL_TYPE_DEFAULT_KEY_VALUE  = 101;
	public static final int ACL_TYPE_MULTI_COLUMN       = 102;
	public static final int ACL_TYPE_TRAFFIC_RIDE       = 201;
	public static final int ACL_TYPE_TRAFFIC_ROUTE      = 202;
	public static final int ACL_TYPE_TRAFFIC_STOP       = 203;
	public static final int ACL_TYPE_TRAFFIC_VEHICLE    = 301;
	public static final int ACL_TYPE_TRAFFIC_VEHICLE_TYPE   = 302;
	public static final int ACL_TYPE_TRAFFIC_DOOR       = 303;
	public static final int ACL_TYPE_BLOCK              = 304;
	public static final int ACL_TYPE_CALENDAR           = 305;

	public int getType();
	public String getKey();

}
