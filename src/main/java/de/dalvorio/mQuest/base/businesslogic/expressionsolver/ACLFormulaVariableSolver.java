/*
 * Resolves formula variables of the form A<ref>.<source> by turning them into the comma-separated
 * key that ACLResolver expects and delegating to it with the questionnaire, result and ids held
 * since construction. Each call builds a fresh ACLResolver, so no state carries over between
 * lookups.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

/**
 * This class resolves the A variables used in formulas
 */
public class ACLFormulaVariableSolver implements IVariableResolver {

	private static IMQuestLoggingAdaptor cat = 
			AbstractLoggingAdaptorFactory.getLoggingAdaptor(ACLFormulaVariableSolver.class.getCanonicalName());
	
	private final int subContextId;
	private final IBQuestionnaire qnnaire;
	private final IBResult result;
	private final int questionId;
	private final DependencyInjection di;
	
	public ACLFormulaVariableSolver(IBQuestionnaire questionnaire, IBResult result,
			int questionId, int subContextId, DependencyInjection di){
		
		this.qnnaire = questionnaire;
		this.result = result;
		this.subContextId = subContextId;
		this.questionId = questionId;
		this.di = di;
	}
	
	public Object solveVar(String key) {		
		// Only keys starting with A are accepted; anything else, including null, is logged and
		// aborts with an IllegalStateException.
		if(key == null || !key.startsWith("A")) {
			cat.error("Expected A.. for solving GV in Formulas.");
			throw new IllegalStateException();
		}
		
		// Drops the A prefix and turns every dot into a comma, e.g. A12.cities becomes 12,cities.
		key = key.substring(1).replace('.', ',');
		Object result = new ACLResolver(qnnaire, this.result, questionId, subContextId, di).solve("A", key);

		return result;
	}

	
}
