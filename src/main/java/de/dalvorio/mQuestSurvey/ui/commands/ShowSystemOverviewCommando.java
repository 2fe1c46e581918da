/*
 * Opens the SystemOverview screen and expects a result back. The command identifies itself as
 * "system_overview".
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.mQuestSurvey.ui.activities.SystemOverview;

public class ShowSystemOverviewCommando extends AbstractMQuestCommand {

	public ShowSystemOverviewCommando(Activity activity) {
		super(activity);
	}

	@Override
	public void runCmd() {
		Intent showSystemOverview = new Intent(activity, SystemOverview.class);
		// The caller's result callback sees request code 216.
		activity.startActivityForResult(showSystemOverview, 216);
	}
	
	@Override
	public String getCommandId() {
		return "system_overview";
	}
}
