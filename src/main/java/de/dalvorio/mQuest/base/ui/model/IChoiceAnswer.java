/*
 * Extends IChoice with read-only code, fixed-position flag, attachment data, link flag and an int
 * array of coordinates.
 */
package de.dalvorio.mQuest.base.ui.model;

public interface IChoiceAnswer extends IChoice {
	
	public String getCode();
	
	public boolean isFixedPosition();
	
	public String getAttachment();

	public boolean hasAttachment();
	
	public boolean isTextConatinsLink();
	
	public int [] getCoordinates();

}
