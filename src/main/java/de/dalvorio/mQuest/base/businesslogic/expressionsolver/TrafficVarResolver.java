/*
 * Resolves traffic-survey stop indexes from integer properties. The entry and exit stop indexes
 * are keyed per questionnaire and result, while the current stop index is keyed per questionnaire
 * only. The public static helpers build the key suffixes that are appended to prefixes from the
 * configuration keys. A missing property gives -1, and an unknown name gives null.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

/**
 * To solve the traffic variables ...
 */
public class TrafficVarResolver implements IVariableResolver {
	
	private static final String PROPERTY_KEY_DELIM = "-";

	private final String qnnaireName;
	private final int resultId;
	private final IMQuestPropertiesDAO propertyDao;

	public TrafficVarResolver(String qnnaireName, int resultId, IMQuestPropertiesDAO propertyDao) {
		this.qnnaireName = qnnaireName;
		this.resultId = resultId;
		this.propertyDao = propertyDao;
	}

	public Object solveVar(String varName) {
		// The key is the configured prefix plus a suffix such as "-Survey-12" for questionnaire
		// "Survey" and result 12.
		if ("INSTOPIDX".equals(varName)) {
			final Integer result = propertyDao.getInt(MQuestConfigurationKeys.TRAFFIC_INDEX_OF_LAST_ENTERED_STOP_PREFIX + getPropertyKeyPostFixWhichIsUniqueForResult(qnnaireName, resultId), true, false);
			// A missing property is reported as -1 rather than null.
			return result == null ? new Integer(-1) : result;
		}

		if ("OUTSTOPIDX".equals(varName)) {
			final Integer result = propertyDao.getInt(MQuestConfigurationKeys.TRAFFIC_INDEX_OF_LAST_EXIT_STOP_PREFIX + getPropertyKeyPostFixWhichIsUniqueForResult(qnnaireName, resultId), true, false);
			return result == null ? new Integer(-1) : result;
		}

		if ("CURRENTSTOPIDX".equals(varName)) {
			// This index is shared by all results of the questionnaire, because its key carries no
			// result id.
			final Integer result = propertyDao.getInt(MQuestConfigurationKeys.TRAFFIC_CURRENT_STOP_INDEX_PEFIX + getPropertyKeyPostFixWhichIsUniqueForQnnaire(qnnaireName), true, false);
			return result == null ? new Integer(-1) : result;
		}

		return null;
	}

	/**
	 * For example, "Bus" with result 7 gives "-Bus-7", and the questionnaire-only form gives
	 * "-Bus".
	 */
	public static String getPropertyKeyPostFixWhichIsUniqueForResult(String qnnaireName, int resultId) {
		return PROPERTY_KEY_DELIM + qnnaireName + PROPERTY_KEY_DELIM + String.valueOf(resultId);
	}
	
	public static String getPropertyKeyPostFixWhichIsUniqueForQnnaire(String qnnaireName) {
		return PROPERTY_KEY_DELIM + qnnaireName;
	}

}
