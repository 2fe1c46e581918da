/*
 * Shows or hides the scroll indicator text inside a given container using fade animations.
 */
package de.dalvorio.mQuestSurvey.ui.views;

import android.view.View;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.utils.AnimationProvider;

public class ScrollingIndicatorHelper {
    
    /**
     * Time in milliseconds for waiting to validate if the scroll indicator 
     * should be shown
     */
    public static final int SCROLL_INDICATOR_CHECK_DELAY = 700;

    /**
     * The container must hold the indicator text view. The text is reset on each show, but the
     * fade runs only when the visibility actually changes, so repeated calls do not restart the
     * animation.
     */
    public static void applyScrollIndicatorVisibility(View container, boolean show) {
        View textView = container.findViewById(R.id.survey_element_scroll_indicator_text);
        if (show) {
            ((TextView) textView).setText( I18NTexts.getI18NText("IOS_SCROLLING_INDICATOR_TEXT") );
            if(textView.getVisibility() != View.VISIBLE) {
                AnimationProvider.fadeIn(textView);
            }
        }
        else {
            if(textView.getVisibility() != View.GONE) {
                AnimationProvider.fadeOut(textView, View.GONE);
            }
        }
        
    }
}
