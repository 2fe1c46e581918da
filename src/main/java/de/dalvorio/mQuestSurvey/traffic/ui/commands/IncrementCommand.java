package de.dalvorio.mQuestSurvey.traffic.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuestSurvey.traffic.CountValues;
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.BackendThread;

/**
 * Adds delta (+1 count, -1 decrement) to one value (out, in or manning) of a category at a stop and stores the count.
 * An empty value counts as 0; values do not go below 0. The callback gets the change in the backend thread.
 * <p>
 * Counting must not lose taps: the command is always queued on the backend thread (which runs the counts one after
 * the other), also while another command is running.
 */
public class IncrementCommand extends AbstractMQuestCommand {

	/** Receives the value change of an {@link IncrementCommand}. */
	public interface Callback {
		void onUpdate(CountValues.Update update);
	}

	/** Count indicators: which value of the category is changed. */
	public static final int COUNT_OUT = 1;
	public static final int COUNT_IN = 2;
	public static final int COUNT_MANNING = 3;

	private final int delta;
	private final int categoryUserIndex;
	private final int stopIdx;
	private final int countIndicator;
	private final Callback callback;

	/**
	 * @param delta
	 *            value to add (1, or -1 to decrement)
	 * @param categoryUserIndex
	 *            {@link de.dalvorio.mQuestSurvey.traffic.CountConfig.Category#userIndex} (1..5)
	 * @param stopIdx
	 *            stop index (1-based)
	 * @param countIndicator
	 *            1 out, 2 in, 3 manning
	 * @param callback
	 *            gets the change, may be null
	 */
	public IncrementCommand(Activity activity, int delta, int categoryUserIndex, int stopIdx, int countIndicator, Callback callback) {
		super(activity);
		this.delta = delta;
		this.categoryUserIndex = categoryUserIndex;
		this.stopIdx = stopIdx;
		this.countIndicator = countIndicator;
		this.callback = callback;
	}

	@Override
	public void startCommand() {
		BackendThread.getInstance();
		BackendThread.setTodo(this);
	}

	/** Runs the command without taking the UI event lock of {@link AbstractMQuestCommand#startCommand()}. */
	@Override
	public void run() {
		try {
			runCmd();
		} catch (RuntimeException e) {
			log.error("Could not change the count", e);
		}
	}

	@Override
	public void runCmd() {
		CountController controller = CountController.getInstance(activity);
		ICount count = controller.getCount(stopIdx);
		CountValues values = new CountValues(categoryUserIndex);

		Integer oldValue = get(values, count);
		int newValue = Math.max(0, (oldValue != null ? oldValue : 0) + delta);
		set(values, count, newValue);
		if (count.getBegin() == 0) {
			count.setBegin(System.currentTimeMillis());
		}
		controller.storeCount(count);

		if (callback != null) {
			callback.onUpdate(new CountValues.Update(stopIdx, oldValue, newValue));
		}
	}

	private Integer get(CountValues values, ICount count) {
		switch (countIndicator) {
		case COUNT_OUT:
			return values.getOut(count);
		case COUNT_IN:
			return values.getIn(count);
		default:
			return values.getManning(count);
		}
	}

	private void set(CountValues values, ICount count, Integer value) {
		switch (countIndicator) {
		case COUNT_OUT:
			values.setOut(count, value);
			break;
		case COUNT_IN:
			values.setIn(count, value);
			break;
		default:
			values.setManning(count, value);
			break;
		}
	}
}
