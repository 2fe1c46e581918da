/*
 * Shared constants for the traffic counting classes: size limits, names of auto-completion lists
 * and global variables, property keys, category configuration markers, intent extras and action
 * codes. In the count module, the ride, route and stop list names are used to look up a route's
 * stops and stop names, and the global variable names receive the next stop and the ride identity.
 */
package de.dalvorio.mQuest.traffic;

/**
 * This class holds some constants which are used among the classes in the traffic package.
 */
public class TrafficConstants {
	
	// counting
	public static final int MAX_STOPS_PER_RIDE = 500;
	/**
	 * Matches the five per-stop categories (cat1 to cat5) that are copied between counts and
	 * returned as a five-element selection array.
	 */
	public static final int MAX_CATEGORIES = 5;

	// global var
	public static final String RIDE_IACL = "RideIdRideNameRouteId";
	/**
	 * Queried with a route ID, at most MAX_STOPS_PER_RIDE entries. Each entry gives a stop index
	 * and a stop ID, and one count is created per entry. The number of entries becomes the end
	 * stop index.
	 */
	public static final String ROUTE_IACL = "RouteIdStopIdxStopId";
	/**
	 * Looked up by stop ID. A stop name is applied only when exactly one entry matches.
	 */
	public static final String STOP_IACL = "StopIdStopName";
	public static final String DOOR_IACL = "Door";
	public static final String BLOCK_IACL = "Block";
	public static final String BLOCK_RIDE_IACL = "BlockRideIdx";
	public static final String CALENDAR_IACL = "Calendar";
	public static final String VEHICLE_IACL = "Vehicle";
	public static final  String VEHICLE_TYPE_IACL = "VehicleType";
	/**
	 * Holds the stop index, " - " and the stop name, e.g. "3 - " followed by the name. The index
	 * is raised to 1 when it is 0 or less.
	 */
	public static final String NEXT_STOP_G_VAR = "nextStop";
	public static final String BLOCK_ID_G_VAR = "BlockID";
	public static final String ROUTE_ID_G_VAR = "RouteID";
	public static final String DOOR_ID_G_VAR = "DoorID";
	/**
	 * Set from the ride name, or from an empty string when that name is null.
	 */
	public static final String RIDE_NUMBER_G_VAR = "Ridenumber";
	public static final String UNIQUE_RIDE_ID_G_VAR = "UniqueRideId";
	public static  final String VEHICLE_ID_G_VAR = "VehicleID";
	public static final String RIDE_IDS_DUTY = "RideDuty";
	/**
	 * These two list type codes differ, so the two kinds of list can be told apart.
	 */
	public static final int IACL_TYPE_BLOCK = 1001;
	public static final int IACL_TYPE_RIDE = 1002;
	public static final int BLOCK_NUMBER_MAX_LENGTH = 50;
	public static final int RIDE_NUMBER_MAX_LENGTH = 50;
	
	//status flags
	public static final int DEFAULT_STATUS_FLAG = 0;
	
	// ride assignment
	public static final int RIDE_EXIST_PRESET_COUNTS = 1;
	public static final int RIDE_EXIST_DELETE_AND_CREATE_NEW_COUNTS_DELETE = 2;
	public static final int RIDE_EXIST_KEEP_AND_CREATE_NEW_COUNTS = 3;
	public static final int RIDE_TRAINING = 4;

	// property categories
	public static final String PROPERTIES_KEY_CATEGORIES = "categories";
	public static final String PROPERTIES_KEY_MANNING_FIELDS = "manning";
	public static final String PROPERTIES_KEY_COUNTMODULE_CONF_INVALID = "countmodule_conf_invalid";
	public static final String PROPERTIES_KEY_STOP_ZERO_MODE = "countmodule_stop_zero_mode";
	public static final String PROPERTIES_KEY_FINISH_RIDE_AFTER_LAST_STOP = "countmodule_finish_ride_after_last_stop";
	public static final String PROPERTIES_KEY_COUNTMODULE_CONF_BACK_IN = "countmodule_conf_back_in";
	
