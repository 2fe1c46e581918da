/*
 * Adapts a java.util.Properties to IElementProperties by delegating each lookup to it; props must
 * be non-null before any method is called.
 */
package de.dalvorio.mQuest.core;

import de.dalvorio.mQuest.base.IElementProperties;

import java.util.Properties;
import java.util.Set;

public class MQuestElementProperties implements IElementProperties {

	private Properties props = null;

	public MQuestElementProperties(Properties props) {
		this.props = props;
	}

	public String getProperty(String key, String defaultvalue) {
		return props.getProperty(key, defaultvalue);
	}

	public String getProperty(String key) {
		return props.getProperty(key);
	}

	public Set getEntries() {
		// Returns the backing entry-set view, not a copy.
		return props.entrySet();
	}

}
