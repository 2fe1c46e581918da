/*
 * Immutable ISurveyFormCmd: the constructor sets command type, label and alignment, and no setter
 * changes them afterwards.
 */
package de.dalvorio.mQuest.base.surveyformFramework.businesslogic.model;

import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyFormCmd;

/**
 * Command of the structural form
 */
public class BSurveyFormCmd implements ISurveyFormCmd{

	/**
	 * The -1 and null initial values are always overwritten by the constructor, which is the only
	 * one.
	 */
	private int commandTypeId = -1;
	private String label = null;
	private int alignType = -1;
	
	public BSurveyFormCmd(int commandTypeId, String label, int alignType) {
		this.commandTypeId = commandTypeId;
		this.label = label;
		this.alignType = alignType;
	}

	public int getCommandTypeId() {
		return commandTypeId;
	}


	public String getLabel() {
		return label;
	}


	public int getAlignType() {
		return alignType;
	}
	
	

}
