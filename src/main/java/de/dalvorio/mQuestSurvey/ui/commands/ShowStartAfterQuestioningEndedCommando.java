/*
 * Returns to the configured root activity like ShowStartCommando, but also passes an end mode as
 * an int extra.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.mQuestSurvey.context.MQuest;

public class ShowStartAfterQuestioningEndedCommando extends ShowStartCommando {
	/**
	 * The root activity reads the end mode under this key.
	 */
	public static String EXTRAS_END_MODE_KEY = "END_MODE";
	private int extrasEndMode;
	
	public ShowStartAfterQuestioningEndedCommando(Activity activity, int extrasEndMode) {
		super(activity);
		this.extrasEndMode = extrasEndMode;
	}

	@Override
	public void runCmd(){

		// called only for its side effect, the instance itself is not needed
		MQuest.getInstance(activity);

		// Read only after the MQuest.getInstance call above.
		Class<?> rootActivityClass = MQuest.getConfiguration().getRootActivityClass();

		Intent showStartScreen = new Intent(activity, rootActivityClass);
		// Carries whatever value extrasEndMode holds when runCmd runs.
		showStartScreen.putExtra(EXTRAS_END_MODE_KEY, extrasEndMode);
		showStartScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		super.startActivityWithIntentOnUiThread(showStartScreen);
	}

	/**
	 * @return the extrasEndMode
	 */
	public int getExtrasEndMode() {
		return extrasEndMode;
	}

	/**
	 * @param extrasEndMode the extrasEndMode to set
	 */
	public void setExtrasEndMode(int extrasEndMode) {
		// A change here affects only the next runCmd call.
		this.extrasEndMode = extrasEndMode;
	}
}
