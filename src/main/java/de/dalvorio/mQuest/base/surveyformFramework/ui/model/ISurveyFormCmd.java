/*
 * Serializable command on a form: a type id and an alignment id, each taken from the constants
 * below, plus a label.
 */
package de.dalvorio.mQuest.base.surveyformFramework.ui.model;

import java.io.Serializable;

public interface ISurveyFormCmd extends Serializable{

	public final static int CMD_TYPE_START = 1;
	public final static int CMD_TYPE_OK = 2;
	public final static int CMD_TYPE_PREVIOUS = 3;
	public final static int CMD_TYPE_CANCEL = 4;
	public final static int CMD_TYPE_SEND = 5;
	
	/**
	 * Alignment ids are a range separate from command type ids.
	 */
	public final static int CMD_ALIGN_TYPE_OK = 1;
	public final static int CMD_ALIGN_TYPE_BACK = 2;
	
	public int getCommandTypeId();
	public String getLabel();
	public int getAlignType();

	
	
}
