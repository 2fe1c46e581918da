package de.dalvorio.mQuest.base.config;

/**
 * Default settings and property keys to be used to configure the Login-Parameters and connection behaviour in different scenarios and profiles.
 * 
 */
public interface IQuestServerPresets {

	/* Default protocol */
	String DEFAULT_PROTOCOL = "https";
	/* Port for connecting with correct SSL Context */
	String DEFAULT_IOS_PORT = "443";

	/* Default credentials for showcase login */
	String DEFAULT_MANDATOR = "default";
	String DEFAULT_USERNAME = "demo";
	String DEFAULT_PASSWORD = "demo";

	/* Predefined profile identifier for use within properties */
	String SETTINGS_PROFILE_KEY_SHOWCASE = "showcase";
	String SETTINGS_PROFILE_KEY_MANUAL = "manual";
	String SETTINGS_PROFILE_KEY_LOCAL_SERVER = "localServer";
	String SETTINGS_PROFILE_KEY_OPENID_CONNECT = "oidc";

	/* Ports */
	String LOCAL_SERVER_CLIENT_PORT = DEFAULT_IOS_PORT;
	String LOCAL_SERVER_CLIENT_SOCKET_SSL_PORT = "8082";
	String LOCAL_SERVER_CLIENT_HTTP_PORT = "80";
	/**
	 * This and the showcase port are literals. Only the local-server client port above follows
	 * DEFAULT_IOS_PORT.
	 */
	String OPENID_CONNECT_SERVER_PORT = "443";
	String SHOWCASE_CLIENT_PORT = "443";

	/* Host address for server */
	String LOCAL_SERVER_HOST = "localhost";
	String OPENID_CONNECT_SERVER_HOST = "localhost";

	/* Protocol for showcase */
	String SHOWCASE_IOS_PROTOCOL = "https";

	/* Default mandator local server */
	String LOCAL_SERVER_MANDATOR = "default";
	String OPENID_CONNECT_SERVER_MANDATOR = "";

	/* Define if SSL is enabled by default per profile */
	boolean LOCAL_SERVER_SSL_ENABLED = true;
	boolean SHOWCASE_SSL_ENABLED = true;
	/**
	 * The OpenID Connect profile copies the local-server SSL, USB and auto-sync settings. Changing
	 * a local-server value here changes the OpenID Connect value too.
	 */
	boolean OPENID_CONNECT_SERVER_SSL_ENABLED = LOCAL_SERVER_SSL_ENABLED;

	/* Define if a USB connection is used by default per profile */
	boolean LOCAL_SERVER_USB_CONNECTION = false;
	boolean SHOWCASE_USE_USB_CONNECTION = false;
	boolean OPENID_CONNECT_SERVER_USB_CONNECTION = LOCAL_SERVER_USB_CONNECTION;

	/* Indicates if automatic online sync should be triggered after each finished survey */
	boolean LOCAL_SERVER_AUTO_SYNC_AFTER_QNING = false;
	boolean SHOWCASE_AUTO_SYNC_AFTER_QNING = true;
	boolean OPENID_CONNECT_SERVER_AUTO_SYNC_AFTER_QNING = LOCAL_SERVER_AUTO_SYNC_AFTER_QNING;

	/* Possible USB connection settings */
	String USB_CONNECTION_NONE = "none";
	String USB_CONNECTION_SYNC_TOOL = "sync_tool";
	String USB_CONNECTION_TETHERING = "tethering";
}
