/*
 * Reads app-wide settings from the properties DAO supplied by the base factory, falling back to a
 * default when a key is empty or has no stored value. Named accessors wrap specific configuration
 * keys. parse turns newline-separated key=value text into a map. Cache holds one shared, mutable
 * configuration map that can be logged or handed to legacy access-code handling.
 */
package de.dalvorio.mQuest.base;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.LegacyAccessCode;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AppConfig {

	/**
	 * The line is split at its first '=', so "a=b=c" gives key "a" and value "b=c". A line with no
	 * '=' or with '=' in first position (idx 0) is skipped. A repeated key keeps its last value.
	 * Null or empty input returns an immutable empty map.
	 */
	public static Map<String,String> parse(String forValue) {
		if (forValue == null || forValue.length() == 0) {
			return Collections.emptyMap();
		}
		Map<String,String> result = new HashMap<String,String>();
		for (String line : forValue.split("\n")) 
		{
			int idx = line.indexOf("=");
			if (idx > 0)
			{
				result.put(line.substring(0, idx), line.substring(idx+1));
			}
		}
		return result;
	}
	
	public static IMQuestPropertiesDAO dao() {
		return AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
	}

	/**
	 * A null or empty qid returns defaultValue without querying the DAO, and so does a null value
	 * from the DAO.
	 */
	public static boolean get(String qid, boolean defaultValue, IMQuestPropertiesDAO propDao) {
		if (qid != null && qid.length() != 0) {
			Boolean v = propDao.getBoolean(qid, true, true);
			if (v != null) {
				return v.booleanValue();
			}
		}
		return defaultValue;
	}
	
	public static String get(String qid, String defaultValue, IMQuestPropertiesDAO propDao) {
		if (qid != null && qid.length() != 0) {
			String v = propDao.getUTF(qid, true, true);
			if (v != null) {
				return v;
			}
		}
		return defaultValue;
	}

	public static boolean areChapterNavigationWarningsDisabled() {
		return get(MQuestConfigurationKeys.DISABLE_CHAPTER_NAV_WARNINGS, false, dao());
	}

	public static boolean deleteIterationOnLeaving() {
		return get(MQuestConfigurationKeys.DELETE_ITERATION_ON_LEAVING, false, dao());
	}

	public static boolean trimEmptyChapters() {
		return get(MQuestConfigurationKeys.TRIM_EMPTY_CHAPTERS, false, dao());
	}

	public static boolean appendChapterState() {
		return get(MQuestConfigurationKeys.CHAPTER_OVERVIEW_APPEND_STATE, true, dao());
	}
	
	/**
	 * The stored value is split on ';', so "de;en" gives {"de","en"}. A missing or empty value
	 * gives an empty array rather than null.
	 */
	public static String[] preferredFormLanguages() {
		String pfl = dao().getUTF(MQuestConfigurationKeys.PREFERRED_LANGUAGES, true, true);
		return pfl == null || pfl.length() == 0 ? new String[0] : pfl.split(";");
	}

	public static boolean showHistoryOnStartScreen() {
		return get("dataset_history_on_start_screen", false, dao());
	}
	
	public static boolean canSelectConnectionConfig() {
		return get(MQuestConfigurationKeys.CAN_SELECT_CONNECTION_CONFIG, false, dao());
	} 
	
	public static boolean configContainsConnectionSettings(Map<String,String> forConfig) {
        return forConfig.containsKey(MQuestConfigurationKeys.GATEWAY_HOST)
                || forConfig.containsKey(MQuestConfigurationKeys.MANDATOR_ID)
                || forConfig.containsKey(MQuestConfigurationKeys.GATEWAY_USER);
    }
	
	/**
	 * instance() creates the single Cache the first time it is called. Every caller then shares
	 * the same public config map.
	 */
	public static class Cache {
		private static Cache instance;
		public Map<String,String> config = new HashMap<String,String>();
		private Cache() {}
		public static Cache instance() {
			if (instance == null) {
				instance = new Cache();
			}
			return instance;
		}
		
		public void log() {
			// Nothing is logged for an empty configuration map.
			if (config.isEmpty()) {
				return;
			}
			EventLog.logConfig(config);
		}

		public void prepareLegacyAccessCode() {
			LegacyAccessCode.apply(config);
		}
	}
}
