/*
 * Looks up localized text in a single shared instance: a text property source is set once, and
 * lookups read its text properties and turn "<br>" into line breaks.
 */
package de.dalvorio.mQuest.base;

import de.dalvorio.mQuest.base.ui.ITextPropertySource;

public class I18nTextPropertyAccess {
	private static I18nTextPropertyAccess instance;
	private ITextPropertySource iTextPropertySource;


	private I18nTextPropertyAccess(){}

	public static I18nTextPropertyAccess getInstance(){
		if(instance == null){
			// Created lazily on the first getInstance call.
			instance = new I18nTextPropertyAccess();
		}
		return instance;
	}

	String getI18NFromTextProperty(String key){

		if(key != null){
			// Returns null when the key is null, no source has been set, or the key has no entry.
			if(iTextPropertySource != null && iTextPropertySource.getTextProperties() != null && iTextPropertySource.getTextProperties().get(key) != null){
				return ((String) iTextPropertySource.getTextProperties().get(key)).replace("<br>", "\n");
			}
		}
		return null;
	}

	public void setITextPropertySource(ITextPropertySource iTextPropertySource){
		this.iTextPropertySource = iTextPropertySource;
	}

}
