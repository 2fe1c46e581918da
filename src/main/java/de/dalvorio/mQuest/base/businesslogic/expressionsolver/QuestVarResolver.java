/*
 * Resolves a question-variable string to a value for expression evaluation in the current
 * iteration context. expressionBL parses the string, and responseValueBL supplies the response
 * text, or the variable's default value if there is no response. Type 3 questions with choice type
 * 9, 8 or 7 are turned into yyyymmdd numbers; other numeric responses become Double unless text is
 * requested, and everything else stays a String.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.MQuestLogicHelper;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

public class QuestVarResolver implements IVariableResolver {
	private static IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory.getLoggingAdaptor(QuestVarResolver.class.getName());

	private final IBQuestionnaire qnnaire;
	private final IBResult result;
	private final int subContextId;
	private final DependencyInjection di;

	public QuestVarResolver(IBQuestionnaire qnnaire, IBResult result, int subContextId, DependencyInjection di) {
		this.qnnaire = qnnaire;
		this.result = result;
		this.subContextId = subContextId;
		this.di = di;
	}

	public Object solveVar(String questVarStr) {
		return solveVar(questVarStr, false);
	}
	
	public Object solveVarAsText(String questVarStr) {
		return solveVar(questVarStr, true);
	}
	
	public Object solveVar(String questVarStr, boolean asText) {
		QuestionVariable questionVariable = di.bl().expressionBL().parseQuestVar(questVarStr);
		// The parsed iteration id is always replaced by this resolver's subContextId.
		questionVariable.setIterationId(subContextId);
		String questionResponse = null;
		try {
			// An IllegalStateException means the value could not be resolved; the variable's
			// default is used if it has one, otherwise the exception reaches the caller.
			questionResponse = di.bl().responseValueBL().getValue4QuestVar(this.qnnaire, this.result, questionVariable, false);
		} catch (IllegalStateException e) {
			// Question couldn't be resolved so try the default value
			if (questionVariable.hasDefaultValue()) {
				questionResponse = String.valueOf(questionVariable.getDefaultValue());
			} else {
				throw e;
			}
		}

		/*
		 * Date responses are text, so they are
		 * converted to a Double in order to
		 * make operations like comparison possible.
		 * We use the following format: YYYYMMDD
		 */ 
		int questionId = questionVariable.getQuestionId();
		try {
			IBQuestion question = di.dao().questionnaireDao().getQuestion(questionId, qnnaire);
			if (question.getType() == 3
					&& question.getChoiceType() == 9) {
				// Splits on the first and last '.', so "dd.mm.yyyy" becomes the Double of
				// "yyyymmdd" and later values compare larger.
				int firstDelimPosition = questionResponse.indexOf('.');
				String dayValue = questionResponse.substring(0, firstDelimPosition);
				int secondDelimPosition = questionResponse.lastIndexOf('.');
				String monthValue = questionResponse.substring(firstDelimPosition + 1, secondDelimPosition);
				String yearValue = questionResponse.substring(secondDelimPosition + 1);
				return new Double(yearValue + monthValue + dayValue);

			} else if (question.getType() == 3
					&& question.getChoiceType() == 8) {
				// "mm.yyyy" becomes "yyyymm01".
				int delimPosition = questionResponse.indexOf('.');
				String monthValue = questionResponse.substring(0, delimPosition);
				String yearValue = questionResponse.substring(delimPosition + 1);
				return new Double(yearValue + monthValue + "01");

			} else if (question.getType() == 3
					&& question.getChoiceType() == 7) {
				// A bare year gets "0101" appended.
				return new Double(questionResponse + "0101");
			}

			// Type 3 responses of other choice types are always returned as text; asText also
			// forces numeric responses to stay text.
			if (question.getType() != 3 && MQuestLogicHelper.isStringNumeric(questionResponse) && !asText)
				return new Double(questionResponse);
			else
				return new String(questionResponse);
		} catch (Exception e) {
			// Any exception in this block, e.g. a response lacking the expected '.', is only
			// logged here and then replaced by an IllegalArgumentException without a message.
			cat.error("solveVar", e);
			throw new IllegalArgumentException();
		}
	}


}
