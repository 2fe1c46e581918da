/*
 * Category with a settable title, an id and a questionnaire name.
 */
package de.dalvorio.mQuest.category;

public interface IPreStartScreenCategory {
	
	public String getCategoryTitle();
	
	public void setCategoryTitle(String text);
	
	public String getCategoryId();
	
	public String getQnnaireName();

}
