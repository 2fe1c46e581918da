/*
 * Works out which app languages are offered and, when a setting asks for it, switches the app
 * language to match a questioning language. The list of languages comes from the properties store;
 * if that value is missing or empty, a built-in list is used instead. adaptAppLanguage parses the
 * questioning tag through the environment adaptor and keeps its language part if that part is in
 * the list, otherwise it uses English. It then writes the chosen language to the properties store
 * and to I18NTexts.
 */
package de.dalvorio.mQuest.base;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

import java.util.Arrays;
import java.util.List;

public class SurveyLanguage {
    public static String[] getAvailableAppLanguages() {
        String languages = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().getUTF(MQuestConfigurationKeys.SUPPORTED_APP_LANGUAGES, true, true);
        if ((languages == null) || (languages.length() == 0)) {
            languages = "en de es fr";
        }
        return StringUtil.splitString(languages, " ");
    }

    public static void adaptAppLanguage(String qningLanguage) {
        IMQuestPropertiesDAO mQuestPropertiesDAO = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
        Boolean adapt = mQuestPropertiesDAO.getBoolean(MQuestConfigurationKeys.ADAPT_APP_LANG_TO_QNING_LANG, false, false);
        if ((adapt != null) && adapt) {
            List availableLanguages = Arrays.asList(getAvailableAppLanguages());
            Locale locale = Locale.build(qningLanguage);
            if (locale == null) {
                return;
            }
            String language;
            if (availableLanguages.contains(locale.language)) {
                language = locale.language;
            } else {
                language = "en";
            }
            mQuestPropertiesDAO.setUTF(MQuestConfigurationKeys.APPLICATION_LANGUAGE, language, true);
            I18NTexts.setSystemLanguage(language);

        }
    }

    public static class Locale {
        public String language;
        public String country;

        public static Locale build(String languageTag) {
            // Underscores become hyphens, so a tag such as de_AT reaches the parser as de-AT; a
            // null tag throws a NullPointerException here.
            languageTag = languageTag.replace("_", "-");
            return AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().parseLanguage(languageTag);
        }
    }
}
