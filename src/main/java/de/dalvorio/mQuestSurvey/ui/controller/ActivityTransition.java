/*
 * Replaces the given activity with the one described by an Intent, on its UI thread, and asks for
 * a fade animation when the platform transition method can be found by reflection.
 */
package de.dalvorio.mQuestSurvey.ui.controller;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.mQuestSurvey.ui.utils.ReflectionUtils;

import java.lang.reflect.Method;

public class ActivityTransition {

    public static void switchFrom(final Activity context, final Intent to) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Apply a fade transition via reflection, if the method is available.
                Method overridePendingTransition = ReflectionUtils.getMethod(
                        Activity.class, "overridePendingTransition", new Class<?>[] {
                                int.class, int.class });
                // The transition override has to come after startActivity, because it applies to
                // the transition that call just began; finish() runs last, once the new activity
                // has been launched.
                context.startActivity(to);
                if (overridePendingTransition != null) {
                    // Any failure of the reflective call is ignored, so the switch still happens,
                    // only without the fade.
                    try {
                        overridePendingTransition.invoke(context,
                                android.R.anim.fade_in, android.R.anim.fade_out);
                    } catch (Exception ex) {
                        // Ignore...
                    }
                }
                context.finish();
            }
        });

    }

}
