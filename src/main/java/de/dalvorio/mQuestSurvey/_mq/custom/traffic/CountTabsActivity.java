/*
 * Hosts the traffic count pager. onMQuestCreate loads the count config, builds a CountTabsAdapter
 * of the active categories, attaches it to a horizontal snapping RecyclerView and then draws the
 * tab strip from the adapter's categories. The field currentPage is shared by the scroll listener,
 * tab taps, buildTabs and applyTabColors, and it keeps the highlighted tab in step with the shown
 * page. Counts go through IncrementCommand, whose callback validates the update and refreshes only
 * the affected page. Stop actions, manning and category selection run through CountActions or
 * other activities and come back via callbacks or onActivityResult.
 */
package de.dalvorio.mQuestSurvey._mq.custom.traffic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.traffic.TrafficConstants;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.traffic.CountConfig;
import de.dalvorio.mQuestSurvey.traffic.CountValidation;
import de.dalvorio.mQuestSurvey.traffic.ui.activities.CountCategorySelectActivity;
import de.dalvorio.mQuestSurvey.traffic.ui.activities.ManningActivity;
import de.dalvorio.mQuestSurvey.traffic.ui.commands.IncrementCommand;
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;


/**
 * Count screen 2 ({@code traffic_count_screen_2=true}): a page per selected count category ({@link CountTabsAdapter}
 * in a horizontal, snapping RecyclerView) with its stop list ({@link CategoryListAdapter}) and out / in / manning
 * buttons; a long press decrements ({@code traffic_count_screen_2_long_press_to_decrement}). A long press on a stop
 * offers correcting its counts, a comment and its manning. Menu: end the ride, choose the count categories.
 */
