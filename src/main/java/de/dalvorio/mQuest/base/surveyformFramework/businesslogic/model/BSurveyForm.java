/*
 * Mutable holder behind ISurveyForm that carries a form's fields, commands, title and id. It also
 * holds the command the user picked and extra navigation data: whether another form follows, a
 * type string and an index. Every accessor reads or writes one field directly, arrays are kept by
 * reference, and nothing is checked.
 */
package de.dalvorio.mQuest.base.surveyformFramework.businesslogic.model;

import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyForm;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyFormCmd;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyFormField;

public class BSurveyForm implements ISurveyForm{


	private ISurveyFormField[] fields;
	private ISurveyFormCmd[] commands = null;
	private ISurveyFormCmd selectedCmd = null;
	private String title = null;
	/**
	 * Stays -1 until setId is called, and getSurveyFormId returns this value.
	 */
	private int formId = -1;

	/**
	 * Starts true, so a form counts as having a successor unless setNextFormAvailable(false) is
	 * called.
	 */
	private boolean nextFormAvailable = true;
	
	private String surveyFormType;
	
	/**
	 * Defaults to 0 when never set.
	 */
	private int formIdx;
	

	public ISurveyFormCmd[] getCommands() {
		return commands;
	}

	public String getTitel() {
		return title;
	}

	public void setCommands(ISurveyFormCmd[] commands) {
		this.commands = commands;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getSurveyFormId() {
		return formId;
	}

	public void setId(int id) {
		this.formId = id;
	}

	public ISurveyFormField[] getFormFields() {
		return fields;
	}

	public void setFormFields(ISurveyFormField[] formFields) {
		this.fields = formFields;
	}

	public void setSelectedFormCommand(ISurveyFormCmd cmd) {
		this.selectedCmd = cmd;
	}

	/**
	 * return the command that is selected by the user.
	 */
	public ISurveyFormCmd getSelectedFormCommand() {
		return selectedCmd;
	}

	public boolean isNextFormAvailable() {
		return nextFormAvailable;
	}

	public void setNextFormAvailable(boolean nextFormAvailable) {
		this.nextFormAvailable = nextFormAvailable;
	}

	public void setSurveyFormType(String surveyFormType) {
		this.surveyFormType = surveyFormType;
	}

	public String getSurveyFormType() {
		return surveyFormType;
	}

	public void setFormIdx(int formIdx) {
		this.formIdx = formIdx;
	}

	public int getFormIdx() {
		return formIdx;
	}
	



}
