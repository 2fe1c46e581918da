/*
 * Serializable survey element exposing ids, parent id, text, header, type codes, choices, commands
 * and its response, plus a mutable message list that addMessage fills, getMessages reads and
 * deleteMessages clears.
 */
package de.dalvorio.mQuest.base.ui.model;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public interface ISurveyElement extends Serializable {
	
	public int getSurveyElementId();
	
	public IChoice [] getChoices();
	
	public String getText();
	
	public String getHeader();
	
	public int getChoiceType();
	
	public int getType();
	
	public void addMessage(IMessage msg);
	
	public Vector getMessages();
	
	public void deleteMessages();
	
	public ISurveyElementResponse getResponse();
	
	public Hashtable getCommands();
	
	public int getParentId();
	
	public String getElementProperties();
	
	public String getVarname();
	
	public boolean isQuickclick();
}
