package de.dalvorio.mQuestSurvey.traffic.ui.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.traffic.bl.CountModuleBLImpl;
import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuest.traffic.model.IRide;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.traffic.CountConfig;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.StartPausedQningCommando;
import de.dalvorio.mQuestSurvey.ui.commands.StartPausedQningTrainingCommand;
import de.dalvorio.mQuestSurvey.ui.commands.StartQningCommando;
import de.dalvorio.mQuestSurvey.ui.commands.StartQningTrainingCommand;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

/**
 * Controller of the count screens: the selected stop, the counts of the current ride and the ride's life cycle. The
 * counts and the ride live in {@link CountModuleBLImpl}; the selected stop is the ride's current stop index.
 * <p>
 * Indices: stop indices start at 1, list indices (positions in the count lists) at 0 (list index = stop index - 1).
 */
public class CountController {

	private static CountController instance;

	private final Context context;

	/** Selected list index while no ride is loaded. */
	private int selectedListIdxWithoutRide = 0;

	/** Scroll offset of the selected list item, restored when a count list is shown again. */
	private int itemOffset = 0;

	private CountController(Context context) {
		this.context = context;
	}

	public static synchronized CountController getInstance(Context context) {
		if (instance == null) {
			instance = new CountController(context != null ? context.getApplicationContext() : null);
		}
		return instance;
	}

	/**
	 * Forgets the controller and the loaded ride (after the ride has been finished).
	 */
	public static synchronized void cleanUp() {
		instance = null;
		CountModuleBLImpl.cleanUp();
	}

	private CountModuleBLImpl bl() {
		return CountModuleBLImpl.getInstance();
	}

	/**
	 * Makes sure the count configuration (categories, colours, limits) of the running questionnaire is loaded, e.g.
	 * when a count screen is recreated after the app process was restarted.
	 */
	public void initializeCountConfig() {
		CountConfig config = CountConfig.instance();
		IQuestionnaire questionnaire = getQuestionnaire();
		if (config.getCategories(false) == null) {
			config.initializeCategories(questionnaire);
		}
		if (config.getCategoryColors() == null) {
			config.initializeCategoryColors(questionnaire);
		}
		config.initializeCategoryLimits(questionnaire);
	}

	/** @return true if a ride is loaded */
	public boolean hasActiveRide() {
		return bl().getCurrentStop() > 0;
	}

	/** @return the questionnaire of the running questioning (null before it has started) */
	public IQuestionnaire getQuestionnaire() {
		return QuestioningController.getInstance().getQuestionnaire();
	}

	/** @return the list index (0-based) of the selected stop */
	public int getSelectedListIdx() {
		if (!hasActiveRide()) {
			return selectedListIdxWithoutRide;
		}
		return Math.max(0, bl().getCurrentStop() - 1);
	}

	public int getItemOffset() {
		return itemOffset;
	}

	public void setItemOffset(int itemOffset) {
		this.itemOffset = itemOffset;
	}

	/** @return the number of stops of the ride */
	public int getNumberOfCounts() {
		return bl().getNumberOfCounts();
	}

	/**
	 * @return the number of rows of the count lists: the stops, plus an empty stop behind the last one if the
	 *         questionnaire wants it ({@code traffic_count_list_add_empty_last_stop}, default true)
	 */
	public int getNumberOfListItems() {
		int items = getNumberOfCounts();
		if (CountConfig.instance().hasEmptyLastStop(getQuestionnaire())) {
			items++;
		}
		return items;
	}

	/**
	 * @param stopIdx
	 *            stop index (1-based)
	 * @return the count of the stop; a new (not stored) count for stops behind the last one
	 */
	public ICount getCount(int stopIdx) {
		if (!hasActiveRide()) {
			return AbstractQuestioningBaseFactory.getInstance().getCountDataDAO().createCount(null, stopIdx);
		}
		return bl().getCount(stopIdx);
	}

	/**
	 * Stores the count in the current ride (nothing happens without a ride).
	 */
	public void storeCount(ICount count) {
		if (count == null || !hasActiveRide()) {
			return;
		}
		bl().storeCount(count);
	}

	/**
	 * @param categoryIndex
	 *            {@link CountConfig.Category#index} (0-based)
	 * @return the sums of the category over all stops: {out, in, manning}
	 */
	public int[] getCountCategorySums(int categoryIndex) {
		if (!hasActiveRide()) {
			return new int[] {0, 0, 0};
		}
		return bl().getCountCategorySums(categoryIndex);
	}

	/** @return the stop index of the last stop of the ride's route, -1 if unknown */
	public int getEndStopIndex() {
		return bl().getEndStopIndex();
	}

	/**
	 * Selects a stop: it becomes the ride's current stop. The stop left gets its end time if it has been counted; if
	 * the questionnaire stocks up skipped stops ({@code traffic_stop_stock_up_with_zero_if_skipped}), the countable
	 * empty values of the stops passed when moving forward become 0.
	 *
	 * @param stopIdx
	 *            stop index (1-based)
	 * @param switchQuestion
	 *            true for a selection by the user, false for a programmatic one. Nothing depends on it yet.
	 */
	public void selectStop(int stopIdx, boolean switchQuestion) {
		if (stopIdx < 1) {
			stopIdx = 1;
		}
		if (!hasActiveRide()) {
			selectedListIdxWithoutRide = stopIdx - 1;
			return;
		}
		CountModuleBLImpl bl = bl();
		int previous = bl.getCurrentStop();
		if (previous != stopIdx) {
			if (previous >= 1 && previous <= bl.getNumberOfCounts() && bl.getCount(previous).getBegin() != 0) {
				bl.setEndTimestamp(previous);
			}
			if (CountConfig.instance().stockUpSkippedStops && stopIdx > previous) {
				stockUpWithZero(previous, Math.min(stopIdx - 1, bl.getNumberOfCounts()));
			}
		}
		bl.setCurrentStop(stopIdx);
	}

