/*
 * Layout for a matrix question that, after each size change, checks whether the matrix content is
 * taller than its scroller. It then shows or hides the scroll indicator in the navigation bar
 * through ScrollingIndicatorHelper.
 */
package de.dalvorio.mQuestSurvey.ui.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import de.dalvorio.mQuestSurvey.R;

public class CXMatrixQuestionContainer extends LinearLayout {

    public CXMatrixQuestionContainer(Context context) {
        super(context);
    }

    public CXMatrixQuestionContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static final int MATRIX_SCROLL_INDICATOR_TOLERANCE = 10; // 10 pixel

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The 700 ms delay, the same value as SCROLL_INDICATOR_CHECK_DELAY, gives the layout time
        // to settle before the heights are measured.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                applyScrollIndicatorVisibility();
            }
        }, 700L);
    }

    private void applyScrollIndicatorVisibility() {
        // Views are looked up through the activity, so the context must be an Activity; a failed
        // cast or a missing content view or navigation bar is swallowed and the indicator stays as
        // it was.
        try {
            Activity activity = (Activity) super.getContext();
            if (activity != null) {
                ScrollView scroller = (ScrollView) activity.findViewById(R.id.mquest_matrix_question_scroller);
                if (scroller != null) {
                    RelativeLayout content = (RelativeLayout) activity.findViewById(R.id.mquest_matrix_question_content_container);
                    // Content must exceed the scroller by more than 10 px: 1210 px of content in a
                    // 1200 px scroller leaves the indicator hidden, while 1211 px shows it.
                    int delta = content.getHeight() - scroller.getHeight();
                    boolean scrollPossible = delta > MATRIX_SCROLL_INDICATOR_TOLERANCE;
                    View container = activity.findViewById(R.id.mquest_questioning_navigation_bar);
                    ScrollingIndicatorHelper.applyScrollIndicatorVisibility(container, scrollPossible);
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

}
