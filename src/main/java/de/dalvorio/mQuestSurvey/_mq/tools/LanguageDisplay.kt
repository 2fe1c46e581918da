/*
 * Holds a language name and an optional country name, each given in that language itself and in
 * the app language, and formats them as summaries. summary() joins the native form and the
 * app-language form with " / ".
 */
package de.dalvorio.mQuestSurvey._mq.tools

import kotlin.text.isNullOrBlank

class LanguageDisplay(
    val languageNameInLanguage: String,
    val countryNameInLanguage: String?,
    val languageNameInAppLanguage: String,
    val countryNameInAppLanguage: String?
) {

    fun summary() = "${summaryInLanguage()} / ${summaryInAppLanguage()}"

    fun summaryInLanguage(): String {
        // A null or blank country drops the parentheses: language "Deutsch" with country "" gives
        // "Deutsch", and with country "Deutschland" gives "Deutsch (Deutschland)".
        return if (countryNameInLanguage.isNullOrBlank()) {
            languageNameInLanguage;
        } else {
            "$languageNameInLanguage ($countryNameInLanguage)";
        }
    }

    fun summaryInAppLanguage(): String {
        return if (countryNameInAppLanguage.isNullOrBlank()) {
            languageNameInAppLanguage;
        } else {
            "$languageNameInAppLanguage ($countryNameInAppLanguage)";
        }
    }
}
