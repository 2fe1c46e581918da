/*
 * Builds a LanguageDisplay for a language code by turning the code into a Locale and asking it for
 * its language and country names twice: once in its own locale and once in the locale from
 * I18NTexts.getSystemLanguage(). A shared instance is kept in the companion as it.
 */
package de.dalvorio.mQuestSurvey._mq.tools

import android.text.TextUtils
import de.dalvorio.mQuest.base.I18NTexts
import java.util.Locale

class LanguageTools {

    fun displayLanguage(languageCode: String, appLanguage: String): LanguageDisplay {
        // An empty code skips Locale parsing and returns all-empty names, so both summaries come
        // out blank.
        if (TextUtils.isEmpty(languageCode)) {
            return LanguageDisplay("", "", "", "")
        }
        // forLanguageTag expects hyphens, so an underscore code such as "de_AT" becomes "de-AT",
        // which reads as language de and region AT.
        val languageLocale = Locale.forLanguageTag(languageCode.replace("_", "-"))
        val appLocale = Locale.forLanguageTag(I18NTexts.getSystemLanguage())
        val displayLanguage = languageLocale.getDisplayLanguage(languageLocale)
        // A tag without a region gives an empty country here, so LanguageDisplay then leaves out
        // the parentheses.
        val displayCountry = languageLocale.getDisplayCountry(languageLocale)
        val displayLanguageInApp = languageLocale.getDisplayLanguage(appLocale)
        val displayCountryInApp = languageLocale.getDisplayCountry(appLocale)
        return LanguageDisplay(
            displayLanguage,
            displayCountry,
            displayLanguageInApp,
            displayCountryInApp
        )
    }

    companion object {
        val it = LanguageTools()
    }
}
