/*
 * Opens the ShowAdminOptions screen and expects a result back. The command identifies itself as
 * "configuration".
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.mQuestSurvey.ui.activities.IMQuestIntentCodes;
import de.dalvorio.mQuestSurvey.ui.activities.ShowAdminOptions;

public class ShowAdminOptionsCommando extends AbstractMQuestCommand implements IMQuestIntentCodes{

	public ShowAdminOptionsCommando(Activity activity) {
		super(activity);
	}

	@Override
	public void runCmd() {
		Intent showAdminScreen = new Intent(activity, ShowAdminOptions.class);
		// The caller's result callback sees request code 101 for this screen.
		activity.startActivityForResult(showAdminScreen, 101);
	}
	
	@Override
	public String getCommandId() {
		return "configuration";
	}

}
