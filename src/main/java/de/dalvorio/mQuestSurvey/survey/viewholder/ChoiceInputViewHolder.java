/*
 * Binds one checkable choice row: it sets the text and check state, and greys the row out when
 * disabled. Clicks on the row go to the listener with the adapter position.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckedTextView;

import de.dalvorio.mQuestSurvey.R;

public class ChoiceInputViewHolder extends AbstractViewHolder implements View.OnClickListener {

	private View choiceItemContainer;
	private CheckedTextView choiceItem;
	
	public ChoiceInputViewHolder(View v, ViewHolderEventListener eventListener) {
		super(v, eventListener);
		choiceItem = (CheckedTextView) v.findViewById(R.id.choice_input_checked_text);
		
		itemView.setOnClickListener(this);
		choiceItemContainer = v.findViewById(R.id.choice_input_container);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		choiceItemContainer.setEnabled(enabled);
		if(!enabled)
			choiceItemContainer.setBackgroundColor(Color.LTGRAY);				
		else {
			choiceItemContainer.setBackgroundResource(android.R.drawable.list_selector_background);
		}
	}
	
	public void setChoiceText(CharSequence text) {
		choiceItem.setText(text);
	}
	
	/**
	 * Only the visual check state is set; the listener decides selection on click.
	 */
	public void setChecked(boolean checked) {
		choiceItem.setChecked(checked);
	}
	
	@Override
	public void onClick(View v) {
		//select or deselect it.
		eventListener.onItemClicked(getAdapterPosition(), v);
	}
	
}
