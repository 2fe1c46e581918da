/*
 * Keeps one lazily created instance that looks up drawables by resource name, using a context
 * passed in earlier through prepare. The context is held weakly, so lookups return null once it
 * has been garbage-collected.
 */
package de.dalvorio.mQuestSurvey._mq.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.lang.ref.WeakReference;

public class ResourceAccess {

	private static ResourceAccess instance;

	private WeakReference<Context> contextRef = null;

	/**
	 * Created on the first call; later calls return the same object until the process ends.
	 */
	public static ResourceAccess instance() {
		if (instance == null) {
			instance = new ResourceAccess();
		}
		return instance;
	}

	public void prepare(Context context) {
		contextRef = new WeakReference<Context>(context);
	}

	public Drawable drawableByName(String name) {
		// prepare must have run first; otherwise contextRef is still null and this line throws
		// NullPointerException.
		Context context = contextRef.get();
		if (context == null) {
			return null;
		}
		android.content.res.Resources resources = context.getResources();
		// getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws
		// NotFoundException, which is logged and turned into a null result.
		int drawableId = resources.getIdentifier(name, "drawable", context.getPackageName());
		try {
			return resources.getDrawable(drawableId);

		} catch (android.content.res.Resources.NotFoundException e) {
			Log.e("cx", "Cannot find resource for name: " + name);
		}
		return null;
	}
}
