package de.dalvorio.mQuestSurvey.ui.activities;

import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;

/**
 * Callback of a question type activity for the commands that leave the current question.
 */
public interface IQuestionTypeActivityCallback {

	/**
	 * Takes the user input of the displayed question over into its response.
	 */
	void prepareResponse();

	/**
	 * @return the response of the displayed question
	 */
	ISurveyElementResponse getResponse();
}