	public static final String PROPERTIES_KEY_COUNT_LOC_CONF_ACTIVE = "countlocconfactive";
	public static final String PROPERTIES_KEY_COUNT_LOC_CONF_BY_VEHICLE_ACTIVE = "countlocconfbyvehicleactive";
	public static final String PROPERTIES_KEY_COUNT_LOC_OPTIONS = "countlocoptions";
	public static final String PROPERTIES_KEY_COUNT_LOC_OPT_HEADING = "countlocoptionsheading";
	public static final String PROPERTIES_KEY_COUNT_LOC_FREE_INPUT = "countlocfreeinput";
	public static final String PROPERTIES_KEY_MANNING_CONF_ACTIVE = "manningconfactive";
	public static final String PROPERTIES_KEY_OPERATORCODE = "operatorcode";
	
	/**
	 * Value types: out is 1, in is 2 and manning is 3. New types need an unused number.
	 */
	public static final int OUT_VALUE_TYPE = 1;
	public static final int IN_VALUE_TYPE = 2;
	public static final char VALUES_DELIM = ';';
	public final static String CATEGORY_CONFIG_INDICATOR_MANNING = "m";
	public final static String CATEGORY_CONFIG_INDICATOR_OUT = "o";
	public final static String CATEGORY_CONFIG_INDICATOR_IN = "i";
	public final static String CATEGORY_CONFIG_INDICATOR_DEACTIVATED = "x";
	/**
	 * Same character as VALUES_DELIM, but given as a String for string splitting and joining.
	 */
	public final static String CATEGORY_CONFIGURATION_INDICATORS_SEPARATOR = ";";
	public final static int CATEGORY_CONFIGURATION_INDICATORS_NUMBER = 3;
	public final static int MANNING_VALUE_TYPE = 3;
	public final static int NUMBER_OF_MAX_MANNING_FIELDS = 5;
	public final static int NUMBER_OF_MAX_COUNT_LOC_FIELDS = 18;
	public final static int STOP_ZERO_MODE_CARRY_OVER = 1;
	
	public final static String KEY_PREFIX_DELIM = "_";
	/**
	 * Evaluates to "old_manning_values", and the next constant to "new_manning_values", because
	 * both are built around KEY_PREFIX_DELIM.
	 */
	public final static String MANNING_OLD_VALUES = "old" + KEY_PREFIX_DELIM + "manning" + KEY_PREFIX_DELIM + "values";
	public final static String MANNING_NEW_VALUES = "new" + KEY_PREFIX_DELIM + "manning" + KEY_PREFIX_DELIM + "values";
	
	public final static boolean MANNING_CONF_ACTIVATED = true;
	
	// constants for serialization
	public static final String CATEGORY_IDX_EXTRA_KEY = "categoryIdx";
	public static final String STOP_IDX_EXTRA_KEY = "stopIdx";

	public static final String VEHICLE_TYPE_ID = "vehicleTypeID";
	public static final String COUNT_CATEGORY_INTENT = "cntCatExtraIntent";
	public static final int COUNT_CATEGORY_INTENT_DEFAULT = 200;
	public static final int COUNT_CATEGORY_INTENT_ON_START = 201;
	public static final int COUNT_CATEGORY_INTENT_ON_COUNT_ACTIVITY = 202;	
	
	/**
	 * Read as ARGB with full alpha, active is black and inactive is a mid gray.
	 */
	public static final int COLOR_ACTIVE = 0xFF000000;
	public static final int COLOR_INACTIVE = 0xFF999999;
	
	public static final int COMMAND_TYPE_RESET = 1;
	public static final int COMMAND_ADD_COMMENT = 3;		
	/**
	 * Action codes take the values 0 to 5 across this block but are not declared in order. Check
	 * every one of them before adding a new code.
	 */
	public static final int COUNT_CODES_QUESTIONING_ACTION = 0;
	public static final int COUNT_CODES_COUNT_LOC_CHANGE_ACTION = 4;
	public static final int COMMAND_TYPE_SELECT_COUNT_CATEGORIES = 12; 
	public static final int COUNT_CATEGORY_SELECT_FORM_ID = -99;
	public static final int COUNT_CODES_RIDE_END_ACTION = 1;
	public static final int COUNT_CODES_INIT_START_ACTION = 2;
	public static final int COUNT_CODES_INIT_CANCEL_ACTION = 3;
	public static final int COUNT_CODES_BLOCK_CANCEL_ACTION = 5;
	
	public static final String CURRENT_RIDE_START="rideStart";
	public static final String BLOCK_STARTED_KEY="blockStarted";
	public static final String STROAGE_CARD_RIDE_DATA_DIR ="rideData" ;

}
