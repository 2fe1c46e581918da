/*
 * Base for custom variable resolvers that receive the question id, questionnaire, result and the
 * response-value and expression logic through setters, which subclasses then read from the
 * protected fields. Fields left unset stay null, or 0 for the question id.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.businesslogic.impl.ExpressionBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ResponseValueBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;

/**
 * Abstract class which contains the typical objects for getting questions body,
 * responses, and so on.
 * 
 */
public abstract class AbstractCustomVariableResolver implements IVariableResolver {

	protected int questionId;
	protected IBQuestionnaire bQuestionnaire;
	protected IBResult bResult;
	protected ResponseValueBL responseValueBL;
	protected ExpressionBL expressionBL;


	public void setBQuestionnaire(IBQuestionnaire bQuestionnaire) {
		this.bQuestionnaire = bQuestionnaire;
	}

	public void setBResult(IBResult bResult) {
		this.bResult = bResult;
	}
	
	public void setExpressionBL(ExpressionBL expressionBL) {
		this.expressionBL = expressionBL;
	}

	public void setResponseValueBL(ResponseValueBL responseValueBL) {
		this.responseValueBL = responseValueBL;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	/**
	 * Each concrete resolver has to supply this name.
	 */
	public abstract String getVarResolverDescriptorName();

}
