/*
 * Returns the current epoch time in milliseconds as a Double, whatever the name.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

public class TimestampResolver implements IVariableResolver {

	public Object solveVar(String varName) {
		return new Double(System.currentTimeMillis());
	}

}
