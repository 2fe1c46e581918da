/*
 * Resolves an update that is blocked by paused datasets through chained yes/no dialogs. The first
 * dialog shows the server message; yes opens a second confirmation, whose yes runs the deletion of
 * the questionnaire's paused results with the given command set as its confirm command. No, on
 * either dialog, shows an OK notice whose button also runs the given command. So the caller's
 * command is wired into both the delete path and the keep path.
 */
package de.dalvorio.mQuestSurvey.sync;

import android.app.Activity;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.DeletePausedQuestionnaireResultsCommand;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public class SyncConflictHandler {
	public static void handleUpdateConflictDueToPausedDatasets(final IMessage message, final Activity activity, final AbstractMQuestCommand onPausedDatasetsDeletedCommand) {
		// Falls back to null when the message has no questionnaire name, and that null is passed
		// on to the delete command.
		final String questionnaireName = message.getString("data_questionnaire_name", null);

		final DeletePausedQuestionnaireResultsCommand deletePausedQuestionnaireResultsCommand = new DeletePausedQuestionnaireResultsCommand(activity, questionnaireName);
		deletePausedQuestionnaireResultsCommand.setConfirmCommand(onPausedDatasetsDeletedCommand);

		final AbstractMQuestCommand keepPausedDatestCommand = confirmNotDeletingPausedDatasets(activity, onPausedDatasetsDeletedCommand);
		final AbstractMQuestCommand continuePlayAfterDeletingPausedDatasetsCommand = confirmDeletePausedDatasetsCommand(activity, deletePausedQuestionnaireResultsCommand,
				keepPausedDatestCommand);

		DialogFactory.displayYesOrNoDialog(activity, message.getTitle(), message.getMessage(), message.getMessageType(), continuePlayAfterDeletingPausedDatasetsCommand,
				keepPausedDatestCommand);
	}

	/**
	 * Wraps the second confirmation in a command; its dialog is posted with runOnUiThread so it is
	 * shown on the UI thread.
	 */
	private static AbstractMQuestCommand confirmDeletePausedDatasetsCommand(final Activity activity, final AbstractMQuestCommand yesCommand, final AbstractMQuestCommand noCommand) {
		return new AbstractMQuestCommand(activity) {
			@Override
			public void runCmd() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogFactory.displayYesOrNoDialog(activity, I18NTexts.getI18NText("CONFIRM_DELETE_PAUSED_DATASETS_TITLE"),
								I18NTexts.getI18NText("CONFIRM_DELETE_PAUSED_DATASETS_MESSAGE"), 3, yesCommand, noCommand);
					}
				});
			}
		};
	}

	/**
	 * Builds the keep-paused notice the same way; its OK button runs okCommand.
	 */
	private static AbstractMQuestCommand confirmNotDeletingPausedDatasets(final Activity activity, final AbstractMQuestCommand okCommand) {
		return new AbstractMQuestCommand(activity) {
			@Override
			public void runCmd() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogFactory.displayOkDialog(activity, I18NTexts.getI18NText("CONFIRM_KEEP_PAUSED_DATASETS_TITLE"),
								I18NTexts.getI18NText("CONFIRM_KEEP_PAUSED_DATASETS_MESSAGE"), 3, okCommand);
					}
				});
			}
		};
	}

}