public class CountTabsActivity extends AbstractMQuestBaseActivity
		implements CountTabsAdapter.ActionDelegate, CategoryListAdapter.ActionDelegate {

	/**
	 * Item ids of the options menu; REQUEST_CATEGORY_SELECT marks the result of the category
	 * selection activity in onActivityResult.
	 */
	static final int END_RIDE_MENU_ID = 14;
	static final int COUNT_CATEGORY_SELECT_MENU_ID = 12;
	static final int REQUEST_CATEGORY_SELECT = 212;
	/**
	 * A group of its own lets onPrepareOptionsMenu hide just the category item.
	 */
	private static final int MENU_GROUP_COUNT_CATEGORY_SELECT = 2;

	private CountController controller;
	/**
	 * Includes disabled categories (getCategories(false)), so findCategory can resolve any
	 * category index a page reports.
	 */
	private CountConfig.Category[] allCategories;
	private CountTabsAdapter tabsAdapter;
	private RecyclerView pager;
	private LinearLayoutManager pagerLayout;
	private LinearLayout tabStrip;
	/**
	 * Adapter position of the page shown, not a category index.
	 */
	private int currentPage = 0;
	private boolean countModuleStandalone;

	@Override
	protected void onMQuestCreate() {
		setContentView(R.layout.activity_count_tabs);
		// Set first so the caller gets RESULT_OK however the screen ends, unless a later call
		// changes it.
		setResult(RESULT_OK);
		controller = CountController.getInstance(this);
		// Called before the categories are read from CountConfig.instance() further down.
		controller.initializeCountConfig();
		IQuestionnaire questionnaire = controller.getQuestionnaire();
		// A missing traffic_mode property reads as "", so the flag is false then, and also when
		// there is no questionnaire.
		countModuleStandalone = questionnaire != null && "countmodule_standalone".equals(
				ElementPropertiesReader.getStringValue(questionnaire.getElementproperties(), "traffic_mode", ""));

		allCategories = CountConfig.instance().getCategories(false);
		tabsAdapter = new CountTabsAdapter(this, controller, allCategories);
		// The adapter knows every category but shows only the active ones; this activity serves as
		// both action delegates.
		tabsAdapter.setup(this, this, activeCategories());

		pager = (RecyclerView) findViewById(R.id.count_tabs_pager);
		pagerLayout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		pager.setLayoutManager(pagerLayout);
		pager.setAdapter(tabsAdapter);
		new PagerSnapHelper().attachToRecyclerView(pager);
		pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Only once a fling has settled: the first fully visible item is the snapped page;
				// NO_POSITION means none is fully visible, and an unchanged position needs no
				// recoloring.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					int position = pagerLayout.findFirstCompletelyVisibleItemPosition();
					if (position != RecyclerView.NO_POSITION && position != currentPage) {
						currentPage = position;
						applyTabColors();
					}
				}
			}
		});

		tabStrip = (LinearLayout) findViewById(R.id.count_tabs_strip);
		// Must follow the adapter setup, since buildTabs reads the adapter's categories.
		buildTabs();
	}

	/** @return the selected enabled categories (all enabled ones if the selection matches none) */
	private CountConfig.Category[] activeCategories() {
		CountConfig config = CountConfig.instance();
		CountConfig.Category[] active = config.getSelectedCategories(true, CountConfig.Category.Selection.load(this));
		// If the saved selection matches no enabled category, every enabled category gets a page
		// instead of an empty pager.
		return active.length > 0 ? active : config.getCategories(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// tabsAdapter is null until onMQuestCreate has run; otherwise every page is rebound on
		// each return to the screen.
		if (tabsAdapter != null) {
			tabsAdapter.notifyDataSetChanged();
		}
	}

	/* #### tabs ################################################################################################## */

	private void buildTabs() {
		tabStrip.removeAllViews();
		final CountConfig.Category[] categories = tabsAdapter.getCategories();
		// 12dp in pixels, e.g. 24 px at density 2.0.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < categories.length; i++) {
			// Final copy of the loop index for the click listener.
			final int position = i;
			TextView tab = new TextView(this);
			tab.setText(categories[i].name);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPage(position);
				}
			});
			tabStrip.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// With one category (or none) the strip is hidden.
		tabStrip.setVisibility(categories.length > 1 ? View.VISIBLE : View.GONE);
		// Keeps currentPage inside the new list: three pages shown on page 2, then two pages,
		// gives page 1; no pages gives 0.
		if (currentPage >= categories.length) {
			currentPage = Math.max(0, categories.length - 1);
		}
		applyTabColors();
	}

	/** Shows the page; a tap on the tab of the page shown scrolls its stop list to the top. */
	void selectPage(int position) {
		CountConfig.Category[] categories = tabsAdapter.getCategories();
		if (position < 0 || position >= categories.length) {
			return;
		}
		if (position == currentPage) {
			// List adapters are keyed by category index, not page position; null when that page
			// has no list adapter yet.
			CategoryListAdapter listAdapter = tabsAdapter.getListAdapters().get(categories[position].index);
			if (listAdapter != null) {
				listAdapter.scrollToTop();
			}
			return;
		}
		currentPage = position;
		// currentPage is updated first, so the scroll listener finds the same position at idle and
		// does not recolor twice.
		pager.smoothScrollToPosition(position);
		applyTabColors();
	}

	private void applyTabColors() {
		CountConfig.CategoryColors colors = CountConfig.instance().getCategoryColors();
		CountConfig.Category[] categories = tabsAdapter.getCategories();
		// Without configured colors the tabs keep their plain look.
		if (colors == null) {
			return;
		}
		// Bounded by both counts in case the strip and the adapter differ in length.
		for (int i = 0; i < tabStrip.getChildCount() && i < categories.length; i++) {
			TextView tab = (TextView) tabStrip.getChildAt(i);
			boolean selected = i == currentPage;
			int index = categories[i].index;
			tab.setBackgroundColor(selected ? colors.getSelectedCategoryColor(index) : colors.getDefaultCategoryColor());
			tab.setTextColor(selected ? colors.getSelectedCategoryTextColor(index) : colors.getDefaultCategoryTextColor());
		}
	}

	/** Refreshes the header sums and the stop list of the category's page. */
	private void refreshCategory(CountConfig.Category category) {
		CountConfig.Category[] categories = tabsAdapter.getCategories();
		// Maps the category index to its page position; a category with no page is ignored. The
		// two payloads let the page rebind only its header and its list.
		for (int i = 0; i < categories.length; i++) {
			if (categories[i].index == category.index) {
				tabsAdapter.notifyItemChanged(i, "header");
				tabsAdapter.notifyItemChanged(i, "list");
				return;
			}
		}
	}

	private void refreshAll() {
		// Closes the wait screen that the stop actions open before their callbacks call this.
		stopWaitScreen();
		tabsAdapter.notifyDataSetChanged();
	}

	/* #### counting ############################################################################################### */

	@Override
	public void incrementAction(int countIndicator, CountConfig.Category category, CategoryListAdapter listAdapter, CountTabsAdapter tabsAdapter) {
		count(1, countIndicator, category);
	}

	@Override
	public void decrementAction(int countIndicator, CountConfig.Category category, CategoryListAdapter listAdapter, CountTabsAdapter tabsAdapter) {
		// Unless the config enables long-press decrement, a long press changes nothing.
		if (!CountConfig.instance().longPressToDecrement) {
			return;
		}
		count(-1, countIndicator, category);
	}

	private void count(int delta, final int countIndicator, final CountConfig.Category category) {
		// Controller counts are 1-based: selected list index 0 counts for stop 1.
		final int stopIdx = controller.getSelectedListIdx() + 1;
		// The command takes the category's userIndex, while pages use index; the update is handled
		// on the UI thread, validated against limits and value, and then only this category's page
		// is refreshed.
		new IncrementCommand(this, delta, category.userIndex, stopIdx, countIndicator, update -> runOnUiThread(() -> {
			CountValidation.validateLimitsOnIncrement(countIndicator, category, update, controller, this);
			CountValidation.validateCountValueIncrement(countIndicator, update, controller, this);
			refreshCategory(category);
		})).startCommand();
	}

	/* #### stop context ############################################################################################ */

	@Override
	public void showListItemContext(int categoryIndex, final int listIndex) {
		final CountConfig.Category category = findCategory(categoryIndex);
		if (category == null || isFinishing()) {
			return;
		}
		// The manning entry appears only if category.canCount(3) is true; the item order must
		// match the action numbers of onListItemAction.
		final boolean withManning = category.canCount(3);
		String[] items = withManning
				? new String[] {I18NTexts.getI18NText("TRAFFIC_CORRECT_COUNT_TITLE"), I18NTexts.getI18NText("ADD_COMMENT_MENU_TITLE"),
						I18NTexts.getI18NText("MANNING_TITLE")}
				: new String[] {I18NTexts.getI18NText("TRAFFIC_CORRECT_COUNT_TITLE"), I18NTexts.getI18NText("ADD_COMMENT_MENU_TITLE")};
		// Title shows the stop index of the count at listIndex + 1 and its name, or "-" when it
		// has none.
		new AlertDialog.Builder(this)
				.setTitle(controller.getCount(listIndex + 1).getStopIdx() + "  " + stopName(listIndex))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onListItemAction(which, category, listIndex);
					}
				})
				.setNegativeButton(I18NTexts.getI18NText("CANCEL_COMMAND_LABEL"), null)
				.show();
	}

	/** @param action 0 correct the counts, 1 comment, 2 manning */
	void onListItemAction(int action, CountConfig.Category category, int listIndex) {
		switch (action) {
		case 0:
			// Closed again by refreshAll in the correction callback.
			showWaitscreen("");
			CountActions.INSTANCE.correctCount(this, category, listIndex, true, () -> {
				refreshAll();
				return null;
			});
			break;
		case 1:
			CountActions.INSTANCE.addComment(this, listIndex, () -> {
				refreshAll();
				return null;
			});
			break;
		default:
			// Manning applies to the selected stop, so a different stop is selected first, with
			// the 1-based index.
			if (controller.getSelectedListIdx() != listIndex) {
				controller.selectStop(listIndex + 1, true);
			}
			CountActions.INSTANCE.editManning(this, category.index);
			break;
		}
	}

	private String stopName(int listIndex) {
		String name = controller.getCount(listIndex + 1).getStopName();
		return name != null ? name : "-";
	}

	private CountConfig.Category findCategory(int categoryIndex) {
		for (CountConfig.Category category : allCategories) {
			if (category.index == categoryIndex) {
				return category;
			}
		}
		return null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked before the request code, so a manning edit result is handled whichever request
		// started it, as long as it carries data.
		if (resultCode == ManningActivity.RESULT_MANNING_EDITED && data != null) {
			CountActions.INSTANCE.didEditManning(this, data);
			refreshAll();
		} else if (requestCode == REQUEST_CATEGORY_SELECT && resultCode == RESULT_OK) {
			onCategoriesChanged();
		}
	}

	/** Shows the pages of the categories now selected. */
	void onCategoriesChanged() {
		CountConfig.Category[] oldCategories = tabsAdapter.getCategories();
		CountConfig.Category[] newCategories = activeCategories();
		// The diff is taken before the adapter gets the new array, so inserts, removes and moves
		// are dispatched against the old pages; buildTabs then redraws the strip and clamps
		// currentPage.
		DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new TabsDiffUtilCallback(oldCategories, newCategories));
		tabsAdapter.setCategories(newCategories);
		diff.dispatchUpdatesTo(tabsAdapter);
		buildTabs();
	}

	/* #### menu and back ########################################################################################### */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, END_RIDE_MENU_ID, Menu.NONE, I18NTexts.getI18NText("FINISH_RIDE_TITLE"));
		menu.add(MENU_GROUP_COUNT_CATEGORY_SELECT, COUNT_CATEGORY_SELECT_MENU_ID, Menu.NONE,
				I18NTexts.getI18NText("TRAFFIC_COUNT_CATEGORY_SELECT"));
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean visible = super.onPrepareOptionsMenu(menu);
		CountConfig.Category[] enabled = CountConfig.instance().getCategories(true);
		// The category item shows only with more than one enabled category.
		menu.setGroupVisible(MENU_GROUP_COUNT_CATEGORY_SELECT, enabled != null && enabled.length > 1);
		return visible;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case END_RIDE_MENU_ID:
			// The wait screen covers the time endRide runs.
			showWaitscreen("");
			CountActions.INSTANCE.endRide(this);
			return true;
		case COUNT_CATEGORY_SELECT_MENU_ID:
			Intent select = new Intent(this, CountCategorySelectActivity.class);
			select.putExtra(TrafficConstants.COUNT_CATEGORY_INTENT, TrafficConstants.COUNT_CATEGORY_INTENT_DEFAULT);
			// The selection screen also gets the current task id from QuestioningController.
			select.putExtra("taskId", QuestioningController.getInstance().getTaskId());
			startActivityForResult(select, REQUEST_CATEGORY_SELECT);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/** Back to the survey with the next stop selected; the stand-alone count module has no way back. */
	@Override
	public void onBackPressed() {
		// In stand-alone mode back is ignored and the screen stays.
		if (countModuleStandalone) {
			return;
		}
		// The next stop is selected before finishing, so the survey resumes there.
		controller.selectNextListItem(this);
		finish();
	}
}
