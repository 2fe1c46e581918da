/*
 * Vertical, non-reversed linear layout manager for survey content. An IndexOutOfBoundsException
 * during a layout pass is logged and not rethrown, and smooth scrolling uses an inner scroller
 * that brings the target item to the top edge.
 */
package de.dalvorio.mQuestSurvey.survey.layout;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Custom LayoutManager to assure smooth scrolling in the recycler views in a robust and reliable manner.
 */
public class SurveyContentLinearLayoutManager extends LinearLayoutManager {


    public SurveyContentLinearLayoutManager(Context context) {
        super(context, LinearLayoutManager.VERTICAL, false);
    }


    // the LLM may throw an IndexOutOfBoundsException from inside one of its children here, which is caught and logged
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Nothing is rethrown, so the RecyclerView sees a normal return from this layout pass.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("MQUEST", "catched IOOBE in RecyclerViews LinearLayoutManager while layouting children");
        }
    }


    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is built for each request, because a smooth scroller targets a single
        // position.
        RecyclerView.SmoothScroller smoothScroller = new TopAlignedSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }


    private class TopAlignedSmoothScroller extends LinearSmoothScroller {


        public TopAlignedSmoothScroller(Context context) {
            super(context);
        }


        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegating to the outer manager gives a vertical direction toward the target,
            // relative to the first visible child.
            return SurveyContentLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // The default preference depends on the scroll direction and aligns to the bottom when
            // scrolling down; this always aligns the target's top edge with the list's top.
            return LinearSmoothScroller.SNAP_TO_START;
        }
    }
}
