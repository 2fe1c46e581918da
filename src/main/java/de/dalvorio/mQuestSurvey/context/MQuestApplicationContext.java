/*
 * Stores the Application instance in a static field at construction so code without a Context can
 * fetch it; getContext returns null until then.
 */
package de.dalvorio.mQuestSurvey.context;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

public class MQuestApplicationContext extends MultiDexApplication {
    private static MQuestApplicationContext instance;

    public MQuestApplicationContext() {
        instance = this;
    }

    public static Context getContext() {
        return instance == null ? null : instance;
    }
}
