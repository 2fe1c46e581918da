/*
 * Starts a new questioning for a task and questionnaire through the QuestioningController. A
 * business exception is logged, the controller is cleaned and the command aborts with that error.
 * onCommandFailed then shows the error in an OK dialog.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandResult;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public class StartQningCommando extends AbstractMQuestCommand<Void, Void> {

	private String qnaire;
	private QuestioningController questioningController;
	private String taskId;

	public StartQningCommando(Activity activity, String taskId, String qnaire) {
		super(activity);
		this.taskId = taskId;
		this.qnaire = qnaire;
		// The controller instance is fetched once, when the command is created.
		this.questioningController = QuestioningController.getInstance();
	}

	@Override
	public void runCmd() {
		try{
			questioningController.startQuestioning(activity, taskId, qnaire);
		} catch (MQuestBusinessException e){
			log.error("Error during start qning", e);
			// Clears the controller's questioning state so a failed start does not leave it
			// behind.
			QuestioningController.cleanQuestioningController();
			abortWithError(e);
		}

	}
	@Override
	protected void onCommandFailed(MQuestCommandResult<Void> result) {
			
		// A dialog is shown only when the failure has a cause, and its type comes from the
		// exception.
		MQuestBusinessException resExc = (MQuestBusinessException) result.getError().getCause();
		if (resExc != null) {
			DialogFactory.displayOkDialog(activity, resExc.getTitle(), resExc.getMessage(), resExc.getType(), null);
		}

	}
}
