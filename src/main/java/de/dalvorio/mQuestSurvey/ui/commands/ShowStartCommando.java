/*
 * Navigates to the root activity class named in the MQuest configuration. The shared helper starts
 * the new activity on the UI thread, fades between the screens where possible, and finishes the
 * calling activity. Subclasses override runCmd to build a different Intent and reuse the same
 * helper.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.utils.ReflectionUtils;

import java.lang.reflect.Method;

public class ShowStartCommando extends AbstractMQuestCommand {

	public ShowStartCommando(Activity activity) {
		super(activity);
	}

	@Override
	public void runCmd(){
		// called only for its side effect, the instance itself is not needed
		MQuest.getInstance(activity);
		
		// Read only after the MQuest.getInstance call above.
		Class<?> rootActivityClass = MQuest.getConfiguration().getRootActivityClass();
		
		Intent showStartScreen = new Intent(activity, rootActivityClass);
		// If the root activity is already in the task, every activity above it is removed.
		showStartScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityWithIntentOnUiThread(showStartScreen);
	}
	
	protected void startActivityWithIntentOnUiThread(final Intent showStartScreen) {
		// Looked up by reflection. When the lookup returns null, the screens switch without a
		// fade.
		final Method overridePendingTransistion = ReflectionUtils.getMethod(Activity.class, "overridePendingTransition", 
				new Class<?>[]{int.class, int.class});
		// Captures the activity that is finished once the new screen has started.
		final Activity contextToFinish = activity;
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				activity.startActivity(showStartScreen);
				// try to fade out if possible
				if (overridePendingTransistion != null) {
					try {
						// Android applies overridePendingTransition to the transition just
						// requested, so it has to come right after startActivity.
						overridePendingTransistion.invoke(activity, Integer.valueOf(android.R.anim.fade_in), Integer.valueOf(android.R.anim.fade_out));
					} catch (Exception e) {
						// do nothing, only fading is not possible
					}
				}
				// Finishing removes the calling screen, so Back does not return to it.
				contextToFinish.finish();
			}
		});
	}
}
