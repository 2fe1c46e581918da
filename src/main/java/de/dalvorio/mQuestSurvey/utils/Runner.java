package de.dalvorio.mQuestSurvey.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the main (UI) thread.
 */
public class Runner {

	private static Handler mainHandler;

	private Runner() {
	}

	private static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	/**
	 * Runs the runnable on the main looper after the given delay.
	 * 
	 * @param runnable
	 *            the code to run on the UI thread
	 * @param delayInMillis
	 *            delay in milliseconds
	 */
	public static void executeWithDelay(Runnable runnable, long delayInMillis) {
		getMainHandler().postDelayed(runnable, Math.max(0, delayInMillis));
	}
}
