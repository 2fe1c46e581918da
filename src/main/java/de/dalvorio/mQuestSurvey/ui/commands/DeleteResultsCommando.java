/*
 * Deletes the stored results of one task after the user confirms. runCmd first checks whether the
 * task has results or unsynced media responses. If so, it asks a yes/no question whose yes runs an
 * inner command. That command deletes, syncs the backup on success and reports in an OK dialog.
 * Otherwise it only says there is nothing to delete.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

public class DeleteResultsCommando extends AbstractMQuestCommand {

	private String taskId;
	private String taskName;
	private ManagementController managementController;

	public DeleteResultsCommando(Activity activity, String taskId, String taskName) {
		super(activity);
		this.taskId = taskId;
		this.taskName = taskName;
		managementController = ManagementController.getInstance(activity);
	}

	@Override
	public void runCmd() {

		ResultsInformationBL resultsInfo = new ResultsInformationBL(taskId, null);
		int mediaResponseSize = MQuest.getInstance(activity).getBaseFactory().getTaskDAO()
				.numberOfNotSyncedMediaResponses(taskId);
		// Unsynced media alone are enough to offer deletion, even when the results check finds
		// nothing.
		if (resultsInfo.hasResultsOfTask() || mediaResponseSize > 0) {
			AbstractMQuestCommand command = new AbstractMQuestCommand(activity) {

				@Override
				public void runCmd() {
					String title = null;
					// Starts true and is cleared by any service exception, so the backup is synced
					// only after a successful delete.
					boolean syncBackup = true;
					// Defaults to error type 1; only the success branch below switches it to 4.
					int type = 1;
					boolean exceptionCalled = false;
					StringBuffer unremovedQuestionnaires = null;
					String message = null;
					try {
						EventLog.logUserEvent(taskId, 113);
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LocalBroadcastUtils
										.setWaitLabel(
												activity,
												I18NTexts
														.getI18NText("CHOICE_DIALOG_DELETING_ACTION_STRING")
														+ ": " + taskName);
							}
						});
						managementController.deleteResultsOfTask(taskId);
					} catch (MQuestServiceException serviceException) {
						log.error("error during delete results", serviceException);
						title = serviceException.getTitle();
						message = serviceException.getMessage();
						// With the stop flag the message is the exception's alone. Otherwise one
						// "\n- " line naming the concerned questionnaire is appended, at most one
						// since only a single task is deleted.
						if (serviceException.isStopMultipleServiceCall()) {
							exceptionCalled = true;
							unremovedQuestionnaires = null;
						} else {
							if (unremovedQuestionnaires == null) {
								unremovedQuestionnaires = new StringBuffer();
							}
							unremovedQuestionnaires.append("\n- ");
							unremovedQuestionnaires.append(serviceException.getConcearnedQuestionnaire());
							exceptionCalled = true;
						}
						syncBackup = false;
					} finally {
						EventLog.logEventDone();
					}
					if (exceptionCalled) {
						if (unremovedQuestionnaires != null) {
							message += unremovedQuestionnaires.toString();
						}
					} else {
						title = I18NTexts.getI18NText("CHOICE_DIALOG_RESULTS_DELETED_TITLE");
						message = I18NTexts.getI18NText("CHOICE_DIALOG_RESULTS_DELETED_MSG");
						type = 4;
					}
					if (syncBackup) {
						message = managementController.syncBackup(activity, message);
					}
					DialogFactory.displayOkDialog(activity, title, message, type, confirmCommand);
				}
			};
			// The inner command's final OK dialog reads its own confirmCommand, so this hands it
			// the same follow-up command.
			command.setConfirmCommand(confirmCommand);
			DialogFactory.displayYesOrNoDialog(activity,
					I18NTexts.getI18NText("CHOICE_DIALOG_DELETE_RESULTS_TITLE"),
					I18NTexts.getI18NText("CHOICE_DIALOG_CONFIRMATION_DELETE_RESULTS"),
					3, command, null);
		} else {
			DialogFactory.displayOkDialog(activity,
					I18NTexts.getI18NText("CHOICE_DIALOG_NO_RESULTS_ON_DEVICE_TITLE"),
					I18NTexts.getI18NText("CHOICE_DIALOG_NO_RESULTS_ON_DEVICE_MSG"),
					2, null);
		}
		// Reached in both branches right after the dialog call, not from a dialog button.
		if (confirmCommand != null) {
			confirmCommand.startCommand();
		}
	}

	@Override
	public String getCommandId() {
		return "deleteresults";
	}
}
