/*
 * Restarts a continued questioning through the QuestioningController singleton, which the
 * constructor fetches once and runCmd reuses.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

public class RestartContCommando extends AbstractMQuestCommand {

	public RestartContCommando(Activity activity) {
		super(activity);
		questioningController = QuestioningController.getInstance();
	}
	
	@Override
	public void runCmd() {
		questioningController.restartContQning();
	}
	
	private QuestioningController questioningController;
}
