package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.ui.model.IAclEntry;

/**
 * Immutable entry of an auto completion list: the key shown and matched by
 * the user input, and the value stored as response.
 */
public class AclEntry implements IAclEntry {

	private final String key;
	private final String value;

	public AclEntry(String key, String value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getValue() {
		return value;
	}

}
