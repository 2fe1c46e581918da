package de.dalvorio.mQuestSurvey.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Access to the private preferences of mQuest (migration flags, demo hint, map type...).
 * All values are kept in one private {@link SharedPreferences} file.
 */
public class MQuestPreferences {

    public static final String PREFERENCES_FILE_NAME = "mQuestPreferences";

    public boolean getPreferenceValue(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public void setPreferenceValue(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public int getPreferenceValue(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public void setPreferenceValue(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }
}
