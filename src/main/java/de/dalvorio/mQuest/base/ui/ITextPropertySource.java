package de.dalvorio.mQuest.base.ui;

import java.util.Hashtable;

/** Interface for classes that provide properties for I18N */
public interface ITextPropertySource {
	/**
	 * Returns the text properties of this object.
	 * @return The text properties
	 */
	public Hashtable getTextProperties();
}
