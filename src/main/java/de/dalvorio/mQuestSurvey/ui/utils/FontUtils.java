/*
 * Applies the font size stored in the MQuest properties to views and dialog buttons. getFontSize
 * reads the configured value. setFontCustomization walks a view tree and resizes every TextView,
 * skipping the ids in ignore_font_size and any size that is not positive. applyFontSizeToDialog
 * resizes the three standard AlertDialog buttons.
 */
package de.dalvorio.mQuestSurvey.ui.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.context.MQuest;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FontUtils {
	// TODO Make this view specific and not global somehow?
	// i think we can get around this if all our custom views use a customized "findById" mthod
	// that implements the ignore behavior
	private static final Set<Integer> ignore_font_size = new HashSet<>(Arrays.asList(
			R.id.questioning_navigation_bar_left_button_label,
			R.id.questioning_navigation_bar_left_button_details
	));

	/**
	 * Requires a non-null view, because the context is read from it before any check;
	 * applyFontSize is the null-tolerant variant.
	 */
	public static void applyFontCustomization(final View view) {
        Integer fontSize = getFontSize(view.getContext());
        if (fontSize != null) {
            setFontCustomization(view, fontSize);
        }
	}

	/**
	 * Recurses into every child of a ViewGroup; leaf TextViews, Buttons included, get setTextSize
	 * in sp, e.g. a size of 18 becomes 18f. Each call catches and logs its own exception, so one
	 * failing view does not stop its siblings.
	 */
	private static void setFontCustomization(final View v, final Integer fontSizeInSp) {
		try {
			if (v instanceof ViewGroup) {
				final ViewGroup vg = (ViewGroup) v;
				for (int i = 0, l = vg.getChildCount(); i < l; i++) {
					setFontCustomization(vg.getChildAt(i), fontSizeInSp);
				}
			} else if (v instanceof TextView) {
				if (fontSizeInSp != null && fontSizeInSp.intValue() > 0) {
					// Views whose ids are in ignore_font_size keep their own size.
					if (!ignore_font_size.contains(v.getId())) {
						((TextView) v).setTextSize(fontSizeInSp.floatValue());
					}
				}
			}
		} catch (final Exception e) {
			Log.e("mQuest FontUtils", String.format("An error occurred trying to set font customization with font size [%s].", String.valueOf(fontSizeInSp)));
		}
	}

    public static Integer getFontSize(final Context context) {
		MQuest mQuest = MQuest.getInstance(context);
		// Callers treat a null result as no configured size and change nothing.
		final Integer fontSize = mQuest.getBaseFactory().getMQuestPropertiesDAO().getInt(MQuestConfigurationKeys.FONT_SIZE, false, false);
		return fontSize;
	}

    public static void applyFontSize(final View view) {
        if (view != null) {
            Integer fontSize = getFontSize(view.getContext());
            if (fontSize != null) {
                setFontCustomization(view, fontSize);
            }
        }
    }

    public static void applyFontSizeToDialog(final AlertDialog dialog) {
        if(dialog == null) {
            return;
        }
        Integer fontSize = getFontSize(dialog.getContext());
        // Zero or negative sizes leave the buttons unchanged, the same rule setFontCustomization
        // applies.
        if (fontSize != null && fontSize > 0) {
            float fontSizeFloat = fontSize.intValue();
            // simply change the font size of all existing buttons
            Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (okButton != null) {
                okButton.setTextSize(fontSizeFloat);
            }
            Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (cancelButton != null) {
                cancelButton.setTextSize(fontSizeFloat);
            }
            Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (neutralButton != null) {
                neutralButton.setTextSize(fontSizeFloat);
            }
        }
    }

}
