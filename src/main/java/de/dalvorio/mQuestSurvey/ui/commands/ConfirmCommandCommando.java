/*
 * Asks the business layer whether a command needs confirmation, then either runs it at once or
 * routes it through a dialog. The message returned by confirmCommand picks the path. No message
 * runs the wrapped command directly. A password check or a yes/no style dialog gets the command to
 * run on confirmation. A plain OK message only informs and does not run it. A business exception
 * ends the questioning.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.activities.IQuestionTypeActivityCallback;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public class ConfirmCommandCommando extends AbstractMQuestCommand {

	private ISurveyElementResponse response;
	private int commandType;
	private long qningId;
	private AbstractMQuestCommand command;
	private IQuestionTypeActivityCallback callback;

	public ConfirmCommandCommando(Activity activity, long qningId, int commandType, ISurveyElementResponse response,
			IQuestionTypeActivityCallback callback, AbstractMQuestCommand command) {
		super(activity);
		this.qningId = qningId;
		this.commandType = commandType;
		this.response = response;
		this.command = command;
		this.callback = callback;
	}

	@Override
	public void runCmd() {
		try {
			// When a callback is given, its current answer replaces the response passed to the
			// constructor; prepareResponse runs first so that getResponse returns the up-to-date
			// value.
			if (callback != null) {
				callback.prepareResponse();
				response = callback.getResponse();
			}
			final IMessage message = MQuest.getInstance(activity).getBaseFactory().getQuestioningBD()
					.confirmCommand(qningId, commandType, response);
			if (message != null) {
				// message type 7 asks for a password check before running the command
				if (message.getMessageType() == 7) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							DialogFactory.displayOkOrCancelPwCheckDialog(activity, I18NTexts
									.getI18NText("ACTION_PW_CHECK_SCREEN_TITLE"),
									5, I18NTexts
											.getI18NText("ACTION_PW_CHECK_DESCRIPTION_TEXT"), I18NTexts
											.getI18NText("ADMIN_CHECK_INCORRECT_LOGIN_MSG"), message
											.getPwToCheck(), command, null);
						}
					});
				} else if (message.getMessageType() == 2) {
					// This OK dialog gets no command, so the wrapped command does not run on this
					// path.
					DialogFactory.displayOkDialog(activity, message.getTitle(), message.getMessage(),
							3, null);
				} else if (commandType == 30) {
					String reset_question = I18NTexts.getI18NText("YES_DELETE_COMMAND_LABEL");
					String do_no_reset_question = I18NTexts.getI18NText("NO_COMMAND_LABEL");
					DialogFactory.displayDialog(activity, message.getTitle(), message.getMessage(),
							message.getMessageType(), reset_question, do_no_reset_question, command, null);
				} else {
					DialogFactory.displayYesOrNoDialog(activity, message.getTitle(), message.getMessage(),
							message.getMessageType(), command, null);
				}
			} else {
				// No message means there is nothing to confirm, so the wrapped command runs
				// immediately.
				command.execute();
			}
		} catch (MQuestBusinessException exc) {
			log.error("Error during confirm commmand - leaving questioning!", exc);
			DialogFactory.displayOkDialog(activity, exc.getTitle(), exc.getMessage(), exc.getType(), null);
			// After the error dialog is requested, the questioning is abandoned through the
			// controller as a fatal error.
			QuestioningController.getInstance().handleFatalError(exc, true);
		}
	}
}
