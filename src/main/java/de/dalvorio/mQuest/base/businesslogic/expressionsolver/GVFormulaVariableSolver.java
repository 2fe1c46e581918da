/*
 * Makes global variables usable inside formulas: a variable written as G_ followed by a name is
 * looked up by passing the part after G_ to GVResolver.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

public class GVFormulaVariableSolver implements IVariableResolver {
    
    private static IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory.getLoggingAdaptor(GVFormulaVariableSolver.class.getName());
    private IBResult result;
    private IMQuestPropertiesDAO propertyDAO;
    
    public GVFormulaVariableSolver(IBResult result, IMQuestPropertiesDAO propertyDAO) {
	super();
	this.result=result;
	this.propertyDAO = propertyDAO;
    }
    
    public Object solveVar(String var) {
	// Names without the "G_" prefix are logged and rejected with IllegalStateException. For
	// example, "G_Region" is resolved as "Region".
	if ((var==null) ||  (!var.startsWith("G_"))) {
	    cat.error("Expected G_ .. for solving GV in Formulas.");
	    throw new IllegalStateException();
	}
	GVResolver gvResolver = new GVResolver(this.result, this.propertyDAO);
	return gvResolver.solve("G", var.substring(2));
    }

}
