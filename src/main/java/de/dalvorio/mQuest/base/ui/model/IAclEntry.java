/*
 * Read-only contract that exposes one key string and one value string.
 */
package de.dalvorio.mQuest.base.ui.model;

public interface IAclEntry {
	
	public String getKey();
	
	public String getValue();

}
