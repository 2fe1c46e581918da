/*
 * Computes a quota variable's current count as text. It adds the per-questionnaire tally kept in
 * the properties DAO to the cumulative value kept in the questionnaire's results. Both sources are
 * queried on every call, and a null value yields "???".
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;

import java.util.Hashtable;

public class QuotaVarResolver implements IReplacementSolver {

	private IBQuestionnaire qnnaire;
	private IMQuestPropertiesDAO propertyDAO;
	private IResultsDAO resultsDAO;


	public QuotaVarResolver(IBQuestionnaire qnnaire, IMQuestPropertiesDAO propertyDAO, 
			IResultsDAO resultsDAO) {
		this.qnnaire = qnnaire;
		this.propertyDAO = propertyDAO;
		this.resultsDAO = resultsDAO;
	}



	
	// Always read values - DB and cumulative results
	public String solve(String prefix, String value) {
		String result = "???";
		if(value != null) {
			value = value.trim();
							
			Integer actual = new Integer(0);
			
			// get tally-value
			Integer constantInteger = propertyDAO.getQuotaVarValue(qnnaire.getQuestionnaireId(), value);
			// A missing tally counts as 0, so only the cumulative part remains.
			if(constantInteger != null) {
				actual = constantInteger;
			}
			// add cumulative value
			actual = new Integer(actual.intValue() + getCumulativeQuotaVarValue(value));
			result = String.valueOf(actual.intValue());
		}
		return result;
	}

	
	/**
	 * Looks up the name in the cumulative quota table of the questionnaire's results and casts the
	 * stored value to Integer. It returns 0 when the table is null or has no such key.
	 */
	private int getCumulativeQuotaVarValue(String name) {
		int result = 0;
		
		Hashtable cumQuotaVarTable = resultsDAO.getResults(qnnaire.getQuestionnaireId()).getCumulativeQuotaVarValues();
		// The table may be null.
		if(cumQuotaVarTable != null) {
			if(cumQuotaVarTable.containsKey(name)) {
				result = ((Integer)cumQuotaVarTable.get(name)).intValue();
			}
		}
		
		return result;
	}
	

}
