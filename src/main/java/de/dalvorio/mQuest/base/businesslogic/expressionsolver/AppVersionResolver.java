/*
 * Resolves a variable to the app version code of the questioning environment adaptor, ignoring the
 * variable name; the factory is queried on each call.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

public class AppVersionResolver implements IVariableResolver{

	
	public Object solveVar(String variableName) {
		IQuestioningEnvAdaptor questioningEnvAdaptor = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor();
		return questioningEnvAdaptor.getAppVersionCode();
	}
}
