/*
 * Evaluates a formula placeholder by passing the expression to the expression business logic
 * together with a fresh DispatcherVariableResolver built from the same context. Every variable
 * inside the formula is therefore resolved through that dispatcher.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;

public class FormulaReplacementSolver implements IReplacementSolver
{
	private final IBQuestionnaire qnnaire;
	private final IBResult result;
	private final int subContextId;
	private final int questionId; // current question
	
	/**
	 * Passed to solveFormula unchanged; DispatcherSolver creates this solver with true for type
	 * "F".
	 */
	private boolean allowNonNumeric;	
	
	private final DependencyInjection di;
	
	
	public FormulaReplacementSolver(IBQuestionnaire questionnaire, IBResult result, int subContextId, int questionId, boolean allowNonNumeric, DependencyInjection di)
	{
		this.qnnaire=questionnaire;
		this.result=result;
		this.subContextId=subContextId;
		this.questionId=questionId;
		this.allowNonNumeric=allowNonNumeric;
		this.di=di;
	}
	
	
	public String solve(String type, String expression)
	{
		// The type argument plays no part in the evaluation.
		String expr = di.bl().expressionBL().solveFormula(
				expression,
				new DispatcherVariableResolver(qnnaire, result, subContextId, questionId, di),
				qnnaire,
				result,
				subContextId,
				allowNonNumeric);
		return expr;
	}
	
	
	public String collect(String type, String expression)
	{
		// TODO read out the variables
		di.bl().expressionBL().getQuestionIdsOutOfFormula(expression);
		return "";
	}
}
