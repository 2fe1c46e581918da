/*
 * Ends the whole process on the UI thread, first running pending finalizers and then exiting with
 * status 0.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

public class CloseMQuestCommando extends AbstractMQuestCommand {

	public CloseMQuestCommando(Activity activity) {
		super(activity);
	}

	@Override
	public void runCmd() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				System.runFinalization();
				System.exit(0);
				
			}
		});
		
	}

}
