/*
 * Returns the whole seconds elapsed since the current result's start time and ignores the variable
 * name. For example, 90500 ms elapsed gives 90.0, and a null result throws NullPointerException.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.businesslogic.model.IBResult;

/**
 * 
 * returns duration of result since result started
 *
 */
public class DurationSinceResultStartedResolver implements IVariableResolver {
    
    private IBResult result;
    
    public DurationSinceResultStartedResolver(IBResult result) {
	super();
	this.result=result;
    }
    
    public Object solveVar(String var) {
	return new Double((System.currentTimeMillis()-this.result.getStarttime())/(long)1000);
    }
}
