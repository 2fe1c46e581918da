/*
 * Backs a list of result rows, each showing a finished label with the result's end time and a
 * checkbox for the result status. Rows are inflated once and recycled through a ViewHolder kept as
 * the row tag, while each checkbox carries its current position as its own tag. A checkbox click
 * turns the checked state into a status and forwards it, with the item's result id and position,
 * to a weakly held callback; the model items themselves are not changed here.
 */
package de.dalvorio.mQuestSurvey.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.review.IUpdateResultStatusCallback;
import de.dalvorio.mQuestSurvey.review.ResultReviewListItemModel;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Auflistung von Zeitpunkten, zu denen ein Task abgearbeitet wurde. Dies dient einem Probanden dazu, einen bestimmten Interviewrun
 * 
 *       (1. -> x) nachtraeglich nochmal durch zu gehen.
 * 
 */
public class ReviewListAdapter extends FontSizeAwareAdapter {

	private final List<ResultReviewListItemModel> resultReviewListItems;
	private final LayoutInflater inflator;
	/**
	 * Held weakly so the adapter does not keep the callback owner alive; once that owner is
	 * collected, checkbox clicks are silently dropped.
	 */
	private final WeakReference<IUpdateResultStatusCallback> resultStatusUpdateCallback;

	public ReviewListAdapter(Context context, IUpdateResultStatusCallback updateCallback, List<ResultReviewListItemModel> resultReviewListItems) {
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.resultStatusUpdateCallback = new WeakReference<IUpdateResultStatusCallback>(updateCallback);
		this.resultReviewListItems = resultReviewListItems;
	}

	public List<ResultReviewListItemModel> getResultReviewModel() {
		return resultReviewListItems;
	}

	/**
	 * returns the click listener for the checkbox
	 * 
	 * @return {@link View.OnClickListener}
	 */
	private View.OnClickListener getChangeResultStateClickListener() {
		// One listener per inflated row; it reads the position from the checkbox tag, so a
		// recycled row reports whatever position was bound to it last.
		return new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				CheckBox checkbox = (CheckBox) clickedView;
				Integer valueET = (Integer) clickedView.getTag();
				int position = valueET.intValue();

				// Checked becomes 1 and unchecked 10; e.g. unticking row 2 sends (item 2's result
				// id, 2, 10), the inverse of the setChecked rule in getView.
				int newStatus = 1;
				if (!checkbox.isChecked()) {
					newStatus = 10;
				}

				updateResultState(position, newStatus);
			}
		};
	}

	/**
	 * calls the update status callback
	 * 
	 * @param position
	 * @param status
	 */
	private void updateResultState(int position, int status) {
		if (resultReviewListItems != null) {
			ResultReviewListItemModel item = resultReviewListItems.get(position);
			if (resultStatusUpdateCallback.get() != null) {
				resultStatusUpdateCallback.get().updateResultStatus(item.getResultId(), position, status);
			}
		}
	}

	@Override
	public int getCount() {
		if (resultReviewListItems != null) {
			return resultReviewListItems.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (resultReviewListItems != null) {
			return resultReviewListItems.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		if (resultReviewListItems != null) {
			return resultReviewListItems.get(position).getResultId();
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh;
		if (convertView == null) {
			// Inflate row
			convertView = inflator.inflate(R.layout.mquest_review_list_item, null);
			vh = new ViewHolder(convertView);
			// add listener to check box
			CheckBox countCheckBox = vh.getCheckBox();
			// Attached only when the row is created; recycled rows keep this listener and only
			// receive new text, checked state and tag below.
			countCheckBox.setOnClickListener(getChangeResultStateClickListener());

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		ResultReviewListItemModel item = resultReviewListItems.get(position);
		vh.getTextView().setText(I18NTexts.getI18NText("TASK_STATUS_FINISHED") + ": " + item.getResultEndTime());
		vh.getCheckBox().setChecked(item.getResultStatus() != 10);
		vh.getCheckBox().setTag(new Integer(position));

		// The superclass then resizes every TextView in the row, including the checkbox, to the
		// configured font size.
		return super.getView(position, convertView, parent);
	}

	class ViewHolder {
		private View row;
		private TextView titleTextView;
		private CheckBox checkBox;

		public ViewHolder(View row) {
			this.row = row;
		}

		public View getRowView() {
			return row;
		}

		public TextView getTextView() {
			if (titleTextView == null) {
				titleTextView = (TextView) row.findViewById(R.id.review_list_item_element);
			}
			return titleTextView;
		}

		public CheckBox getCheckBox() {
			if (checkBox == null) {
				checkBox = (CheckBox) row.findViewById(R.id.review_list_item_element_checkbox);
			}
			return checkBox;
		}

	}

}
