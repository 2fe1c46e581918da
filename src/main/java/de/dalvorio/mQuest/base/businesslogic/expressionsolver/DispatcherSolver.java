/*
 * Resolves a replacement placeholder by its type code: solve picks one resolver class per code,
 * builds it fresh from the stored questionnaire, result, sub-context, question id and dependency
 * container, and returns that resolver's text. Type codes are matched exactly and
 * case-sensitively. A null or unknown code, or any exception thrown while building or running a
 * resolver, leaves the expression text unchanged.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

public class DispatcherSolver implements IReplacementSolver
{
	protected static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor(DispatcherSolver.class.getName());
	
	protected final IBQuestionnaire qnnaire;
	protected final IBResult result;
	protected final int subContextId;
	protected final int questionId; // current question
	
	protected final DependencyInjection di;
	
	public DispatcherSolver(IBQuestionnaire questionnaire, IBResult result, int subContextId, int questionId, DependencyInjection di)
	{
		this.qnnaire=questionnaire;
		this.result=result;
		this.subContextId=subContextId;
		this.questionId=questionId;
		this.di=di;
	}
	
	
	/**
	 * Example: type "G" with expression "Region" becomes a GVResolver lookup of that name, while
	 * type "L" always yields an empty string and ignores the expression.
	 */
	public String solve(String type, String expression)
	{
		// Each matching branch returns from inside the try, so both building and running its
		// resolver are covered by the catch below.
		if (type!=null) try
		{
			if (type.equals("T"))
				return new LinkedAnswerResolver(qnnaire, result, subContextId, di.bl().responseValueBL(), di.bl().expressionBL()).solve(type, expression);
			
			if (type.equals("F"))
				return new FormulaReplacementSolver(qnnaire, result, subContextId, questionId, true, di).solve(type, expression);
			
			if (type.equals("G"))
				return new GVResolver(result, di.dao().propertyDao()).solve(type, expression);
			
			if (type.equals("A"))
				return new ACLResolver(qnnaire, result, subContextId, questionId, di).solve(type, expression);
			
			if (type.equals("P"))
				return new PrintResolver(qnnaire, result, subContextId, questionId, di).solve(type, expression);
			
			if (type.equals("X"))
				return new XACLResolver(qnnaire, result, subContextId, questionId, di).solve(type, expression);
			
			if (type.equals("V"))
				return new QuestVarnameResolver(di.dao().questionnaireDao(), qnnaire, questionId).solve(type, expression);
			
			if (type.equals("L"))
				return "";
			
			if (type.equals("QV"))
				return new QuotaVarResolver(qnnaire, di.dao().propertyDao(), di.dao().resultDao()).solve(type, expression);
			
			if ("PHOTO".equals(type))
				return new PhotoReferenceResolver(qnnaire, result, subContextId, di).solve(type, expression);
			
			if ("U".equals(type))
				return new UserInputVariableResolver(qnnaire, result, di.bl().sequenceBL()).solve(type, expression);
		}
		catch(Exception ex)
		{
			// The exception is logged and not rethrown, so a failing resolver leads to the raw
			// expression being returned below instead of an exception reaching the caller.
			logger.error("Error during solving expression:"+expression, ex);
		}
		
		// default - no solving
		return expression;
	}
}
