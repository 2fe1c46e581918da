/*
 * Deletes the paused results of one questionnaire by name. While the controller works, the name is
 * shown on the wait screen. Success or failure is then reported in an OK dialog that continues
 * with confirmCommand. The user event logged at the start is closed in the finally block whether
 * deletion succeeds or throws.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

public class DeletePausedQuestionnaireResultsCommand extends AbstractMQuestCommand {

	private final String questionnaireName;

	public DeletePausedQuestionnaireResultsCommand(Activity activity, String questionnaireName) {
		super(activity);
		this.questionnaireName = questionnaireName;
	}

	@Override
	public void runCmd() {
		try {
			EventLog.logUserEvent(questionnaireName, 115);
			showWaitScreenLabel();
			ManagementController managementController = ManagementController.getInstance(activity);
			managementController.deletePausedResultsOfQuestionnaire(questionnaireName);
			DialogFactory.displayOkDialog(activity, I18NTexts
					.getI18NText("CHOICE_DIALOG_RESULTS_DELETED_TITLE"), I18NTexts
					.getI18NText("CHOICE_DIALOG_RESULTS_DELETED_MSG"), 4,
					confirmCommand);
		}

		catch (MQuestServiceException e) {
			// A service failure replaces the success dialog with an error dialog; confirmCommand
			// is still passed, so the follow-up runs either way.
			DialogFactory.displayOkDialog(activity, e.getTitle(), e.getMessage(), 1,
					confirmCommand);
		} finally {
			EventLog.logEventDone();
		}
	}

	private void showWaitScreenLabel() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LocalBroadcastUtils.setWaitLabel(
						activity,
						I18NTexts.getI18NText("CHOICE_DIALOG_DELETING_ACTION_STRING") + ": "
								+ questionnaireName);
			}
		});

	}

}
