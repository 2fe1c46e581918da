/*
 * Deletes a list of questionnaires one by one and sums up the outcome in a single OK dialog.
 * runCmd publishes each name as progress, resolves the deletable version, logs and deletes it, and
 * collects failures. createResult turns the flags into a DialogResult. onPostExecute shows that
 * dialog with a start-screen command as its follow-up.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuestSurvey.ui.commands.result.DialogResult;
import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandResult;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

public class DeleteQuestionnairesCommando extends AbstractMQuestCommand<String, DialogResult> {

	private ManagementController managementController;
	private String[] selectedItems;

	public DeleteQuestionnairesCommando(Activity activity, String[] selectedItems) {
		super(activity);
		this.selectedItems = selectedItems;
		managementController = ManagementController.getInstance(activity);
	}

	@Override
	public void runCmd() {
		String title = null;
		String message = null;
		StringBuffer unremovedQuestionnaires = null;
		boolean exceptionCalled = false;
		boolean oneRemoveSucceeded = false;
		int errorCode = 0;
		// An empty array skips the loop, so createResult reports success with type 4 and no backup
		// sync.
		for (String questionnaireName : selectedItems) {
			try {
				publishProgress(questionnaireName);
				String deletableVersionName = managementController.getUnversionedQnnaires(questionnaireName);
				EventLog.logUserEvent(deletableVersionName, 112);
				managementController.deleteQuestionnaireAndCorrespondingTask(deletableVersionName);
				oneRemoveSucceeded = true;
			} catch (MQuestServiceException serviceException) {
				log.error("error during delete questionnaires", serviceException);
				// Title, message and error code come from the latest failure only; earlier
				// failures survive just as entries in the list below.
				title = serviceException.getTitle();
				errorCode = serviceException.getErrorCode();
				message = serviceException.getMessage();
				// The stop flag ends the loop and drops the collected list, so the remaining names
				// are skipped and the dialog shows only this exception's message.
				if (serviceException.isStopMultipleServiceCall()) {
					exceptionCalled = true;
					unremovedQuestionnaires = null;
					break;
				}
				if (unremovedQuestionnaires == null) {
					unremovedQuestionnaires = new StringBuffer();
				}
				unremovedQuestionnaires.append("\n- ");
				unremovedQuestionnaires.append(serviceException.getConcearnedQuestionnaire());
				exceptionCalled = true;
			} finally {
				// Runs for every name, whether or not deletion threw.
				EventLog.logEventDone();
			}
		}
		postResult(createResult(oneRemoveSucceeded, exceptionCalled, title, message, unremovedQuestionnaires, errorCode));

	}

	@Override
	protected void onProgressUpdate(String questionnaireName) {
		LocalBroadcastUtils.setWaitLabel(
				activity,
				I18NTexts.getI18NText("CHOICE_DIALOG_DELETING_ACTION_STRING") + ": "
						+ questionnaireName);
	}

	@Override
	protected void onPostExecute(MQuestCommandResult<DialogResult> result) {
		DialogResult dialogResult = result.getResult();
		DialogFactory.displayOkDialog(activity, dialogResult.getTitle(), dialogResult.getMessage(),
		        dialogResult.getType(), new ShowStartCommando(activity));
	}

	/**
	 * Example: with three names where the second fails without the stop flag, the result has type
	 * 1 and a message made of the exception message plus "\n- " and that questionnaire. Since two
	 * deletions worked, the message then also passes through syncBackup.
	 */
	private DialogResult createResult(boolean oneRemoveSucceed, boolean exceptionCalled, String title, String message,
			StringBuffer unremovedQuestionnaires, int errorCode) {
		int type = 4;
		if (exceptionCalled) {
			if (unremovedQuestionnaires != null) {
				message += unremovedQuestionnaires.toString();
			}
			type = 1;
		} else {
			title = I18NTexts.getI18NText("CHOICE_DIALOG_PROJECTS_DELETED_TITLE");
			message = I18NTexts.getI18NText("CHOICE_DIALOG_PROJECTS_DELETED_MSG");
		}
		if (oneRemoveSucceed) {
			message = managementController.syncBackup(activity, message);
		}
		return new DialogResult(title, message, type, false, errorCode);
	}
}
