/*
 * Creates explicit intents for the survey screens: switching between a master and a companion
 * survey, finishing a questionnaire, and showing one survey element. The element method picks the
 * activity class from the element's type code and choice type. For type 9 it also reads boolean
 * element properties. Most paths lead to NUI.
 */
package de.dalvorio.mQuestSurvey.ui.utils;

import android.content.Context;
import android.content.Intent;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.impl.CompanionSurveyContext;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.types.QuestionType;
import de.dalvorio.mQuestSurvey.survey.end.SwitchSurveyActivity;
import de.dalvorio.mQuestSurvey.ui.activities.FinishQuestioningActivity;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.CompareMatrix;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.Matrix;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.MatrixPolarity;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.NUI;

/**
 * Utility class for building intents.
 */
public class IntentBuilder {

    /**
     * Copies the questionnaire and data set id of both the master and the companion survey out of
     * the context, so all of them travel as extras alongside the switch indicator.
     */
    public static Intent switchSurveyIntent(final Context context, final CompanionSurveyContext companionSurveyContext, final int switchIndicator) {
		final Intent intent = new Intent(context, SwitchSurveyActivity.class);
		intent.putExtra("EXTRA_SWITCH_INDICATOR", switchIndicator);
		intent.putExtra("EXTRA_MASTER_SURVEY_QUESTIONNAIRE", companionSurveyContext.getMasterQuestionnaire());
		intent.putExtra("EXTRA_MASTER_SURVEY_DATA_SET", companionSurveyContext.getMasterSurveyDataSetId());
		intent.putExtra("EXTRA_COMPANION_SURVEY_QUESTIONNAIRE", companionSurveyContext.getCompanionQuestionnaire());
		intent.putExtra("EXTRA_COMPANION_SURVEY_DATA_SET", companionSurveyContext.getCompanionSurveyDataSetId());
		return intent;
	}

    /**
     * The three extras are keyed by the parameter names themselves.
     */
    public static Intent finishSurveyIntent(final Context context, final int finishMode, final String qnnaireToFinish, final String nextQnnaire) {
        final Intent intent = new Intent(context, FinishQuestioningActivity.class);
        intent.putExtra("finishMode", finishMode);
        intent.putExtra("qnnaireToFinish", qnnaireToFinish);
        intent.putExtra("nextQnnaire", nextQnnaire);
        return intent;
    }

    /**
     * Creates an intent for the given surveyElement.
     * */
    public static Intent getIntentForSurveyElementType(final Context context, final ISurveyElement surveyElement) {
        final int  type = surveyElement.getType();

        final Intent intent;
        
		// Multiple-choice types are checked first, so any type for which isTypeMC is true is
		// decided here and never reaches the later branches.
		if (QuestionType.isTypeMC(type)) {

			if (surveyElement.getChoiceType() == 6) {
				intent = new Intent(context, NUI.class);
			} else if (type == 1 || type == 2) {
				intent = new Intent(context, NUI.class);
			} else {
				// Returns null for a multiple-choice element whose choice type is not 6 and whose
				// type is neither 1 nor 2; callers must handle a null intent.
				intent = null;
			}

		} else if (type == 101 || type == 102
				|| type == 103 || type == 104) {
			intent = new Intent(context, NUI.class);
		} else {

			surveyElement.getChoiceType();
			switch (type) {
			case 3:
			case 4:
			case 5:
			case 7:
				intent = new Intent(context, NUI.class);
				break;

			case 8:
				intent = new Intent(context, NUI.class);
				break;
			case 9:

				// Each property defaults to false when missing, so a type-9 element with none of
				// them set falls through to NUI.
				final ElementPropertiesReader propReader = new ElementPropertiesReader(surveyElement.getElementProperties());
				final boolean isCompositeMatrix = propReader.getElementProperty("questioning_chapter_composite_matrix", false);
				final boolean isCompositeMatrixWithAudio = propReader.getElementProperty("questioning_chapter_composite_matrix_with_audio", false);
				final boolean isCompositeMatrixWithPolarity = propReader.getElementProperty("questioning_chapter_composite_matrix_with_polarity", false);
				final boolean isCompositeMatrixOptionCompare = propReader.getElementProperty("questioning_chapter_composite_matrix_option_compare", false);
				// The order sets precedence, e.g. polarity and option-compare both true gives
				// MatrixPolarity, only option-compare gives CompareMatrix, and plain or audio
				// matrix gives Matrix.
				if (isCompositeMatrixWithPolarity) {
					intent = new Intent(context, MatrixPolarity.class);
				} else if (isCompositeMatrixOptionCompare) {
					intent = new Intent(context, CompareMatrix.class);
				} else if (isCompositeMatrix || isCompositeMatrixWithAudio) {
					intent = new Intent(context, Matrix.class);
				} else {
					intent = new Intent(context, NUI.class);
				}

				break;

			// Any type code not listed above opens NUI.
			default: // all other cases
				intent = new Intent(context, NUI.class);
			}
		}
        
        return intent;
    }
}
