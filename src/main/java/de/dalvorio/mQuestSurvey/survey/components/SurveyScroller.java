/*
 * Static helpers scroll the survey list, the RecyclerView found in the activity under
 * R.id.survey_recycler_view, either to an adapter position or to a content provider. The
 * validation and user-input searches walk the adapter's content providers in order and take the
 * first match. They pass its index to scrollToContentProviderAtIndex, which turns it into that
 * provider's starting adapter position. After the user-input scroll, the adapter is told about the
 * focus change after a fixed delay. CenterSmoothScroller gives smoothScroll2Center a scroll that
 * ends with the target centered instead of merely visible.
 */
package de.dalvorio.mQuestSurvey.survey.components;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.SurveyViewAdapter;

public class SurveyScroller {

	/**
	 * Milliseconds between starting the scroll and telling the adapter that the found provider
	 * should take focus.
	 */
	private static final int FOCUS_DELAY = 500;
	
	/**
	 * Returns true only if some content provider's element model has a validation, after it has
	 * started a scroll to the first such provider; null arguments return false and nothing
	 * scrolls.
	 */
	public static boolean scrollToFirstContentProviderWithValidation(
			SurveyViewAdapter surveyViewAdapter, Activity context) {
		boolean mustScroll = false;
		
		if (surveyViewAdapter == null || context == null) {
			return false;
		}
		
		int index = -1;
		// The !mustScroll condition ends the loop at the first match, so matches at 2 and 5 give
		// index 2.
		for (int i = 0; i < surveyViewAdapter.getContentProviderCount()
				&& !mustScroll; i++) {
			if (SurveyModel.hasValidation(surveyViewAdapter.getContentProvider(
					i).getSurveyElementModel())) {
				index = i;
				mustScroll = true;
			}
		}

		if (mustScroll == true) {
			scrollToContentProviderAtIndex(index, surveyViewAdapter, context);
		}
		return mustScroll;
	}
	
	public static void scrollToFirstContentProviderWithUserInput(
			ISurveyElement element, SurveyViewAdapter surveyViewAdapter, 
			Activity context) {
		if((element == null) || (surveyViewAdapter == null) || (context == null)){
			return;
		}
		
		boolean scroll = false;
		int index = 0;
		// Nothing happens unless this element property is true, and it counts as false when it is
		// absent.
		boolean inpuFocus = ElementPropertiesReader.getBoolValue(
				element, "questioning_chapter_question_composite_focus_first_user_input", false);
		if (inpuFocus == true) {
			for (int i = index; i < surveyViewAdapter.
					getContentProviderCount() && !scroll; i++) {
				AbstractSurveyElementContentProvider contentProvider =
						surveyViewAdapter.getContentProvider(i);
				boolean hasFocusableView = contentProvider.hasFocusableView(); 
				if (hasFocusableView == true) {
					scroll = true;
					index = i;
				}
			}
			if (scroll) {
				scrollToContentProviderAtIndex(
						index, surveyViewAdapter, context);
				// The focus notification is posted with a delay, so it arrives after the smooth
				// scroll has begun rather than at once.
				delayedFocus(index, surveyViewAdapter);
			}
		}
	}
	
	private static void delayedFocus(final int contentProviderIndex, final SurveyViewAdapter surveyViewAdapter) {
		// A Handler made this way binds to the calling thread's looper, so the caller must run on
		// a thread that has one, such as the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				surveyViewAdapter.notifyAboutFocusChange(contentProviderIndex, true);
			}
		}, FOCUS_DELAY);
	}
	
	public static void scrollToContentProviderAtIndex(int contentProviderModelIndex, SurveyViewAdapter surveyViewAdapter, Activity context) {
		
		if( (contentProviderModelIndex < 0) || (surveyViewAdapter == null) || (context == null) ) {
			return;
		}
		
		// The adapter position scrolled to is the start (range.location) of the range for this
		// provider; a null range means no such provider, and nothing scrolls.
		SurveyViewAdapter.ContentProviderRange contentProvRange = surveyViewAdapter
				.getContentProviderAtIndex(contentProviderModelIndex);
		if(contentProvRange == null) {
			return;
		}
		
		RecyclerView rv = (RecyclerView) context.findViewById(R.id.survey_recycler_view);
		rv.smoothScrollToPosition(contentProvRange.range.location);
	}
	
	public static void scrollToTop(Activity context) {
		scrollToViewAtPosition(context, 0);
	}
	
	public static void scrollToViewAtPosition(
			final Activity context, final int position) { 
		// Posting delays the view lookup and the scroll until a later pass of the calling thread's
		// message loop.
		final Handler handler = new Handler(); 
		handler.post(new Runnable() { 
			@Override 
			public void run() { 
				RecyclerView scrollView = (RecyclerView)context.findViewById(R.id.survey_recycler_view); 
				scrollView.smoothScrollToPosition(position); 
			} 
		}); 
	}

	public static void smoothScroll2Center(RecyclerView mRecyclerView, int mTarget) {
        CenterSmoothScroller linearSmoothScroller =
				new CenterSmoothScroller(mRecyclerView.getContext());
        linearSmoothScroller.setTargetPosition(mTarget);
		mRecyclerView.getLayoutManager().startSmoothScroll(linearSmoothScroller);
    }

	public static class CenterSmoothScroller extends LinearSmoothScroller {

		public CenterSmoothScroller(Context context) {
			super(context);
		}

		/**
		 * Returns the shift that puts the view's center on the box's center and ignores
		 * snapPreference; for a box of 0..1000 and a view of 100..300 it gives 500 - 200 = 300.
		 */
		@Override public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
			return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
		}

	}
}
