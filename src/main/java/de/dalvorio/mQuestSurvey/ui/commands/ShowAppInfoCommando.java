/*
 * Opens the AppInfoActivity screen and expects a result back. The command identifies itself as
 * "about".
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.mQuestSurvey._mq.ui.management.AppInfoActivity;

public class ShowAppInfoCommando extends AbstractMQuestCommand {
	public static final String LINE_BREAK = "\n";
	
	public ShowAppInfoCommando(Activity activity) {
		super(activity);
	}

	@Override
	public void runCmd() {
		Intent showAppInfoScreen = new Intent(activity, AppInfoActivity.class);
		// The caller's result callback sees request code 222 for this screen.
		activity.startActivityForResult(showAppInfoScreen, 222);
	}
	

	@Override
	public String getCommandId()
	{
		return "about";
	}

}
