/*
 * Binds one coded answer item: a checkable text with a replaceable check mark and an optional
 * section separator. Only clicks on the checkable text reach the listener, not clicks on the rest
 * of the row.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckedTextView;

import de.dalvorio.mQuestSurvey.R;

public class CodedAnswerViewHolder extends AbstractViewHolder implements View.OnClickListener {

	private View sectionSeparator;
	private CheckedTextView singleChoiceItem;
	
	public CodedAnswerViewHolder(View v, ViewHolderEventListener eventListener) {
		super(v, eventListener);
		singleChoiceItem = (CheckedTextView) v.findViewById(R.id.qntype_coded_answer_item);
		initClickListener();
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		singleChoiceItem.setEnabled(enabled);
	}	
	
	/**
	 * The separator is looked up once and then cached; the result is null if the layout has no
	 * such view.
	 */
	public View getCodedAnswerSectionSeparator() {
		if(sectionSeparator == null) {
			this.sectionSeparator = itemView.findViewById(R.id.qntype_answer_container_separator);
		}
		return sectionSeparator;
	}
	
	public void setChoiceText(CharSequence text) {
		singleChoiceItem.setText(text);
	}
	
	public void setChoiceSelected(boolean selected) {
		singleChoiceItem.setChecked(selected);
	}
	
	/**
	 * The check mark can be swapped, for example between single and multiple choice styles.
	 */
	public void setCheckMarkDrawable(Drawable drawable) {
		singleChoiceItem.setCheckMarkDrawable(drawable);
	}
	
	private void initClickListener() {
		singleChoiceItem.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		eventListener.onItemClicked(getAdapterPosition(), v);
	}
}
