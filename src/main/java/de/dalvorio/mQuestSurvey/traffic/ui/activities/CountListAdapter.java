/*
 * Fills the rows of a list from the counts held by CountController. getCount takes the row count
 * from the controller, and getItem turns a row position into a 1-based stop index. getView binds
 * one count's values for a single category, read through a CountValues built for that category's
 * user index. The category found in the configuration decides which of the three value columns are
 * visible. Rows are recycled, so every getView call sets text, visibility, typeface and background
 * anew.
 */
package de.dalvorio.mQuestSurvey.traffic.ui.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.traffic.CountConfig;
import de.dalvorio.mQuestSurvey.traffic.CountValues;
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController;

/**
 * Stop list of the classic count screen ({@link CountActivity}) for one count category: per stop its index and name
 * and the category's out, in and manning values ("-" when empty); the selected stop is highlighted.
 */
public class CountListAdapter extends BaseAdapter {

	private final Context context;
	private final CountController controller;
	private final CountValues values;
	private final CountConfig.Category category;

	/**
	 * @param categoryUserIndex
	 *            {@link CountConfig.Category#userIndex} of the category shown
	 */
	public CountListAdapter(Context context, int categoryUserIndex) {
		this.context = context;
		this.controller = CountController.getInstance(context);
		this.values = new CountValues(categoryUserIndex);
		// May be null when no category in the configuration has this user index; getView then
		// shows all three columns.
		this.category = findCategory(categoryUserIndex);
	}

	private static CountConfig.Category findCategory(int userIndex) {
		// Searches the list returned for false; the first category whose user index matches wins.
		CountConfig.Category[] categories = CountConfig.instance().getCategories(false);
		if (categories != null) {
			for (CountConfig.Category category : categories) {
				if (category.userIndex == userIndex) {
					return category;
				}
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		return controller.getNumberOfListItems();
	}

	/** @return the count of the stop at the position (stop index = position + 1) */
	@Override
	public ICount getItem(int position) {
		// Position 0 maps to stop 1, position 4 to stop 5.
		return controller.getCount(position + 1);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids shift when rows are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Only a missing recycled view is inflated; a reused view still holds the previous row's
		// state, which the steps below overwrite.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.mq_traffic_count_screen_2_list_item, parent, false);
		}
		TextView title = (TextView) view.findViewById(R.id.mq_traffic_count_screen_list_item_title);
		View commentIndicator = view.findViewById(R.id.mq_traffic_count_screen_list_item_comment_indicator);
		TextView outView = (TextView) view.findViewById(R.id.mq_traffic_count_screen_list_item_out);
		TextView inView = (TextView) view.findViewById(R.id.mq_traffic_count_screen_list_item_in);
		TextView manningView = (TextView) view.findViewById(R.id.mq_traffic_count_screen_list_item_manning);

		ICount count = getItem(position);
		String stopName = count.getStopName();
		// Example: position 2 with stop name "Main St" gives "3  Main St"; a null name gives "3
		// -".
		title.setText((position + 1) + "  " + (stopName != null ? stopName : "-"));
		outView.setText(print(values.getOut(count)));
		inView.setText(print(values.getIn(count)));
		manningView.setText(print(values.getManning(count)));
		commentIndicator.setVisibility(TextUtils.isEmpty(count.getComment()) ? View.GONE : View.VISIBLE);

		// Indicators 1, 2 and 3 are checked for the out, in and manning columns, matching the
		// setters above; INVISIBLE keeps the column's space in the row.
		boolean showOut = category == null || category.canCount(1);
		boolean showIn = category == null || category.canCount(2);
		boolean showManning = category == null || category.canCount(3);
		outView.setVisibility(showOut ? View.VISIBLE : View.INVISIBLE);
		inView.setVisibility(showIn ? View.VISIBLE : View.INVISIBLE);
		manningView.setVisibility(showManning ? View.VISIBLE : View.INVISIBLE);

		// getSelectedListIdx is compared with the 0-based position, not with the 1-based stop
		// index.
		if (position == controller.getSelectedListIdx()) {
			title.setTypeface(null, Typeface.BOLD);
			view.setBackgroundColor(Color.LTGRAY);
		} else {
			// Resets the highlight, since a recycled view may have been the selected row.
			title.setTypeface(null, Typeface.NORMAL);
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		return view;
	}

	private static String print(Integer value) {
		return value != null ? String.valueOf(value) : "-";
	}
}
