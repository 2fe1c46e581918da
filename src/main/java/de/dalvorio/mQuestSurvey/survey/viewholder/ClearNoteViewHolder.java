/*
 * Holds a single clear button whose clicks are passed to the listener with the adapter position.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.widget.Button;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;

public class ClearNoteViewHolder extends AbstractViewHolder implements View.OnClickListener {

	private Button clearButton;
	
	public ClearNoteViewHolder(View v, ViewHolderEventListener eventListener) {
		super(v, eventListener);
		this.clearButton = (Button) v.findViewById(R.id.clearNote);
		clearButton.setText(I18NTexts.getI18NText("NOTE_CLEAR"));
		// The label comes from the localized text table under the key "NOTE_CLEAR".
		clearButton.setOnClickListener(this);

	}

	@Override
	public void setEnabled(boolean enabled) {
		clearButton.setEnabled(enabled);
	}
	
	@Override
	public void onClick(View v) {
		eventListener.onItemClicked(getAdapterPosition(), v);
	}

}
