/*
 * Names of form actions; each value is spelled the same as its constant, and none is final.
 */
package de.dalvorio.mQuest.base.surveyformFramework.ui.model;

/**
 * Type of the view.
 */
public abstract class SurveyFormTypes {
	
	public static String GLOBAL_ROTATION_FORM_ACTION = "GLOBAL_ROTATION_FORM_ACTION";
	public static String MANUAL_ROTATION_FORM_ACTION = "MANUAL_ROTATION_FORM_ACTION";
	public static String QNING_LANG_PROMPT_FORM_ACTION = "QNING_LANG_PROMPT_FORM_ACTION";

}
