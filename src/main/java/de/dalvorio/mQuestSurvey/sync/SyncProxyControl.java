/*
 * Holds static helpers shared by the sync proxies. They build the service-gateway base URL from
 * stored properties and turn any failure during a sync call into an MQuestServiceException with
 * fixed error codes. They choose REST API versions by comparing the server's reported API level,
 * read from a metadata header map, with fixed thresholds, and they read other flags from that map.
 * They also update progress labels and remove questionnaire attachments that a new download no
 * longer lists. The class has no instance fields, so every method can be called without setup.
 */
package de.dalvorio.mQuestSurvey.sync;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;
import de.dalvorio.mQuest.attachments.AttachmentMetaData;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IAutoCompletionDAO;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.businesslogic.exception.MQuestServiceExceptionHandler;
import de.dalvorio.mQuest.mQuestMobileCore.io.rest.APILevel;
import de.dalvorio.mQuestSurvey.sync.to.MQuestClientResponse;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

/**
 * Holds messages, methods and constants needed by proxies to suite different server versions.
 */
public class SyncProxyControl {

	/**
	 * A shared static logger, used only by handleError to record the HTTP status.
	 */
	private static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(SyncProxyControl.class
			.getName());

	/*
	 * Headers and URIs
	 */

	public static final String SSL_URL_PREFIX = "https";

	public static final String NO_SSL_URL_PREFIX = "http";

	public static final int DEFAULT_HTTP_PORT = 80;

	public static final int DEFAULT_HTTPS_PORT = 443;

	public static final int SOCKET_TIMEOUT = 30000;

	public static final String SERVICE_GATEWAY_PATH = "ServiceGateway";
	
	public static final String AUTHORIZATION_HEADER_KEY = "Authorization";
	
	public static final String PARTICIPATION_KEY_PARAM = "participation-key";
	
	public static final String USER_AGENT_HEADER_KEY = "User-Agent";
	
	public static final String APP_ID_HEADER_KEY = "X_APP_ID";
	
	public static final String APP_VERSION_INFO_HEADER_KEY = "APP_VERSION";
	
	/**
	 * Used only by escapeAtCharacter.
	 */
	private static final String AT_CHARACTER_ESCAPED = "&#64;";
	
	/*
	 * Version dependent
	 */
	public static final String SERVER_METADATA_CURRENT_API_LEVEL_KEY = "currentApiLevel";

	/*
	 * Other
	 */
	
	public final static String loadAttachmentProgressLabel = I18NTexts
		.getI18NText("SYNC_WAIT_LOAD_QNNAIRE_ATTACHMENT");

	/**
	 * The only type value that updateLoadQuestionnaireProgress acts on; any other type leaves the
	 * label untouched.
	 */
	public final static int ATTACHMENTS_PROGRESS = 103;
	
	/**
	 * Group 1 is an optional scheme ending in "://". Group 2 is the authority up to the first "/".
	 * Group 3 is the rest of the path, minus a trailing slash, which the lazy group followed by
	 * the optional "/" before "$" leaves out.
	 */
	public static final Pattern serverAddressPattern = Pattern.compile("^(.*://)?([^/]*)(.*?)?/?$");

