package de.dalvorio.mQuestSurvey.sync;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;

public class SyncCompatibility {

	/**
	 * Manipulates the response text of a list question to be compatible with old
	 * versions. For new result view the response text should be in format: a%a%a%
	 * 
	 * @param response the response whose text is adjusted
	 */
	public static void prepareResponseTextCompatibility(IQuestionnaireDAO DBQuestionnaireDAO, IBQuestionnaire questionnaire, IBResponse response) {
		// A null questionnaire or response makes this a no-op.
		if (questionnaire == null || response == null) {
			return;
		}

		IBQuestion question = DBQuestionnaireDAO.getQuestion(response.getQuestionId(), questionnaire);
		// 33: list question
		if (question.getChoiceType() == 33) {
			String text = response.getResponseText();
			if (text != null && text.length() > 0) {
				String[] values = text.split("%");
				// Example: "a%b%c%" splits into three values, since split drops the trailing empty
				// one, and becomes "a%b%c"; "a%b%" gives two values and stays unchanged.
				if (values.length > 2) {
					text = text.substring(0, text.lastIndexOf("%"));
					response.setResponseText(text);
				}
			}
		}
	}

}
