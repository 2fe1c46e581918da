package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.ui.model.IForm;

/**
 * Business Layer implementierung des <code>IForm</code>
 * 
 * 
 */
public class BForm implements IForm{

	public static final int ROTATION_SCHEDULE_ITEM_CHOICE = 1;
	
	/**
	 * id and both indexes read -1 until set. type reads 0, and title, value, choices, commands and
	 * messageText read null.
	 */
	private int id = -1;
	private int type;
	private String[] choices = null;
	private String[] commands = null;
	private int choosenIdx=-1;
	private int commandIdx=-1;
	private String title = null;

	private String value;
	
	private boolean quickClick = false;
	
	private String messageText = null;
	
	
	

	/**
	 * @see IForm#getMessageText() 
	 */
	public String getMessageText() {
		return messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
     * @see de.dalvorio.mQuest.base.ui.model.IForm#getChoices()
	 */
	public String[] getChoices() {
		return this.choices;
	}

	/**
     * @see de.dalvorio.mQuest.base.ui.model.IForm#getChoosenIdx()
	 */
	public int getChoosenIdx() {
		return choosenIdx;
	}
	/**
     * @see IForm#getCommandIdx()
	 */
	public int getCommandIdx() {
		return commandIdx;
	}

	/**
     * @see de.dalvorio.mQuest.base.ui.model.IForm#getCommands()
	 */
	public String[] getCommands() {
		return this.commands;
	}

	/**
     * @see de.dalvorio.mQuest.base.ui.model.IForm#getTitel()
	 */
	public String getTitel() {
		return title;
	}

	/**
     * @see de.dalvorio.mQuest.base.ui.model.IForm#getType()
	 */
	public int getType() {
		return this.type;
	}

	/**
     * @see de.dalvorio.mQuest.base.ui.model.IForm#getValue()
	 */
	public String getValue() {
		return value;
	}

	/**
     * @see de.dalvorio.mQuest.base.ui.model.IForm#setChoosenIdx(int)
	 */
	public void setChoosenIdx(int choosenIdx) {
		this.choosenIdx = choosenIdx;
	}
	/**
	 * Setzt den Wert des Formulars.
	 * @param value
	 */
	public void setValue(String value){
		this.value =value;
	}

	/**
	 * Setzt das Array mit den Choice Items
	 * @param choices
	 */
	public void setChoices(String[] choices) {
		// The array is stored as given, not copied, so the caller's later edits show through
		// getChoices. setCommands works the same way.
		this.choices = choices;
	}

	/**
	 * Setzt das Array mit den Commandos.
	 * @param commands
	 */
	public void setCommands(String[] commands) {
		this.commands = commands;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @see de.dalvorio.mQuest.base.ui.model.IForm#isQuickClick()
	 */
	public boolean isQuickClick() {
		return quickClick;
	}
	
	/**
	 * Sets the quick click flag of the form.
	 * @param quickClick
	 */
	public void setQuickClick(boolean quickClick){
		this.quickClick = quickClick;
	}

	/**
	 * The id of the form.
	 * @return the id
	 */
    public int getId(){
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
	

}
