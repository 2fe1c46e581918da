/*
 * Shows the traffic count screen for one count category: a list of stops filled by
 * CountListAdapter, out and in count buttons, a correct button, manning and survey-switch buttons,
 * and a header with titles and sums. The category comes from the "cat-id" intent extra. Selected
 * list index, scroll offset and sums are read from and written to the CountController singleton,
 * so they outlive the activity. Button clicks become commands (IncrementCommand,
 * StopSelectCommand, ResetCountCommand) or CountActions calls, and their callbacks call updateUI
 * to refresh the adapter, sums and scroll position. onPause saves the scroll offset and display
 * rotation; onResume restores the scroll and rebuilds the whole layout when the rotation changed
 * axis.
 */
package de.dalvorio.mQuestSurvey.traffic.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.custom.traffic.CountActions;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.traffic.CountConfig;
import de.dalvorio.mQuestSurvey.traffic.CountValidation;
import de.dalvorio.mQuestSurvey.traffic.ui.commands.IncrementCommand;
import de.dalvorio.mQuestSurvey.traffic.ui.commands.ResetCountCommand;
import de.dalvorio.mQuestSurvey.traffic.ui.commands.StopSelectCommand;
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

/**
 * The Activity for the count module.
 * 
 */
public class CountActivity extends AbstractMQuestBaseActivity {

	/**
	 * Set once in onMQuestCreate; userIndex feeds the adapter and the commands, while index feeds
	 * colors, sums and manning editing.
	 */
	private CountConfig.Category category;

	/**
	 * Group id of the category-select item, so onPrepareOptionsMenu can show or hide it as a
	 * group.
	 */
	private static final int MENU_GROUP_COUNT_CATEGORY_SELECT = 2;

	/**
	 * Item ids added in initMenu and matched in onOptionsItemSelected.
	 */
	private static final int RESET_COUNT_MENU_ID = 1;
	private static final int ADD_COMMENT_MENU_ID = 3;
	private static final int COUNT_CATEGORY_SELECT_MENU_ID = 12;
	private static final int END_RIDE_MENU_ID = 14;

	/** Text color of header titles whose value can't be counted in the current category. */
	private static final int DISABLED_TITLE_COLOR = 0xFF999999;

	/**
	 * The lower buttons get this share of the shorter screen side as both minimum and maximum
	 * width, e.g. 50 percent of a 720x1280 display gives 360 px.
	 */
	private static final double LOWER_BUTTON_WIDTH_PERCENT = 50;
	private static final double PERCENT_MODIFIER = 100;
	/** Will be overwritten in onMQuestCreate. */
	private boolean countModuleStandalone;
	private CountController controller;
	private CountListAdapter adapter;
	private ListView list;
	/**
	 * Display rotation saved in onPause and compared by parity in onResume; it starts at 0.
	 */
	private int lastOrientation;

	/**
	 * @return The width of the screen in pixels, based on the percent parameter.
	 */
	private int calcRelativeWidth(double percent) {
		// Uses the shorter side so the result stays the same in portrait and landscape: 1280x720
		// with percent 50 gives 720 * 0.5 = 360.
		final int width = getWindowManager().getDefaultDisplay().getWidth();
		final int height = getWindowManager().getDefaultDisplay().getHeight();
		return (int) (Math.min(width, height) * (percent / PERCENT_MODIFIER));
	}

