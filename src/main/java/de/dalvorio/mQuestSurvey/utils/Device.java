/*
 * Static helpers for the soft keyboard and for describing the device time zone. Showing the
 * keyboard first focuses the view and, for an EditText, turns its cursor on. Hiding works from the
 * view's window token, or from a given token when no view is passed, and then clears focus and the
 * cursor, so show and hide leave an EditText in matching states. getTimeZoneString builds text
 * joined by " | ", with parts that depend on the API level.
 */
package de.dalvorio.mQuestSurvey.utils;

import android.app.Activity;
import android.content.Context;
import android.icu.text.TimeZoneFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.time.ZoneId;
import java.util.Locale;
import java.util.TimeZone;

public class Device {

    public static void showKeyboardOnWindow(Activity activityFromWhichShowIsCalled, View viewToFocus) {
        focusView(viewToFocus);

        // Sets the window's soft input mode to keep the keyboard visible, instead of asking the
        // input method to show it for one view.
        activityFromWhichShowIsCalled.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public static void showKeyboardOnView(Activity activityFromWhichShowIsCalled, View viewToFocus) {
        focusView(viewToFocus);

        InputMethodManager imm = (InputMethodManager) activityFromWhichShowIsCalled.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not made directly by the user, so the input method
        // may ignore it.
        imm.showSoftInput(viewToFocus, InputMethodManager.SHOW_IMPLICIT);
    }

    private static void focusView(View viewToFocus) {
        if (viewToFocus != null) {
            viewToFocus.requestFocus();
            if (viewToFocus instanceof EditText) {
                ((EditText) viewToFocus).setCursorVisible(true);
            }
        }
    }

    /**
     * The view is preferred because that path also clears focus and hides the cursor; wToken is
     * used only when the view is null.
     */
    public static void hideKeyboard(Context applicationContext, View viewToRemoveFocusFrom, IBinder wToken) {
        if (viewToRemoveFocusFrom != null) {
            hideKeyboard(applicationContext, viewToRemoveFocusFrom);
        } else {
            hideKeyboard(applicationContext, wToken);
        }
    }

    public static void hideKeyboard(Context applicationContext, IBinder wToken) {
        InputMethodManager imm = (InputMethodManager) applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(wToken, 0);
    }

    public static void hideKeyboard(Context applicationContext, View viewToRemoveFocusFrom) {
        // The view must not be null here, since its window token is read first.
        hideKeyboard(applicationContext, viewToRemoveFocusFrom.getWindowToken());
        viewToRemoveFocusFrom.clearFocus();
        if (viewToRemoveFocusFrom instanceof EditText) {
            ((EditText) viewToRemoveFocusFrom).setCursorVisible(false);
        }
    }

    /**
     * Always starts with the default zone's short daylight-time display name. From API 24 a
     * localized GMT offset is added, and from API 26 the zone ID is added before it, so newer
     * devices get three parts: name | zone ID | GMT offset.
     */
    public static String getTimeZoneString() {
        StringBuilder tzString = new StringBuilder();
        tzString.append(TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT));

        if (Build.VERSION.SDK_INT >= 26) {
            tzString.append(" | ");
            tzString.append(ZoneId.systemDefault());
        }
        if (Build.VERSION.SDK_INT >= 24) {
            tzString.append(" | ");
            TimeZoneFormat timeZoneFormat = TimeZoneFormat.getInstance(Locale.getDefault());
            tzString.append(timeZoneFormat.format(TimeZoneFormat.Style.LOCALIZED_GMT,
                    android.icu.util.TimeZone.getDefault(), System.currentTimeMillis()));
        }
        return tzString.toString();
    }
}
