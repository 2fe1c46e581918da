/*
 * A RecyclerView that keeps the navigation bar's scroll indicator matched to whether more items
 * lie below the visible ones. It also reports every new touch gesture to the shared
 * SurveyClickIntercepter before normal dispatch. Each size change schedules a delayed check, which
 * needs a LinearLayoutManager and finds the bar through the root view.
 */
package de.dalvorio.mQuestSurvey.survey.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.views.ScrollingIndicatorHelper;
import de.dalvorio.mQuestSurvey.utils.SurveyClickIntercepter;

public class SurveyRecyclerView extends RecyclerView {

    public SurveyRecyclerView(Context context) {
        super(context);
    }

    public SurveyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SurveyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        applyScrollIndicator();
    }

    /**
     * Reapplies the visibility of the scrolling indicator after a short delay.
     */
    public void applyScrollIndicator() {
        // Runs after SCROLL_INDICATOR_CHECK_DELAY. Any exception is swallowed, so a check that
        // fires after the view is gone does nothing.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean scrollable = isRecyclerScrollable();
                    applyScrollIndicatorVisibility(scrollable);
                } catch (Exception ignoreIfViewAlreadyDestroyed) {
                }
            }
        }, ScrollingIndicatorHelper.SCROLL_INDICATOR_CHECK_DELAY);
    }

    /**
     * Scrollable when the last completely visible position is below the last index. With 10 items
     * and position 7 fully shown, 7 < 9 gives true. An empty adapter gives -1 < -1, false, and a
     * null manager or adapter also gives false.
     */
    public boolean isRecyclerScrollable() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        Adapter adapter = getAdapter();
        boolean isScrollable = (layoutManager != null && adapter != null) &&
                (layoutManager.findLastCompletelyVisibleItemPosition() < (adapter.getItemCount() - 1));
        return isScrollable;
    }

    /**
     * Does nothing when the root view or the navigation bar cannot be found.
     */
    public void applyScrollIndicatorVisibility(boolean isScrollable) {
        View rootView = getRootView();
        if (rootView == null) {
            return;
        }
        View view = rootView.findViewById(R.id.mquest_questioning_navigation_bar);
        if (view == null) {
            return;
        }
        ScrollingIndicatorHelper.applyScrollIndicatorVisibility(view, isScrollable);
    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent e) {
        // Masking strips the pointer index bits before the comparison. A gesture's first
        // touch-down notifies the intercepter, and every event is then dispatched normally.
        if ((e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            SurveyClickIntercepter.getInstance().intercept();
        }
        return super.dispatchTouchEvent(e);
    }
}
