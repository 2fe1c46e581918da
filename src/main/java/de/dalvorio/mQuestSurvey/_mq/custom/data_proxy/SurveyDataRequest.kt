/*
 * Fetches survey data from a tenant-specific endpoint with an OIDC bearer token and reports the
 * result through SurveyDataRequestCallback. performRequest stores weak references to the context
 * and callback. prepareAuth then either fails, starts a login, starts a token refresh, or lets the
 * request go ahead. proceedRequest builds the URL and Authorization header and runs a
 * SyncTask.Get, whose outcome arrives in didGet or didGetFailed, while the token callbacks store
 * the new token and re-enter proceedRequest. The shared instance tracks one request at a time.
 */
package de.dalvorio.mQuestSurvey._mq.custom.data_proxy

import android.content.Context

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory
import de.dalvorio.mQuestSurvey._mq.auth.AuthRequest
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl
import de.dalvorio.mQuestSurvey._mq.sync.Sync
import de.dalvorio.mQuestSurvey._mq.sync.SyncTask
import de.dalvorio.mQuestSurvey._mq.sync.response.SyncResponse

import java.lang.ref.WeakReference

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class SurveyDataRequest:Sync.Callback.Get, AuthRequest.GetTokenCallback, AuthRequest.RefreshTokenCallback {
	/** companion */
	companion object {
		val instance = SurveyDataRequest()
	}
	
	/** interface */
	interface SurveyDataRequestCallback {
		fun surveyDataRequestEndpoint():String?
		fun surveyDataRequestParameters():Map<String, String>
		fun onSurveyDataRequestSuccessful(response:SurveyDataResponse)
		fun onSurveyDataRequestFailed(details:String)
	}

	/** vars */
	private lateinit var callbackRef: WeakReference<SurveyDataRequestCallback>
	private lateinit var contextRef: WeakReference<Context>

	private val log: IMQuestLoggingAdaptor = AbstractLoggingAdaptorFactory.getLoggingAdaptor(SurveyDataRequest::class.java.simpleName)

	/** proc */
	// start request
	fun performRequest(context:Context, callback:SurveyDataRequestCallback) {
		// preserve context & callback
		contextRef = WeakReference<Context>(context)
		// Weak references let the caller and context be collected while a login, refresh or HTTP
		// call is pending. A later performRequest replaces both references, so any pending
		// responses go to the most recent caller.
		callbackRef = WeakReference<SurveyDataRequestCallback>(callback)

		// check authentication
		if (!prepareAuth(context, callback)) {
			// A false result means the request has either already been reported as failed or been
			// handed to an authentication flow.
			return
		}

		// proceed request
		proceedRequest()
	}
	
	/**
	 * Returns true only when the request may be sent now. The OIDC check reports its failure to
	 * the caller, and the login branch returns without notifying the callback. The refresh branch
	 * passes this object, so didRefreshToken or didRefreshTokenFailed continue the flow.
	 */
	private fun prepareAuth(context: Context, callback: SurveyDataRequestCallback):Boolean {
		// must use oidc-auth
		if (!ManagementControl.instance().authViaOidc(context)) {
			log.info("Survey-data-request failed: must use OIDC-authentication")

			// tell caller and stop
			val msg = I18NTexts.getI18NText("SURVEY_DATA_REQUEST_INFO_NEED_OIDC")
			callback.onSurveyDataRequestFailed(msg)
			return false
		}

		// user authentication required --> login
		if (Authenticathor.displayUserAuth(context)) {
			// request login, then retry
			Authenticathor.instance().login(context, 224, null)
			return false
		}
		
		// try refresh token
		if (Authenticathor.doRefreshToken(context, this)) {
			// wait for refreshToken-callbacks
			return false
		}
		
		// go on with request
		return true
	}
	
	// build url
	private fun proceedRequest() {
		// check state
		val callback = callbackRef.get()
		val context = contextRef.get()
		// proceedRequest is re-entered from the token callbacks, possibly after the caller is
		// gone. In that case it only logs, and no failure is reported.
		if (callback == null || context == null) {
			log.error("Callback- or context reference got lost during survey-data-request!")
			return
		}

		// build request
		val url = prepareRequestUrl(context, callback)
		// A null URL covers both a missing endpoint and a string that okhttp cannot parse, and
		// both are reported with the no-endpoint text.
		if (url == null) {
			// endpoint missing: tell caller and stop
			val msg = I18NTexts.getI18NText("SURVEY_DATA_REQUEST_NO_ENDPOINT")
			callback.onSurveyDataRequestFailed(msg)
			return
		}

		// prepare headers
		val token = Authenticathor.getToken(context).getAccessToken()
		val headers = mapOf(Pair("Authorization", "Bearer ${token}"))

		// request data
		val input = SyncTask.Input.build(url, headers, SurveyDataResponse::class.java)
		// The response is parsed into SurveyDataResponse, which is what the cast in didGet relies
		// on.
		SyncTask.Get(context, this, 101, 99).execute(input)
	}
	
	private fun prepareRequestUrl(context: Context, callback: SurveyDataRequestCallback):HttpUrl? {
		// get endpoint
		val endpoint = callback.surveyDataRequestEndpoint() ?: return null
		
		// tenant / data
		val tenantConfig = ManagementControl.instance().getTenantConfig(context)
		val path = "${tenantConfig}/data"
		
		// parameters
		val parameters = callback.surveyDataRequestParameters()
		
		// build full url
		val tUrl = "${endpoint}/${path}"
		val url = tUrl.toHttpUrlOrNull() ?: return null
		val builder = url.newBuilder()
		// Each map entry adds one query_key/query_value pair in iteration order. For example,
		// {zip=123, city=X} gives ?query_key=zip&query_value=123&query_key=city&query_value=X, and
		// an empty map adds no query.
		for (param in parameters) {
			val key = param.key
			val value = param.value
			builder.addQueryParameter("query_key", key)
			builder.addQueryParameter("query_value", value)
		}

		// done
		return builder.build()
	}
	
	/** interface - sync.Get */
	override fun didGet(context: Context?, response: SyncResponse?, syncType: Int, syncContext: Int) {
		// send response to callback
		val callback = callbackRef.get()
		// If the callback has been collected, the result is dropped.
		callback?.onSurveyDataRequestSuccessful(response as SurveyDataResponse)
	}
	
	override fun didGetFailed(
		context: Context?,
		response: SyncResponse,
		syncType: Int,
		syncContext: Int
	) {
		// code 404 means endpoint responded - "no data found"
		val tDetails:String
		// A 404 means the endpoint answered but had no data, so it gets the not-found text and is
		// not logged as an error. Any other code is logged and reported as the generic error text
		// plus the message for that code.
		if (response.code == 404) {
			tDetails = I18NTexts.getI18NText("SURVEY_DATA_REQUEST_NOT_FOUND")
		}
		else {
			// build info
			log.error("Survey-data-request failed: ${response.details}")
			tDetails = "${I18NTexts.getI18NText("SURVEY_DATA_REQUEST_ERROR")}\n\n${SyncResponse.Error.messageForCode(response.code)}"
		}
		
		val callback = callbackRef.get()
		callback?.onSurveyDataRequestFailed(tDetails)
	}
	
	/** interface - GetTokenCallback */
	override fun didGetToken(status: Int, requestCode: Int, responseText: String?) {
		// save token
		Authenticathor.storeToken(contextRef.get(), responseText)

		// proceed request
		proceedRequest()
	}
	
	/**
	 * Token failures are reported to the caller with the raw status and message rather than
	 * translated text.
	 */
	override fun didGetTokenFailed(status: Int, responseMessage: String?) {
		// tell caller
		log.error("Authentication for survey-data-request failed (${status}): ${responseMessage}")
		val callback = callbackRef.get()
		callback?.onSurveyDataRequestFailed("Authentication failed (${status}): ${responseMessage}")
	}
	
	/** interface - RefreshTokenCallback */
	override fun didRefreshToken(status: Int, requestCode: Int, responseText: String?) {
		// save token
		Authenticathor.storeToken(contextRef.get(), responseText)
		
		// proceed request
		proceedRequest()
	}
	
	/**
	 * This mirrors didGetTokenFailed, so a failed refresh ends the request with the same message
	 * format.
	 */
	override fun didRefreshTokenFailed(status: Int, responseMessage: String?) {
		// tell caller
		log.error("Authentication for survey-data-request failed (${status}): ${responseMessage}")
		val callback = callbackRef.get()
		callback?.onSurveyDataRequestFailed("Authentication failed (${status}): ${responseMessage}")
	}
}
