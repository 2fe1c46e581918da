/*
 * Replaces a tag with the varname of the question fixed at construction; both arguments of solve
 * are ignored.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;

public class QuestVarnameResolver implements IReplacementSolver {
	private IBQuestionnaire qnniare;

	private int questionId;
	private IQuestionnaireDAO qnnaireDAO;

	public QuestVarnameResolver(IQuestionnaireDAO qnnaireDAO, IBQuestionnaire qnniare, int questionId) {
		this.qnniare = qnniare;
		this.questionId = questionId;
		this.qnnaireDAO = qnnaireDAO;

	}
	public String solve(String p, String varString) {
		String strValue = "";
		IBQuestion question = qnnaireDAO.getQuestion(questionId, qnniare);
		// A missing question or one of type 5 gives an empty string instead of a varname.
		if(question != null && question.getType() != 5) {
			strValue = question.getVarname();
		}
		return strValue;

	}

}