	/** Sets the empty out/in values of the enabled categories at the stops from..to (inclusive) to 0. */
	private void stockUpWithZero(int from, int to) {
		CountConfig.Category[] categories = CountConfig.instance().getCategories(false) != null
				? CountConfig.instance().getCategories(true) : null;
		if (categories == null) {
			return;
		}
		for (int stopIdx = Math.max(1, from); stopIdx <= to; stopIdx++) {
			ICount count = bl().getCount(stopIdx);
			boolean changed = false;
			for (CountConfig.Category category : categories) {
				changed |= stockUp(count, category);
			}
			if (changed) {
				bl().storeCount(count);
			}
		}
	}

	private boolean stockUp(ICount count, CountConfig.Category category) {
		boolean changed = false;
		switch (category.userIndex) {
		case 1:
			if (category.canCount(1) && count.getCat1Out() == null) { count.setCat1Out(0); changed = true; }
			if (category.canCount(2) && count.getCat1In() == null) { count.setCat1In(0); changed = true; }
			break;
		case 2:
			if (category.canCount(1) && count.getCat2Out() == null) { count.setCat2Out(0); changed = true; }
			if (category.canCount(2) && count.getCat2In() == null) { count.setCat2In(0); changed = true; }
			break;
		case 3:
			if (category.canCount(1) && count.getCat3Out() == null) { count.setCat3Out(0); changed = true; }
			if (category.canCount(2) && count.getCat3In() == null) { count.setCat3In(0); changed = true; }
			break;
		case 4:
			if (category.canCount(1) && count.getCat4Out() == null) { count.setCat4Out(0); changed = true; }
			if (category.canCount(2) && count.getCat4In() == null) { count.setCat4In(0); changed = true; }
			break;
		case 5:
			if (category.canCount(1) && count.getCat5Out() == null) { count.setCat5Out(0); changed = true; }
			if (category.canCount(2) && count.getCat5In() == null) { count.setCat5In(0); changed = true; }
			break;
		default:
			break;
		}
		return changed;
	}

	/**
	 * Moves the selection to the next stop when leaving the count screen for the survey, if the interviewer turned
	 * that on (property {@link MQuestConfigurationKeys#TRAFFIC_FOCUS_AUTOMATICALLY_ON_NEXT_STOP_COUNT}; unset: off).
	 */
	public void selectNextListItem(Activity activity) {
		IMQuestPropertiesDAO properties = MQuest.getInstance(activity != null ? activity : context).getBaseFactory()
				.getMQuestPropertiesDAO();
		Boolean focusNext = properties.getBoolean(MQuestConfigurationKeys.TRAFFIC_FOCUS_AUTOMATICALLY_ON_NEXT_STOP_COUNT,
				false, false);
		if (focusNext != null && !focusNext.booleanValue()) {
			return;
		}
		int nextListIdx = Math.min(getSelectedListIdx() + 1, Math.max(0, getNumberOfListItems() - 1));
		selectStop(nextListIdx + 1, false);
	}

	/**
	 * Sets the current ride inactive (it will be uploaded by the next sync).
	 */
	public void finishRide() {
		bl().finishRide();
	}

	/**
	 * Continues the active ride of the questionnaire: loads its counts, selects its current stop and starts the
	 * questioning (the paused one if resultId > -1).
	 */
	public void restartActiveRide(Activity activity, String taskId, IRide ride, int resultId, boolean isTraining) {
		IBTask task = MQuest.getInstance(activity).getBaseFactory().getMQuestTaskBL().loadTaskById(taskId);
		bl().initAndLoadCountsFromActiveRide(task, ride);
		itemOffset = 0;

		boolean[] rideSelection = bl().getCategorySelection();
		if (CountConfig.containsTrue(rideSelection)) {
			CountConfig.Category.Selection.save(rideSelection, activity);
		}

		String qnnaireName = task != null ? task.getQuestionnaire() : ride.getQuestionnaireName();
		startQuestioning(activity, taskId, resultId, isTraining, qnnaireName);
	}

	/**
	 * Starts the questioning of a traffic task once its ride is loaded: the paused data set if resultId > -1, else a
	 * new one; in training mode the training variants.
	 */
	public static void startQuestioning(Activity activity, String taskId, int resultId, boolean isTraining, String qnnaireName) {
		AbstractMQuestCommand start;
		if (resultId > -1) {
			start = isTraining ? new StartPausedQningTrainingCommand(activity, resultId, qnnaireName)
					: new StartPausedQningCommando(activity, resultId, qnnaireName);
		} else {
			start = isTraining ? new StartQningTrainingCommand(activity, taskId, qnnaireName)
					: new StartQningCommando(activity, taskId, qnnaireName);
		}
		runStart(start);
	}

	/**
	 * Runs a start command: in place if called from a command (background thread), as a new command from the UI
	 * thread.
	 */
	private static void runStart(AbstractMQuestCommand start) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			start.startCommand();
		} else {
			start.run();
		}
	}
}
