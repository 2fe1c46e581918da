/*
 * Backs a survey element whose response is typed into a single text field, keeping the field text
 * in the data model's response string. The model is seeded from the element's stored response
 * text. Each text change copies the view text back. prepareSurveyElementResponse writes it onto
 * the element's response. Subclasses choose the view type and input type, and can switch to
 * multi-line or disable typing. A last-user-action marker is set to 101 on done/next/enter, 102 on
 * delete and 99 after a reaction, and canQuickClick checks it.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.UserInputViewHolder;

public abstract class AbstractUserInputContentProvider extends AbstractSurveyElementContentProvider<String> {

    public AbstractUserInputContentProvider(ISurveyElement surveyElement) {
        super(surveyElement);
    }

    @Override
    protected void initResponseSectionModel() {
        String response= data.getSurveyElement().getResponse().getResponseText();

        data.setResponse(response);
        // A standalone element asks for focus on its input; inside a composite the focus flag is
        // left as it was.
        if ( ! isPartOfComposite ) {
            data.setFocused(true);
        }
    }

    @Override
    public void resetUserInput() {
        super.resetUserInput();
        // Re-reading the stored response after the base reset restores both the text and the focus
        // flag.
        initResponseSectionModel();
    }

    @Override
    protected int getResponseSectionViewCount() {
        // The only view is the input, so index 0 is also the focusable view and the row refreshed
        // by invalidateResponseSection.
        return 1;
    }

    @Override
    protected abstract int getResponseViewType(int indexInResponseSection);

	@Override
	protected int indexOfFocusableViewInResponseSection() {
		return 0;
	}

    @Override
    protected void bindViewInResponseSectionAt(int indexInResponseSection, AbstractViewHolder holder) {
        UserInputViewHolder inputViewHolder= (UserInputViewHolder)holder;
        inputViewHolder.setMaxInputLength( getMaxInputLength());
        inputViewHolder.setText( data.getResponse());
        // The input type is applied together with the enabled state, which is off whenever the
        // base class disables the response section.
        inputViewHolder.setEnabled( !super.disableResponseSection(), getInputType());
        inputViewHolder.singleLineEnabled(singleLineEnabled());
        inputViewHolder.setTextViewEnabled(isTextInputEnabled());
        // Survey-defined options run after the built-in single-line and text-input settings, so a
        // configured line count is set last; focus is applied once the view is fully configured.
        applyCustomConfiguration(inputViewHolder);
        inputViewHolder.setFocused(data.isFocused());
    }

    protected int getMaxInputLength() {
        IQuestion question= (IQuestion)data.getSurveyElement();
        // The question's precision is the maximum number of characters that can be typed.
        return question.getPrecision();
    }

    protected abstract int getInputType();

    /**
     * Override to switch mode from single line to multi line.
     */
    protected boolean singleLineEnabled() {
    	return true;
    }

    /**
     * Override to disable text input.
     */
    protected boolean isTextInputEnabled() {
    	return true;
    }

    /**
     * Applies configuration options that might be present in the survey definition.
     */
    public void applyCustomConfiguration(UserInputViewHolder holder) {
        // -1 marks the property as absent, in which case the holder keeps the line setting made
        // earlier.
        final int numberOfLines= ElementPropertiesReader.getIntValue(data.getSurveyElement(), "questioning_question_user_input_number_of_lines", -1);
        if (numberOfLines != -1) {
            holder.setNumberOfLines(numberOfLines);
        }

        // The property names the disabled case, so true here turns paste off.
        final boolean pasteDisabled= super.getSurveyProperty("questioning_no_text_input_paste", false);
        holder.setPasteEnabled(!pasteDisabled);
    }


    @Override
    protected void resetChoiceForCoding(boolean provideFullResetInfo) {

    }

    @Override
    public boolean canQuickClick() {
        // After the delete button (102) quick click is refused until didTriggerReaction sets the
        // marker to 99.
        return data.getLastUserAction() != 102;
    }

    @Override
    public void didTriggerReaction() {
        super.didTriggerReaction();
        data.setLastUserAction(99);
    }

    @Override
    public void prepareSurveyElementResponse() {
        // Copies the model text, which is null after a delete, onto the element's response.
        data.getSurveyElement().getResponse().setResponseText( data.getResponse());
    }

    @Override
    protected void invalidateResponseSection() {
        super.invalidateResponseSection();
        notifyResponseItemChanged(0);
    }

	@Override
	protected void onResponseItemClicked(int indexInResponseSection, View view) {
		// Only the delete button is handled: the response is cleared, focus kept, and the row
		// rebound so the field shows empty.
		if ( view.getId() == R.id.input_delete_button ) {
			data.setLastUserAction( 102);
			data.setResponse(null);
            data.setFocused(true);
            notifyResponseItemChanged(indexInResponseSection);
		}
	}



	@Override
	protected boolean onResponseEditorAction(int indexInResponseSection, TextView v, int actionId, KeyEvent event) {
    // Done, next and a hardware enter key all count as finishing the input.
    if (actionId == EditorInfo.IME_ACTION_DONE
        || actionId == EditorInfo.IME_ACTION_NEXT
        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			data.setLastUserAction(101);
      if (pendingCompositeReactionTrigger) {
        // Only notify the view; the pending composite trigger is kept.
        notifyOnTriggerPendingCompositeReactionTrigger();
      } else {
        // Dropping focus, cursor and the focus flag before the reaction keeps a later rebind from
        // refocusing the field.
        v.clearFocus();
        v.setCursorVisible(false);
        data.setFocused(false);
        triggerReaction();
      }
			// Returning true consumes the action so the editor does no further default handling of
			// it.
			return true;
		}
		return false;

	}

	@Override
	protected void onResponseTextChanged(int indexInResponseSection, TextView textView, CharSequence s, int start, int before, int count) {
		CharSequence textViewText = textView.getText();
		// A null view text is stored as a null response rather than an empty string.
		data.setResponse(textViewText == null ? null : textViewText.toString());
	}

    @Override
    protected void onResponseTextInputFocusLost(int indexInResponseSection, View view) {
        super.onResponseTextInputFocusLost(indexInResponseSection, view);
    }

    @Override
    protected void onResponseTextInputFocusGained(int indexInResponseSection, View view) {
        super.onResponseTextInputFocusGained(indexInResponseSection, view);
        // Listeners are told editing has started each time the field gains focus.
        notifyOnStartEditingUserInput();
    }



}
