/*
 * Serializable message with title, text, type, error code and a details flag, plus a keyed store
 * of ints and strings; each getter takes a fallback default. DATA_QUESTIONNAIRE_NAME is one
 * predeclared key.
 */
package de.dalvorio.mQuest.base.ui.model;

import java.io.Serializable;

public interface IMessage extends Serializable {
	
	
	public String DATA_QUESTIONNAIRE_NAME = "data_questionnaire_name";
	
	public String getTitle();
	
	public String getMessage();	
	
	public String getString(String key, String defaultvalue);

	public int getInt(String key, int defaultvalue);
	
	public void putInt(String key, int value);

	public void putString(String key, String value);
	
	public int getMessageType();
	
	public boolean isDetailsPossible();
	
	public int getErrorCode();
	
	public String getPwToCheck();
}
