package de.dalvorio.mQuest.core.mese.persist;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * Singleton that picks one language's text out of an i18n record. A record holds one entry per
 * language, in the order of languages, each a 2-byte length followed by that many bytes (the
 * readUTF format).
 */
public class I18NReader {

	/**
	 * The available languages. Must be set before start reading.
	 */
	private String[] languages = null;

	/**
	 * The current selected language.
	 */
	private String currentLanguage = null;

	/**
	 * -1 means no language is selected. getText then skips every entry and returns null.
	 */
	private int currentLanguagePos = -1;

	/**
	 * The singleton instance.
	 */
	private static I18NReader singleton = null;

	private I18NReader(String[] languages) {
		if (languages == null || languages.length < 1)
			throw new IllegalArgumentException("languages cannot be empty");

		this.languages = languages;
	}

	/**
	 * Get the singleton instance and create a new one if not yet instantiated.
	 * You must also set the available languages. Read the languages from the
	 * questionnaires.
	 * 
	 * @param languages
	 *            The languages.
	 * 
	 * @return The instance.
	 */
	public static I18NReader getI18Reader(String[] languages) {
		if (singleton == null) {
			singleton = new I18NReader(languages);
		} else {
			if (languages == null || languages.length < 1)
				throw new IllegalArgumentException("languages cannot be empty");

			// The current language survives re-initialisation only if it is in the new list. Its
			// position is looked up again because the order may differ.
			singleton.languages = languages;
			singleton.currentLanguagePos = -1;
			for (int i = 0; singleton.currentLanguage != null && i < languages.length; i++) {
				if (singleton.currentLanguage.equals(languages[i])) {
					singleton.currentLanguagePos = i;
					break;
				}
			}
			if (singleton.currentLanguagePos < 0)
				singleton.currentLanguage = null;
		}
		return singleton;
	}

	/**
	 * Get the singleton instance.
	 * 
	 * @return The instance.
	 * @throws IllegalStateException
	 *             If not initialized yet by {@link #getI18Reader(String[])}.
	 */
	public static I18NReader getI18Reader() {
		if (singleton == null)
			throw new IllegalStateException("Not initialized yet");

		return singleton;
	}

	/**
	 * Get the languages.
	 * 
	 * @return The available languages as a string array.
	 */
	public String[] getLanguages() {
		return languages;
	}

	/**
	 * 
	 * @return Returns the count of languages.
	 */
	public int getLanguageCount() {
		if (languages != null)
			return languages.length;
		else
			return 0;
	}

	/**
	 * Get the current language.
	 * 
	 * @return The current language.
	 */
	public String getCurrentLanguage() {
		return currentLanguage;
	}

	/**
	 * Set the current language.
	 * 
	 * @param language
	 *            The language. Must not be null and must be available in
	 *            {@link #languages}.
	 * 
	 * @throws NoSuchElementException
	 *             If the language is not found
	 */
	public void setCurrentLanguage(String language) {
		// Null or empty clears the selection before throwing. An unknown name throws but keeps the
		// previous selection.
		if (language == null || language.length() < 1) {
			currentLanguage = null;
			currentLanguagePos = -1;
			throw new NoSuchElementException("language not found");
		}

		boolean found = false;

		for (int i = 0; i < languages.length; i++) {
			if (language.equals(languages[i])) {
				found = true;
				currentLanguage = language;
				currentLanguagePos = i;
				break;
			}
		}

		if (found == false)
			throw new NoSuchElementException("language not found");
	}

	/**
	 * Get the text in the current language.
	 * 
	 * @param input
	 *            The stream with the i18n texts.
	 * 
	 * @return The string in the specified language or null if current language
	 *         or language was not found in the specified stream.
	 * 
	 * @exception IllegalArgumentException
	 *                If the stream is null.
	 * @throws IOException
	 */
	public String getText(DataInput input) throws IOException {
		if (input == null)
			throw new IllegalArgumentException("in stream cannot be null");

		int currentPos = 0;
		String val = null;

		try {
			// Every entry is consumed, even after the wanted one, so the stream ends up positioned
			// after the whole record. Example: languages {de,en}, current en: de is skipped by its
			// length, then en is read.
			for (currentPos = 0; currentPos < getLanguageCount(); currentPos++) {
				if (currentPos == currentLanguagePos) {
					val = input.readUTF();
				} else {
					int countToSkip = input.readUnsignedShort();
					input.skipBytes(countToSkip);
				}
			}
		} catch (EOFException e) {
			// A truncated record surfaces as an unchecked IllegalStateException.
			throw new IllegalStateException("corrupt stream content");
		}

		return val;
	}
}
