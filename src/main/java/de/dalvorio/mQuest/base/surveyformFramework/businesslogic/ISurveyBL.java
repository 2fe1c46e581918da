/*
 * Business-logic contract that, given the current form, supplies the next one and reports a
 * finished status.
 */
package de.dalvorio.mQuest.base.surveyformFramework.businesslogic;

import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyForm;

public interface ISurveyBL {
	
	public ISurveyForm getNextForm(ISurveyForm currentForm);
	
	public int getFinishedStatus();

}
