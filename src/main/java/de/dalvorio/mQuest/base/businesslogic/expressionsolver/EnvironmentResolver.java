/*
 * Reports the channel name for the environment code held by the questioning base factory and
 * ignores the variable name; it serves the CHANNEL variable.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

public class EnvironmentResolver implements IVariableResolver {
    

    public EnvironmentResolver() {
    }

    public Object solveVar(String var) {
	int environmentCode = AbstractQuestioningBaseFactory.getInstance().getEnvironment();
	// map environment code to channel name
	switch (environmentCode) {
	case 7:
	    return "OFFLINE_ANDROID";
	case 10:
	    return "OFFLINE_IOS";
	case 9:
	    return "OFFLINE_PC";
	case 2:
	    return "OFFLINE_EMULATOR";
	case 1:
	    return "OFFLINE_WIN_MOBILE";
	case 6:
	    return "ONLINE_DR";
	}
	// Any code not listed above, for example 3, yields "NA".
	return "NA";
    }
}