	public static String getServerAddress(IMQuestPropertiesDAO propertyDAO) throws MQuestServiceException {
		
		String propertyUrlAuthority = propertyDAO.getServiceGatewayHost();
		
		Matcher urlMatcher = serverAddressPattern.matcher(propertyUrlAuthority);
		if(urlMatcher.find()) {
			
			String protocol;
			// Stays empty when the configured port is the default for the chosen protocol.
			String port = "";
			boolean useSSL = propertyDAO.isSSLEnabled();
			
			if(useSSL) {
				protocol = SSL_URL_PREFIX;
				if(propertyDAO.getServiceGatewayPort() != DEFAULT_HTTPS_PORT) {
					port = ":" + propertyDAO.getServiceGatewayPort();
				}
			} else {
				protocol = NO_SSL_URL_PREFIX;
				if(propertyDAO.getServiceGatewayPort() != DEFAULT_HTTP_PORT) {
					port = ":" + propertyDAO.getServiceGatewayPort();
				}
			}
			
			// "$2" and "$3" are group references that replaceAll resolves, not literal text.
			String serverAuthority = "$2" + port;
			String path = "$3";
			
			String serverUrlTemplate =  protocol + "://" + serverAuthority + path + "/" + SyncProxyControl.SERVICE_GATEWAY_PATH;
			
			// For a one-line value the anchored match covers the whole input, so the result is
			// just the filled-in template.
			return urlMatcher.replaceAll(serverUrlTemplate);
		} 
		// Reached only when the pattern finds no match. It uses 9001, the same code that
		// handleError gives an illegal URI.
		MQuestServiceException ex = MQuestServiceExceptionHandler.handleCxNetException(9001, -1, null, -1);
		throw ex;

	}
	
	/**
	 * Maps the given throwable to an MQuestServiceException and throws it.
	 */
	public static void handleError(Throwable aThrowable) throws MQuestServiceException {
		// Never returns normally, because every branch ends in a throw. An MQuestServiceException
		// is rethrown as is; every other throwable becomes a code pair built by
		// handleCxNetException.
		MQuestServiceException me;

		if (aThrowable instanceof MQuestServiceException) {
			throw (MQuestServiceException) aThrowable;
		}
		else if (aThrowable instanceof MQuestClientRestProxyException) {
			MQuestClientRestProxyException proxyException = (MQuestClientRestProxyException) aThrowable;
			// The HTTP status picks the code. 401, 403, 408 and 503 have fixed mappings, and 202
			// means the server placed its own code in the response body. Any other status becomes
			// 9003 with the status as the detail, so 500 gives (9003, 500).
			int httpReturnCode = proxyException.getStatusCode();
			log.error("Error during synchronization - HTTP-Code: "+httpReturnCode);
			MQuestClientResponse returnedErrorCode;

			switch (httpReturnCode) {
			case 401:		//logon failed
				me =  MQuestServiceExceptionHandler.handleCxNetException(9004, 2083,  null, -1);
				break;

			case 403:
				me =  MQuestServiceExceptionHandler.handleCxNetException(9004, 2018, null, -1);
				break;

			case 408:	//timeout of the application server
				me =  MQuestServiceExceptionHandler.handleCxNetException(9005, -1, null, -1);
				break;

			case 503: //server not available
				me =  MQuestServiceExceptionHandler.handleCxNetException(9004, 2084, null, -1);
				break;

			case 202:						//error code delivered in the response entity
				MQuestClientResponse response = proxyException.getEntity();
				// A 202 with no body is treated like an unknown failure, (9004, 2003), the same as
				// the final else branch.
				if (response == null) {
					me =  MQuestServiceExceptionHandler.handleCxNetException(9004, 2003, null, -1);
					break;
				}
				returnedErrorCode = response;
				// Server codes 2001, 2002 and 2003 are translated to 2025, -1 and 2018. Any other
				// server code passes through as the detail, so 2040 gives (9004, 2040).
				switch (returnedErrorCode.getCode()) {
				case 2001:
					me =  MQuestServiceExceptionHandler.handleCxNetException(9004, 2025, null, -1);
					break;
					
				case 2002:
					me =  MQuestServiceExceptionHandler.handleCxNetException(9004, -1, null, -1);
					break;
					
				case 2003:
					me =  MQuestServiceExceptionHandler.handleCxNetException(9004, 2018, null, -1);
					break;
					
				default:
					me =  MQuestServiceExceptionHandler.handleCxNetException(9004, returnedErrorCode.getCode(), null, -1);
					break;
				}
				break;

			default:
				me =  MQuestServiceExceptionHandler.handleCxNetException(9003, httpReturnCode, null, -1);
				break;
			}
			throw me;
		}
		else if (aThrowable instanceof IllegalArgumentException) {  //Illegal URI
			// This check must come before the RuntimeException branch, because
			// IllegalArgumentException is a RuntimeException and would otherwise fall into the
			// cause inspection below.
			me = MQuestServiceExceptionHandler.handleCxNetException(9001, -1, null, -1);
		}
		else if (aThrowable instanceof RuntimeException) {
			// 9001 is the default, and only the wrapped cause can change it. A
			// SocketTimeoutException gives 9005 and an SSLException gives 9006, while a
			// SocketException or any other cause keeps 9001.
			me = MQuestServiceExceptionHandler.handleCxNetException(9001, -1, null, -1);
			Throwable cause = ((RuntimeException) aThrowable).getCause();

			if (cause instanceof SocketTimeoutException) {
				me =  MQuestServiceExceptionHandler.handleCxNetException(9005, -1, null, -1);
			}
			else if (cause instanceof SocketException) {
				me =  MQuestServiceExceptionHandler.handleCxNetException(9001, -1, null, -1);		
			} else if (cause instanceof SSLException) { // certificate not trusted
				me = MQuestServiceExceptionHandler.handleCxNetException(9006, -1, null, -1);
			} 
		}
		else if (aThrowable instanceof IOException) {
			// An IOException that arrives directly, not wrapped in a RuntimeException, gets 9003.
			me = MQuestServiceExceptionHandler.handleCxNetException(9003, -1, null, -1);
		}
		else {											//everything not known
			me =  MQuestServiceExceptionHandler.handleCxNetException(9004, 2003, null, -1);
		}
		
		throw me;
	}

