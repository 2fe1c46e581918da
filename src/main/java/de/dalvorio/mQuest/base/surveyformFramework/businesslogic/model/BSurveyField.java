/*
 * Holds one form field as mutable bean properties. They start at sentinels: -1 for type, maximum
 * constraint and id, null for every object field, true for visible and false for required. Only
 * type, choices, chosen indices and value have setters here, so the other properties keep their
 * defaults within this class.
 */
package de.dalvorio.mQuest.base.surveyformFramework.businesslogic.model;

import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyFormField;

/**
 * Field of a structural survey form, e.g. a message text or a closed list of
 * choices with the indices chosen by the user (1 = chosen, 0 = not chosen).
 */
public class BSurveyField implements ISurveyFormField {

	private static final long serialVersionUID = 1L;

	private int type = -1;
	private String fieldLabel = null;
	private int constraintMax = -1;
	private String[] choices = null;
	private int id = -1;
	private boolean visible = true;
	private boolean required = false;
	/**
	 * The array is stored and returned as the same reference, so later changes to it by a caller
	 * show up in this field. No check ties its length to choices.
	 */
	private int[] choosenIdx = null;
	private String imagePath = null;
	private String value = null;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFieldLabel() {
		return fieldLabel;
	}

	public int getConstraintMax() {
		return constraintMax;
	}

	public String[] getChoices() {
		return choices;
	}

	public void setChoices(String[] choices) {
		this.choices = choices;
	}

	public int getId() {
		return id;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isRequired() {
		return required;
	}

	public int[] getChoosenIdx() {
		return choosenIdx;
	}

	public void setChoosenIdx(int[] choosenIndices) {
		this.choosenIdx = choosenIndices;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
