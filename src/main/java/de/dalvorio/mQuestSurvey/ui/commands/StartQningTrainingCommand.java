/*
 * The constructor stores the task, the questionnaire and the questioning controller singleton.
 * runCmd asks that controller to start the training interview. A business exception is logged, the
 * controller is cleaned, and an OK dialog shows the exception's title, message and type.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

/**
 * Starts a new training interview, the training counterpart of {@link StartQningCommando}.
 */
public class StartQningTrainingCommand extends AbstractMQuestCommand<Void, Void> {

	private String qnaire;
	private QuestioningController questioningController;
	private String taskId;

	public StartQningTrainingCommand(Activity activity, String taskId, String qnaire) {
		super(activity);
		this.taskId = taskId;
		this.qnaire = qnaire;
		this.questioningController = QuestioningController.getInstance();
	}

	@Override
	public void runCmd() {
		try {
			questioningController.startQuestioningTraining(activity, taskId, qnaire);
		} catch (MQuestBusinessException e) {
			log.error("Error during start training qning", e);
			// Cleaned before the dialog is shown, so the failed start is cleared as soon as the
			// error is reported.
			QuestioningController.cleanQuestioningController();
			DialogFactory.displayOkDialog(activity, e.getTitle(), e.getMessage(), e.getType(), null);
		}
	}
}
