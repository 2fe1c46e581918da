package de.dalvorio.mQuest.base.surveyformFramework.ui.model;

import java.io.Serializable;

/**
 * This is the base class for the visualisation of a field in an UI view
 */
public interface ISurveyFormField extends Serializable{
	
	
	/**
	 * Type codes skip 6, so they are not a contiguous range from 1 to 10.
	 */
	public static final int IFIELD_TYPE_CLOSED_SINGLE = 1;
	public static final int IFIELD_TYPE_ALPHA_NUMERIC = 2;
	public static final int IFIELD_TYPE_ALPHA = 3;
	public static final int IFIELD_TYPE_NUMERIC = 4;
	public static final int IFIELD_TYPE_CLOSED_MULTI = 5;
	public static final int IFIELD_TYPE_DATE = 7;
	public static final int IFIELD_TYPE_PHONE_NUMBER = 8;
	public static final int IFIELD_TYPE_TIME = 9;
	public static final int IFIELD_TYPE_MESSAGE = 10;

	public int getType();
	public String getFieldLabel();
	public int getConstraintMax();
	public String[] getChoices();
	
	public int getId();
	
	public boolean isVisible();
	public boolean isRequired();
	/**
	 * Returns an array, so more than one index can be held.
	 */
	public int[] getChoosenIdx();
	public void setChoosenIdx(int[] choosenIndices);
	

	/**
	 * if image is attached then this is a valid filepath.
	 */
	public String getImagePath();
	
	/**
	 * The value is held as a String for every field type.
	 */
	public String getValue();
	public void setValue(String value);
	
}
