/*
 * Opens the ShowLanguageOptions screen. The command identifies itself as "language".
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.mQuestSurvey.ui.activities.ShowLanguageOptions;

public class ShowLanguageOptionsCommando extends AbstractMQuestCommand {

	public ShowLanguageOptionsCommando(Activity activity) {
		super(activity);
	}

	@Override
	public void runCmd() {
		Intent showLanguageOptions = new Intent(activity, ShowLanguageOptions.class);
		// Started without a request code, so unlike the other screen commands, no result comes
		// back to the caller.
		activity.startActivity(showLanguageOptions);
	}
	
	@Override
	public String getCommandId(){
		return "language";
	}
}
