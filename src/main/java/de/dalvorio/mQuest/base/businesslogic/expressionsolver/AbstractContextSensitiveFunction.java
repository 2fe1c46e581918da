package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Abstract superclass for functions, which need to provide the subContextId
 * (like acl or acl_select). Allows a common access function.
 * 
 */
public class AbstractContextSensitiveFunction extends PostfixMathCommand {

	/**
	 * Stays 0 until setSubContextId is called. ACLSelectFunction passes it into SQL filter
	 * building.
	 */
	protected int subContextId;

	public int getSubContextId() {
		return this.subContextId;
	}

	public void setSubContextId(int subContextId) {
		this.subContextId = subContextId;
	}

}
