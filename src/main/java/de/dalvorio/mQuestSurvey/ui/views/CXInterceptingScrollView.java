/*
 * ScrollView that notifies the shared SurveyClickIntercepter on each touch-down and then handles
 * the touch exactly as ScrollView does.
 */
package de.dalvorio.mQuestSurvey.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import de.dalvorio.mQuestSurvey.utils.SurveyClickIntercepter;

public class CXInterceptingScrollView extends ScrollView {

    public CXInterceptingScrollView(Context context) {
        super(context);
    }

    public CXInterceptingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CXInterceptingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking drops the pointer-index bits, so only the first finger going down matches; the
        // event is always passed on and the parent's result is returned unchanged.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                SurveyClickIntercepter.getInstance().intercept();
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
