/*
 * Backs a list of response rows, each showing the question description, the response text and an
 * image chosen by whether the response was reviewed. Rows are recycled through a ViewHolder kept
 * as the row tag, and the configured font size is applied last through the superclass getView. The
 * adapter handles no clicks and never modifies its items.
 */
package de.dalvorio.mQuestSurvey.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.review.ResponseReviewListItemModel;

import java.util.List;

/**
 * Auflistung der Antworten eines Ergebnisses mit Frage, Antworttext und einer Markierung, ob die Antwort bereits ueberprueft wurde.
 */
public class ReviewResultAdapter extends FontSizeAwareAdapter {

	private final List<ResponseReviewListItemModel> responseReviewList;
	private final LayoutInflater inflator;

	public ReviewResultAdapter(Context context, List<ResponseReviewListItemModel> responseReviewList) {
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.responseReviewList = responseReviewList;
	}

	public List<ResponseReviewListItemModel> getAdapterModel() {
		return responseReviewList;
	}

	@Override
	public int getCount() {
		if (responseReviewList != null) {
			return responseReviewList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (responseReviewList != null) {
			return responseReviewList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		if (responseReviewList != null) {
			// The row id is the response's question id, not the list position.
			return responseReviewList.get(position).getResponseQuestionId();
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		ViewHolder vh;
		if (convertView == null) {
			// Inflated with a null root, so no parent layout parameters are applied at inflation.
			row = inflator.inflate(R.layout.mquest_review_result_item, null);
			vh = new ViewHolder(row);
			row.setTag(vh);
		} else {
			row = convertView;
			// A recycled row already carries its ViewHolder, so its children are not searched
			// again.
			vh = (ViewHolder) row.getTag();
		}

		final ResponseReviewListItemModel item = responseReviewList.get(position);
		vh.getTextViewQuestion().setText(item.getQuestionDescription());
		vh.getTextViewAnswer().setText(item.getResponseAsText());
		// Uses the first drawable when the item reports it was reviewed, the second otherwise.
		vh.getImage().setImageResource(
				item.responseHasBeenReviewed() ? R.drawable.glyphish_play2_small_mod : R.drawable.ic_cx_task_start);

		return super.getView(position, row, parent);
	}

	/**
	 * Looks up each child view on first access and caches it, so a row calls findViewById at most
	 * once per child.
	 */
	class ViewHolder {
		private View row;
		private TextView titleTextView;
		private TextView answerTextView;
		private ImageView imageView;

		public ViewHolder(View row) {
			this.row = row;
		}

		public View getRowView() {
			return row;
		}

		public TextView getTextViewQuestion() {
			if (titleTextView == null) {
				titleTextView = (TextView) row.findViewById(R.id.review_result_item_question);
			}
			return titleTextView;
		}

		public TextView getTextViewAnswer() {
			if (answerTextView == null) {
				answerTextView = (TextView) row.findViewById(R.id.review_result_item_answer);
			}
			return answerTextView;
		}

		public ImageView getImage() {
			if (imageView == null) {
				imageView = (ImageView) row.findViewById(R.id.review_result_item_image);
			}
			return imageView;
		}

	}

}
