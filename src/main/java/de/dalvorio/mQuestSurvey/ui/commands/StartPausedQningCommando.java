/*
 * Resumes a paused questioning by its result id through the QuestioningController. Unlike
 * StartQningCommando, a failure here does not clean the controller, and the error dialog always
 * uses type 1.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandResult;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public class StartPausedQningCommando extends AbstractMQuestCommand<Void, Void> {

	/**
	 * The -1 default is always replaced by the constructor argument.
	 */
	private int pausedResultID = -1;
	private String questionnaireName;
	/**
	 * This field initializer runs before the constructor body, so the controller instance is fixed
	 * when the command is created.
	 */
	private QuestioningController questioningController = QuestioningController.getInstance();

	public StartPausedQningCommando(Activity activity, int pausedResultID, String questionnaireName) {
		super(activity);
		this.pausedResultID = pausedResultID;
		this.questionnaireName = questionnaireName;
	}

	@Override
	public void runCmd() {
		try{
			questioningController.startPauseQuestioning(activity, questionnaireName, pausedResultID);
		} catch (MQuestBusinessException e){
			log.error("Error during start paused questioning",e);
			abortWithError(e);
		}
	}
	@Override
	protected void onCommandFailed(MQuestCommandResult<Void> result) {

		MQuestBusinessException resExc = (MQuestBusinessException) result.getError().getCause();
		if (resExc != null) {
			// Uses type 1 rather than the exception's own type.
			DialogFactory.displayOkDialog(activity, resExc.getTitle(), resExc.getMessage(), 1, null);
		}

	}
}
