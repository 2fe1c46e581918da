/*
 * Serializable response of one survey element: free text and an array of selected choices, both
 * replaceable.
 */
package de.dalvorio.mQuest.base.ui.model;

import java.io.Serializable;

public interface ISurveyElementResponse extends Serializable {

	public String getResponseText();
	
	public void setResponseText(String text);

	public IChoice[] getSelectedChoices();
	
	public void setSelectedChoices(IChoice[] choices);
	
	public int getSurveyElementId();

}
