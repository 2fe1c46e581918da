/*
 * Answers questions about device data, credentials and stored settings through one shared
 * instance. The sync checks walk the survey names from the results DAO, or the questionnaire list
 * for rides, and stop at the first one that has pending data. The credential methods compare the
 * token from Authenticathor with the server, tenant and user cached in the properties DAO, and
 * clear the token or all credentials when they no longer match or the login timeout has passed.
 * The remaining getters and setters read or write single keys through the properties DAO that
 * MQuest supplies for the given context.
 */
package de.dalvorio.mQuestSurvey._mq.control;

import android.content.Context;
import android.content.DialogInterface;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.adaptor.MediaEnvAdaptorInterface;
import de.dalvorio.mQuest.core.mese.persist.MediaData;
import de.dalvorio.mQuest.traffic.persist.ICountDataDAO;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor;
import de.dalvorio.mQuestSurvey._mq.auth.Token;
import de.dalvorio.mQuestSurvey._mq.ui.base.dialog.Dialogs;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ManagementControl {
	
	//Singleton -- >
	private static ManagementControl instance = null;
	private ManagementControl() {}	
	/**
	 * Creates the instance lazily on the first call and returns the same object afterwards.
	 */
	public static ManagementControl instance() {
		if(instance == null) {
			instance = new ManagementControl();
		}
		return instance;
	}
	// <---
	
	// ----------------------------------------------------------------
	// Prüft, ob Datensätze, Medien oder Fahrten übertragen werden sollen
	public  boolean thereAreResultsToSync() {
		// Evaluation stops at the first check that returns true, so later checks run only when
		// earlier ones find nothing.
		return 	deviceHasDataSetsToSync() 	|| 
				deviceHasMediasToSync()  	||
				deviceHasRidesToSync();		
	}
	
	//Prüft, ob Daten vorhanden sind:
	public boolean thereAreResults() {
		// Same as thereAreResultsToSync, but interrupted saved data sets also count as results
		// even though they are not uploadable.
		return 	deviceHasDataSetsToSync() 	|| 
				deviceHasMediasToSync()  	||
				deviceHasRidesToSync()	  	||
				deviceHasPausedDataSets();
	}
	
	// Prüft, ob noch Datensätze übertragen werden müssen
	private boolean deviceHasDataSetsToSync() {
		AbstractQuestioningBaseFactory bf = AbstractQuestioningBaseFactory.getInstance();

		String[] resultsList = bf.getResultsDAO().getResultsList();
		// No survey with stored results means nothing to upload, so the per-survey loop is
		// skipped.
		if (resultsList == null || resultsList.length == 0){
			return false;
		}
		
		for (String surveyName:resultsList){
			// A new business-logic object is built for each survey name; the first survey with
			// uploadable results ends the search.
			ResultsInformationBL resultsInformationBL = new ResultsInformationBL(null, surveyName);

			if (resultsInformationBL.hasUploadableResults()) {
				return true;
			}
		}
		
		return false;    
	}

	// Prüft, ob unterbrochene gespeicherte Datensätze existieren:
	private boolean deviceHasPausedDataSets() {
		AbstractQuestioningBaseFactory bf = AbstractQuestioningBaseFactory.getInstance();

		String[] resultsList = bf.getResultsDAO().getResultsList();
		if (resultsList == null || resultsList.length == 0){
			return false;
		}

		for (String surveyName:resultsList){
			ResultsInformationBL resultsInformationBL = new ResultsInformationBL(null, surveyName);

			// Returns true as soon as one survey reports paused results, without looking at the
			// rest.
			if (resultsInformationBL.hasPausedResults()) {
				return true;
			}
		}

		return false;
	}
	
	// Prüft, ob nicht hochgeladene Medien vorhanden sind:
	private boolean deviceHasMediasToSync() {
		AbstractQuestioningBaseFactory bf = AbstractQuestioningBaseFactory.getInstance();
		
		String[] resultsList = bf.getResultsDAO().getResultsList();
		if (resultsList == null || resultsList.length == 0){
			return false;
		}
		
		// Media are looked up per survey name from the results list, so surveys without stored
		// results are never checked for media.
		MediaEnvAdaptorInterface mediaadapter = AbstractEnvAdaptorFactory.getMediaAdapter();
		
		for (String surveyName:resultsList){
			MediaData[] unsyncedMedia = mediaadapter.getNotSyncedMediaDatas(surveyName);
			if(unsyncedMedia != null && unsyncedMedia.length > 0) {
				return true;
			}
		}
		
		return false;
	}
	
	// Prüft, ob nicht hochgeladene Fahrten vorhanden sind
	private boolean deviceHasRidesToSync() {
		AbstractQuestioningBaseFactory factory  = AbstractQuestioningBaseFactory.getInstance();
		IQuestionnaireDAO questDAO	= factory.getQnnaireDAO();
		ICountDataDAO cDataDAO 	= factory.getCountDataDAO();
				
		// Rides are looked up per questionnaire on the device rather than per results survey,
		// unlike the other sync checks.
		String[] questionnairelist = questDAO.getQuestionnaireList();
		// falls es für die Fragebögen auf dem Gerät Fahrten gibt, dann ginge mindestens diese weg..
		for (String questionnaireID : questionnairelist){
			if (cDataDAO.hasRides(questionnaireID)) {
				return true;
			}
		}
		return false;
	}
	
	
	//Clear the token if it does not match the cached server, tenant and user:
	public  void invalidateCredential(final Context context){
		Token token = Authenticathor.getToken(context);
		// Only a token that fails one of the cache checks is cleared; a matching token is left
		// untouched.
		if(!hasValidTokenCache(context, token)) {
			Authenticathor.instance().clearToken(context);
		}
	}

	private  boolean hasValidTokenCache(final Context context, final Token token) {
		IMQuestPropertiesDAO propertyDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();

		String issuer = token.getIssuer();

		String authServerUrl = propertyDAO.getUTF("auth_server_url_cache", true, true);
		
		// Each cached value is checked only when it is present; a missing server url, tenant or
		// user skips that check instead of failing it.
		if (authServerUrl != null && !issuer.contains(authServerUrl)) {
			return false;
		}

		String mandator = propertyDAO.getUTF(MQuestConfigurationKeys.MANDATOR_ID, true, true);
		// The tenant id is lowercased before the search, so a stored tenant "Tenant1" requires the
		// issuer to contain "tenant1".
		if (mandator != null && !issuer.contains(mandator.toLowerCase())) {
			return false;
		}

		String gatewayUser = propertyDAO.getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, true);

		// With no cached user the token passes; otherwise the token's preferred username must
		// equal the stored user exactly.
		return gatewayUser == null || token.getPreferredUsername().equals(gatewayUser);
	} 
	
	
	//expire all credentials:
	public void expireCredentials(final Context context) {

		String loginTimeoutString = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO().getUTF(MQuestConfigurationKeys.LOGIN_DATA_EXPIRES, true, false);

		// Boolean.parseBoolean yields true only for "true" in any letter case, so a missing or
		// other value disables expiry entirely.
		if (Boolean.parseBoolean(loginTimeoutString)) {
			if (isLoginDataExpired(context)) {
				Authenticathor.instance().clearCredentials(context);
			}
		}

	}

	private boolean isLoginDataExpired(final Context context) {
		IMQuestPropertiesDAO propertyDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();

		// Both values start at 0 and stay 0 when the property is missing or not a number, so a
		// missing timestamp makes the deadline fall at the start of the epoch and the login counts
		// as expired.
		long lastAuthenticationAttempt = 0;
		int loginTimeout = 0;

		try {
			String timestamp = propertyDAO.getUTF(MQuestConfigurationKeys.LAST_LOGIN_ATTEMPT_TIMESTAMP, true, false);
			if (timestamp != null) {
				lastAuthenticationAttempt = Long.parseLong(timestamp);
			}
		} catch (NumberFormatException e) {
			//ignore number parsing
		}


		try {
			String loginTimeoutString = propertyDAO.getUTF(MQuestConfigurationKeys.LOGIN_DATA_TIMEOUT_INTERVAL_IN_MINUTES, true, false);
			if (loginTimeoutString != null) {
				loginTimeout = Integer.parseInt(loginTimeoutString);
			}
		} catch (NumberFormatException e) {
			//ignore number parsing
		}

		Calendar timeOut = Calendar.getInstance();
		// The deadline is the last attempt plus the timeout in minutes, e.g. an attempt at 10:00
		// with a timeout of 30 gives 10:30.
		timeOut.setTimeInMillis(lastAuthenticationAttempt);
		//add timeout
		timeOut.add(Calendar.MINUTE, loginTimeout);

		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());


		// Reaching the deadline exactly already counts as expired, so at 10:30 in the example the
		// result is true.
		return now.after(timeOut) || now.equals(timeOut);
	}


	/**
	 * Logout is offered when a non-empty access token exists or when "logout" is among the
	 * registered commands, even without a token.
	 */
	public boolean canLogout(final Context context){
		Token token = Authenticathor.getToken(context);
		boolean hasAccessToken = token.getAccessToken().length() > 0;
		boolean logoutAdded = MQuestConfiguration.regCmds.contains("logout");
		return hasAccessToken || logoutAdded;
    }

	// Inhalte kommen aus den i18n-Texten
	public String i18n (String key){
		return I18NTexts.getI18NText(key);
	}
	
	//Set value to property db
	public void setConfig(final Context context, final String key, final String value){
		IMQuestPropertiesDAO propertyDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();
		propertyDAO.setUTF(key, value, true);
	}

	//Get tenant id
	public  String getTenantConfig(Context context){
		return stringConfig(context, MQuestConfigurationKeys.MANDATOR_ID);
	}
	//Save tenant id
	public void saveTenantConfig(final Context context, final String value){
		IMQuestPropertiesDAO propertyDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();
		 propertyDAO.setUTF(MQuestConfigurationKeys.MANDATOR_ID, value, true);
	}
	
	//Get user id
	public  String getUserConfig(Context context){
		return stringConfig(context, MQuestConfigurationKeys.GATEWAY_USER);
	}

	//Save user id
	public void saveUserConfig(final Context context, final String value){
		IMQuestPropertiesDAO propertyDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();
		propertyDAO.setUTF(MQuestConfigurationKeys.GATEWAY_USER, value, true);
	}
	
	//Get auth profile
	public String getProfileConfig(Context context){
		return stringConfig(context, MQuestConfigurationKeys.SETTINGS_PROFILE);
	}
	//Get OIDC auth
	public boolean authViaOidc (Context context){
		String profile = getProfileConfig(context);
		return "oidc".equals(profile);
	}
	//Check has or can login
	public boolean canLogin (Context context){
		// Only the OIDC profile allows login; for any other profile, or none, this returns false.
		if (!instance().authViaOidc(context)){
			return false;
		}
		Token token = Authenticathor.getToken(context);

		// Login is offered only while the token has no valid refresh token, so a session that can
		// still refresh reports false.
		return !token.hasValidRefreshToken();
	}

	//gateway host
	public String getHostConfig (Context context){
		return stringConfig(context,MQuestConfigurationKeys.GATEWAY_HOST);
	}

	
	//Private methods ----------------------

	private String stringConfig (Context context, String key){
		IMQuestPropertiesDAO propertyDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();
		// Both the tenant, user, host and profile getters funnel through here, so they all share
		// the same read flags.
		return propertyDAO.getUTF(key, true, true);
	}
	
	//cancelStartDueToMissingLogin() Für Fragebogen, die das anfordern: 
	public  boolean cancelStartDueToMissingLogin(final Context context){
		// The check runs only for questionnaires whose stored flag is true; a missing flag
		// defaults to false and never blocks the start.
		if (instance().get(context, "start_survey_requires_email_login", false)) {
			if (instance().canLogin(context)){
				// The dialog's OK button stops the wait screen; the method itself returns right
				// away without waiting for the dialog.
				Dialogs.simpleInfoDialog(context, i18n("GENERIC_INFORMATION"), i18n("AUTH_START_SURVEY_REQUIRES_LOGIN"), R.drawable.ic_baseline_person_dark_24, i18n("OK_COMMAND_LABEL"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LocalBroadcastUtils.stopWaitScreen(context);
					}
				});
				// Returning true tells the caller to cancel the survey start because a login is
				// still possible and needed.
				return true;
			}
		}
		return false;
	}

	//Get Verfügbare Fragebogensprachen
	public String[] getAllQnnaireLanguages(){
		IQuestionnaireDAO qnnaireDAO = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();
		String[] questionnaireList = qnnaireDAO.getQuestionnaireList();

		// An empty questionnaire list returns an empty array instead of an empty sorted list.
		if (questionnaireList.length == 0){
			return new String[0];
		}

		// The set merges duplicates across questionnaires and the sort orders them, e.g.
		// ["en","de"] and ["de","fr"] give ["de","en","fr"].
		Set<String> languages = new HashSet<>();
		for(String qnnaireName: questionnaireList){
			languages.addAll(Arrays.asList(qnnaireDAO.getQuestionnaire(qnnaireName, "").getLanguages()));
		}
		List<String> sortedLanguages = new ArrayList<>(languages);
		Collections.sort(sortedLanguages);
		return sortedLanguages.toArray(new String[]{});
	}

	//Config checker
	//================================================================================================
	public boolean get(final Context context, final String key, final boolean defaultValue) {
		IMQuestPropertiesDAO propertyDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();
		final Boolean property = propertyDAO.getBoolean(key, true, true);
		// A property that is not stored yields null from the DAO, in which case the caller's
		// default is returned.
		return property != null ? property : defaultValue;
	}
	//================================================================================================
	public int get(final Context context, final String key, final int defaultValue) {
		IMQuestPropertiesDAO propertyDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();
		final Integer property = propertyDAO.getInt(key, true, true);
		// Like the boolean overload, a missing integer property falls back to the given default.
		return property != null ? property : defaultValue;
	}
	//================================================================================================
	public void set(final Context context, final String key, final int value) {
		IMQuestPropertiesDAO propertyDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();
		propertyDAO.setInt(key, value, true);
	}
	//================================================================================================
	public void remove(final Context context, final String key) {
		IMQuestPropertiesDAO propertyDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();
		propertyDAO.removeProperty(key, true);

	}
	//================================================================================================
	public void setGlobalVar(final Context context, final String key, final String value) {
		IMQuestPropertiesDAO propertyDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();
		propertyDAO.setGlobalVarValue(key, value);
	}
}
