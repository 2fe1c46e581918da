package de.dalvorio.mQuestSurvey.traffic.ui.activities;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.traffic.CountConfig;
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController;

/**
 * Classic count screen: one tab per selected count category, each showing a {@link CountActivity} (int extra
 * {@code "cat-id"} = {@link CountConfig.Category#userIndex}). The selected tab has the category's configured colours,
 * the others the default category colours. When the hosted count screen finishes, this screen finishes with it (back
 * to the survey, request code 205 of CountModule).
 */
@SuppressWarnings("deprecation")
public class CountModuleTabActivity extends TabActivity {

	/** Extra of {@link CountActivity}: user index of its category. */
	public static final String EXTRA_CATEGORY_ID = "cat-id";

	private static final String TAB_TAG_PREFIX = "cat-";

	private CountConfig.Category[] categories;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// make sure the mQuest context exists (this screen does not extend AbstractMQuestBaseActivity)
		MQuest.getInstance(this);
		CountController.getInstance(this).initializeCountConfig();
		setResult(RESULT_OK);

		categories = CountConfig.instance().getSelectedCategories(true, CountConfig.Category.Selection.load(this));
		if (categories.length == 0) {
			categories = CountConfig.instance().getCategories(true);
		}

		TabHost tabHost = getTabHost();
		for (CountConfig.Category category : categories) {
			TextView indicator = new TextView(this);
			indicator.setText(category.name);
			indicator.setGravity(Gravity.CENTER);
			int padding = (int) (8 * getResources().getDisplayMetrics().density);
			indicator.setPadding(padding, padding, padding, padding);

			Intent content = new Intent(this, CountActivity.class);
			content.putExtra(EXTRA_CATEGORY_ID, category.userIndex);
			tabHost.addTab(tabHost.newTabSpec(TAB_TAG_PREFIX + category.userIndex).setIndicator(indicator).setContent(content));
		}
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				applyTabColors();
			}
		});
		TabWidget tabWidget = getTabWidget();
		if (tabWidget != null && categories.length < 2) {
			tabWidget.setVisibility(View.GONE);
		}
		applyTabColors();
	}

	/** Colours the tab indicators: the selected one in its category colours, the others in the default colours. */
	void applyTabColors() {
		CountConfig.CategoryColors colors = CountConfig.instance().getCategoryColors();
		TabWidget tabWidget = getTabWidget();
		if (colors == null || tabWidget == null) {
			return;
		}
		int current = getTabHost().getCurrentTab();
		for (int i = 0; i < categories.length && i < tabWidget.getTabCount(); i++) {
			View tab = tabWidget.getChildTabViewAt(i);
			if (tab == null) {
				continue;
			}
			boolean selected = i == current;
			int index = categories[i].index;
			tab.setBackgroundColor(selected ? colors.getSelectedCategoryColor(index) : colors.getDefaultCategoryColor());
			if (tab instanceof TextView) {
				((TextView) tab).setTextColor(selected ? colors.getSelectedCategoryTextColor(index) : colors.getDefaultCategoryTextColor());
			}
		}
	}

	/* The hosted count screen handles back and the menu (hardware keys may reach this screen first). */

	@Override
	public void onBackPressed() {
		Activity current = getCurrentActivity();
		if (current != null) {
			current.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Activity current = getCurrentActivity();
		return current != null ? current.onCreateOptionsMenu(menu) : super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Activity current = getCurrentActivity();
		return current != null ? current.onPrepareOptionsMenu(menu) : super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Activity current = getCurrentActivity();
		return current != null ? current.onOptionsItemSelected(item) : super.onOptionsItemSelected(item);
	}
}
