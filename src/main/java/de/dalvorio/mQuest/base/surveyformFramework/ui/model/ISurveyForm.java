package de.dalvorio.mQuest.base.surveyformFramework.ui.model;

import java.io.Serializable;

/**
 * A top model that defines a structural form that consists of multiple form fields.
 * 
 */
public interface ISurveyForm extends Serializable{

	
	/**
	 * Since this type is Serializable, an implementation's fields and commands must serialize as
	 * well; the field and command interfaces extend Serializable.
	 */
	public ISurveyFormCmd[] getCommands();
	public String getTitel();
	public int getSurveyFormId();
	public ISurveyFormField[] getFormFields();
	public void setFormFields(ISurveyFormField[] formFields);
	
	public void setSelectedFormCommand(ISurveyFormCmd cmd);
	
	/**
	 * return the command that is selected by the user.
	 */
	public ISurveyFormCmd getSelectedFormCommand();
	
	
	

}
