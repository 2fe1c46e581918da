/*
 * Scroll view that inherits the touch-down notification of CXInterceptingScrollView and otherwise
 * behaves like it.
 */
package de.dalvorio.mQuestSurvey.ui.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

public class CXScrollView extends CXInterceptingScrollView {

	public CXScrollView(Context context) {
		super(context);
	}

	public CXScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CXScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		// The superclass call keeps ScrollView's own resize handling; an exception in the block
		// below is only logged at info level.
		super.onSizeChanged(w, h, oldw, oldh);

		try {
			Activity activity = (Activity) super.getContext();
		} catch (Exception e) {
			Log.i("CXScrollView", "Error while showing/hiding the scrolling indicator!");
			//Not important
		}
	}
	


}
