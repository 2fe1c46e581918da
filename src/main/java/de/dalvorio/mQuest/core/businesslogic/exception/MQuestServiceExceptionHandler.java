/*
 * Converts a network failure, given as a category and a server-side code, into an
 * MQuestServiceException with a localized title and message, an error number and two flags. The
 * overloads form a chain: the one taking a CXNetException unpacks it and turns logging on, the
 * four-number variant turns logging off, the next fetches I18nAccess from the
 * AbstractQuestioningBaseFactory singleton, and the last does all the work. All wording comes from
 * I18nAccess keys, so the texts live in the translations. One static logger is shared by every
 * call.
 */
package de.dalvorio.mQuest.core.businesslogic.exception;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.I18nAccess;

public class MQuestServiceExceptionHandler {

	/**
	 * Service id whose failures get the media-sync hint appended to the message.
	 */
	private static final int  MEDIA_SYNC_SERVICE = 104;
	
	static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor("QuestServer-Communication:");
	
	/**
	 * Only entry point that logs. It passes the exception's type and server code, and the server
	 * code is -1 unless it was set.
	 */
	public static MQuestServiceException handleCxNetException(final CXNetException _e, final String _concernedQuestionnaire, final int _serviceId) {
		return handleCxNetException(_e.getExceptionType(), _e.getServerSideExceptionNumber(), _concernedQuestionnaire, _serviceId, true);
	}
	
	
	public static MQuestServiceException handleCxNetException(final int _exceptionType, final int _serverSideExceptionNumber,
		   final String _concernedQuestionnaire, final int _serviceId) {
		return handleCxNetException(_exceptionType, _serverSideExceptionNumber, _concernedQuestionnaire, _serviceId, false);
	}
	
    public static MQuestServiceException handleCxNetException(final int _exceptionType, final int _serverSideExceptionNumber,
         final String _concernedQuestionnaire, final int _serviceId, final boolean _logException) {
       return handleCxNetException(_exceptionType, _serverSideExceptionNumber, _concernedQuestionnaire, _serviceId, _logException, AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO());
    }    
        
