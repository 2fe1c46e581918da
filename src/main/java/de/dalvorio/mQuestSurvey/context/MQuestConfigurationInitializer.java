/*
 * Applies mQuest configuration to the properties DAO of the current base factory.
 * initPlatformConfiguration writes device and build data, resets stored credentials when that is
 * configured, and clears the demo-info preference. initCoreConfiguration reloads the core
 * configuration, the language settings and any pending push token. applyExternalConfiguration
 * merges an incoming key/value map into the app-config cache, then reruns the core step and
 * reports one of three status codes.
 */
package de.dalvorio.mQuestSurvey.context;

import android.content.Context;
import android.os.Build;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor;
import de.dalvorio.mQuestSurvey.push.Push;
import de.dalvorio.mQuestSurvey.utils.MQuestPreferences;

import java.util.Locale;
import java.util.Map;

public class MQuestConfigurationInitializer {
    /**
     * Result codes returned by applyExternalConfiguration.
     */
    public static final int INVALID_APP_CONFIG = 1;
    public static final int CANNOT_APPLY_CONNECTION_SETTINGS_WITH_ACTIVE_SESSION = 2;
    public static final int APP_CONFIG_APPLIED = 3;

    public static int applyExternalConfiguration(Map<String, String> config, Context baseContext) {

        if (config == null) {
            return INVALID_APP_CONFIG;
        }

        // A session with a valid refresh token blocks only maps that carry connection settings;
        // other maps are still applied. Nothing is merged when this branch returns.
        if (Authenticathor.getToken(baseContext).hasValidRefreshToken()
                && AppConfig.configContainsConnectionSettings(config)) {
            return CANNOT_APPLY_CONNECTION_SETTINGS_WITH_ACTIVE_SESSION;
        }

        // putAll overwrites existing keys, so the incoming value wins for every key present in
        // config.
        AppConfig.Cache.instance().config.putAll(config);

        initCoreConfiguration();

        return APP_CONFIG_APPLIED;

    }

    public static void initCoreConfiguration() {
        IMQuestPropertiesDAO props = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();

        MQuestConfiguration.initializeConfig(props);

        initializeGlobalLanguageSettings(props);

        Push push = Push.instance();

        // A token held in the cache, if there is one, is saved into the properties just
        // initialized.
        if(push.new_token_cache != null)
            Push.saveToken(push.new_token_cache, props);
    }

    public static void initPlatformConfiguration(Context baseContext) {
        IMQuestPropertiesDAO props = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();

        initializeGlobalVars(props);
        initializeDeviceId(props);
        resetLoginPasswordIfTimeoutLoginIsConfigured(props);
        disableMquestDemoInfoIfExternConfigurationIsAvailable(baseContext);
    }

    private static void resetLoginPasswordIfTimeoutLoginIsConfigured(IMQuestPropertiesDAO props) {
        boolean useTimeout = props.getBoolean(MQuestConfigurationKeys.LOGIN_DATA_EXPIRES, true, false);
        if (useTimeout) {
            // When expiring login data is enabled, the stored gateway password is overwritten with
            // an empty string on each platform initialization.
            props.setUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, "", true);
        }
    }

    private static void initializeGlobalVars(IMQuestPropertiesDAO targetProps) {
        // Version and build values are fixed literals, rewritten on every call.
        targetProps.setUTF("ApplicationVersionID", "21.5.2", false);
        targetProps.setUTF("ApplicationBuildNumber", String.valueOf(210502), false);
        targetProps.setUTF("ApplicationBuildDate", "2022-04-26 10:15", false);
        String vendor = Build.MANUFACTURER;
        // A null or empty manufacturer or model leaves the previous global value untouched.
        if (!StringUtil.isNullOrEmptyString(vendor)) {
            targetProps.setGlobalVarValue("vendor", vendor);
        }
        String model = Build.MODEL;
        if (!StringUtil.isNullOrEmptyString(model)) {
            targetProps.setGlobalVarValue("model", model);
        }
    }

    private static void initializeGlobalLanguageSettings(IMQuestPropertiesDAO props) {
        String appLang = AbstractEnvAdaptorFactory.getInstance().getDefaultApplicationLanguage();
        props.setUTF(MQuestConfigurationKeys.APPLICATION_LANGUAGE, appLang, true);

        // The detected value is written back, so the first run stores it and later runs reuse the
        // stored language.
        String detectedlanguage = MQuestConfigurationInitializer.getDefaultQuestioningLanguage(props);
        props.setUTF(MQuestConfigurationKeys.QUESTIONING_LANGUAGE, detectedlanguage, true);

        I18NTexts.setSystemLanguage(appLang);
    }

    /**
     * A stored questioning language wins; otherwise the device locale is used only when it is de
     * or en. Examples: no stored value and locale fr gives en, locale de gives de, and a stored es
     * stays es.
     */
    private static String getDefaultQuestioningLanguage(IMQuestPropertiesDAO props) {
        String lang = props.getUTF(MQuestConfigurationKeys.QUESTIONING_LANGUAGE, true, true);
        if (lang == null) {
            lang = Locale.getDefault().getLanguage();
            if (lang == null || !(lang.equals("de") || lang.equals("en"))) {
                lang = "en";
            }
        }
        return lang;
    }

    private static void initializeDeviceId(IMQuestPropertiesDAO props) {

        // When useNativeDeviceId is off, no DeviceID global var is written here.
        if (MQuestConfiguration.useNativeDeviceId) {

            String deviceID = AbstractEnvAdaptorFactory.getInstance().getDeviceId();

            // fall back to "n/a" when no device id is available
            if (deviceID == null) {
                deviceID = "n/a";
            }

            props.setGlobalVarValue("DeviceID", deviceID);
        }
    }

    /**
     * Entfernt den Hinweis dass man sich in der mQuest-DemoKey-Version befindet
     * wenn eine externe Konfiguration gefunden wurde
     */
    private static void disableMquestDemoInfoIfExternConfigurationIsAvailable(Context baseContext) {
        MQuestPreferences preferences;

        if (AbstractEnvAdaptorFactory.getInstance().existsExternConfiguration()) {
            preferences = new MQuestPreferences();
            // The default of true means an unset preference is also switched off, so afterwards
            // the value is stored as false.
            if (preferences.getPreferenceValue(baseContext.getApplicationContext(), "showMQuestDemoInfo", true)) {
                preferences.setPreferenceValue(baseContext.getApplicationContext(), "showMQuestDemoInfo", false);
            }
        }
    }
}
