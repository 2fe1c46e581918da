package de.dalvorio.mQuest.base;

import java.util.Set;

/**
 * interface for each element has 0 or more properties (key-value-pairs)
 *
 */
public interface IElementProperties {

	public String getProperty(String key);

	public String getProperty(String key, String defaultValue);

	/**
	 * Raw Set; the element type is left to implementations.
	 */
	public Set getEntries();
	
}