    /**
     * Every branch calls _i18nAccess, so a null one throws NullPointerException. errorType starts
     * as the category and is replaced by the server code only for service failures.
     * allowsMultipleService starts false and detailsPossible starts true.
     */
    public static MQuestServiceException handleCxNetException(final int _exceptionType, final int _serverSideExceptionNumber,
         final String _concernedQuestionnaire, final int _serviceId, final boolean _logException, final I18nAccess _i18nAccess) {
        MQuestServiceException retValue;
        String errorTitle ="";
        String errorMessage= "";
        int    errorType = _exceptionType;
        boolean allowsMultipleService = false;
        boolean detailsPossible = true;
        
        final I18nAccess i18nAccess = _i18nAccess; 

        switch (_exceptionType) {
            case CXNetException.CXEX_COULD_NOT_ESTABLISH_CONNECTION:
                // Connection-level failures set the value passed to setStopMultipleServiceCall to
                // true and leave details possible.
                errorTitle =  i18nAccess.getI18NText("CONNECTION_ERROR_TITLE");
                errorMessage = i18nAccess.getI18NText("CONNECTION_ERROR_MSG");
                allowsMultipleService = true;

                break;

            // Service failures are split further by the server's own code, and each code selects a
            // message key. Codes not listed show the generic text with the number appended.
            case CXNetException.CXEX_SERVICE_FAILED:
                switch (_serverSideExceptionNumber) {
                    case 2023:
                        errorTitle =  i18nAccess.getI18NText("GENERIC_WARNING");
                        errorMessage = i18nAccess.getI18NText("INCORRECT_QUESTIONNAIRE_VERSION_MSG");
                        detailsPossible = false;
                        break;
                    case 2026:
                        errorTitle =  i18nAccess.getI18NText("GENERIC_WARNING");
                        errorMessage = i18nAccess.getI18NText("INCORRECT_QNING_VERSION_ONSERVER_MSG");
                        detailsPossible = false;
                        break;
                    case 2020:
                        errorTitle =  i18nAccess.getI18NText("GENERIC_WARNING");
                        errorMessage = i18nAccess.getI18NText("MISSING_USER_RIGHT_MSG");
                        break;
                    case 2025:
                        errorTitle =  i18nAccess.getI18NText("GENERIC_WARNING");
                        errorMessage =  i18nAccess.getI18NText("INCORRECT_APP_VERSION_MSG");
                        detailsPossible = true;
                        break;
                    case 2018:
                        errorTitle =  i18nAccess.getI18NText("UNKOWN_USER_TITLE");
                        errorMessage = i18nAccess.getI18NText("UNKOWN_USER_MSG");
                        break;
                    case 2005:
                        errorTitle =  i18nAccess.getI18NText("FILE_DOES_NOT_EXIST_TITLE");
                        errorMessage = i18nAccess.getI18NText("FILE_DOES_NOT_EXIST_MSG");
                        detailsPossible = false;
                        break;

                    // These six server codes share one title and one message key.
                    case 2061:
                    case 2063:
                    case 2065:
                    case 2078:
                    case 2085:
                    case 2086:
                        errorTitle =  i18nAccess.getI18NText("NO_UPLOAD_TITLE");
                        errorMessage = i18nAccess.getI18NText("TEST_VERSION_LIMIT_EXCEEDED_MSG");
                        break;

                    case 2064:
                        errorTitle =  i18nAccess.getI18NText("NO_UPLOAD_TITLE");
                        errorMessage = i18nAccess.getI18NText("ACCOUNT_TICKET_LIMIT_EXCEEDED_MSG");
                        break;
                    case 2082:
                        errorTitle =  i18nAccess.getI18NText("NO_UPLOAD_TITLE");
                        errorMessage = i18nAccess.getI18NText("ACCOUNT_TICKET_TEST_MODE_LIMIT_EXCEEDED_MSG");
                        break;
                    case 2083:
                        errorTitle =  i18nAccess.getI18NText("SYNC_AUTH_ERROR");
                        errorMessage = i18nAccess.getI18NText("SYNC_AUTH_ERROR");
                        break;
                    case 2076:
                        errorTitle =  i18nAccess.getI18NText("GENERIC_WARNING");
                        errorMessage = i18nAccess.getI18NText("APP_VERSION_CONFLICT_CLIENT_NEWER");
                    	break;
                    case 2077:
                        errorTitle =  i18nAccess.getI18NText("GENERIC_WARNING");
                        // environment 7 is Android
                        if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == AbstractQuestioningBaseFactory.ANDROID){
                            errorMessage = i18nAccess.getI18NText("APP_VERSION_CONFLICT_SERVER_NEWER_ANDROID");
                        } else errorMessage = i18nAccess.getI18NText("APP_VERSION_CONFLICT_SERVER_NEWER_NON_ANDROID");
                    	break;
                    case 2081:
                        errorTitle =  i18nAccess.getI18NText("GENERIC_WARNING");
                        errorMessage = i18nAccess.getI18NText("APP_VERSION_CONFLICT_HTTP_NOT_SUPPORTED");
                    	break;                        
                    case 2084:
                        errorTitle =  i18nAccess.getI18NText("CONNECTION_ERROR_TITLE");
                        errorMessage = i18nAccess.getI18NText("SYNC_ERROR_MAINTENANCE");
                    	break;
                    default:
                        errorTitle =  i18nAccess.getI18NText("GENERIC_WARNING");
                        // Example: an unlisted code 1234 gives the SERVICE_FAILED_MSG text
                        // followed by " [1234]", with details off.
                        errorMessage = new StringBuffer(i18nAccess.getI18NText("SERVICE_FAILED_MSG")).append(" [").append(_serverSideExceptionNumber).append("]").toString();
                        detailsPossible = false;
                }
                // From here the returned number is the server code, not 9004, so a caller sees for
                // example 2005 rather than the category.
                errorType = _serverSideExceptionNumber;
                // The inner detailsPossible value becomes the flag handed to
                // setStopMultipleServiceCall, and details are then switched off for every service
                // failure. For example, codes 2020 and 2025 give true then false, and the default
                // branch gives false then false.
                allowsMultipleService = detailsPossible;
                detailsPossible = false;
                break;
            case CXNetException.CXEX_CONNECTION_BROKEN:
                errorTitle =  i18nAccess.getI18NText("CONNECTION_ERROR_TITLE");
                errorMessage = i18nAccess.getI18NText("CONNECTION_BROKEN_MSG");
                allowsMultipleService = true;
                break;
            case CXNetException.CXEX_CONNECTION_TIMEOUT:
                errorTitle =  i18nAccess.getI18NText("CONNECTION_ERROR_TITLE");
                errorMessage = i18nAccess.getI18NText("CONNECTION_TIMEOUT_MSG");
                allowsMultipleService = true;
                break;
            // Catches 9002, 9006, 9007 and any unknown category, including -1, and shows the
            // upload-results error texts with details off.
            default:
                errorTitle =  i18nAccess.getI18NText("CHOICE_DIALOG_UPLOAD_RESULTS_ERROR_TITLE");
                errorMessage = i18nAccess.getI18NText("CHOICE_DIALOG_UPLOAD_RESULTS_ERROR_MSG");
                allowsMultipleService = true;
                detailsPossible = false;
        }

        // Runs after the switch, so the hint is added on its own line below the message of any
        // category.
        if( _serviceId==MEDIA_SYNC_SERVICE ) {
        	errorMessage += "\n"+ i18nAccess.getI18NText("MEDIA_SYNC_PREFIX_ERROR_MSG");
        }
        
        // The flags are set after construction. The exception is returned, not thrown, so the
        // caller decides whether to throw or display it.
        retValue = new MQuestServiceException(errorTitle, errorMessage, errorType);
        retValue.setConcernedQuestionnaire(_concernedQuestionnaire);
        retValue.setStopMultipleServiceCall(allowsMultipleService);
        retValue.setDetailsPossible(detailsPossible);

        if(_logException) {
            final String text = retValue.getMessage();
            // Newlines, such as the one added for media sync, become spaces so the entry stays on
            // one log line. A null message is logged as empty.
            final String logText = ( text!=null? text.replace('\n', ' ') : "");
            // Both raw numbers are logged, so the original category stays visible even when
            // errorType holds the server code.
            logger.info("["+logText+" (CXNetExceptionType:" + _exceptionType + ") - (ServersideCode:" + _serverSideExceptionNumber + ") ]");
        }
        
        
        return retValue;
    }

}
