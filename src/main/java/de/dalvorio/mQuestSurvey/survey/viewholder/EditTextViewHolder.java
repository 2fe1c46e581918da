/*
 * Binds one free-text survey element to a list row: the constructor finds the input field and
 * separator, and registers the holder as both text watcher and focus listener on the field. Each
 * text change and focus change goes to the shared event listener with the row position, so the
 * listener, not the holder, keeps the answer.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.survey.SurveyAccess;

public class EditTextViewHolder extends AbstractViewHolder implements
		TextWatcher, View.OnFocusChangeListener {
	private EditText textInput;
	private View separator;

	public EditTextViewHolder(View itemView, ViewHolderEventListener eventListener, SurveyAccess access) {
		super(itemView, eventListener);
		this.textInput = (EditText)itemView.findViewById(R.id.survey_element_user_input);
		this.textInput.addTextChangedListener(this);
		this.textInput.setOnFocusChangeListener(this);
		
		// The IME option is applied only when the survey access asks for it; otherwise the field
		// keeps the options from its layout.
		if (access.avoidExtractUIForEditText())	{
			this.textInput.setImeOptions(0x10000000); // IME_FLAG_NO_EXTRACT_UI
		}
		this.separator = itemView.findViewById(R.id.survey_element_user_input_separator);
	}
	
	public EditText getTextInput() {
		return textInput;
	}
	
	public void setSeparatorVisibility(boolean visible) {
		separator.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * TextWatcher interface, which is implemented by this class
	 */
	@Override
	public void afterTextChanged(Editable s) {
		//Leave empty. Only onTextChanged method is used.
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		//Leave empty. Only onTextChanged method is used.
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The position is read when the event fires rather than kept from binding, so it matches
		// the row the holder shows at that moment.
		eventListener.onTextChanged(getAdapterPosition(), textInput, s, start, before, count);
	}
	
	/**
	 * onFocusChangeListener implementation
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		eventListener.onFocusChanged(getAdapterPosition(), v, hasFocus);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		textInput.setEnabled(enabled);
		// Focusability follows the enabled flag, so a disabled field cannot take focus by touch or
		// keyboard.
		textInput.setFocusableInTouchMode(enabled);
		textInput.setFocusable(enabled);
	}
	
	public void setFocused(boolean focused) {
		// isCursorVisible exists only from JELLY_BEAN on, so newer levels set the cursor only when
		// it differs and older levels set it unconditionally.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (textInput.isCursorVisible() != focused) {
				textInput.setCursorVisible(focused);
			}
		} else {
			textInput.setCursorVisible(focused);
		}
		
		// Focus is cleared only when unfocusing a field that still holds it; passing true never
		// requests focus.
		if (!focused && textInput.isFocused()) {
			textInput.clearFocus();
		}
	}
}
