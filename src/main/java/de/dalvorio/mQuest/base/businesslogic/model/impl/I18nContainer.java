/*
 * Maps language codes to texts on top of a raw Hashtable, and offers a static lookup over any map
 * that falls back to English and then to an arbitrary entry.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class I18nContainer extends Hashtable
{

	private static final long serialVersionUID = 1L;

	public String getTextForLanguage(String lang)
	{
		return (String) super.get(lang);

	}

	public void addI18nText(String lang, String text)
	{
		// Hashtable rejects null keys and values, so a null lang or text throws
		// NullPointerException.
		super.put(lang, text);

	}

	public static String get(Map<String, String> I18nContainer, String lang)
	{
		// Null or empty input yields "" rather than null.
		if (null == I18nContainer || I18nContainer.isEmpty())
		{
			return "";
		}

		String text = I18nContainer.get(lang);

		if (text != null)
		{
			return text;
		}
		else
		{
			// Get english variant first
			text = I18nContainer.get("en");
			if (text != null)
			{
				return text;
			}
			else
			{
				// Get the default text if no English variant available
				int notEnglishDefaultContained = 0;
				// Takes whichever key the key set yields first, which for hash maps has no defined
				// order.
				String determineDefaultLang = new ArrayList<String>(I18nContainer.keySet()).get(notEnglishDefaultContained);
				return I18nContainer.get(determineDefaultLang);
			}
		}
	}
}
