/*
 * Collects the string keys that settings are saved and looked up under, grouped by area. Each is a
 * compile-time String constant, so callers embed the literal, and a changed value is a new key
 * under which nothing saved with the old string is found. Completing a prefix is left to the
 * caller: "interrupted_result_id_" with id 42 appended directly gives "interrupted_result_id_42",
 * while a traffic prefix gets its postfix straight after the word prefix.
 */
package de.dalvorio.mQuest.base.config;

/**
 * Keys of the application properties (see {@link de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO}).
 * The same strings are used as preference keys of the settings screens and as keys of
 * external configurations (configuration link, QR code). Keys ending in a prefix are
 * completed by the caller (e.g. with a questionnaire id).
 */
public class MQuestConfigurationKeys {

	/* Connection to the mQuest server */
	public static final String SETTINGS_PROFILE = "settings_profile";
	/**
	 * QuestServerClientSettings uses only some keys of this group: host, user and password from
	 * here, the mandator through the DAO's getMandator, and never protocol, port or servlet path.
	 * It also reads the upload flag of the synchronization group with Boolean.parseBoolean, which
	 * gives false for null and for anything but "true" in any case.
	 */
	public static final String GATEWAY_PROTOCOL = "gateway_protocol";
	/**
	 * A null read becomes an empty string, and the local-server and OpenID Connect profiles
	 * replace it with a preset host.
	 */
	public static final String GATEWAY_HOST = "gateway_host";
	public static final String GATEWAY_PORT = "gateway_port";
	public static final String GATEWAY_SERVLET_PATH = "gateway_servlet_path";
	public static final String GATEWAY_USER = "gateway_user";
	/**
	 * The stored value is passed through the encoder's decrypt before use. A missing, empty or
	 * undecryptable value, or any runtime exception from the encoder, yields an empty password
	 * instead of an error.
	 */
	public static final String GATEWAY_PASSWORD = "gateway_password";
	public static final String MANDATOR_ID = "mandator_id";
	public static final String ANDROID_USB_CONNECTION_TYPE = "android_usb_connection_type";
	public static final String CAN_SELECT_CONNECTION_CONFIG = "can_select_connection_config";

	/* Login */
	public static final String LOGIN_DATA_EXPIRES = "login_data_expires";
	/**
	 * The unit here is minutes, while ACL_HIDE_KEYBOARD_DELAY_IN_SECONDS is in seconds, so values
	 * under the two keys cannot be swapped without converting.
	 */
	public static final String LOGIN_DATA_TIMEOUT_INTERVAL_IN_MINUTES = "login_data_timeout_interval_in_minutes";
	public static final String LAST_LOGIN_ATTEMPT_TIMESTAMP = "last_login_attempt_timestamp";
	public static final String ADMIN_PASSWORD = "admin_password";
	public static final String USER_NAME = "user_name";

	/* Synchronization */
	public static final String UPLOAD_RESULTS_AFTER_QNING = "upload_results_after_qning";
	public static final String AUTO_SYNC_ON_FIRST_APP_START = "auto_sync_on_first_app_start";
	public static final String EXTERNAL_SYNC_TRIGGER = "external_sync_trigger";
	public static final String SYNC_MEDIA_RESPONSES_ONLY_ON_WIFI_CONNECTION = "sync_media_responses_only_on_wifi_connection";

	/* Languages */
	public static final String APPLICATION_LANGUAGE = "application_language";
	public static final String QUESTIONING_LANGUAGE = "questioning_language";
	public static final String SUPPORTED_APP_LANGUAGES = "supported_app_languages";
	public static final String PREFERRED_LANGUAGES = "preferred_languages";
	public static final String ADAPT_APP_LANG_TO_QNING_LANG = "adapt_app_lang_to_qning_lang";
	public static final String USE_SELECTED_LANG_IN_SURVEY_AS_DEFAULT_SURVEY_LANG = "use_selected_lang_in_survey_as_default_survey_lang";

	/* Start screen and appearance */
	public static final String HIDE_CMDS = "hide_cmds";
	public static final String MENU_ITEM_LINK_TITLE = "menu_item_link_title";
	public static final String MENU_ITEM_LINK_URL = "menu_item_link_url";
	public static final String FONT_SIZE = "font_size";
	public static final String DEFAULT_FONT_SIZE = "default_font_size";
	public static final String TRAINING_MODE = "training_mode";

	/* Questioning */
	public static final String INTERRUPTED_QNNAIRE_NAME = "interrupted_qnnaire_name";
	/** Prefix, completed by the questionnaire id */
	public static final String INTERRUPTED_RESULT_ID = "interrupted_result_id_";
	/**
	 * Unlike the INTERRUPTED_RESULT_ID prefix, this key is used as it stands, so it names one
	 * entry and not one per questionnaire.
	 */
	public static final String LAST_FINISHED_RESULT_ID = "last_finished_result_id";
	public static final String CHAPTER_OVERVIEW_APPEND_STATE = "chapter_overview_append_state";
	public static final String DELETE_ITERATION_ON_LEAVING = "delete_iteration_on_leaving";
	public static final String DISABLE_CHAPTER_NAV_WARNINGS = "disable_chapter_nav_warnings";
	public static final String TRIM_EMPTY_CHAPTERS = "trim_empty_chapters";
	/**
	 * The per-question element property MQuestPropertyKeys.CLIENT_QUESTION_MCMS_SHOW_TOGGLE has a
	 * different string, so a value saved under one key is not read under the other.
	 */
	public static final String SHOW_TOGGLE_ON_MCMS = "show_toggle_on_mcms";
	public static final String ACL_HIDE_KEYBOARD_DELAY_IN_SECONDS = "acl_hide_keyboard_delay_in_seconds";

	/* Media and scanners */
	public static final String QUALITY_OF_STORED_PICTURE = "quality_of_stored_picture";
	public static final String WIDTH_OF_STORED_PICTURE = "width_of_stored_picture";
	public static final String MARKING_PHOTO_COLOR_PRESET_INDEX = "marking_photo_color_preset_index";
	public static final String ANDROID_USE_EXTERN_ZXING_SCANNER_APP = "android_use_extern_zxing_scanner_app";
	public static final String ANDROID_USE_EXTERN_PIC2SHOP_SCANNER_APP = "android_use_extern_pic2shop_scanner_app";
	public static final String AZTEC_SCANNER_SCANDIT_LICENCE_KEY = "aztec_scanner_scandit_licence_key";

	/* Traffic counting */
	public static final String TRAFFIC_COUNT_CATEGORY_SELECTION_INDICATORS = "traffic_count_category_selection_indicators";
	public static final String TRAFFIC_FOCUS_AUTOMATICALLY_ON_NEXT_STOP_COUNT = "traffic_focus_automatically_on_next_stop_count";
	/** Prefix, completed by a questionnaire specific postfix */
	public static final String TRAFFIC_CURRENT_STOP_INDEX_PEFIX = "traffic_current_stop_index_prefix";
	/** Prefix, completed by a result specific postfix */
	public static final String TRAFFIC_INDEX_OF_LAST_ENTERED_STOP_PREFIX = "traffic_index_of_last_entered_stop_prefix";
	/** Prefix, completed by a result specific postfix */
	public static final String TRAFFIC_INDEX_OF_LAST_EXIT_STOP_PREFIX = "traffic_index_of_last_exit_stop_prefix";

	/**
	 * The only constructor is private, so no instance can be created from outside this class.
	 */
	private MQuestConfigurationKeys() {
	}
}
