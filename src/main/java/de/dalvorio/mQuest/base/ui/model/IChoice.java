/*
 * Serializable selectable item with a choice id and the id of its survey element; only its text
 * and selected flag can be set.
 */
package de.dalvorio.mQuest.base.ui.model;

import java.io.Serializable;

public interface IChoice extends Serializable {
	
	public String getText();	
	
	public void setText(String text);
	
	public int getChoiceId();
	
	public int getSurveyElementId();
	
	public boolean isSelected();
	
	public void setSelected(boolean selected);
	
	public boolean isSingleAnswer();	
	
	public String getImagePath();
}
