/*
 * Holds one mutable trigger index, zero by default, readable as a public field or through its
 * accessors.
 */
package de.dalvorio.mQuest.base.ui.model;

public class CompositeUpdateContext {
	public int triggerIndex = 0;
	
	public int getTriggerIndex() {
		return triggerIndex;
	}
	public void setTriggerIndex(int triggerIndex) {
		this.triggerIndex = triggerIndex;
	}

}
