package de.dalvorio.mQuest.base.config;

import de.dalvorio.core.mese.security.ICxStringEncoder;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Runtime configuration of the mQuest core. The static fields hold defaults until
 * {@link #initializeConfig(IMQuestPropertiesDAO)} reads them from the application properties;
 * a pending external configuration ({@link AppConfig.Cache}) is stored into the properties first.
 */
public class MQuestConfiguration {

	/* Property names of the values that have no key in MQuestConfigurationKeys */
	private static final String EXPRESSION_EXT = "expression_ext";
	private static final String DATA_LOGGING = "data_logging";
	private static final String SHOW_EMPTY_ANSWERS = "show_empty_answers";
	private static final String AUTO_DISCONNECT = "auto_disconnect";
	private static final String USE_ACL_PRIORITY = "use_acl_priority";
	private static final String UPLOAD_RESPONSE_TIMESTAMP = "upload_response_timestamp";
	private static final String DYN_LANG = "dyn_lang";
	private static final String DYN_LANG_WHOLE_QNING = "dyn_lang_whole_qning";
	private static final String USE_NATIVE_DEVICE_ID = "use_native_device_id";
	private static final String QUESTIONNAIRE_LOADED_BY_TASK_STAYS_ON_DEVICE = "questionnaire_loaded_by_task_stays_on_device";
	private static final String RUN_BACKUP_AFTER_FINISHED_QNING = "run_backup_after_finished_qning";
	private static final String PRE_PROMPT_QNING_LANGUAGE = "pre_prompt_qning_language";
	private static final String BRANDED_MQUEST = "branded_mquest";
	private static final String COUNT_FEATURE = "count_feature";
	private static final String CHANGE_APP_LANGUAGE_TO_QNNAIRE_LANGUAGE = "change_app_language_to_qnnaire_language";
	private static final String CANCEL_DISABLED = "cancel_disabled";
	private static final String CAN_EDIT_DEVICE_ID = "can_edit_device_id";
	private static final String AUTOMATIC_LOG_UPLOAD = "automatic_log_upload";
	private static final String QNING_LANGUAGES = "qning_languages";
	private static final String RTL_LANGUAGES = "rtl_languages";
	private static final String ADM_CMDS = "adm_cmds";
	private static final String REG_CMDS = "reg_cmds";
	private static final String LINKED_ANSWER_MCMS_DELIM = "linked_answer_mcms_delim";
	private static final String CUSTOM_I18N_BUNDLE = "custom_i18n_bundle";
	private static final String CUSTOM_VARIABLE_RESOLVER_MODULES = "custom_variable_resolver_modules";
	private static final String DEFAULT_SERVICE_GATEWAY_PORT = "default_service_gateway_port";
	private static final String START_SCREEN_TASK_DESCRIPTION_LINES = "start_screen_task_description_lines";

	/* Defaults */
	private static final String DEFAULT_APP_LANGUAGES = "en de es fr";
	private static final String DEFAULT_QNING_LANGUAGES = "en de es fr";
	private static final String DEFAULT_RTL_LANGUAGES = "ar he fa ur";
	/** Start-screen commands offered by default (ids of StartScreenCmds) */
	private static final String DEFAULT_REG_CMDS = "start;sync;history;contpaused;restart_finished;delete_specific_results;"
			+ "review_results;download;deleteqning;configuration;qr_configuration;language;change_font_size;about;system_overview";
	/** Start-screen commands protected by the admin password by default */
	private static final String DEFAULT_ADM_CMDS = "configuration;qr_configuration;deleteqning;delete_specific_results";
	private static final String DEFAULT_LINKED_ANSWER_MCMS_DELIM = ", ";
	private static final int DEFAULT_START_SCREEN_TASK_DESCRIPTION_LINES = 2;

	/** Extended expression variables (DSLR, RC, TODAY, LANGUAGE, TIME, A/P/X ids ...) */
	public static boolean expression_ext = true;
	/** Keep (validate and store) the response of the current question on back and pause */
	public static boolean dataLogging = true;
	/** Show choice answers whose text is empty */
	public static boolean showEmptyAnswers = false;
	/** Disconnect after a server action */
	public static boolean autoDisconnect = false;
	/** Order auto-completion entries by priority */
	public static boolean use_acl_priority = false;
	/** Upload start and end time of each response */
	public static boolean uploadResponseTimestamp = true;
	/** Language switch allowed on the first question of a chapter */
	public static boolean dynLang = true;
	/** Language switch allowed on every question */
	public static boolean dynLangWholeQning = false;
	/** Store the native device id as global variable DeviceID */
	public static boolean useNativeDeviceId = true;
	public static boolean shouldQuestionnaireLoadedByTaskStayOnDevice = false;
	public static boolean runBackupAfterFinishedQning = false;
	/** Ask for the questionnaire language before a survey starts */
	public static boolean prePromptQningLanguage = false;
	public static boolean isBrandedMquest = false;
	/** Local counter feature */
	public static boolean countFeature = false;
	public static boolean changeAppLanguageInOrderToQnnaireLanguage = false;
	/** Hide the cancel command during a survey */
	public static boolean cancelDisabled = false;
	public static boolean canEditDeviceId = false;
	public static boolean automaticLogUpload = false;

	/** Available application languages, space-separated */
	public static String appLanguages = DEFAULT_APP_LANGUAGES;
	/** Available questioning languages, space-separated */
	public static String qningLanguages = DEFAULT_QNING_LANGUAGES;
	/** Right-to-left languages, space-separated */
	public static String rtlLanguages = DEFAULT_RTL_LANGUAGES;
	/** Start-screen commands protected by the admin password, ';'-separated */
	public static String admCmds = DEFAULT_ADM_CMDS;
	/** Start-screen commands, ';'-separated */
	public static String regCmds = DEFAULT_REG_CMDS;
	/** Delimiter of joined multiple choice answer texts */
	public static String linkedAnswerMCMSDelim = DEFAULT_LINKED_ANSWER_MCMS_DELIM;
	/** Base name of a custom i18n bundle, or null */
	public static String customI18nBundle = null;
	/** Class names of custom variable resolvers, ';'-separated, or null */
	public static String customVariableResolverModules = null;
	/** Port of the mQuest server if none is configured */
	public static String defaultServiceGatewayPort = IQuestServerPresets.DEFAULT_IOS_PORT;
	/** Maximum lines of a task description on the start screen */
	public static int startScreenTaskDescriptionLines = DEFAULT_START_SCREEN_TASK_DESCRIPTION_LINES;

	private MQuestConfiguration() {
	}

	/**
	 * Stores a pending external configuration into the properties and reads the configuration values.
	 * 
	 * @param props
	 *            the application properties
	 */
	public static synchronized void initializeConfig(IMQuestPropertiesDAO props) {
		if (props == null) {
			return;
		}
		applyExternalConfiguration(props);

		expression_ext = getBoolean(props, EXPRESSION_EXT, true);
		dataLogging = getBoolean(props, DATA_LOGGING, true);
		showEmptyAnswers = getBoolean(props, SHOW_EMPTY_ANSWERS, false);
		autoDisconnect = getBoolean(props, AUTO_DISCONNECT, false);
		use_acl_priority = getBoolean(props, USE_ACL_PRIORITY, false);
		uploadResponseTimestamp = getBoolean(props, UPLOAD_RESPONSE_TIMESTAMP, true);
		dynLang = getBoolean(props, DYN_LANG, true);
		dynLangWholeQning = getBoolean(props, DYN_LANG_WHOLE_QNING, false);
		useNativeDeviceId = getBoolean(props, USE_NATIVE_DEVICE_ID, true);
		shouldQuestionnaireLoadedByTaskStayOnDevice = getBoolean(props, QUESTIONNAIRE_LOADED_BY_TASK_STAYS_ON_DEVICE, false);
		runBackupAfterFinishedQning = getBoolean(props, RUN_BACKUP_AFTER_FINISHED_QNING, false);
		prePromptQningLanguage = getBoolean(props, PRE_PROMPT_QNING_LANGUAGE, false);
		isBrandedMquest = getBoolean(props, BRANDED_MQUEST, false);
		countFeature = getBoolean(props, COUNT_FEATURE, false);
		changeAppLanguageInOrderToQnnaireLanguage = getBoolean(props, CHANGE_APP_LANGUAGE_TO_QNNAIRE_LANGUAGE, false);
		cancelDisabled = getBoolean(props, CANCEL_DISABLED, false);
		canEditDeviceId = getBoolean(props, CAN_EDIT_DEVICE_ID, false);
		automaticLogUpload = getBoolean(props, AUTOMATIC_LOG_UPLOAD, false);

		appLanguages = getString(props, MQuestConfigurationKeys.SUPPORTED_APP_LANGUAGES, DEFAULT_APP_LANGUAGES);
		qningLanguages = getString(props, QNING_LANGUAGES, DEFAULT_QNING_LANGUAGES);
		rtlLanguages = getString(props, RTL_LANGUAGES, DEFAULT_RTL_LANGUAGES);
		admCmds = getString(props, ADM_CMDS, DEFAULT_ADM_CMDS);
		regCmds = getString(props, REG_CMDS, DEFAULT_REG_CMDS);
		linkedAnswerMCMSDelim = getUntrimmedString(props, LINKED_ANSWER_MCMS_DELIM, DEFAULT_LINKED_ANSWER_MCMS_DELIM);
		customI18nBundle = getString(props, CUSTOM_I18N_BUNDLE, null);
		customVariableResolverModules = getString(props, CUSTOM_VARIABLE_RESOLVER_MODULES, null);
		defaultServiceGatewayPort = String.valueOf(getInt(props, DEFAULT_SERVICE_GATEWAY_PORT,
				Integer.parseInt(IQuestServerPresets.DEFAULT_IOS_PORT)));
		startScreenTaskDescriptionLines = getInt(props, START_SCREEN_TASK_DESCRIPTION_LINES,
				DEFAULT_START_SCREEN_TASK_DESCRIPTION_LINES);
	}

	/**
	 * Stores the external configuration (configuration link or QR code) waiting in
	 * {@link AppConfig.Cache} into the properties; passwords are stored encrypted.
	 */
	private static void applyExternalConfiguration(IMQuestPropertiesDAO props) {
		AppConfig.Cache cache = AppConfig.Cache.instance();
		if (cache.config.isEmpty()) {
			return;
		}
		cache.prepareLegacyAccessCode();
		cache.log();

		Map<String, String> config = new HashMap<String, String>(cache.config);
		cache.config.clear();

		ICxStringEncoder encoder = null;
		for (Iterator<Map.Entry<String, String>> it = config.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> entry = it.next();
			String key = entry.getKey();
			String value = entry.getValue();
			if (StringUtil.isNullOrEmptyString(key)) {
				continue;
			}
			if (value != null && value.length() > 0
					&& (MQuestConfigurationKeys.GATEWAY_PASSWORD.equals(key) || MQuestConfigurationKeys.ADMIN_PASSWORD.equals(key))) {
				if (encoder == null) {
					encoder = AbstractQuestioningBaseFactory.getInstance().getCxStringEncoder();
				}
				value = encoder.encrypt(value);
			}
			props.setUTF(key, value, true);
		}
	}

	private static String getUntrimmedString(IMQuestPropertiesDAO props, String key, String defaultValue) {
		String value = props.getUTF(key, false, true);
		return (value == null || value.length() == 0) ? defaultValue : value;
	}

	private static String getString(IMQuestPropertiesDAO props, String key, String defaultValue) {
		String value = props.getUTF(key, false, true);
		if (value != null) {
			value = value.trim();
		}
		return StringUtil.isNullOrEmptyString(value) ? defaultValue : value;
	}

	private static boolean getBoolean(IMQuestPropertiesDAO props, String key, boolean defaultValue) {
		String value = getString(props, key, null);
		if (value == null) {
			return defaultValue;
		}
		return "true".equalsIgnoreCase(value);
	}

	private static int getInt(IMQuestPropertiesDAO props, String key, int defaultValue) {
		String value = getString(props, key, null);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
