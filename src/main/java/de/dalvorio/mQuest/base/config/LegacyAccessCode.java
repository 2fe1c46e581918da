/*
 * Turns a Base64 "access_code" init option into gateway user and password entries. The code is
 * decoded and split on a delimiter, taken from the options or else from properties, and the
 * options map is updated in place.
 */
package de.dalvorio.mQuest.base.config;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;

import java.util.Map;

public class LegacyAccessCode {

	public static void apply(Map<String, String> initOptions) {
		if (initOptions == null || initOptions.isEmpty()) {
			return;
		}

		// Removed even when it later proves invalid, so the encoded code never stays among the
		// options.
		final String accessCodeEncrypted = initOptions.remove("access_code");
		if (accessCodeEncrypted == null || accessCodeEncrypted.length() == 0) {
			return;
		}

		String accessCodeDelim = initOptions.get("access_code_delim");
		// Falls back to the properties DAO only when the option is missing; an empty option value
		// is still used.
		if (accessCodeDelim == null) {
			accessCodeDelim = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().getUTF("access_code_delim", true, true);
		}

		LegacyAccessCode accessCode = new LegacyAccessCode(accessCodeEncrypted, accessCodeDelim);
		if (accessCode.isValid) {
			initOptions.put(MQuestConfigurationKeys.GATEWAY_USER, accessCode.user);
			initOptions.put(MQuestConfigurationKeys.GATEWAY_PASSWORD, accessCode.pw);
		} else {
			// The message carries the delimiter only, not the code.
			log.error(String.format("Cannot apply invalid access-code with delimiter [%s].", accessCodeDelim));
		}
	}

	public final boolean isValid;
	public final String user;
	public final String pw;

	public LegacyAccessCode(String accessCodeEncrypted, String accessCodeDelim) {
		final String decrypted = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().fromBase64(accessCodeEncrypted);
		// split treats the delimiter as a regular expression, so regex metacharacters in it act as
		// pattern syntax.
		final String[] userAndPw = decrypted.split(accessCodeDelim);

		// Requires exactly two parts. "u:p:x" fails, and so does "u:", because split drops
		// trailing empty parts.
		isValid = (userAndPw.length == 2);
		this.user = isValid ? userAndPw[0] : null;
		this.pw = isValid ? userAndPw[1] : null;
	}

	/**
	 * Initialized when the class is first used, so the base factory must already be registered by
	 * then.
	 */
	private static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor("LegacyAccessCode");

}
