/*
 * Supplies the value of one formula variable, identified by name.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

public interface IVariableResolver
{
	public Object solveVar(String variableIdentifier);
}
