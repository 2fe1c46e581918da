/*
 * Binds a file-choice row with a choose button and a delete button, both labelled from I18N texts.
 * Both send clicks to the event listener with the row position and the clicked view, which is how
 * the listener tells them apart. setEnabled switches both buttons, while setDeleteEnabled switches
 * only delete.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.widget.Button;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;

public class FileInputViewHolder extends AbstractViewHolder implements View.OnClickListener	{
	private Button chooseButton;
	private Button deleteButton;
	
	public FileInputViewHolder(View itemView, ViewHolderEventListener eventListener) {
		super(itemView, eventListener);
		chooseButton = (Button) itemView.findViewById(R.id.filechooser_button_dialog);
		chooseButton.setText(I18NTexts.getI18NText("FILE_EXPLORER_ACTION_DESCRIPTION"));
		chooseButton.setOnClickListener(this);
		
		deleteButton = (Button)itemView.findViewById(R.id.filechooser_delete_button);
		deleteButton.setText(I18NTexts.getI18NText("DELETE_COMMAND_LABEL"));
		deleteButton.setOnClickListener(this);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		chooseButton.setEnabled(enabled);
		deleteButton.setEnabled(enabled);
	}
	
	/**
	 * A later setEnabled call overrides this, since it sets the delete button too.
	 */
	public void setDeleteEnabled(boolean enabled) {
		deleteButton.setEnabled(enabled);
	}
	
	@Override
	public void onClick(View v) {
		eventListener.onItemClicked(getAdapterPosition(), v);
	}

}
