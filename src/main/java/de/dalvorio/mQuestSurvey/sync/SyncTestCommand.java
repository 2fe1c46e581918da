/*
 * Runs a connection test from the given activity. After the base command setup and a check that a
 * connection exists, it tries to refresh the auth token and stops if that call returns true. If
 * the user must log in, it opens the login screen on the UI thread; otherwise it runs a details
 * dialog. Any failure shows the error cause's message in the connection summary.
 */
package de.dalvorio.mQuestSurvey.sync;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl;
import de.dalvorio.mQuestSurvey.ui.activities.logins.ShowLoginActivity;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestConnectionCommand;
import de.dalvorio.mQuestSurvey.ui.commands.DetailsDialogRunnable;
import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandError;
import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandResult;

public class SyncTestCommand extends AbstractMQuestConnectionCommand<Void, IMessage> {

	/**
	 * @param anActivity
	 */
	public SyncTestCommand(Activity anActivity) {
		super(anActivity);
	}

	
	/**
	 * Test the configuration by sending a test message to the server.
	 */
	@Override
	public void runCmd() {
		
		super.runCmd();
		
		super.assertConnectionAvailable();

		// A true result ends the command here, before any login or dialog step.
		if (super.refreshAuthToken(activity)) {
			return;
		}
		
		if (isUserLoginRequired()) {
			// start ShowLoginActivity on the UI thread
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Intent loginIntent = new Intent(activity, ShowLoginActivity.class);
					loginIntent.putExtra("settingsProfile", ManagementControl.instance().getProfileConfig(activity));
					// Request code 1 is the value the activity's onActivityResult receives for
					// this login.
					activity.startActivityForResult(loginIntent, 1);
				}
				
			});
		} else {
			DetailsDialogRunnable runnable = new DetailsDialogRunnable(activity, null);
			runnable.setSuppressDialog(false);
			runnable.setDialogIconType(4);
			runnable.setDialogTitle(I18NTexts.getI18NText("CONFIG_TESTING_TITLE"));
			// run() is called directly, so the dialog runnable executes on the current thread
			// rather than being posted.
			runnable.run();
		}
	}				
		
	@Override
	protected void onCommandFailed(MQuestCommandResult<IMessage> aResult) {
		MQuestCommandError.Reason reason = aResult.getError().getReason();
		
		switch (reason) {
		case CONNECTION_UNAVAILABLE: 
		default:
		}
		
		// Every failure reason reaches this line, because the switch above changes nothing.
		super.displayConnectionSummary(aResult.getError().getCause().getMessage(), confirmErrorCommand);
	}
}
