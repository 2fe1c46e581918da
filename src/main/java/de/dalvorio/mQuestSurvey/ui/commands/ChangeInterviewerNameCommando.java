/*
 * Lets the user see and change the stored interviewer name in a modal dialog. runCmd builds the
 * dialog on the UI thread and prefills its input field from the USER_NAME property. OK runs a
 * small save command that reads the same field back into that property, and both buttons end the
 * wait screen. The field is shared instance state, so saving depends on runCmd's runnable having
 * created it first.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

public class ChangeInterviewerNameCommando extends AbstractMQuestCommand {

	private EditText interviewernameInputField;

	public ChangeInterviewerNameCommando(Activity activity) {
		super(activity);
	}

	@Override
	public void runCmd() {
		// Building views needs the UI thread, so the whole dialog setup is posted there.
		activity.runOnUiThread(new Runnable() {
			private AlertDialog dialog;

			@Override
			public void run() {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
				alertDialogBuilder.setTitle(I18NTexts.getI18NText("START_SCREEN_INTERVIEWER_CONF_COMMAND_LABEL"));
				LayoutInflater inflater = activity.getLayoutInflater();
				RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(
						R.layout.change_interviewername_dialog, null);
				final TextView interviewernameLabel = (TextView) relativeLayout
						.findViewById(R.id.interviewername_label);
				interviewernameLabel.setText(I18NTexts.getI18NText("CONFIG_DIALOG_INTERVIEWER_FIELD_LABEL"));
				interviewernameInputField = (EditText) relativeLayout.findViewById(R.id.interviewername_input);
				String interviewername = MQuest.getInstance(activity).getBaseFactory().getMQuestPropertiesDAO()
						.getUTF(MQuestConfigurationKeys.USER_NAME, Boolean.TRUE, Boolean.TRUE);
				// A null or empty stored name leaves the field untouched.
				if (!StringUtil.isNullOrEmptyString(interviewername)) {
					interviewernameInputField.setText(interviewername);
				}
				String interviewernameLabelString = I18NTexts.getI18NText("CONFIG_DIALOG_INTERVIEWER_FIELD_LABEL");
				interviewernameLabel.setText(interviewernameLabelString);
				alertDialogBuilder.setView(relativeLayout);
				alertDialogBuilder.setPositiveButton(I18NTexts.getI18NText("OK_COMMAND_LABEL"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								initSaveInterviewernameCommando().execute();
								LocalBroadcastUtils.stopWaitScreen(activity);
							}
						});
				alertDialogBuilder.setNegativeButton(I18NTexts.getI18NText("CANCEL_COMMAND_LABEL"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								LocalBroadcastUtils.stopWaitScreen(activity);
							}
						});
				// Not cancelable, so back presses and outside taps do not close it; only OK and
				// Cancel do, and each of them stops the wait screen.
				alertDialogBuilder.setCancelable(false);
				dialog = alertDialogBuilder.create();
				// Opens the soft keyboard together with the dialog.
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Consumes the search key; any other key returns false and is handled as
						// usual.
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							return true;
						}
						return false;
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * Built fresh on each OK click, so it reads the field's text at that moment and stores it as
	 * is, even when empty.
	 */
	private AbstractMQuestCommand initSaveInterviewernameCommando() {
		return new AbstractMQuestCommand(activity) {

			@Override
			public void runCmd() {
				String interviewername = interviewernameInputField.getText().toString();
				MQuest.getInstance(activity).getBaseFactory().getMQuestPropertiesDAO()
						.setUTF(MQuestConfigurationKeys.USER_NAME, interviewername, true);
			}
		};
	}

	@Override
	public String getCommandId() {
		return "interviewer";
	}

}
