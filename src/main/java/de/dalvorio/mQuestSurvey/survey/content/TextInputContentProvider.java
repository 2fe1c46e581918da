/*
 * Works out the Android keyboard input type for a free-text answer from survey and element
 * settings. getInputType starts from the keyboard SurveyKeyboard configures for the element. If
 * there is none, it falls back to the plain text class, which is multi-line unless quickclick is
 * set, and it adds the no-suggestions flag when the survey turns suggestions off. A separate force
 * option bypasses all of this and returns a fixed combination.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.text.InputType;

import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.survey.text.SurveyKeyboard;

/**
 * Handles the view part of the UI:T survey element. <br />
 * The keyboard input type depends on the configuration.
 * 
 * 
 * @see SurveyKeyboard
 */
public class TextInputContentProvider extends AbstractUserInputContentProvider {

	public TextInputContentProvider(ISurveyElement se) {
		super(se);
	}

	@Override
    protected int getInputType() {
        int inputType;
        boolean multiLine = !singleLineEnabled();
        // The force option skips SurveyKeyboard entirely, so any keyboard configured for the
        // element is ignored.
        if (forceNoSuggestions()) {
			inputType = noSuggestionsKeyboardHack(multiLine);
        } else {
            inputType = SurveyKeyboard.getKeyboard(data.getSurveyElement());

            if (inputType == SurveyKeyboard.NONE) {
                inputType = textKeyboardType(multiLine);
            }

            // Suggestions default to on. When the survey turns them off, the flag is ORed onto
            // whatever type was chosen above, including one that came from SurveyKeyboard.
            if (!useTextSuggestions()) {
                inputType = noTextSuggestionsInputType(inputType);
            }
        }
		
		return inputType;
	}

	@Override
    protected boolean singleLineEnabled() {
		return getSurveyElementModel().isQuickclick();
	}

	private boolean useTextSuggestions() {
		return super.getSurveyProperty("questioning_use_text_input_suggestions", true);
	}

	private boolean forceNoSuggestions() {
		return super.getSurveyProperty("questioning_android_force_no_text_suggestions", false);
	}

	/**
	 * The result is the text class plus the no-suggestions flag. For multi-line it also gets the
	 * multi-line flag and the e-mail variation; for single-line it gets the visible-password
	 * variation.
	 */
	private int noSuggestionsKeyboardHack(boolean multiLine) {
		final int inputType = noTextSuggestionsInputType(textKeyboardType(multiLine));
		// on top of the no-suggestions flag, use an e-mail or visible-password text variation
		if (multiLine) {
			return inputType | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		}
		return inputType | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
	}

    private int noTextSuggestionsInputType(int inputType) {
        int result = inputType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        return result;
    }

	private int textKeyboardType(boolean multiLine) {
		int currentInputKeyboardType = ((multiLine) ? InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT
				: InputType.TYPE_CLASS_TEXT);
		return currentInputKeyboardType;
	}

	@Override
	protected int getResponseViewType(int position) {
		return 201;
	}
}
