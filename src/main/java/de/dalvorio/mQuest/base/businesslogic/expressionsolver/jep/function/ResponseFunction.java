/*
 * Looks up the current answer to a question named by its variable name and pushes it as a string
 * onto the JEP stack. On each call run builds a map from variable name to question for the
 * survey's questionnaire and finds the question. It then decides which iteration of a dynamic
 * chapter to read and asks the response-value logic for the value. No survey, an unknown name, a
 * question in an iteration other than the current one, or a failing lookup each push an empty
 * string instead.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.SurveyElementContext;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Liest den Antwort-Wert einer Frage anhand ihrer Variablen
 * 
 */
public class ResponseFunction extends PostfixMathCommand {
	final private static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(ResponseFunction.class);
	/**
	 * Gives access to model, DAO and business logic on every call, so the survey state is read at
	 * evaluation time rather than at construction.
	 */
	protected final DependencyInjection di;


	public static final int NUMBER_OF_FUNCTION_PARAMS = 1;


	public ResponseFunction(DependencyInjection di) {
		super();
		this.di = di;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void run(Stack stack) {

		try {
			checkStack(stack);

			Survey model = di.model().survey();
			if (model == null) {
				// The argument is still popped so that exactly one result takes its place on the
				// stack.
				stack.pop();
				stack.push("");
				return;
			}

			IBQuestionnaire questionnaire = model.getQuestionnaire();
			IBResult result = model.getResult();
			IBQuestion[] questions = di.dao().questionnaireDao().getQuestions(questionnaire);

			Map<String, IBQuestion> questionMap = new HashMap<String, IBQuestion>();
			// Questions without a variable name cannot be addressed and are left out. If two
			// questions share a name, the later one in the array wins.
			for (IBQuestion question : questions) {
				if (!StringUtil.isNullOrEmptyString(question.getVarname())) {
					questionMap.put(question.getVarname(), question);
				}
			}

			// Get variable name
			String parmName = (String) stack.pop();
			String variableName = parmName;
			IBQuestion question = questionMap.get(variableName);

			if (question == null) {
				stack.push("");
				return;
			}

			QuestionVariable questionVar = new QuestionVariable();
			questionVar.setQuestionId(question.getQuestionId());

			// Determine correct iterationId of question to access
			SurveyElementContext qContext = di.bl().dynamicChapterBL().hasElementDynamicParent(question.getSurveyElementId(), result, questionnaire);

			// The current sub-context is used as iteration id only when the result's context and
			// the question's context agree on both ids. A non-dynamic question falls through and
			// is read without an iteration id.
			if (result.hasDynamicContext() && contextMatches(result.getSurveyContext(), qContext)) {
				questionVar.setIterationId(model.getResult().getSurveyContext().getSubContextId());
			} else if (qContext.isDynamic()) {
				// Question is on an iterated subpage, and we are not on that
				// subpage
				stack.push("");
				return;
			}


			// Get response value
			String responseVal;
			try {
				// The final argument true is passed through to the value lookup. Any Throwable
				// from it is turned into an empty answer.
				responseVal = di.bl().responseValueBL().getValue4QuestVar(model.getQuestionnaire(), result, questionVar, true);
			} catch (Throwable t) {
				// On any error an empty string is returned.
				responseVal = "";
			}

			stack.push(responseVal);
		} catch (ParseException e) {
			log.error("Error while checking stack!", e);
		}

	}

	/**
	 * True only when both the context id and the sub-context id agree.
	 */
	private boolean contextMatches(SurveyElementContext currentContext, SurveyElementContext qContext) {
		return currentContext.getContextId() == qContext.getContextId()
		    && currentContext.getSubContextId() == qContext.getSubContextId();
	}

	@Override
	public int getNumberOfParameters() {
		return 1;
	}

}
