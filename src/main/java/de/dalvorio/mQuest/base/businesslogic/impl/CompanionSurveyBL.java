/*
 * Links a master survey dataset to its companion survey dataset through key/value entries in the
 * properties DAO. The relation keys are written together by the private initializer and read back
 * by the getters. getCompanionSurvey and getMasterSurvey assemble a CompanionSurveyContext from
 * them for either side. A boolean marker bridges the gap between willStartCompanionSurvey and
 * didStartCompanionSurvey, and canSwitchToMasterSurvey accepts either the relation or that marker.
 * The two didEnd methods remove the entries again.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;

public class CompanionSurveyBL {

	private final DependencyInjection di;
	private final IResultsDAO resultsDao;
	private final IMQuestPropertiesDAO propertiesDao;

	/**
	 * Both DAOs are fetched once here, so the DAO layer of di must already be available when this
	 * object is built.
	 */
	public CompanionSurveyBL(DependencyInjection di) {
		this.di = di;
		this.resultsDao = di.dao().resultDao();
		this.propertiesDao = di.dao().propertyDao();
	}

	/**
	 * Constructs the companion survey context using the companion
	 * survey relation data from the given masterSurvey
	 */
	public CompanionSurveyContext getCompanionSurvey(
			IQuestioningState masterQuestioningState) {
		// The master-side values come straight from the given state, while the companion-side
		// values are looked up from the stored relation and the questionnaire properties.
		CompanionSurveyContext csContext = new CompanionSurveyContext();

		csContext.setMasterQuestionnaire(masterQuestioningState
				.getQuestionnaireId());
		csContext.setMasterSurveyDataSetId(masterQuestioningState
				.getResultPersistId());
		csContext.setCompanionQuestionnaire(getCompanionSurveyQuestionnaireName(masterQuestioningState));
		csContext.setCompanionSurveyDataSetId(this
				.getCompanionSurveyDataSetId(masterQuestioningState
						.getResultPersistId()));
		return csContext;
	}

	/**
	 * Retrieves the companion survey questionnaire name of the given masterSurvey
	 */
	private String getCompanionSurveyQuestionnaireName(IQuestioningState masterState) {
		IBQuestionnaire bQuestionnaire = masterState.getBQuestionnaire();

		// Without a loaded questionnaire the name is null, and that null is what gets passed on to
		// the results DAO and the context.
		if (bQuestionnaire == null) {
			return null;
		} else {
			return ElementPropertiesReader
					.getStringValue(bQuestionnaire.getElementproperties(),
							"questioning_companion_survey_questionnaire",
							null);
		}
	}

	/**
	 * Retrieves the companion survey dataset id of the given masterSurvey
	 */
	private int getCompanionSurveyDataSetId(int masterSurveyDataSetId) {
		// -1 is the "no companion" sentinel that hasCompanionSurveyDataset and
		// hasFinishedCompanionSurveyDataset test for.
		int result = -1;

		String key = getMasterToCompanionRelationKey(masterSurveyDataSetId);
		Integer companionSurveyDataSetId = propertiesDao.getInt(key, true, true);

		if (companionSurveyDataSetId != null) {
			result = companionSurveyDataSetId;
		}

		return result;
	}

	/**
	 * Constructs the master survey context using the master survey relation
	 * data from the given companionSurvey
	 */
	public CompanionSurveyContext getMasterSurvey(IQuestioningState companionSurveyState) {
		CompanionSurveyContext result = new CompanionSurveyContext();

		// fill context with information from current context
		result.setMasterQuestionnaire(getMasterSurveyQuestionnaireName(companionSurveyState));
		// Unlike the other fields, this id is read from the current survey in the model, not from
		// the state argument.
		result.setMasterSurveyDataSetId(getMasterSurveyDataSetId());
		result.setCompanionQuestionnaire(companionSurveyState
				.getQuestionnaireId());
		result.setCompanionSurveyDataSetId(companionSurveyState.getResultPersistId());
		return result;
	}

	/**
	 * Retrieves the master survey questionnaire name of the given companionSurvey
	 */
	private String getMasterSurveyQuestionnaireName(IQuestioningState companionSurveyState) {
		String key = getCompanionToMasterQuestionnaireRelationKey(companionSurveyState.getResultPersistId());

		return propertiesDao.getUTF(key, true, true);
	}

	private int getMasterSurveyDataSetId() {
		int result = -1;

		Survey surveyContext = this.di.model().survey();

		// With no current survey or result the method returns -1, so hasMasterSurveyDataset is
		// then false.
		if (surveyContext != null && surveyContext.getResult() != null) {
			int resultPersistId = surveyContext.getResult().getPersistId();

			String key = getCompanionToMasterRelationKey(resultPersistId);
			Integer tmpResult = propertiesDao.getInt(key, true, true);

			if (tmpResult != null) {
				result = tmpResult.intValue();
			}
		}

		return result;
	}

	public void willStartCompanionSurvey(long masterPersistId) {
		// The marker is keyed by the master's persist id; canSwitchToMasterSurvey reads it when no
		// companion-to-master relation is stored yet.
		String key = getCompanionSurveyMarkerKey(masterPersistId);
		propertiesDao.setBoolean(key, true, true);
	}

	public void didStartCompanionSurvey(int masterSurveyDataSetId, String masterSurveyQuestionnaireName,
			IQuestioningState companionState) {
		initializeCompanionSurveyRelations(masterSurveyDataSetId, masterSurveyQuestionnaireName, companionState
				.getBResult().getPersistId());

		// The marker is removed under the companion state's id once the relations exist.
		String key = getCompanionSurveyMarkerKey(companionState.getId());
		propertiesDao.removeProperty(key, true);
	}

	public void didStartContinousMasterSurvey(int masterDataSetId, String masterQuestionnaireName,
			int originalCompanionDataSetId) {
		this.initializeCompanionSurveyRelations(masterDataSetId, masterQuestionnaireName,
				originalCompanionDataSetId);
	}

	public void didStartContinousCompanionSurvey(int companionDataSetId, int masterDataSetId,
			String masterQuestionnaireName) {
		this.initializeCompanionSurveyRelations(masterDataSetId, masterQuestionnaireName, companionDataSetId);
	}

	/**
	 * Writes three entries: master to companion id, companion to master id, and companion to
	 * master questionnaire name, so each side can find the other from its own dataset id.
	 */
	private void initializeCompanionSurveyRelations(int masterDataSetId, String masterQuestionnaireName, int companionDataSetId) {
		String key = getMasterToCompanionRelationKey(masterDataSetId);
		propertiesDao.setInt(key, companionDataSetId, true);

		key = getCompanionToMasterRelationKey(companionDataSetId);
		propertiesDao.setInt(key, masterDataSetId, true);

		key = getCompanionToMasterQuestionnaireRelationKey(companionDataSetId);
		propertiesDao.setUTF(key, masterQuestionnaireName, true);
	}

	public boolean hasFinishedCompanionSurveyDataset(IQuestioningState masterSurveyState) {
		boolean result = false;

		int companionSurveyDataSetId = getCompanionSurveyDataSetId(masterSurveyState
				.getResultPersistId());

		// No stored relation means there is nothing to load, so the result stays false.
		if (companionSurveyDataSetId == -1) {
			return result;
		}

		String companionSurveyQuestionnaireName = getCompanionSurveyQuestionnaireName(masterSurveyState);
		IBResult result_ = resultsDao.getResult(companionSurveyQuestionnaireName, companionSurveyDataSetId);

		if (result_ == null) {
			return false;
		}
		// Only statuses 1 and 8 count as finished; any other status, or a missing result, yields
		// false.
		result = result_.getStatus() == 1
				|| result_.getStatus() == 8;

		return result;
	}

	public boolean hasMasterSurveyDataset() {
		return this.getMasterSurveyDataSetId() != -1;
	}

	public boolean hasCompanionSurveyDataset(int currentDataSetId) {
		return this.getCompanionSurveyDataSetId(currentDataSetId) != -1;
	}

	public static boolean canSwitchToMasterSurvey(IMQuestPropertiesDAO propertiesDao,
			int currentSurveyDataSetId, long companionPersistId) {
		String key = getCompanionToMasterRelationKey(currentSurveyDataSetId);
		Integer tmpResult = propertiesDao.getInt(key, true, true);

		// A stored companion-to-master entry counts only when it is not the -1 sentinel.
		if (tmpResult != null && tmpResult.intValue() != -1) {
			return true;
		}

		// Fallback: the marker set by willStartCompanionSurvey also allows switching; a missing
		// marker means false.
		key = getCompanionSurveyMarkerKey(companionPersistId);
		Boolean tmpResult1 = propertiesDao.getBoolean(key, true, true);

		return (tmpResult1 != null && tmpResult1.booleanValue());
	}

	private static final String CS_MASTER_RELATION_KEY_PREFIX = "CS-MtoS-DS_";
	private static final String CS_SLAVE_RELATION_KEY_PREFIX = "CS-StoM-DS_";
	private static final String CS_SLAVE_TO_MASTER_QUESTIONNAIRE_KEY_PREFIX = "CS-StoM-FORM_";

	/**
	 * For persist id 42 this yields "CS-MtoS-DS_42".
	 */
	public static String getMasterToCompanionRelationKey(int resultPersistId) {
		return String.format("%s%s",
				CompanionSurveyBL.CS_MASTER_RELATION_KEY_PREFIX,
				String.valueOf(resultPersistId));
	}

	public static String getCompanionToMasterRelationKey(int resultPersistId) {
		return String.format("%s%s",
				CompanionSurveyBL.CS_SLAVE_RELATION_KEY_PREFIX,
				String.valueOf(resultPersistId));
	}

	public static String getCompanionToMasterQuestionnaireRelationKey(int resultPersistId) {
		return String.format("%s%s",
				CompanionSurveyBL.CS_SLAVE_TO_MASTER_QUESTIONNAIRE_KEY_PREFIX,
				String.valueOf(resultPersistId));
	}

	private static final String CS_COMPANION_SURVEY_MARKER_PREFIX = "CS-marker_";

	/**
	 * Takes a long because the marker is keyed by persist ids passed as long; for 7 it yields
	 * "CS-marker_7".
	 */
	public static String getCompanionSurveyMarkerKey(long csPersistId) {
		return String.format("%s%s",
				CompanionSurveyBL.CS_COMPANION_SURVEY_MARKER_PREFIX,
				String.valueOf(csPersistId));
	}

	/**
	 * Removes only the companion-side entries; the master-to-companion entry is left for
	 * didEndMasterSurvey.
	 */
	public void didEndCompanionSurvey(int companionPersistId) {
		String key = getCompanionToMasterRelationKey(companionPersistId);
		propertiesDao.removeProperty(key, true);

		key = getCompanionToMasterQuestionnaireRelationKey(companionPersistId);
		propertiesDao.removeProperty(key, true);
	}

	public void didEndMasterSurvey(int masterPersistId) {
		// The companion id must be read before the master-to-companion entry is removed at the
		// end, since the two companion-side keys are built from it. If no relation exists, the id
		// is -1 and the keys are built with -1.
		int companionDataSetId = getCompanionSurveyDataSetId(masterPersistId);

		String key = getCompanionToMasterRelationKey(companionDataSetId);
		propertiesDao.removeProperty(key, true);

		key = getCompanionToMasterQuestionnaireRelationKey(companionDataSetId);
		propertiesDao.removeProperty(key, true);

		key = getMasterToCompanionRelationKey(masterPersistId);
		propertiesDao.removeProperty(key, true);
	}

	/**
	 * Each key prefix above begins with this string.
	 */
	public static final String PREFIX = "CS-";

}
