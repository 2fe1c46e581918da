/*
 * Maps an element's keyboard property to an Android InputType bit set for its text field. "none",
 * the default when the property is absent, and any unrecognized value return NONE.
 */
package de.dalvorio.mQuestSurvey.survey.text;

import android.text.InputType;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

public class SurveyKeyboard {

	/**
	 * Sentinel returned when no known keyboard type matches.
	 */
	public static int NONE = -1;
	
	public static int getKeyboard(ISurveyElement element) {
		String keyboard = ElementPropertiesReader.getStringValue(element, "questioning_question_keyboard", "none");
		
		if ("phone".equals(keyboard)) {
			return InputType.TYPE_CLASS_PHONE;
		} else if (keyboard.equals("email")) {
			// Variation flags take effect only together with a class flag, so each text variation
			// is ORed with TYPE_CLASS_TEXT.
			return InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT;
		} else if (keyboard.equals("number")) {
			return InputType.TYPE_CLASS_NUMBER;
		} else if (keyboard.equals("decimal")) {
			// "decimal" allows both a decimal point and a leading sign, unlike "number".
			return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
		} else if (keyboard.equals("numbers-and-punctuation")) {
			return InputType.TYPE_CLASS_TEXT;
		} else if (keyboard.equals("url")) {
			return InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT;
		} else if (keyboard.equals("twitter")) {
			// "twitter" yields the same URI text variation as "url".
			return InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT;
		} else if (keyboard.equals("websearch")) {
			return InputType.TYPE_CLASS_TEXT;
		}
		
		return NONE;
	}
}
