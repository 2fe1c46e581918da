package de.dalvorio.mQuest.base.config;

import de.dalvorio.core.mese.security.ICxStringEncoder;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;

import java.security.GeneralSecurityException;

/**
 * Connection settings of a settings profile (showcase, local server, OpenID Connect or manual).
 * Values the profile presets (see {@link IQuestServerPresets}) override the ones stored in the
 * application properties; the password is held in plain text.
 */
public class QuestServerClientSettings implements IQuestServerPresets {

	private String host;
	private String mandator;
	private String questServerUser;
	private String questServerPassword;
	private boolean autoSyncDataAfterQning;

	/**
	 * @param profileKey
	 *            one of the SETTINGS_PROFILE_KEY_* values; any other value takes the stored settings
	 * @param propertiesDAO
	 *            the application properties holding the current settings
	 */
	public QuestServerClientSettings(String profileKey, IMQuestPropertiesDAO propertiesDAO) {
		loadStoredSettings(propertiesDAO);

		if (SETTINGS_PROFILE_KEY_SHOWCASE.equals(profileKey)) {
			mandator = DEFAULT_MANDATOR;
			questServerUser = DEFAULT_USERNAME;
			questServerPassword = DEFAULT_PASSWORD;
			autoSyncDataAfterQning = SHOWCASE_AUTO_SYNC_AFTER_QNING;
		} else if (SETTINGS_PROFILE_KEY_LOCAL_SERVER.equals(profileKey)) {
			host = LOCAL_SERVER_HOST;
			mandator = LOCAL_SERVER_MANDATOR;
			autoSyncDataAfterQning = LOCAL_SERVER_AUTO_SYNC_AFTER_QNING;
		} else if (SETTINGS_PROFILE_KEY_OPENID_CONNECT.equals(profileKey)) {
			host = OPENID_CONNECT_SERVER_HOST;
			mandator = OPENID_CONNECT_SERVER_MANDATOR;
			// the login is done by the identity provider
			questServerPassword = "";
			autoSyncDataAfterQning = OPENID_CONNECT_SERVER_AUTO_SYNC_AFTER_QNING;
		}
	}

	private void loadStoredSettings(IMQuestPropertiesDAO propertiesDAO) {
		if (propertiesDAO == null) {
			host = "";
			mandator = DEFAULT_MANDATOR;
			questServerUser = "";
			questServerPassword = "";
			return;
		}
		host = StringUtil.getEmptyStringIfNull(propertiesDAO.getUTF(MQuestConfigurationKeys.GATEWAY_HOST, false, true));
		mandator = propertiesDAO.getMandator();
		if (StringUtil.isNullOrEmptyString(mandator)) {
			mandator = DEFAULT_MANDATOR;
		}
		questServerUser = StringUtil.getEmptyStringIfNull(propertiesDAO.getUTF(MQuestConfigurationKeys.GATEWAY_USER, false, true));
		questServerPassword = decrypt(propertiesDAO.getUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, false, true));
		autoSyncDataAfterQning = Boolean.parseBoolean(propertiesDAO.getUTF(MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING, false, true));
	}

	private static String decrypt(String encryptedPassword) {
		if (StringUtil.isNullOrEmptyString(encryptedPassword)) {
			return "";
		}
		try {
			ICxStringEncoder encoder = AbstractQuestioningBaseFactory.getInstance().getCxStringEncoder();
			String password = encoder.decrypt(encryptedPassword);
			return password != null ? password : "";
		} catch (GeneralSecurityException e) {
			return "";
		} catch (RuntimeException e) {
			// not an encrypted value
			return "";
		}
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getMandator() {
		return mandator;
	}

	public void setMandator(String mandator) {
		this.mandator = mandator;
	}

	public String getQuestServerUser() {
		return questServerUser;
	}

	public void setQuestServerUser(String questServerUser) {
		this.questServerUser = questServerUser;
	}

	public String getQuestServerPassword() {
		return questServerPassword;
	}

	public void setQuestServerPassword(String questServerPassword) {
		this.questServerPassword = questServerPassword;
	}

	/**
	 * @return whether the results are uploaded automatically after each finished survey
	 */
	public boolean isAutoSyncDataAfterQning() {
		return autoSyncDataAfterQning;
	}
}
