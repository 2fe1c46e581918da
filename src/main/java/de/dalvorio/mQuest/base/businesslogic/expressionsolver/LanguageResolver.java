/*
 * Returns the questionnaire's current language when a questionnaire was given, and otherwise the
 * questionnaire language stored in the properties DAO; the variable name is ignored.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

public class LanguageResolver implements IVariableResolver {
    
    private IBQuestionnaire questionnaire;
    private IMQuestPropertiesDAO propertyDAO;

    public LanguageResolver(IBQuestionnaire questionnaire, IMQuestPropertiesDAO propertyDAO) {
	super();
	this.questionnaire=questionnaire;
	this.propertyDAO = propertyDAO;
    }

    public Object solveVar(String var) {
    	if(this.questionnaire != null)
    		return this.questionnaire.getCurrentLanguage();
    	else
    		return this.propertyDAO.getQnnaireLanguage();
    }
}
