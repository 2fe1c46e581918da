package de.dalvorio.mQuestSurvey.traffic.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.traffic.TrafficConstants;
import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuestSurvey.traffic.ui.activities.CountActivity;
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;

/**
 * Resets a stop ({@link TrafficConstants#COMMAND_TYPE_RESET}): its out, in and manning values of all categories become
 * empty and its times are cleared; the comment stays. Then the count screen is refreshed.
 */
public class ResetCountCommand extends AbstractMQuestCommand {

	private final int stopIdx;

	/**
	 * @param stopIdx
	 *            stop index (1-based)
	 */
	public ResetCountCommand(Activity activity, int stopIdx) {
		super(activity);
		this.stopIdx = stopIdx;
	}

	public int getCommandType() {
		return TrafficConstants.COMMAND_TYPE_RESET;
	}

	@Override
	public void runCmd() {
		CountController controller = CountController.getInstance(activity);
		ICount count = controller.getCount(stopIdx);
		count.setCat1Out(null);
		count.setCat1In(null);
		count.setCat1Manning(null);
		count.setCat2Out(null);
		count.setCat2In(null);
		count.setCat2Manning(null);
		count.setCat3Out(null);
		count.setCat3In(null);
		count.setCat3Manning(null);
		count.setCat4Out(null);
		count.setCat4In(null);
		count.setCat4Manning(null);
		count.setCat5Out(null);
		count.setCat5In(null);
		count.setCat5Manning(null);
		count.setBegin(0);
		count.setEnd(0);
		controller.storeCount(count);

		if (activity instanceof CountActivity) {
			final CountActivity countActivity = (CountActivity) activity;
			countActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					countActivity.updateUI();
				}
			});
		}
	}
}
