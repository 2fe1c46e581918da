/*
 * Adapts java.util.ResourceBundle to the IMQuestResourceBundle getters. The constructor resolves
 * the bundle once, and the standard fallback chain applies.
 */
package de.dalvorio.mQuest.core.mese.util;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestResourceBundle;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MQuestResourceBundleImpl implements IMQuestResourceBundle {
	ResourceBundle languageBundle = null;
	
	
	
	public MQuestResourceBundleImpl(String baseName, String language) {
		if(!StringUtil.isNullOrEmptyString(language)) {
			// The code serves as both language and country, so "de" asks for the locale de_DE. If
			// no bundle is found, getBundle throws MissingResourceException.
			Locale locale = new Locale(language,language);
			languageBundle = ResourceBundle.getBundle(baseName,locale);
		} else {
			languageBundle = ResourceBundle.getBundle(baseName);
		}
		
	}
	
	
	
	public String getString(String key) {	
		try {
			return languageBundle.getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	public Boolean getBoolean(String key) {
		
		// Any value other than a case-insensitive "true" gives false, and so does a missing key.
		return "true".equalsIgnoreCase(getString(key))?new Boolean (true):new Boolean(false);
	}

	
	public Integer getInteger(String key) {
		String value = getString(key);
		return (value != null ? new Integer(Integer.parseInt(value)) : null);
	}
	
	/**
	 * Nothing to do here, because the bundle is loaded in the constructor.
	 */
	public void clear() {
		
	}


	public void load() throws Exception {
		
	}
	
	
	

}
