/*
 * Carries the outcome of a sync request as a numeric code, an optional HTTP status and a detail
 * text, and maps codes to user-facing messages. Static factories all build instances through
 * build, with the shorter error overloads storing -1 as the HTTP code, and isError splits codes by
 * a single threshold. Jackson can also fill instances from JSON through the setters, skipping
 * unknown properties.
 */
package de.dalvorio.mQuestSurvey._mq.sync.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.dalvorio.mQuest.base.I18NTexts;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncResponse {

	public static final int OK = 42;
	public static final int UNKNOWN_ERROR = 10000;
	public static final int IO_ERROR = 10001;
	public static final int SSL_ERROR = 10002;
	public static final int INVALID_RESPONSE = 10003;
	public static final int ILLEGAL_STATE_ERROR = 10004;
	public static final int PARSING_ERROR = 10005;

	private int code;
	private int httpCode;
	private String details;

	/**
	 * Codes from 10000 upward count as errors, so OK (42) and any other value below 10000 do not.
	 */
	public boolean isError() {
		return code >= UNKNOWN_ERROR;
	}

	public static SyncResponse error(int errorCode, int httpCode, String details) {
		return build(errorCode, httpCode, details);
	}

	public static SyncResponse error(int errorCode, String details) {
		// -1 marks that no HTTP status is known for this response.
		return build(errorCode, -1, details);
	}

	public static SyncResponse build(int code, int httpCode, String details) {
		SyncResponse response = new SyncResponse();
		response.setCode(code);
		response.setHttpCode(httpCode);
		response.setDetails(details);
		return response;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setHttpCode(int httpCode) {
		this.httpCode = httpCode;
	}

	public int getHttpCode() {
		return httpCode;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}


	public static SyncResponse connectionError(String details) {
		return SyncResponse.error(SyncResponse.IO_ERROR, details);
	}

	public static SyncResponse encryptionError(String details) {
		return SyncResponse.error(SyncResponse.SSL_ERROR, details);
	}

	public static SyncResponse illegalStateError(String details) {
		return SyncResponse.error(SyncResponse.ILLEGAL_STATE_ERROR, details);
	}

	public static SyncResponse responseError(String details) {
		return SyncResponse.error(SyncResponse.INVALID_RESPONSE, details);
	}

	public static SyncResponse unknownError(String details) {
		return SyncResponse.error(SyncResponse.UNKNOWN_ERROR, details);
	}


	public static class Error {
		/**
		 * Only INVALID_RESPONSE and PARSING_ERROR share one message, and the SSL text is the
		 * connection text plus a suffix. Every code without a case, UNKNOWN_ERROR included,
		 * reaches the default branch, which appends the raw number. For example, 401 gives the
		 * SYNC_AUTHENTICATION_ERROR text followed by a line "(HTTP 401)".
		 */
		public static String messageForCode(int error) {
			String message;
			switch (error) {
				case SyncResponse.IO_ERROR:
					message = I18NTexts.getI18NText("CONNECTION_ERROR_MSG");
					break;
				case SyncResponse.SSL_ERROR:
					message = I18NTexts.getI18NText("CONNECTION_ERROR_MSG") + " (SSL/TLS)";
					break;
				case SyncResponse.INVALID_RESPONSE:
				case SyncResponse.PARSING_ERROR:
					message = "Cannot process received data.";
					break;
				case SyncResponse.ILLEGAL_STATE_ERROR:
					message = "Unable to complete the request.";
					break;
				default:
					message = I18NTexts.getI18NText("SYNC_AUTHENTICATION_ERROR") + "\n(HTTP " + error + ")";
					break;
			}
			return message;
		}
	}
}
