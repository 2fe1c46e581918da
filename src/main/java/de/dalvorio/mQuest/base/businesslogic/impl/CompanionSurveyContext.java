package de.dalvorio.mQuest.base.businesslogic.impl;

/**
 * Plain holder pairing a master and a companion questionnaire with their survey data set ids.
 * Nothing is validated. Until the setters run, the questionnaire fields are null and the ids are
 * 0.
 */
public class CompanionSurveyContext {
	private String masterQuestionnaire;
	private String companionQuestionnaire;
	private int masterSurveyDataSetId;
	private int companionSurveyDataSetId;

	/**
	 * @return the masterQuestionnaire
	 */
	public String getMasterQuestionnaire() {
		return masterQuestionnaire;
	}

	/**
	 * @param masterQuestionnaire
	 *            the masterQuestionnaire to set
	 */
	public void setMasterQuestionnaire(String masterQuestionnaire) {
		this.masterQuestionnaire = masterQuestionnaire;
	}

	/**
	 * @return the companionQuestionnaire
	 */
	public String getCompanionQuestionnaire() {
		return companionQuestionnaire;
	}

	/**
	 * @param companionQuestionnaire
	 *            the companionQuestionnaire to set
	 */
	public void setCompanionQuestionnaire(String companionQuestionnaire) {
		this.companionQuestionnaire = companionQuestionnaire;
	}

	/**
	 * @return the masterSurveyDataSetId
	 */
	public int getMasterSurveyDataSetId() {
		return masterSurveyDataSetId;
	}

	/**
	 * @param masterSurveyDataSetId
	 *            the masterSurveyDataSetId to set
	 */
	public void setMasterSurveyDataSetId(int masterSurveyDataSetId) {
		this.masterSurveyDataSetId = masterSurveyDataSetId;
	}

	/**
	 * @return the companionSurveyDataSetId
	 */
	public int getCompanionSurveyDataSetId() {
		return companionSurveyDataSetId;
	}

	/**
	 * @param companionSurveyDataSetId
	 *            the companionSurveyDataSetId to set
	 */
	public void setCompanionSurveyDataSetId(int companionSurveyDataSetId) {
		this.companionSurveyDataSetId = companionSurveyDataSetId;
	}
}
