/*
 * Declares a keyed store that is loaded first, then read as String, Integer or Boolean values, and
 * can be cleared.
 */
package de.dalvorio.mQuest.adaptor;

public interface IMQuestResourceBundle {
	
	public void load() throws Exception;
	
	public void clear();
	
	public String getString(String key);
	public Integer getInteger(String key);
	public Boolean getBoolean(String key);
}
