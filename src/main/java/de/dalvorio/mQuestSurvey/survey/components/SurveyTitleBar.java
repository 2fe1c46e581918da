/*
 * Applies colour strings to the activity's title bar, both the text colour and the background. On
 * Honeycomb and later it uses the action bar; on earlier versions it uses the window's title view.
 * Null or empty strings are ignored, and strings that Color.parseColor rejects are logged rather
 * than thrown.
 */
package de.dalvorio.mQuestSurvey.survey.components;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import de.dalvorio.core.mese.util.CompatibilityUtil;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

public class SurveyTitleBar {
	
	public static void setTitlebarTextColor(String titleTextColor, Activity activity) {
		if (titleTextColor == null || CompatibilityUtil.isEmpty(titleTextColor)) {
			return;
		}
		
		try {
			// Color.parseColor throws IllegalArgumentException for strings it cannot parse; the
			// catch below logs the string and applies no colour.
			int titlebarTextColor = Color.parseColor(titleTextColor);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// The title view is looked up by the platform id name "action_bar_title"; if no
				// view is found, the colour is not applied and nothing is logged.
				TextView titleView = (TextView) activity.findViewById(activity.getResources().getIdentifier("action_bar_title", "id", "android"));
				if (titleView != null) {
					titleView.setTextColor(titlebarTextColor);
				}
			} else {
				activity.setTitleColor(titlebarTextColor);
			}
		}
		catch (IllegalArgumentException e) {
			AbstractLoggingAdaptorFactory.getLoggingAdaptor(SurveyTitleBar.class.getName())
				.error("Error parsing color ["+titleTextColor+"] for title.");
		}
	}

	public static void setTitlebarBackgroundColor(String titleBackgroundColor, Activity activity) {
		if (titleBackgroundColor == null || CompatibilityUtil.isEmpty(titleBackgroundColor)) {
			return;
		}
		
		try {
			int titlebarTextColor = Color.parseColor(titleBackgroundColor);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// The parsed colour fills the whole action bar as a ColorDrawable.
				activity.getActionBar().setBackgroundDrawable(new ColorDrawable(titlebarTextColor));
			} else {
				TextView titleView = (TextView) activity.getWindow()
						.findViewById(android.R.id.title);
				
				if (titleView != null) {
					// On older versions the colour goes to the title view's parent, so the whole
					// title strip changes colour and not only the text's own box.
					ViewParent parent = titleView.getParent();
					if (parent != null && parent instanceof View) {
						((View) parent).setBackgroundColor(titlebarTextColor);
					}
				}
			}
		}
		catch (IllegalArgumentException e) {
			AbstractLoggingAdaptorFactory.getLoggingAdaptor(SurveyTitleBar.class.getName())
				.error("Error on parsing color ["+titleBackgroundColor+"] for title background.");
		}


	}

}
