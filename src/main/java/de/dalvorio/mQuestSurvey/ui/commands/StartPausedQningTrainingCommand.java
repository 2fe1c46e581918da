/*
 * Training variant of resuming a paused questioning. A business exception is shown right away in
 * an OK dialog from inside runCmd, with no logging, no controller cleanup and no abortWithError.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public class StartPausedQningTrainingCommand extends AbstractMQuestCommand {

	private int pausedResultID = -1;
	private String questionnaireName;
	private QuestioningController questioningController = QuestioningController.getInstance();

	public StartPausedQningTrainingCommand(Activity activity, int pausedResultID,  String questionnaireName) {
		super(activity);
		this.pausedResultID = pausedResultID;
		this.questionnaireName = questionnaireName;
	}

	@Override
	public void runCmd() {
		try{
			questioningController.startPauseQuestioningTraining(activity, questionnaireName, pausedResultID);
		} catch (MQuestBusinessException e){
			// Shown with a fixed type 1 and no callback.
			DialogFactory.displayOkDialog(activity, e.getTitle(), e.getMessage(), 1, null);
		}

	}
}
