/*
 * Binds a scan row: a scan button, a multi-line read-only text that shows the scanned value, and a
 * delete button. Clicks on both buttons go to onItemClicked with the adapter position and the
 * clicked view, so the listener tells the buttons apart by view id.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;

public class AztecScanViewHolder extends AbstractViewHolder implements View.OnClickListener {

	private TextView textView;
	private Button scanButton;
	private Button deleteButton;

	public AztecScanViewHolder(View v, ViewHolderEventListener eventListener) {
		super(v, eventListener);
		this.scanButton = (Button) v.findViewById(R.id.optical_code_capture_btn);
		scanButton.setText(I18NTexts.getI18NText("OPTICAL_CODE_START_SCAN"));
		scanButton.setOnClickListener(this);

		
		this.textView = (TextView) v.findViewById(R.id.input_edit_text);
		textView.setGravity(Gravity.TOP | Gravity.LEFT);
		// TYPE_NULL together with the disabled state keeps the soft keyboard from opening; the
		// text changes only through setText.
		textView.setInputType(InputType.TYPE_NULL);
		textView.setEnabled(false);
		// IME_FLAG_NO_EXTRACT_UI stops the full-screen extract editor in landscape.
		textView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		textView.setSingleLine(false);
		
		this.deleteButton = (Button) v.findViewById(R.id.input_delete_button);
		deleteButton.setOnClickListener(this);
		deleteButton.setText(I18NTexts.getI18NText("DELETE_COMMAND_LABEL"));
	}

	@Override
	public void setEnabled(boolean enabled) {
		scanButton.setEnabled(enabled);
		deleteButton.setEnabled(enabled);
	}
	
	public void setText(String text) {
		textView.setText(text);
	}
	
	public void onClick(View v) {
		eventListener.onItemClicked(getAdapterPosition(), v);
	}

	public void showDeleteButton(boolean visible) {
		// GONE removes the button from the layout instead of leaving an empty gap.
		deleteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public View getFocusableView() {
		return null;
	}
}
