package de.dalvorio.mQuestSurvey.push;

import android.content.Context;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.context.MQuest;

/**
 * Holder of the push device token.
 * <p>
 * This build has no Firebase Cloud Messaging: the token only comes from a push stand-in, which hands it over with
 * {@link #onNewToken(String)} (or sets {@link #new_token_cache} directly). A token that arrives before mQuest is
 * initialized stays in {@link #new_token_cache} until
 * {@link de.dalvorio.mQuestSurvey.context.MQuestConfigurationInitializer#initCoreConfiguration()} saves it with
 * {@link #saveToken(String, IMQuestPropertiesDAO)}. The saved token is read by the push registration of the sync
 * ({@code MQuestClientSyncBL.syncPushRegistrationData}, property {@value #PROPERTY_DEVICE_TOKEN}); the logout clears it
 * with {@link #clearToken(Context)}.
 */
public class Push {

	/** Property holding the device token, read by the push registration of the sync. */
	public static final String PROPERTY_DEVICE_TOKEN = "fcm_push_device_token";

	private static Push instance;

	/** A token received while it could not be saved yet (mQuest not initialized); <code>null</code> if none. */
	public volatile String new_token_cache;

	private Push() {
	}

	public static synchronized Push instance() {
		if (instance == null) {
			instance = new Push();
		}
		return instance;
	}

	/**
	 * Takes a new device token from the push provider (stand-in). The token is saved at once if mQuest is
	 * initialized, else it is cached in {@link #new_token_cache} and saved during the configuration initialization.
	 *
	 * @param token the new device token
	 */
	public static void onNewToken(String token) {
		Push push = instance();
		push.new_token_cache = token;
		IMQuestPropertiesDAO props;
		try {
			props = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
		} catch (IllegalStateException notInitializedYet) {
			// saved by MQuestConfigurationInitializer.initCoreConfiguration()
			return;
		}
		if (props != null) {
			saveToken(token, props);
		}
	}

	/**
	 * Saves the device token as property {@value #PROPERTY_DEVICE_TOKEN}.
	 *
	 * @param token the device token
	 * @param props the properties DAO
	 */
	public static void saveToken(String token, IMQuestPropertiesDAO props) {
		if (props == null) {
			return;
		}
		if (token == null) {
			props.removeProperty(PROPERTY_DEVICE_TOKEN, true);
		} else {
			props.setUTF(PROPERTY_DEVICE_TOKEN, token, true);
		}
		Push push = instance();
		synchronized (push) {
			if (token == null || token.equals(push.new_token_cache)) {
				// the pending token has been saved
				push.new_token_cache = null;
			}
		}
	}

	/**
	 * @param props the properties DAO
	 * @return the saved device token, or <code>null</code> if none
	 */
	public static String getToken(IMQuestPropertiesDAO props) {
		return props == null ? null : props.getUTF(PROPERTY_DEVICE_TOKEN, true, false);
	}

	/**
	 * Removes the saved device token (and a pending one), e.g. on logout.
	 *
	 * @param context any context
	 */
	public static void clearToken(Context context) {
		instance().new_token_cache = null;
		if (context == null) {
			return;
		}
		IMQuestPropertiesDAO props = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();
		if (props != null) {
			props.removeProperty(PROPERTY_DEVICE_TOKEN, true);
		}
	}
}
