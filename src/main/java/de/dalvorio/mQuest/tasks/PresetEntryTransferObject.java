package de.dalvorio.mQuest.tasks;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/**
 * Preset of a chapter iteration as transferred with a task (JSON:
 * <code>index</code>, <code>labels</code> {language: label},
 * <code>parameters</code> {name: value}).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PresetEntryTransferObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int index;

	private Map<String, String> labels;

	private Hashtable<String, String> parameters;

	public PresetEntryTransferObject() {

	}

	/**
	 * @return the unique index of the preset within its chapter
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @param index
	 *            the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * @return the labels of the preset per language
	 */
	public Map<String, String> getLabels() {
		return labels;
	}

	/**
	 * @param labels
	 *            the labels to set
	 */
	public void setLabels(Map<String, String> labels) {
		this.labels = labels;
	}

	/**
	 * @return the parameters of the preset
	 */
	public Hashtable<String, String> getParameters() {
		return parameters;
	}

	/**
	 * @param parameters
	 *            the parameters to set
	 */
	public void setParameters(Hashtable<String, String> parameters) {
		this.parameters = parameters;
	}
}
