package de.dalvorio.mQuest.base;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestResourceBundle;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;

import java.util.HashMap;

public class MQuestLanguageBundle { 

	private final static String MQUEST_LANGUAGE_FILE_QNING = "Client_i18n_qning";
	private final static String MQUEST_LANGUAGE_FILE_ADMIN = "Client_i18n_admin";
	private final static String MQUEST_LANGUAGE_FILE_INTERN = "Client_i18n_intern";
	
	private final static String FALLBACK_LANGUAGE = "en";
	
	/**
	 * The list of available languages, as e.g: [en, de, fr] 
	 */
	private final String[] appLanguages;
	
	private final HashMap i18nTextsQning = new HashMap();
	private final HashMap i18nTextsAdmin = new HashMap();
	private final HashMap i18nTextsIntern = new HashMap();
	private final HashMap i18nTextsCustom = new HashMap();
	
	private static MQuestLanguageBundle instance;

	private final String customBundle;
	
	private MQuestLanguageBundle(){
		// The configured list is split on spaces, so "en de fr" becomes [en, de, fr].
		appLanguages = StringUtil.vector2StringArray(StringUtil.string2Vector(MQuestConfiguration.appLanguages, ' '));
		
		// An empty name counts as no custom bundle, so every custom lookup is skipped.
		customBundle = StringUtil.isNullOrEmptyString(MQuestConfiguration.customI18nBundle) ? null : MQuestConfiguration.customI18nBundle;
		}
	
	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public synchronized static MQuestLanguageBundle getInstance(){
		if (instance == null){
			instance = new MQuestLanguageBundle();
		}
		return instance;
	}
	
	/**
	 * Get and probably load the language table
	 * @param texts
	 * @param language
	 * @return
	 */
	private IMQuestResourceBundle getAndLoadLanguageTable(HashMap texts, String language){
		AbstractQuestioningBaseFactory factory = AbstractQuestioningBaseFactory.getInstance();
		
		IMQuestResourceBundle bundle;
		// Tables are told apart by reference, so only the four fields may be passed in; any other
		// map loads the custom bundle.
		if (texts==i18nTextsQning){
			bundle = factory.getMQuestResourceBundle(MQUEST_LANGUAGE_FILE_QNING, language);
		} else  if (texts==i18nTextsAdmin){
			bundle = factory.getMQuestResourceBundle(MQUEST_LANGUAGE_FILE_ADMIN, language);
		} else if (texts==i18nTextsIntern){
			bundle = factory.getMQuestResourceBundle(MQUEST_LANGUAGE_FILE_INTERN, language);
		} else {	
			// must be the custom one
			bundle = factory.getMQuestResourceBundle(customBundle, language);
		}
		
		// A null bundle is not cached, so a language with no bundle is looked up again on every
		// request.
		if (bundle!=null) {
			texts.put(language, bundle);
		}
		return bundle;
	}
		
	
	/**
	 * @param language given language to check for being available
	 */
	private boolean isAvailableLanguage(String language){
		// FALLBACK_LANGUAGE should be set within the property-file however do not test it, cause the texts for this language should
		// be loaded anyway. The FALLBACK-language is just the fallback of the fallback
		if (appLanguages!=null){		
			for (int i=0; i<appLanguages.length; i++){
				if (appLanguages[i].equals(language)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * @param language language that should be used whenever possible 
	 * @param key the key of the text which shall be returned in given language if available. 
	 * @return the appropriate string in given language. The language will be switched to the fallback language if the given
	 * 			language is not available. If in the 'fallback'-language there isn't any string of the given key either an empty
	 * 			string will be returned.
	 */
	public String getI18NText(String key, String language){
		if (StringUtil.isNullOrEmptyString(key)) return "";
		// Languages not in appLanguages go straight to the fallback. The fallback itself is never
		// checked against the list.
		if (!isAvailableLanguage(language)){
			language = FALLBACK_LANGUAGE;
		}
		
		// search at first in the custom externalize strings (if there are any)
		String externalizedString = null;
		// Lookup order is: custom in the language, custom in the fallback, then qning, admin and
		// intern in the language, then qning, admin and intern in the fallback. A custom fallback
		// text therefore wins over a qning text in the requested language.
		if (customBundle != null){
			externalizedString = getStringWithoutException(i18nTextsCustom, language, key);
		}
		// search in the custom strings of the fallback language if not found yet
		if (externalizedString == null && customBundle != null){
			externalizedString = getStringWithoutException(i18nTextsCustom, FALLBACK_LANGUAGE, key);
		}
		if (externalizedString == null){
			// string not found in strings resource, try to find a matching string for correct language in questioning language table
			externalizedString = getStringWithoutException(i18nTextsQning, language, key);
		}
		if (externalizedString == null){
			// string not found in strings resource for correct language, try to find the string in correct language in application language table
			externalizedString = getStringWithoutException(i18nTextsAdmin, language, key);
		}
		if (externalizedString == null){
			// still no string found, try to load apps level i18n and find the string in apps level language table
			externalizedString = getStringWithoutException(i18nTextsIntern, language, key);
		}
		
		if (externalizedString == null){
			// still no string found, try to find a matching string in fallback language of the questioning language table
			externalizedString = getStringWithoutException(i18nTextsQning, FALLBACK_LANGUAGE, key);
		}
		
		if (externalizedString == null){
			// still no string found, try to find a matching string in fallback language of the application language table
			externalizedString = getStringWithoutException(i18nTextsAdmin, FALLBACK_LANGUAGE, key);
		}
		
		if (externalizedString == null){
			// still no string found, try to find it in default language of the general/internal language table
			externalizedString = getStringWithoutException(i18nTextsIntern, FALLBACK_LANGUAGE, key);
		}
		
		// Never returns null: a missing text gives "".
		return externalizedString!=null ? externalizedString : "";
		
	}
	
	/**
	 * Any exception, including a key missing from the bundle, gives null, so the caller moves on
	 * to the next source.
	 */
	private String getStringWithoutException(HashMap texts, String language, String key){
		try {
			// check if language table exists, is yes try to find the text
			IMQuestResourceBundle resourceBundle = (IMQuestResourceBundle) texts.get(language);
			if (resourceBundle==null){
				// may be yet that the resourece bundle is not loaded , yet
				resourceBundle = getAndLoadLanguageTable(texts, language);
				
			}
			if (resourceBundle!=null){
				return resourceBundle.getString(key);
			}
		}
		catch (Exception e) {
			// ignore
		}
		return null;
	}

}
