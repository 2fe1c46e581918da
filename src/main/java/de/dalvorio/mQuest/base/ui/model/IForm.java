/*
 * Form contract with an int type, title, message, and choice and command arrays; only the string
 * value and chosen index can be written.
 */
package de.dalvorio.mQuest.base.ui.model;

public interface IForm {
	
	public final static int IFORM_TYPE_CLOSED_SINGLE = 1;
	
	public int getType();
	
	public String getTitel();
	
	public int getCommandIdx();

	public String getMessageText();
	
	public String[] getChoices();
	
	public String getValue();    
	
	public void setValue(String value);
	
	public int getChoosenIdx();
	
	public void setChoosenIdx(int choosen);
	
	public String[] getCommands();

	public boolean isQuickClick();
}
