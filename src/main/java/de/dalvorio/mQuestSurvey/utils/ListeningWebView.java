package de.dalvorio.mQuestSurvey.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebView;

import de.dalvorio.mQuestSurvey.ui.activities.AbstractQuestionTypeActivity;

import java.lang.ref.WeakReference;

/**
 * A WebView that keeps a weak reference to a questContext that needs to be
 * notified when the view is finished loading.
 */
public class ListeningWebView extends WebView {

    /**
     * Weak, so the view does not keep the activity alive. It stays null until setQnContext is
     * called.
     */
    private WeakReference<AbstractQuestionTypeActivity> questionContextReference;

    public void setQnContext(AbstractQuestionTypeActivity controller) {
        questionContextReference = new WeakReference<AbstractQuestionTypeActivity>(controller);
    }

    public ListeningWebView(Context context) {
        super(context);
    }

    public ListeningWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // below Lollipop this view may be measured with 0 height
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && getMeasuredHeight() == 0) {
            // use the min height as measured height
            setMeasuredDimension(getMeasuredWidth(), getSuggestedMinimumHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // hide wait screen after view size has changed
        if (h > 0) {
            final AbstractQuestionTypeActivity questionContext = getQuestionContext();
            if (questionContext != null) {

                // Stops the wait screen 100 ms after the resize. During that delay the runnable
                // holds a strong reference to the activity.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        questionContext.stopWaitScreen();
                    }
                }, 100);
            }
        }
    }

    private AbstractQuestionTypeActivity getQuestionContext() {
        if (questionContextReference != null)
            return questionContextReference.get();
        else
            return null;
    }
}
