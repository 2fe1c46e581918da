package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBChapterPreset;

import java.util.Hashtable;

/**
 * Preset of a chapter iteration as stored with a task: index, label in the
 * current language and parameters.
 */
public class BChapterPreset implements IBChapterPreset {

	private int index;
	private String label;
	private Hashtable<String, String> parameters;

	@Override
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public Hashtable<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Hashtable<String, String> parameters) {
		this.parameters = parameters;
	}

}
