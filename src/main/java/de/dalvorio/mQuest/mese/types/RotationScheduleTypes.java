/*
 * Maps rotation schedule type names to their integer codes and back, and builds the property key
 * under which the rotation index for one chapter and loop is stored.
 */
package de.dalvorio.mQuest.mese.types;

public class RotationScheduleTypes {

	public static final int ROT_SCHEDULE_TYPE_DATASET_COUNT = 3;
	private static final String ROT_SCHEDULE_TYPE_DATASET_COUNT_STRING = "interviewcounter";
	
	public static final int ROT_SCHEDULE_TYPE_MANUAL = 1;
	private static final String ROT_SCHEDULE_TYPE_MANUAL_STRING = "manual";
	
	public static final int ROT_SCHEDULE_TYPE_RANDOM = 2;
	private static final String ROT_SCHEDULE_TYPE_RANDOM_STRING = "random";
	
	public static final int ROT_SCHEDULE_TYPE_PLUGIN = 4;
	private static final String ROT_SCHEDULE_TYPE_PLUGIN_STRING = "plugin";
	
	public static final int ROT_SCHEDULE_TYPE_GLOBAL = 5;
	public static final String ROT_SCHEDULE_TYPE_GLOBAL_STRING = "global";
	
	private static final String ROTATION_OF_CHAPTER_PREFIX = "chapter-rotation_";

	/**
	 * Compares the name exactly and case-sensitively, so "Manual" is not matched; any unknown name
	 * falls back to the interview-counter type, e.g. "xyz" gives 3, the same as
	 * "interviewcounter". A null argument throws a NullPointerException because equals is called
	 * on it.
	 */
	public static int matchType(String count) {
		if(count.equals(ROT_SCHEDULE_TYPE_MANUAL_STRING))
			return ROT_SCHEDULE_TYPE_MANUAL;
		else if(count.equals(ROT_SCHEDULE_TYPE_RANDOM_STRING))
			return ROT_SCHEDULE_TYPE_RANDOM;
		else if(count.equals(ROT_SCHEDULE_TYPE_DATASET_COUNT_STRING))
			return ROT_SCHEDULE_TYPE_DATASET_COUNT;
		else if(count.equals(ROT_SCHEDULE_TYPE_PLUGIN_STRING))
			return ROT_SCHEDULE_TYPE_PLUGIN;
		else if(count.equals(ROT_SCHEDULE_TYPE_GLOBAL_STRING))
			return ROT_SCHEDULE_TYPE_GLOBAL;
		else
			return ROT_SCHEDULE_TYPE_DATASET_COUNT;
	}

	/**
	 * Reverse of the string overload, but with no fallback: an id outside 1 to 5, such as 0,
	 * yields null, so callers must check the result.
	 */
	public static String matchType(int id) {
		switch(id) {
			case ROT_SCHEDULE_TYPE_MANUAL:
				return ROT_SCHEDULE_TYPE_MANUAL_STRING;
			case ROT_SCHEDULE_TYPE_RANDOM:
				return ROT_SCHEDULE_TYPE_RANDOM_STRING;
			case ROT_SCHEDULE_TYPE_DATASET_COUNT:
				return ROT_SCHEDULE_TYPE_DATASET_COUNT_STRING;
			case ROT_SCHEDULE_TYPE_PLUGIN:
				return ROT_SCHEDULE_TYPE_PLUGIN_STRING;
			case ROT_SCHEDULE_TYPE_GLOBAL:
				return ROT_SCHEDULE_TYPE_GLOBAL_STRING;
		}
		return null;
	}
	
	public static final String PERSIST_ROTATION_IDX_KEY = "Rotation"; 
	public static final String PERSIST_GLOBAL_ROTATION_IDX_KEY = "Global_Rotation";
	public static final String PERSIST_GLOBAL_PLUGIN_ROTATION_KEY = "Plugin_Rotation";
	
	/**
	 * Joins the prefix, chapter id and loop id, e.g. chapterId 4 and loopId 2 give
	 * "chapter-rotation_4-2".
	 */
	public static String rotationIndexPropertyKey(int chapterId, int loopId) 
	{
		return ROTATION_OF_CHAPTER_PREFIX + chapterId + "-" + loopId;
	}

}