	/**
	 * @return The height of the screen in pixels, based on the percent parameter.
	 */
	private int calcRelativeHeight(double percent) {
		final int width = getWindowManager().getDefaultDisplay().getWidth();
		final int height = getWindowManager().getDefaultDisplay().getHeight();
		// Uses the longer side instead, e.g. 25 percent of a 1280x720 display gives 320.
		return (int) (Math.max(width, height) * (percent / PERCENT_MODIFIER));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// onMQuestCreate calls findViewById on this layout, so the layout is set before handing
		// over to the base class's creation.
		setContentView(R.layout.traffic_count_mainlayout);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onMQuestCreate() {
		controller = CountController.getInstance(this);
		// If no category has this userIndex, initCategory falls back to the first category.
		category = initCategory(getIntent().getExtras().getInt("cat-id"));
		IBQuestionnaire questionnaire = (IBQuestionnaire)controller.getQuestionnaire();
		ElementPropertiesReader elemPropReader = new ElementPropertiesReader(questionnaire.getElementproperties());
		final String modeValue = elemPropReader.getElementProperty("traffic_mode", "");
		// The property defaults to "", so a questionnaire without traffic_mode is treated as not
		// stand-alone.
		countModuleStandalone = modeValue.equals("countmodule_standalone");
		final int selectedListIdx = controller.getSelectedListIdx();
		initButtons(questionnaire);
		initList();
		initViewContainer();
		initCountCategoryLabel();
		// Only indices below the last list row are reselected, and without switching the question;
		// with 10 rows, index 9 is left alone.
		if (selectedListIdx < list.getCount() - 1) {
			listItemSelected(selectedListIdx, false);
		}
	}

	/**
	 * @param index
	 *            The user index of the category in the CountConfig class.
	 * @return The category with the specified index, or the first category if none matches.
	 */
	private CountConfig.Category initCategory(int index) {
		// The fallback to categories[0] requires getCategories to return at least one category.
		CountConfig.Category[] categories = CountConfig.instance().getCategories(true);
		for (CountConfig.Category cat : categories) {
			if (cat.userIndex == index) {
				return cat;
			}
		}
		return categories[0];
	}

	/**
	 * Initialize the list of stops.
	 */
	private void initList() {
		list = (ListView) findViewById(R.id.stopslist);
		// The adapter is keyed by the category's userIndex, not its index.
		adapter = new CountListAdapter(this, category.userIndex);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A user tap also switches the question, unlike the reselection in onMQuestCreate.
				listItemSelected(position, true);
			}
		});
	}

	private void initCountCategoryLabel() {
		final TextView countCategoryLabelKey = (TextView) findViewById(R.id.count_category_label_key);
		countCategoryLabelKey.setText(I18NTexts.getI18NText("TRAFFIC_COUNT_CATEGORY_LABEL") + ":");
		final TextView countCategoryValue = (TextView) findViewById(R.id.count_category_label_value);
		countCategoryValue.setText(category.name);

		// Colors are applied only when a color configuration exists; otherwise the layout's own
		// colors stay.
		CountConfig.CategoryColors testContext = CountConfig.instance().getCategoryColors();
		if (testContext.isConfigAvailable()) {
			final int countCategoryTextColor = testContext.getSelectedCategoryTextColor(category.index);
			countCategoryLabelKey.setTextColor(countCategoryTextColor);
			countCategoryValue.setTextColor(countCategoryTextColor);
		}
	}

	private void initViewContainer() {
		CountConfig.CategoryColors testContext = CountConfig.instance().getCategoryColors();
		if (testContext.isConfigAvailable()) {
			final int countCategoryLabelColor = testContext.getSelectedCategoryColor(category.index);
			findViewById(R.id.count_category_label_background).setBackgroundColor(countCategoryLabelColor);
			findViewById(R.id.traffic_count_button_container).setBackgroundColor(countCategoryLabelColor);
			findViewById(R.id.traffic_action_button_container).setBackgroundColor(countCategoryLabelColor);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rotation values 0 and 2, and likewise 1 and 3, share an axis, so only a parity change
		// rebuilds the layout. Because lastOrientation starts at 0, the first resume in rotation 1
		// or 3 also rebuilds.
		if (lastOrientation % 2 == getWindowManager().getDefaultDisplay().getOrientation() % 2) {
			if (adapter != null) {
				adapter.notifyDataSetInvalidated();
			}
		} else {
			reInitializeScreen();
		}
		// Header titles and sums are refreshed on every resume, since counts may have changed
		// while paused.
		initCountListHeader(controller.getQuestionnaire());
		initCountHeaderSums();
		// Puts the stored selected row at the pixel offset saved in onPause.
		list.setSelectionFromTop(controller.getSelectedListIdx(), controller.getItemOffset());
	}

	@Override
	protected void onPause() {
		// The anchor row is the smaller of the second-to-last visible row and the selected row.
		// With rows 5 to 12 visible and selection 8, row 8's top is saved; with selection 3, the
		// anchor 3 is not below row 5, so the offset becomes 0.
		final int firstIndexToCheck = list.getLastVisiblePosition() - 1;
		final int selectedListIdx = controller.getSelectedListIdx();
		final int maxIndex = Math.min(firstIndexToCheck, selectedListIdx);
		if (maxIndex <= list.getFirstVisiblePosition()) {
			controller.setItemOffset(0);
		} else {
			final View childAt = list.getChildAt(maxIndex - list.getFirstVisiblePosition());
			// The child can be absent when the list has not been laid out; the old offset is then
			// kept.
			if (childAt != null) {
				controller.setItemOffset(childAt.getTop());
			}
		}
		// Saved for the parity check in onResume.
		lastOrientation = getWindowManager().getDefaultDisplay().getOrientation();
		super.onPause();
	}

	/**
	 * Setting the layout again drops all old views, so the list, adapter, header and button
	 * listeners must all be rebuilt against the new views.
	 */
	private void reInitializeScreen() {
		setContentView(R.layout.traffic_count_mainlayout);
		IQuestionnaire questionnaire = controller.getQuestionnaire();
		initCountListHeader(questionnaire);
		initButtons(questionnaire);
		initList();
		initViewContainer();
		initCountCategoryLabel();
		list.setSelection(controller.getSelectedListIdx());
	}

	/**
	 * Callback target for the count commands and actions; stopWaitScreen closes the wait screen
	 * opened before correctCount and endRide.
	 */
	public void updateUI() {
		adapter.notifyDataSetChanged();
		initCountHeaderSums();
		stopWaitScreen();
		scrollIfNecessary(controller.getSelectedListIdx());
	}

	/**
	 * @param key
	 *            The I18N key.
	 * @return The value mapped by the key.
	 */
	private String i18n(String key) {
		return I18NTexts.getI18NText(key);
	}

	/**
	 * Initializes the count-list-header with values read out of the count-configuration.
	 * 
	 * @param questionnaire
	 *            The mQuest Questionnaire.
	 */
	private void initCountListHeader(IQuestionnaire questionnaire) {
		final TextView inTitleView = (TextView) findViewById(R.id.traffic_count_list_header_in_title);
		final TextView outTitleView = (TextView) findViewById(R.id.traffic_count_list_header_out_title);
		final TextView stopTitleView = (TextView) findViewById(R.id.traffic_count_list_header_stop_title);
		final TextView manningTitleView = (TextView) findViewById(R.id.traffic_count_list_header_man_title);

		stopTitleView.setText(I18NTexts.getI18NText("STOP_NAME_TITLE"));
		CountConfig.Texts countLabelConfig = CountConfig.instance().getCountLabelConfig(questionnaire, i18n("OUT_TITLE"), i18n("IN_TITLE"));
		outTitleView.setText(countLabelConfig.outLabel);
		inTitleView.setText(countLabelConfig.inLabel);
		outTitleView.setTextSize(14);
		inTitleView.setTextSize(14);
		manningTitleView.setText(I18NTexts.getI18NText("MANNING_TITLE"));

		TextView inSumView = (TextView) findViewById(R.id.traffic_count_list_header_in_sum);
		TextView outSumView = (TextView) findViewById(R.id.traffic_count_list_header_out_sum);
		inSumView.setTextSize(12);
		outSumView.setTextSize(12);

		applyTitleColor(outTitleView, outSumView, inTitleView, inSumView, manningTitleView);
	}

	/**
	 * Initializes the values of the sums of the incoming and outgoing counts for the current category.
	 */
	private void initCountHeaderSums() {
		final TextView inSumView = (TextView) findViewById(R.id.traffic_count_list_header_in_sum);
		final TextView outSumView = (TextView) findViewById(R.id.traffic_count_list_header_out_sum);
		// Index 0 holds the outward sum and index 1 the inward sum.
		int[] sums = controller.getCountCategorySums(category.index);

		outSumView.setText(wrapInBraces(sums[0]));
		inSumView.setText(wrapInBraces(sums[1]));
	}

	/**
	 * @param number
	 *            An integer.
	 * @return The in parentheses wrapped string of the number
	 */
	private String wrapInBraces(int number) {
		// E.g. 42 becomes "(42)".
		return "(" + String.valueOf(number) + ")";
	}

	/**
	 * Applies a different color on the header titles depending on whether the category can count the respective value,
	 * and hides the sums that can't be counted.
	 * 
	 * @param outTitleView
	 *            The title view.
	 * @param out
	 *            The view of the outward count sum.
	 * @param inTitleView
	 *            The title view.
	 * @param in
	 *            The view of the inward count sum.
	 * @param manningTitleView
	 */
	private void applyTitleColor(TextView outTitleView, TextView out, TextView inTitleView, TextView in, TextView manningTitleView) {
		final int inTitleColor;
		final int outTitleColor;
		final int manningTitleColor;
		// canCount codes: 1 is outward, 2 is incoming, 3 is manning, the same codes the count
		// buttons pass as indicators.
		final boolean withOutwardCount = category.canCount(1);
		if (withOutwardCount) {
			outTitleColor = Color.BLACK;
		} else {
			outTitleColor = DISABLED_TITLE_COLOR;
		}
		final boolean withInComingCount = category.canCount(2);
		if (withInComingCount) {
			inTitleColor = Color.BLACK;
		} else {
			inTitleColor = DISABLED_TITLE_COLOR;
		}
		final boolean withManning = category.canCount(3);
		if (withManning) {
			manningTitleColor = Color.BLACK;
		} else {
			manningTitleColor = DISABLED_TITLE_COLOR;
		}
		outTitleView.setTextColor(outTitleColor);
		inTitleView.setTextColor(inTitleColor);
		manningTitleView.setTextColor(manningTitleColor);

		// INVISIBLE rather than GONE keeps the header columns aligned; manning has no sum view.
		out.setVisibility(withOutwardCount ? View.VISIBLE : View.INVISIBLE);
		in.setVisibility(withInComingCount ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Initialize the buttons.
	 */
	private void initButtons(IQuestionnaire questionnaire) {
		Boolean outward = category.canCount(1);
		Boolean inward = category.canCount(2);
		// Any language code starting with "de", e.g. "de_AT", selects the German icons.
		boolean German = MQuest.getInstance(this).getBaseFactory().getMQuestPropertiesDAO().getApplicationLanguage().toLowerCase().startsWith("de");
		// Unlike the header, no fallback texts are passed here; a null label makes initCountButton
		// show the image instead of text.
		CountConfig.Texts labelConfig = CountConfig.instance().getCountLabelConfig(questionnaire);
		initCountButton(R.id.left_count_button, R.id.left_count_button_with_label, outward, countButtonAction(1), labelConfig.outLabel, German ? R.drawable.ic_btn_aus_de : R.drawable.ic_btn_aus_en);
		initCountButton(R.id.right_count_button, R.id.right_count_button_with_label, inward, countButtonAction(2), labelConfig.inLabel, German ? R.drawable.ic_btn_ein_de : R.drawable.ic_btn_ein_en);
		initCorrectCountButton();
		// The same width is used as the minimum for both lower buttons; each also gets it as its
		// maximum.
		final int minlWidthBottom = calcRelativeWidth(LOWER_BUTTON_WIDTH_PERCENT);

		initSwitchToSurveyButton(minlWidthBottom);
		initManningButton(minlWidthBottom);
	}

	/**
	 * Initialize the specified count-button.
	 * 
	 * @param buttonId
	 *            The button id
	 * @param enabled
	 *            Indicates whether the button should be active.
	 * @param action
	 *            The button action.
	 * @param buttonName
	 * @param resourceId
	 *            The resource of the drawable.
	 */
	private void initCountButton(int buttonId, int labelButtonId, boolean enabled, OnClickListener action, String buttonName, int resourceId) {
		final ImageButton button = (ImageButton) findViewById(buttonId);
		final Button labelButton = (Button) findViewById(labelButtonId);
		button.setOnClickListener(action);
		labelButton.setOnClickListener(action);
		button.setEnabled(enabled);
		labelButton.setEnabled(enabled);

		// Three states: enabled with a label shows the text button, enabled without a label shows
		// the image button, and disabled keeps the image button's space but hides it.
		if (enabled) {
			if (buttonName != null) {
				button.setVisibility(View.GONE);
				labelButton.setVisibility(View.VISIBLE);
				labelButton.setText(buttonName);
			} else {
				button.setVisibility(View.VISIBLE);
				labelButton.setVisibility(View.GONE);
				button.setImageResource(resourceId);
			}
		} else {
			button.setVisibility(View.INVISIBLE);
			labelButton.setVisibility(View.GONE);
		}
	}

	/**
	 * @param indicator
	 *            Indicates which of the in- or outward buttons has been pressed.
	 * @return the action to be performed when the count button is clicked
	 */
	private OnClickListener countButtonAction(final int indicator) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Indicator 1 counts outward and 2 counts incoming.
				increment(indicator);
			}
		};
	}

	/**
	 * Initialize the correct-button.
	 */
	private void initCorrectCountButton() {
		ImageButton correctButton = (ImageButton) findViewById(R.id.correct_button);
		correctButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCorrectDialog();
			}
		});
	}

	/**
	 * Initialize the button to switch back to the questioning
	 * 
	 * @param minWidth
	 *            The minimum width of the button.
	 */
	private void initSwitchToSurveyButton(int minWidth) {
		Button switchToSurveyButton = (Button) findViewById(R.id.goto_questioning_button);
		switchToSurveyButton.setMinimumWidth(minWidth);
		switchToSurveyButton.setMaxWidth(calcRelativeWidth(LOWER_BUTTON_WIDTH_PERCENT));
		// Stand-alone mode turns this button into a next-stop button with an icon, since there is
		// no questioning to return to.
		if (countModuleStandalone) {
			final Drawable nextStop = getResources().getDrawable(R.drawable.ic_btn_nextstop);
			switchToSurveyButton.setText(I18NTexts.getI18NText("NEXT_STOP_LABEL"));
			switchToSurveyButton.setCompoundDrawablesWithIntrinsicBounds(nextStop, null, null, null);
		} else {
			switchToSurveyButton.setText(I18NTexts.getI18NText("BACK_TO_QNING_LABEL"));
		}
		switchToSurveyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchStopAndFinish();
			}
		});
	}

	/**
	 * Initialize the manning button.
	 * 
	 * @param minWidth
	 */
	private void initManningButton(int minWidth) {
		Button manningButton = (Button) findViewById(R.id.manning_button);
		manningButton.setMinimumWidth(minWidth);
		manningButton.setMaxWidth(calcRelativeWidth(LOWER_BUTTON_WIDTH_PERCENT));

		manningButton.setText(I18NTexts.getI18NText("MANNING_LABEL"));

		manningButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An activity result with result code 99 is later passed to
				// CountActions.didEditManning in onActivityResult.
				CountActions.INSTANCE.editManning(CountActivity.this, category.index);
			}
		});
	}

	/**
	 * Switch back to the questioning, or to the next stop if the count module is stand-alone.
	 */
	protected void switchStopAndFinish() {
		if (countModuleStandalone) {
			// Stand-alone mode stays on this screen and advances the selection, capped at
			// getNumberOfCounts(); index 4 of 10 becomes 5, while 10 stays 10.
			listItemSelected(Math.min(controller.getSelectedListIdx() + 1, controller.getNumberOfCounts()), false);
		} else {
			// Otherwise the controller moves to the next list item before this activity closes and
			// the questioning resumes.
			controller.selectNextListItem(this);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// only have a back-button if the count module is not the stand-alone
		if (!countModuleStandalone) {
			switchStopAndFinish();
		}
	}

	protected void showCorrectDialog() {
		CountConfig config = CountConfig.instance();
		config.getCategories(true);
		final int selectedListIdx = CountController.getInstance(this).getSelectedListIdx();
		// The wait screen stays until the correctCount callback runs updateUI, which calls
		// stopWaitScreen.
		showWaitscreen("");
		CountActions.INSTANCE.correctCount(this, category, selectedListIdx, false, () -> {
			updateUI();
			return null;
		});
	}

	/**
	 * Increment the selected stop by one.
	 * 
	 * @param indicator
	 */
	protected void increment(final int indicator) {
		// The command takes the list position plus one as the stop number.
		final int thisIdx = controller.getSelectedListIdx() + 1;
		// The callback is moved to the UI thread, where it runs the limit check, then the value
		// check, then refreshes the screen.
		new IncrementCommand(this, 1, category.userIndex, thisIdx, indicator, update -> runOnUiThread(() -> {
			CountValidation.validateLimitsOnIncrement(indicator, category, update, controller, this);
			CountValidation.validateCountValueIncrement(indicator, update, controller, this);
			updateUI();
		})).startCommand();
	}

	/**
	 * Scroll to the selected list item and select its stop.
	 */
	protected void listItemSelected(final int position, boolean switchQuestion) {
		// Scrolls first so the stop is visible, then selects stop number position + 1.
		scrollIfNecessary(position);
		StopSelectCommand stopSelectCommand = new StopSelectCommand(this, position + 1, switchQuestion);
		stopSelectCommand.run();
	}

	/**
	 * @param position
	 *            The item position to jump to.
	 */
	private void scrollIfNecessary(int position) {
		// A row at or above the first visible row is scrolled to the top. A row at or below the
		// last visible one is placed with its top one row-height above the list bottom, using the
		// last child's height: 800 px list with 100 px rows gives 700. Rows already in between are
		// left in place.
		if (list.getFirstVisiblePosition() >= position) {
			list.setSelection(position);
		} else if (list.getLastVisiblePosition() <= position) {
			final int listHeight = list.getHeight();
			final View childAt = list.getChildAt(list.getLastVisiblePosition() - list.getFirstVisiblePosition());
			// A height of 0 or a missing child means the list is not laid out yet, so no scroll is
			// done.
			if (listHeight > 0 && childAt != null) {
				final int diff = listHeight - childAt.getHeight();
				list.setSelectionFromTop(position, diff);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		initMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case RESET_COUNT_MENU_ID:
			// Resets the counts of the selected stop, again addressed as list index plus one.
			ResetCountCommand resetCountCommand = new ResetCountCommand(this, controller.getSelectedListIdx() + 1);
			resetCountCommand.startCommand();
			return true;
		case END_RIDE_MENU_ID:
			// The wait screen is closed by updateUI when a later callback calls it.
			showWaitscreen("");

			CountActions.INSTANCE.endRide(this);
			return true;
		case ADD_COMMENT_MENU_ID:
			final int selectedListIdx = CountController.getInstance(this).getSelectedListIdx();
			// The callback is wrapped in runOnUiThread because updateUI touches views.
			CountActions.INSTANCE.addComment(this, selectedListIdx, () -> {
				runOnUiThread(this::updateUI);
				return null;
			});
			return true;
		case COUNT_CATEGORY_SELECT_MENU_ID:
			new AbstractMQuestCommand(this) {
				@Override
				public void runCmd() {
					// Opens the category selection with the current task id and closes this
					// activity, so a new category is shown on a fresh screen.
					Intent reqNumStopsIntent = new Intent(activity, CountCategorySelectActivity.class);
					reqNumStopsIntent.putExtra("cntCatExtraIntent", 202);
					reqNumStopsIntent.putExtra("taskId", QuestioningController.getInstance().getTaskId());
					activity.startActivity(reqNumStopsIntent);
					CountActivity.this.finish();
				}
			}.startCommand();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Initialize the Menu.
	 * 
	 * @param menu
	 *            The menu.
	 */
	private void initMenu(Menu menu) {
		menu.add(Menu.NONE, END_RIDE_MENU_ID, Menu.NONE, I18NTexts.getI18NText("FINISH_RIDE_TITLE"));
		menu.add(Menu.NONE, RESET_COUNT_MENU_ID, Menu.NONE, I18NTexts.getI18NText("RESET_COUNT_TITLE"));
		menu.add(MENU_GROUP_COUNT_CATEGORY_SELECT, COUNT_CATEGORY_SELECT_MENU_ID, Menu.NONE, I18NTexts.getI18NText("TRAFFIC_COUNT_CATEGORY_SELECT"));
		menu.add(Menu.NONE, ADD_COMMENT_MENU_ID, Menu.NONE, I18NTexts.getI18NText("ADD_COMMENT_MENU_TITLE"));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The category-select item is shown only when more than one category exists; null or a
		// single category hides it.
		boolean visible = super.onPrepareOptionsMenu(menu);
		CountConfig config = CountConfig.instance();
		CountConfig.Category[] cats = config.getCategories(true);
		if (cats != null && cats.length > 1) {
			menu.setGroupVisible(MENU_GROUP_COUNT_CATEGORY_SELECT, true);
		} else {
			menu.setGroupVisible(MENU_GROUP_COUNT_CATEGORY_SELECT, false);
		}
		return visible;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 99 triggers the manning handling whatever the request code was; the base
		// class still receives every result.
		if (resultCode == 99) {
			CountActions.INSTANCE.didEditManning(this, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
