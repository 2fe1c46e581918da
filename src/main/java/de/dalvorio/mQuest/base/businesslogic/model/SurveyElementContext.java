/*
 * Serializable pair of a context id and a sub-context id, both starting at NONE (-1) until set.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

import java.io.Serializable;

public class SurveyElementContext implements Serializable {
	public static final int NONE = -1;

	private static final long serialVersionUID = -5182915088095585545L;

	private int contextId;
	private int subContextId;

	public SurveyElementContext(){
		this.contextId = NONE;
		this.subContextId = NONE;
	}

	public int getContextId() {
		return contextId;
	}

	public void setContextId(int contextId) {
		this.contextId = contextId;
	}

	public int getSubContextId() {
		return subContextId;
	}

	public void setSubContextId(int subContextId) {
		this.subContextId = subContextId;
	}

	/**
	 * True only when both ids are set: contextId 3 with subContextId NONE gives false.
	 */
	public boolean isDynamic(){
		return contextId!=NONE && subContextId!=NONE;
	}

}
