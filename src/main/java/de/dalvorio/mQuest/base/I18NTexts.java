package de.dalvorio.mQuest.base;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

/**
 * Access to the internationalized texts of the client. A text is taken from the text properties
 * of the running questionnaire first, then from the language bundles ({@link MQuestLanguageBundle})
 * in the system language. Never returns null: a missing text is the empty string.
 */
public class I18NTexts {

	/** Key of the hint to press back again to leave the app */
	public static final String TWO_TAB_LEAVING_CLASS_TEXT = "TWO_TAB_LEAVING_CLASS_TEXT";

	/** Current application language; null until set or read from the properties */
	private static String systemLanguage;

	private I18NTexts() {
	}

	/**
	 * @param key
	 *            key of the text
	 * @return the text in the system language, "" if there is none
	 */
	public static String getI18NText(String key) {
		if (StringUtil.isNullOrEmptyString(key)) {
			return "";
		}
		String text = I18nTextPropertyAccess.getInstance().getI18NFromTextProperty(key);
		if (text != null) {
			return text;
		}
		return getBundleText(key, getSystemLanguage());
	}

	/**
	 * @param key
	 *            key of the text
	 * @param language
	 *            requested language; falls back to English if it is no application language
	 * @return the text of the language bundles, "" if there is none
	 */
	public static String getI18NText(String key, String language) {
		if (StringUtil.isNullOrEmptyString(key)) {
			return "";
		}
		return getBundleText(key, StringUtil.isNullOrEmptyString(language) ? getSystemLanguage() : language);
	}

	/**
	 * @param language
	 *            the new application language; null or "" resets it to the configured one
	 */
	public static synchronized void setSystemLanguage(String language) {
		systemLanguage = StringUtil.isNullOrEmptyString(language) ? null : language;
	}

	/**
	 * @return the application language, initially the one of the application properties, else "en"
	 */
	public static synchronized String getSystemLanguage() {
		if (systemLanguage == null) {
			String language = readApplicationLanguage();
			if (language == null) {
				// properties not available yet: do not remember the fallback
				return IMQuestPropertiesDAO.DEFAULT_APP_LANGUAGE;
			}
			systemLanguage = language;
		}
		return systemLanguage;
	}

	private static String readApplicationLanguage() {
		try {
			IMQuestPropertiesDAO props = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
			if (props != null) {
				String language = props.getApplicationLanguage();
				if (!StringUtil.isNullOrEmptyString(language)) {
					return language;
				}
			}
		} catch (RuntimeException e) {
			// factory or database not initialized yet
		}
		return null;
	}

	private static String getBundleText(String key, String language) {
		String text = MQuestLanguageBundle.getInstance().getI18NText(key, language);
		return text != null ? text : "";
	}
}