	/**
	 * Returns the newest of v900, v910, v920 and v1010 that the server reaches, checking
	 * thresholds from the oldest up. For example, a server at or above v910 but below v920 yields
	 * "v910". The order matters, since a server below v910 is also below v920.
	 */
	public static String getApiForGetQuestionnaireByName(Map<String, String> metaDataHeaders) {
		if (isServerApiLevelOlderThan("v910", metaDataHeaders)) {
			return "v900";
		}
		else if (isServerApiLevelOlderThan("v920", metaDataHeaders)) {
			return "v910"; 
		}
		else if (isServerApiLevelOlderThan("v1010", metaDataHeaders)) {
			return "v920"; 
		}
		return "v1010";
	}

	public static boolean isServerApiLevelOlderThan(String apiLevel, Map<String, String> metaDataHeaders) {
		// Uses APILevel ordering to compare the "currentApiLevel" header with the given level, and
		// returns true only when the server's level is strictly lower.
		return new APILevel(metaDataHeaders.get(SERVER_METADATA_CURRENT_API_LEVEL_KEY)).compareTo(new APILevel(apiLevel)) < 0;
	}
	
	/**
	 * Replaces "/" in the task id by "@" to get the server side task id.
	 */
	public static String getServerSideTaskId(String taskId) {
		return taskId.replace("/", "@");
	}
	
	public static String getApiForGetQuestionnaireInfo(Map<String, String> metaDataHeaders) {
		// There are only two outcomes here: any server below v1010 gets v900, even one at v910 or
		// v920.
		if (isServerApiLevelOlderThan("v1010", metaDataHeaders)) {
			return "v900"; 
		} else {
			return "v1010";
		}
	}


	public static boolean isApiLevelCompatibleWithServer(String clientApiLevel, Map<String, String> metaDataHeaders) {
		APILevel clientApi = new APILevel(clientApiLevel);
		APILevel serverApi = new APILevel(metaDataHeaders.get(SERVER_METADATA_CURRENT_API_LEVEL_KEY));

		// True when the server level is equal to or newer than the client's, so a newer server
		// counts as compatible.
		return (serverApi.compareTo(clientApi) >= 0);
	}
	
