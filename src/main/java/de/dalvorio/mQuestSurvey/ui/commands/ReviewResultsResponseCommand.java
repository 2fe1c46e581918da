/*
 * Command that forwards one question id and the current activity to a ResultReviewController,
 * which starts the response update for that question.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuestSurvey.adaptor.ResultReviewController;

public class ReviewResultsResponseCommand extends AbstractMQuestCommand {

	private final ResultReviewController resultReviewController;
	private final int questionId;

	public ReviewResultsResponseCommand(Activity activity,
			final ResultReviewController resultReviewController, int questionId) {
		super(activity);
		this.resultReviewController = resultReviewController; 
		this.questionId = questionId;
	}

	@Override
	public void runCmd() {
		// Both the controller and the question id are fixed at construction.
		resultReviewController.startResponseUpdateForQuestion(questionId, activity);
	}
}
