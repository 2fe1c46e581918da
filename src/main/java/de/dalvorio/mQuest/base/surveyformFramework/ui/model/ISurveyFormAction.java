/*
 * Callback that receives the concrete BSurveyForm, so implementers can use its setters beyond
 * ISurveyForm.
 */
package de.dalvorio.mQuest.base.surveyformFramework.ui.model;

import de.dalvorio.mQuest.base.surveyformFramework.businesslogic.model.BSurveyForm;

import java.io.Serializable;

public interface ISurveyFormAction extends Serializable {

	public void action(BSurveyForm form);
	
}
