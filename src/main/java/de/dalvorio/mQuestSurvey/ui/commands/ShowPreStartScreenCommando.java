/*
 * Reuses the inherited start-and-finish helper but sends the user to PreStartScreenActivity
 * instead of the configured root activity.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.mQuestSurvey.ui.activities.PreStartScreenActivity;

public class ShowPreStartScreenCommando extends ShowStartCommando {
	
	public ShowPreStartScreenCommando(Activity activity) {
		super(activity);
	}

	@Override
	public void runCmd(){
		Intent showStartScreen = new Intent(activity, PreStartScreenActivity.class);
		// If a PreStartScreenActivity is already in the task, every activity above it is removed.
		showStartScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		super.startActivityWithIntentOnUiThread(showStartScreen);
	}
}
