/*
 * Static helpers that fade views in and out with alpha animations. One variant puts a new bitmap
 * into an ImageView, keeps the view invisible during the animation and makes it visible from the
 * animation's end callback. The plain view variants set the final visibility right away and then
 * run a fixed-length fade.
 */
package de.dalvorio.mQuestSurvey.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public class AnimationProvider
{

	/**
	 * Durations in milliseconds for the plain view fades, so fading in takes longer than fading
	 * out.
	 */
	private static final int FADE_IN_DURATION = 400;
	private static final int FADE_OUT_DURATION = 250;

	public static void fadeIn(final ImageView imageView, Bitmap bm)
	{
		// The view stays hidden until the listener's onAnimationEnd makes it visible.
		imageView.setVisibility(View.INVISIBLE);

		imageView.setImageBitmap(bm);

		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(500);

		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setStartOffset(3500);
		fadeOut.setDuration(1000);

		AnimationSet set = new AnimationSet(false);

		set.addAnimation(fadeIn);
		set.setRepeatCount(1);

		imageView.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				imageView.setVisibility(View.VISIBLE);
			}
		});
	}

	public static void fadeIn(View uiView)
	{
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(FADE_IN_DURATION);

		// Made visible before starting, so the 0-to-1 alpha animation has a visible view to draw.
		uiView.setVisibility(View.VISIBLE);
		uiView.startAnimation(fadeIn);
	}

	public static void fadeOut(View uiView, int endVisibility)
	{
		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setDuration(FADE_OUT_DURATION);

		// The caller picks the final state, such as View.INVISIBLE or View.GONE, and it is applied
		// before the animation starts.
		uiView.setVisibility(endVisibility);
		uiView.startAnimation(fadeOut);
	}

}
