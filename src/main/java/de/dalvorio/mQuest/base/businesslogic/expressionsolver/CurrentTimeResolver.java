/*
 * Resolves a variable to the current time as the number HHmmss, e.g. 14:05:09 gives 140509.0; the
 * variable name is ignored.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

import java.util.Date;

public class CurrentTimeResolver implements IVariableResolver{

	
	public Object solveVar(String variableName) {
		Date date = new Date(System.currentTimeMillis());
		String currentTime = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().formatDateTime("HHmmss", date);
		return new Double(currentTime);
	}
}
