/*
 * Serializable read-only view of a questionnaire: ids, languages, global variable names, an int
 * list of question ids, element and text properties, long creation and save values, version and
 * named property lookup. No setters are declared.
 */
package de.dalvorio.mQuest.base.ui.model;

import java.io.Serializable;
import java.util.Hashtable;

public interface IQuestionnaire extends Serializable {
	
	public String getQuestionnaireId();
	
	public String getUuid();
	
	public String[] getGlobalvars();
	
	public String[] getLanguages();
	
    public String getCurrentLanguage();
	
	public int[] getQuestionIdList();
	
	public String getElementproperties();
	/**
	 * Returns a raw Hashtable whose key and value types are not declared.
	 */
	public Hashtable getTextproperties();
	
	public long getCreated();
	public long getLastSaved();
	public String getPassword();
	public int getVersion();
	public String getProperty(String name);
	public String getQuestionnairedesc();
	public String getUploadurl();	
	
	public boolean isKeepCanceledResult();
	
	public String getQuestionDefaultHeader();

	/**
	 * returns the questionnaire's type
	 */
	public   int getType();
	
}
