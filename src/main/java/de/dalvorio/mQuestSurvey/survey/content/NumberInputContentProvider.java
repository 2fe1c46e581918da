package de.dalvorio.mQuestSurvey.survey.content;

import android.text.InputType;

import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.survey.text.SurveyKeyboard;

/**
 * content provider that provides numeric user input
 */
public class NumberInputContentProvider extends AbstractUserInputContentProvider {

	/**
	 * initializes NumberInputContentProvider
	 *
	 * @param pElement mQ element that should be provided by this instance
	 */
	public NumberInputContentProvider(ISurveyElement pElement) {
		super(pElement);
	}

	@Override
	protected int getInputType() {
		int restriction = SurveyKeyboard.getKeyboard(data.getSurveyElement());

		// Without a keyboard restriction, signed decimal numbers are allowed. Otherwise the
		// restriction value is used directly as the input type.
		return restriction == SurveyKeyboard.NONE
				  ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL
				  : restriction;
	}

	@Override
	protected int getResponseViewType(int pPosition) {
		return 301;
	}
}
