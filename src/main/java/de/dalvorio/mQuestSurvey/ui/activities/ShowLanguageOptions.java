/*
 * Builds the language settings screen from an XML preference resource and localizes its category
 * and preference titles. The application-language and questioning-language lists get their choices
 * from configured language codes. For the questioning language, the codes come from installed
 * questionnaires where any exist. Each change is written at once through the properties DAO. A
 * list change also rebuilds the whole screen, so titles and labels show the newly chosen language.
 * The back key leads to the start screen.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl;
import de.dalvorio.mQuestSurvey._mq.tools.LanguageTools;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.commands.ShowStartCommando;

import java.util.ArrayList;
import java.util.List;

/**
 * UI-Language Selector 
 * 
 *
 */
public class ShowLanguageOptions extends AbstractMQuestPreferenceActivity
{

	/**
	 * Key of the preference category whose title is localized in setI18NTexts; it has to match the
	 * key used in the preference XML.
	 */
	private static final String ADDITIONAL_LANGUAGE_SETTINGS_PREF_CATEGORY_KEY = "additional_language_settings";

	/**
	 * Assigned in initPrefernceScreen and used by every handler afterwards, so it stays null until
	 * onCreate has run that method.
	 */
	private IMQuestPropertiesDAO propertiesDAO;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.languageoptions);
		// Must follow addPreferencesFromResource, because the walk reads the preferences that call
		// just loaded.
		initPrefernceScreen(getPreferenceScreen());
		applyFontSize();
	}

	private void initPrefernceScreen(PreferenceScreen prefScreen)
	{
		setTitle(I18NTexts.getI18NText("START_SCREEN_LANGUAGE_CONF_COMMAND_LABEL"));
		propertiesDAO = MQuest.getInstance(this).getBaseFactory().getMQuestPropertiesDAO();
		for (int i = 0; i < prefScreen.getPreferenceCount(); i++) {
			// Every top-level item of the screen must be a category; any other type throws
			// ClassCastException here.
			PreferenceCategory prefCategory = (PreferenceCategory) prefScreen.getPreference(i);
			setI18NTexts(prefCategory);

			for (int j = 0; j < prefCategory.getPreferenceCount(); j++) {
				Preference pref = prefCategory.getPreference(j);

				if (pref instanceof ListPreference) {
					ListPreference lsPref = (ListPreference) pref;
					setI18NTexts(lsPref);

					// if current configuration value not equals any available value
					// we use the first available value
					if (lsPref.getKey().equals(MQuestConfigurationKeys.APPLICATION_LANGUAGE)) {
						// The configured codes are split on single spaces, so a value of two codes
						// separated by a space yields two entries.
						initLanguageData(lsPref, StringUtil.splitString(MQuestConfiguration.appLanguages, " "));
					} else if (lsPref.getKey().equals(MQuestConfigurationKeys.QUESTIONING_LANGUAGE)) {
						String[] qnnaireLangs = ManagementControl.instance().getAllQnnaireLanguages();
						// if for any reason no questionnaire language is installed -> fall back to all static
						// available questioning languages
						if (qnnaireLangs == null || qnnaireLangs.length == 0) {
							// Fallback used when the installed-questionnaire lookup returns null
							// or an empty array.
							qnnaireLangs = StringUtil.splitString(MQuestConfiguration.qningLanguages, " ");
						}
						initLanguageData(lsPref, qnnaireLangs);
					}
					// Must come after initLanguageData, since the stored value is looked up among
					// the entry values set just before.
					setSummary(lsPref);
					// A rebuild replaces the listener rather than adding one, so each preference
					// has exactly one change listener.
					lsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
					{
						@Override
						public boolean onPreferenceChange(Preference preference, Object newValue)
						{
							handlePreferenceChange((ListPreference) preference, (String) newValue);
							// Returning true lets the preference also keep the new value itself,
							// alongside what the handler has stored.
							return true;
						}
					});
				} else if (pref instanceof CheckBoxPreference) {
					CheckBoxPreference checkBoxPref = (CheckBoxPreference) pref;
					setI18NTexts(checkBoxPref);
					initializeCheckBoxPreference(checkBoxPref);

					checkBoxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
					{
						@Override
						public boolean onPreferenceChange(Preference preference, Object newValue)
						{
							handleCheckBoxPreferenceChange((CheckBoxPreference) preference, (Boolean) newValue);
							return true;
						}
					});
				}

			}
		}
	}

	private void initializeCheckBoxPreference(CheckBoxPreference pref)
	{
		// The box is unchecked when no value is stored for its key.
		pref.setChecked(propertiesDAO.getBoolean(pref.getKey(), false, false));
	}

	/**
	 * Entries and entry values are filled from the same array in the same order, so the label at
	 * index i describes the code at index i.
	 */
	private void initLanguageData(ListPreference lsPref, String[] languageCodes)
	{
		List<String> descriptionList = new ArrayList<String>();
		for (int i = 0; i < languageCodes.length; i++) {
			// get summary of display language
			descriptionList.add(LanguageTools.Companion.getIt().displayLanguage(languageCodes[i], I18NTexts.getSystemLanguage()).summary());
		}
		lsPref.setEntries(descriptionList.toArray(new String[descriptionList.size()]));
		lsPref.setEntryValues(languageCodes);
	}

	private void setI18NTexts(Preference pref)
	{
		// Every preference passed here needs a non-null key, because getKey() is dereferenced
		// without a check.
		if (pref.getKey().equals(MQuestConfigurationKeys.APPLICATION_LANGUAGE)) {
			pref.setTitle(I18NTexts.getI18NText("CONFIG_DIALOG_APP_LANGUAGE_FIELD_LABEL"));
		} else if (pref.getKey().equals(MQuestConfigurationKeys.QUESTIONING_LANGUAGE)) {
			pref.setTitle(I18NTexts.getI18NText("CONFIG_DIALOG_QNING_LANGUAGE_FIELD_LABEL"));
		} else if (pref.getKey().equals(MQuestConfigurationKeys.ADAPT_APP_LANG_TO_QNING_LANG)) {
			pref.setTitle(I18NTexts.getI18NText("CONFIG_DIALOG_ADAPT_APP_LANG_TO_QNING_LANG_FIELD_LABEL"));
			pref.setSummary(I18NTexts.getI18NText("CONFIG_DIALOG_ADAPT_APP_LANG_TO_QNING_LANG_SUMMARY_LABEL"));
		} else if (pref.getKey().equals(ADDITIONAL_LANGUAGE_SETTINGS_PREF_CATEGORY_KEY)) {
			pref.setTitle(I18NTexts.getI18NText("CONFIG_DIALOG_ADDITIONAL_LANGUAGE_SETTINGS_FIELD_LABEL"));
		} else if (pref.getKey().equals(MQuestConfigurationKeys.ADAPT_APP_LANG_TO_QNING_LANG)) {
			pref.setTitle(I18NTexts.getI18NText("CONFIG_DIALOG_ADAPT_APP_LANG_TO_QNING_LANG_SUMMARY_LABEL"));
		}
	}

	private void setSummary(ListPreference lsPref)
	{
		if (lsPref != null) {
			// A negative index means the stored code is not among the current entry values.
			int index = lsPref.findIndexOfValue(propertiesDAO.getUTF(lsPref.getKey(), true, false));
			// first check if the current questioning languages
			// could be found as an available language in the application
			// -> if not we just the questioning language shown
			// as the first available questionnaire language
			// and store that language so the configuration stays consistent
			if (index < 0 && lsPref.getKey().equals(MQuestConfigurationKeys.QUESTIONING_LANGUAGE)) {
				// For the questioning language, a stored code that is not offered is replaced by
				// the first choice, and that choice is persisted. This keeps the stored value and
				// the shown one the same.
				if (lsPref.getEntries() != null && lsPref.getEntries().length > 0) {
					lsPref.setSummary(lsPref.getEntries()[0]);
					lsPref.setValueIndex(0);
				}
				if (lsPref.getEntryValues() != null && lsPref.getEntryValues().length > 0) {
					MQuest.getInstance(this).getBaseFactory().getMQuestPropertiesDAO()
							.setUTF(MQuestConfigurationKeys.QUESTIONING_LANGUAGE, (String) lsPref.getEntryValues()[0], true);
				}
			} else if (index >= 0) {
				// For the application language, an unknown stored code falls through both
				// branches, leaving summary and selection unset.
				lsPref.setSummary(lsPref.getEntries()[index]);
				lsPref.setValueIndex(index);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void handlePreferenceChange(ListPreference lsPref, String newValue)
	{
		// newValue always comes from the entry values, so the index is found.
		int index = lsPref.findIndexOfValue(newValue);
		lsPref.setSummary(lsPref.getEntries()[index]);
		propertiesDAO.setUTF(lsPref.getKey(), newValue, true);
		if (lsPref.getKey().equals(MQuestConfigurationKeys.APPLICATION_LANGUAGE)) {
			// The system language is switched before the screen rebuild that follows, so the
			// rebuilt titles and entry labels come out in the new language.
			I18NTexts.setSystemLanguage(newValue);
		}
		// re-initialize the screen so the updated language can be seen
		// immediately
		initPrefernceScreen(getPreferenceScreen());
	}

	private void handleCheckBoxPreferenceChange(CheckBoxPreference checkBoxPref, Boolean checked)
	{
		// Stored at once; the checkbox itself keeps the value because the listener returns true.
		propertiesDAO.setBoolean(checkBoxPref.getKey(), checked, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// go back to the start screen when the physical back key is pressed
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Replaces the default back behaviour by opening the start screen; returning true
			// consumes the key event.
			new ShowStartCommando(this).startCommand();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