	public static boolean isSyncAllMandatorQnnairesEnabled(Map<String, String> metaDataHeaders) throws MQuestServiceException {
		String resultString = metaDataHeaders.get("isFullMandatorSyncEnabled");
		// A missing header means false. Otherwise Boolean.parseBoolean applies, so only "true" in
		// any letter case gives true.
		return (resultString == null ? false : Boolean.parseBoolean(resultString));
	}

	public static String getServerMessage(Map<String, String> metaDataHeaders)  {
		// Returns null when the header is absent.
		return metaDataHeaders.get("serverMessage");
	}
	
	public static void updateLoadQuestionnaireProgress(final IProgressCallbackClient progress, int type, int current, int total) {
		if (progress != null) {
			// current is treated as zero-based, so current 0 with total 5 shows "1/5".
			String msg = (current + 1) + "/" + total;
			switch (type) {
			case  ATTACHMENTS_PROGRESS:
				progress.setWaitLabel(loadAttachmentProgressLabel + "\n" + msg);
				break;
			}
		}
	}
	
	public static void updateProgress(final IProgressCallbackClient progress, String msg) {
		if (progress != null) {
			// A null callback is ignored, so callers may pass null when no progress display
			// exists.
			progress.setWaitLabel(msg);
		}
	}
	
	public static void deleteAttachments(String qnnaireID, Map<String, AttachmentMetaData> existingAttachments, List newAttachments) throws MQuestServiceException {
		IQuestionnaireDAO questionnaireDAO = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();
		IAutoCompletionDAO compDao = AbstractQuestioningBaseFactory.getInstance().getAutoCompeletionDAO();
		
		// Works on a copy so that the caller's existingAttachments map is left unchanged.
		Map<String, AttachmentMetaData> tmp = new HashMap<String, AttachmentMetaData>();
		tmp.putAll(existingAttachments);
		
		// keep only the existing attachments that are not among the new ones
		for(Object obj : newAttachments) {
			// Every element must be an AttachmentInfoContainer or the cast throws, and matching is
			// by name only. For example, existing a, b and c with new b leaves a and c to delete.
			AttachmentInfoContainer att = (AttachmentInfoContainer) obj;
			tmp.remove(att.getName());
		}
		
		IMQuestTransactionManager tm = AbstractQuestioningBaseFactory.getInstance().getMQuestTransactionManager();
		// delete the attachments that are no longer used
		for(AttachmentMetaData removeAtt : tmp.values()) {
			try {
				// Each attachment gets its own transaction. If one throws,
				// setTransactionSuccessful is skipped for it, finally still ends the transaction,
				// and the exception stops the loop, leaving later attachments in place.
				tm.startTansaction();
				String fileName = removeAtt.getName();
				questionnaireDAO.deleteQuestionnaireAttachmentMetaData(qnnaireID, fileName);
				// Attachments of type "acl" are removed through the auto-completion DAO, and all
				// others as files through the attachment file adaptor. In both cases the metadata
				// entry is deleted first.
				if("acl".equals(removeAtt.getType())) {
					compDao.deleteAcl(qnnaireID, fileName);
				} else {
					AbstractEnvAdaptorFactory.getAttachmentFileAdaptor().deleteExistingQuestionnaireAttachment(qnnaireID, fileName);
				}
				tm.setTransactionSuccessful();
			} finally {
				tm.endTransaction();
			}
		}
	}

	/**
	 * Escapes "@" characters as "&#64;"; null stays null.
	 */
	public static String escapeAtCharacter(String taskId) {
		return taskId != null ? taskId.replace("@", AT_CHARACTER_ESCAPED) : null;
	}

	public static String getUserAgentHeader() {
		String deviceType = AbstractEnvAdaptorFactory.getInstance().getDeviceType();
		String osVersion = AbstractEnvAdaptorFactory.getInstance().getOSVersion();
		// Produces, for example, "mQuest/210502(<deviceType>; Android <osVersion>)". The number is
		// fixed in code, and the OS part always reads Android whatever device type is reported.
		return "mQuest/" + String.valueOf(210502)
				+ "(" + deviceType + "; Android "
				+ osVersion + ")";
	}
	
}
