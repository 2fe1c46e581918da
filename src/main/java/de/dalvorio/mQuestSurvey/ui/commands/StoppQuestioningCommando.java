package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

/**
 * Ends the running questioning (questioning command 14, "exit"), e.g. to finish a traffic ride from the count screen.
 * The survey end then runs the questionnaire's post-questioning action (traffic: PostRideAction closes the ride).
 */
public class StoppQuestioningCommando extends AbstractMQuestCommand {

	private final QuestioningController questioningController;

	public StoppQuestioningCommando(Activity activity) {
		super(activity);
		this.questioningController = QuestioningController.getInstance();
	}

	@Override
	public void runCmd() {
		// exit ends the survey for good (a traffic survey's ride with it): its post questioning action runs first
		questioningController.surveyWillEnd(questioningController.getQuestionnaire().getQuestionnaireId());
		questioningController.exitQuestioning();
	}
}
