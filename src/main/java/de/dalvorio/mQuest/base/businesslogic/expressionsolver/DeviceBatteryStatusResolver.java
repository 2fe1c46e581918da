/*
 * Resolves a variable to the device battery status of the questioning environment adaptor, wrapped
 * as a Double; the variable name is ignored.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

public class DeviceBatteryStatusResolver implements IVariableResolver{

	
	public Object solveVar(String variableName) {
		IQuestioningEnvAdaptor questioningEnvAdaptor = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor();
		return new Double(questioningEnvAdaptor.getDeviceBatteryStatus());
	}
}
