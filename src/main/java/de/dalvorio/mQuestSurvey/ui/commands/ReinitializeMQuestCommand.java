package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.utils.ReflectionUtils;

import java.lang.reflect.Method;

/**
 * Restarts mQuest and brings up the configured initialize activity, finishing the current one.
 */
public class ReinitializeMQuestCommand extends AbstractMQuestCommand {

    public ReinitializeMQuestCommand(Activity activity) {
        super(activity);
    }

    @Override
    public void runCmd() {
        // re-start mQuest
        MQuest.getInstance(activity);
        // If no initialize activity class is configured, nothing is started and the current
        // activity stays open.
        Class initializeActivity = MQuest.getConfiguration().getInitializeActivityClass();
        if (initializeActivity != null) {
            Intent showStartScreen = new Intent(activity, initializeActivity);
            // With CLEAR_TOP, an instance of the start screen already in the task is reused, and
            // the activities above it are finished.
            showStartScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityWithIntentOnUiThread(showStartScreen);
        }
    }

    /**
     * This method is intended to put finish and start new acitivty in one step and execute it in the UI Thread.
     */
    protected void startActivityWithIntentOnUiThread(final Intent showStartScreen) {
        // looked up by reflection; may be missing, then no transition is applied
        final Method overridePendingTransistion = ReflectionUtils.getMethod(Activity.class,
            "overridePendingTransition", new Class[] { Integer.TYPE, Integer.TYPE });
        // work on final variable for use in anonymous class
        final Activity contextToFinish = activity;
        // Starting, setting the transition and finishing run together on the UI thread.
        // overridePendingTransition only applies when called right after startActivity or finish.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                activity.startActivity(showStartScreen);
                if (overridePendingTransistion != null) {
                    try {
                        // A failure here only loses the fade animation. The new activity is
                        // already started and the old one still finishes.
                        overridePendingTransistion.invoke(activity, android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                    catch (Exception e) {
                        // NOT NECESSARY
                    }
                }
                contextToFinish.finish();
            }
        });
    }
}
