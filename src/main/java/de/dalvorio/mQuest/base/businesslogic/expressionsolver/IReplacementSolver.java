/*
 * Turns a typed placeholder expression into its replacement text.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

public interface IReplacementSolver
{
	public String solve(String type, String expression);
}
