/*
 * Resolves a variable to the device model reported by the environment adaptor, ignoring its name.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

public class DeviceResolver implements IVariableResolver {

	public Object solveVar(String variableName) {
		return AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().getDeviceModel();
	}
}
