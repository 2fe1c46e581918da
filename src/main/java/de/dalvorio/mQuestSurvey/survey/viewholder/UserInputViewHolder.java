/*
 * Drives one text-entry row of a survey list: an editable field plus a delete button. The holder
 * registers itself for every click, editor action, text edit and focus change, and forwards each
 * one to the shared ViewHolderEventListener with the row's current adapter position, so it keeps
 * no answer state of its own. Callers shape the field through the setters: enabling and input
 * type, length limit, line count, paste and text. getFocusableView exposes the field to code that
 * moves focus between rows.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.tools.ViewTools;
import de.dalvorio.mQuestSurvey.survey.SurveyAccess;
import de.dalvorio.mQuestSurvey.ui.views.CXEditText;

public class UserInputViewHolder extends AbstractViewHolder implements View.OnClickListener,
        TextView.OnEditorActionListener, TextWatcher, View.OnFocusChangeListener {
    /**
     * Custom field type; setPasteEnabled relies on its setPasteEnabled method, which plain
     * EditText lacks.
     */
    protected CXEditText editText;
    protected ImageButton deleteButton;

	public UserInputViewHolder(View itemView, ViewHolderEventListener eventListener, SurveyAccess surveyAccess) {
		super(itemView, eventListener);
        editText = (CXEditText) itemView.findViewById(R.id.input_edit_text);
		editText.setOnEditorActionListener(this);
		editText.addTextChangedListener(this);
		editText.setOnFocusChangeListener(this);
		// setImeOptions replaces all IME options with just this flag, which stops the keyboard
		// from taking over the screen with its own extracted edit box, mostly in landscape.
		if (surveyAccess.avoidExtractUIForEditText()) {
			editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		}
        deleteButton = (ImageButton) itemView.findViewById(R.id.input_delete_button);
        deleteButton.setOnClickListener(this);
        // Removes the default button background so only the image shows.
        deleteButton.setBackground(null);
	}

    @Override
    public void setEnabled(boolean enabled) {
        editText.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
    }

    /**
     * inputType is used only when enabled is true; a disabled call ignores it and the caller must
     * pass the wanted type again when re-enabling.
     */
    public void setEnabled(boolean enabled, int inputType) {
        editText.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
        editText.setFocusableInTouchMode(enabled);
        if (enabled == false) {
            // TYPE_NULL keeps the soft keyboard from opening on the field while it is disabled.
            editText.setInputType(InputType.TYPE_NULL);
            this.itemView.setBackgroundResource(R.color.disabled_background);
        } else {
            editText.setInputType(inputType);
            // Puts the caret after any existing answer so typing continues at its end.
            ViewTools.moveCursorToEnd(editText);
            this.itemView.setBackgroundResource(android.R.color.transparent);
        }
    }

    /**
     * A negative length removes every filter, including any set earlier, and leaves input
     * unlimited; zero is not negative, so it installs a filter that rejects all typed text.
     */
    public void setMaxInputLength(int length) {
        if (length < 0) {
            editText.setFilters(new InputFilter[0]);
        } else {
            // setFilters replaces the whole filter array, so this length filter is the only one
            // left on the field.
            InputFilter[] inputFilters = {new InputFilter.LengthFilter(length)};
            editText.setFilters(inputFilters);
        }
    }

    public void setTextViewEnabled(boolean textViewEnabled) {
        editText.setEnabled(textViewEnabled);
    }

    public void setFocused(boolean focused) {
        //noinspection ConstantConditions
        if (Build.VERSION.SDK_INT >= 16) {
            if (editText.isCursorVisible() != focused) {
                editText.setCursorVisible(focused);
            }
        } else {
            editText.setCursorVisible(focused);
        }
        if (!focused) {
            // Focus is cleared only when the field holds it; gaining focus is never requested
            // here, only the cursor is shown.
            if (editText.isFocused()) {
                editText.clearFocus();
            }
        }
	}

    public void singleLineEnabled(boolean enabled) {
        editText.setSingleLine(enabled);
    }

    public void setNumberOfLines(int maxLines) {
        // setLines fixes the height to exactly this many lines; top-left gravity starts the text
        // at the top of that taller box instead of its vertical centre.
        editText.setLines(maxLines);
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
    }

    public void setPasteEnabled(boolean enabled) {
        editText.setPasteEnabled(enabled);
    }

    public void setText(CharSequence text) {
        editText.setText(text);
        // A null text clears the field and leaves the selection alone; otherwise the caret moves
        // to the end of the new text.
        if (text != null) {
            editText.setSelection(editText.getText().length());
        }
    }

    @Override
    public View getFocusableView() {
        return editText;
    }

    @Override
	public void onClick(View view) {
		// Shared by the delete button, the only view given this listener here; the listener tells
		// rows apart by position and clicked view.
		eventListener.onItemClicked(getAdapterPosition(), view);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The returned boolean goes straight back to TextView, telling it whether the action was
		// handled.
		return eventListener.onEditorAction(getAdapterPosition(), v, actionId, event);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// nothing to do
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Passes the field itself along with the raw change ranges, so the listener can read the
		// full current text.
		eventListener.onTextChanged(getAdapterPosition(), editText, s, start, before, count);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// nothing to do
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Reports focus changes for the field, the only view this holder registers as focus
		// listener.
		eventListener.onFocusChanged(getAdapterPosition(), v, hasFocus);
	}

}
