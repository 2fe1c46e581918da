/*
 * Starts a companion survey tied to a master survey's data set id and questionnaire through the
 * QuestioningController. A business exception is logged, the controller is cleaned and the command
 * aborts with that error. onCommandFailed then shows the error's title, message and type in an OK
 * dialog.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandResult;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public class StartCompanionSurveyCommando extends AbstractMQuestCommand<Void, Void> {

	private String taskId;
	private String questionnaireName;
	private int masterSurveyDataSetId;
	private String masterSurveyQuestionnaire;

	public StartCompanionSurveyCommando(Activity activity, String taskId, String questionnaireName, int masterSurveyDataSetId, String masterSurveyQuestionnaire) {
		super(activity);
		this.taskId = taskId;
		this.questionnaireName = questionnaireName;
		this.masterSurveyDataSetId = masterSurveyDataSetId; 
		this.masterSurveyQuestionnaire = masterSurveyQuestionnaire;
	}
	
	@Override
	public void runCmd() {
		try {
			QuestioningController.getInstance().startCompanionSurvey(activity, taskId, questionnaireName, masterSurveyDataSetId, masterSurveyQuestionnaire);
		} catch (MQuestBusinessException e) {
			log.error("Error while starting companion survey",e);
			// Clears the controller's questioning state before aborting.
			QuestioningController.cleanQuestioningController();
			abortWithError(e);
		}
	}
	
	@Override
	protected void onCommandFailed(MQuestCommandResult<Void> result) {
		// Reads the failure cause as a business exception and shows a dialog only when one is
		// present.
		MQuestBusinessException resExc = (MQuestBusinessException) result.getError().getCause();
		if (resExc != null) {
			// The dialog type comes from the exception. The null callback means OK just closes the
			// dialog.
			DialogFactory.displayOkDialog(activity, resExc.getTitle(), resExc.getMessage(), resExc.getType(), null);
		}
	}

}
