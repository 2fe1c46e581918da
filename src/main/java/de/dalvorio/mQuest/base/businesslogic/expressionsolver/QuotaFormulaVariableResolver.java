/*
 * Resolves formula variables named QV_<name> to a Double. It strips the prefix and hands the rest
 * to a QuotaVarResolver, which adds a stored tally to a cumulative results value. The "???" marker
 * that resolver can return is turned into 0.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;

public class QuotaFormulaVariableResolver implements IVariableResolver {
	private static IMQuestLoggingAdaptor cat = 
		AbstractLoggingAdaptorFactory.getLoggingAdaptor("de.dalvorio.mQuest.base.businesslogic.expressionsolver.QuotaFormulaVariableResolver");
	
	private IBQuestionnaire qnnaire;
	private IMQuestPropertiesDAO propertyDAO;
	private IResultsDAO resultsDAO;

	public QuotaFormulaVariableResolver(IBQuestionnaire qnnaire,
			IMQuestPropertiesDAO propertyDAO, IResultsDAO resultsDAO) {
		this.qnnaire = qnnaire;
		this.propertyDAO = propertyDAO;
		this.resultsDAO = resultsDAO;
	}

	public Object solveVar(String varName) {
		// A null name or one without the QV_ prefix is logged and rejected with an
		// IllegalStateException instead of resolving to a default.
		if(varName == null || !varName.startsWith("QV_")) {
			cat.error("Expected QV_... for solving Quota-variables in formulas.");
			throw new IllegalStateException();
		}
		
		// remove QV_ prefix
		String preparedVarName = varName.substring(3); 
		// A fresh resolver is built per call from the same questionnaire and DAOs, so this class
		// keeps no value between calls.
		QuotaVarResolver resolver = new QuotaVarResolver(qnnaire, propertyDAO, resultsDAO);
		String result = resolver.solve("QV", preparedVarName); 
		
		// if we have an undefined state as return value, we return 0 - otherwise parse the string to a double.
		if(!"???".equals(result)) {
			// For example, "QV_done" becomes "done"; if the resolver returns "12", the result is
			// 12.0.
			return new Double(result);
		} else {
			return new Double("0");
		}
	}

}
