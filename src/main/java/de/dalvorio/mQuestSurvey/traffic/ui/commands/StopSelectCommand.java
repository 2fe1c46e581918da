package de.dalvorio.mQuestSurvey.traffic.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuestSurvey.traffic.ui.activities.CountActivity;
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;

/**
 * Selects a stop ({@link CountController#selectStop(int, boolean)}) and refreshes the count screen. Meant to be run
 * synchronously on the UI thread with {@link #run()}.
 */
public class StopSelectCommand extends AbstractMQuestCommand {

	private final int stopIdx;
	private final boolean switchQuestion;

	/**
	 * @param stopIdx
	 *            stop index (1-based)
	 * @param switchQuestion
	 *            true if the user selected the stop
	 */
	public StopSelectCommand(Activity activity, int stopIdx, boolean switchQuestion) {
		super(activity);
		this.stopIdx = stopIdx;
		this.switchQuestion = switchQuestion;
	}

	/** Runs the command in place, without the UI event lock of {@link AbstractMQuestCommand#startCommand()}. */
	@Override
	public void run() {
		try {
			runCmd();
		} catch (RuntimeException e) {
			log.error("Could not select stop " + stopIdx, e);
		}
	}

	@Override
	public void runCmd() {
		CountController.getInstance(activity).selectStop(stopIdx, switchQuestion);
		if (activity instanceof CountActivity) {
			final CountActivity countActivity = (CountActivity) activity;
			Runnable refresh = new Runnable() {
				@Override
				public void run() {
					countActivity.updateUI();
				}
			};
			if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
				refresh.run();
			} else {
				countActivity.runOnUiThread(refresh);
			}
		}
	}
}
