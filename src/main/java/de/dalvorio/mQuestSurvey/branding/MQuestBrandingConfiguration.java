/*
 * Loads branding settings once from a classpath properties resource in a static initializer and
 * publishes them as public static fields. The values are read when the class is first used. If the
 * resource is absent, every field stays null, including the two colors, because their defaults are
 * applied only when the file loads.
 */
package de.dalvorio.mQuestSurvey.branding;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MQuestBrandingConfiguration {
	
	/**
	 * The leading slash makes the lookup absolute instead of relative to this class's package.
	 */
	private static final String MQUEST_BRANDING_CONFIG_PROPERTIES = "/assets/MQuestBranding.properties";

	public static String primaryColor;
	public static String secondaryColor;
	/**
	 * Colors are hex strings with a leading alpha byte, in #AARRGGBB order.
	 */
	public static final String COLOR_PRIMARY_DEFAULT = "#ffBCC236";
	public static final String COLOR_SECONDARY_DEFAULT = "#ff003C5B";
	
	public static String mQuestClientAboutNameSuffixWildcard;
	public static String mQuestRelativeDbPath;
	public static String mQuestClientAboutDescription;
	public static String mQuestClientAboutEmail;
	public static String mQuestClientAboutMessage1;
	public static String mQuestClientAboutMessage2;
	public static String mQuestClientShowcaseMandator;
	public static String mQuestClientShowcaseHost;
	public static String mQuestClientShowcaseUser;
	public static String mQuestClientShowcasePassword;

	static {
        Properties properties = new Properties();
        InputStream inputStream = MQuestBrandingConfiguration.class.getResourceAsStream(MQUEST_BRANDING_CONFIG_PROPERTIES);
		if (null != inputStream) {
			try {
                // A read error is only printed. Loading goes on, and the getProperty calls below
                // see whatever was loaded, falling back to null or to the color defaults.
                properties.load(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
			// The key differs from the field name: the field mQuestRelativeDbPath is read from the
			// key mQuestClientRelativeDbPath.
			mQuestRelativeDbPath = properties.getProperty("mQuestClientRelativeDbPath");
			mQuestClientAboutNameSuffixWildcard = properties.getProperty("mQuestClientAboutNameSuffixWildcard");				
			mQuestClientAboutDescription = properties.getProperty("mQuestClientAboutDescription");
			mQuestClientAboutEmail = properties.getProperty("mQuestClientAboutEmail");
			mQuestClientAboutMessage1 = properties.getProperty("mQuestClientAboutMessage1");
			mQuestClientAboutMessage2 = properties.getProperty("mQuestClientAboutMessage2");
			mQuestClientShowcaseMandator = properties.getProperty("mQuestClientShowcaseMandator");
			mQuestClientShowcaseHost = properties.getProperty("mQuestClientShowcaseHost");
			mQuestClientShowcaseUser = properties.getProperty("mQuestClientShowcaseUser");
			mQuestClientShowcasePassword = properties.getProperty("mQuestClientShowcasePassword");
			primaryColor = properties.getProperty("primaryColor",COLOR_PRIMARY_DEFAULT);
			secondaryColor = properties.getProperty("secondaryColor",COLOR_SECONDARY_DEFAULT);
		}
	}

}
