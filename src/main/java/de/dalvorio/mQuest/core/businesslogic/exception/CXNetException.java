/*
 * Checked I/O exception that carries a network failure category, one of the constants 9001–9007,
 * plus an optional server-side error number, and maps the category to a fixed English message.
 * MQuestServiceExceptionHandler reads both numbers to build a localized service exception.
 */
package de.dalvorio.mQuest.core.businesslogic.exception;

import java.io.IOException;

public class CXNetException extends IOException {
    public static final int CXEX_COULD_NOT_ESTABLISH_CONNECTION = 9001;
    public static final int CXEX_RESPONSE_CODE_INDICATING_ERROR = 9002;
    public static final int CXEX_CONNECTION_BROKEN = 9003;
    public static final int CXEX_SERVICE_FAILED = 9004;
    public static final int CXEX_CONNECTION_TIMEOUT = 9005;
    public static final int CXEX_SSL_ERROR = 9006;
    public static final int CXEX_SSL_MISCONFIGURED = 9007;
  
    /**
     * Stays -1 until set; the handler looks at it only for the service-failed category.
     */
    private int serverSideExceptionNumber = -1;
    private int exceptionType = -1;
    /**
     * Fallback text. The only constructor sets it to "Net Exception", so unmatched types never
     * produce an empty message.
     */
    private String defaultMessage = "";
    private static final int BASE = 9000;
   

    public CXNetException(int exceptionType) {
				super();
        this.exceptionType = exceptionType;
        this.defaultMessage = "Net Exception";
    }

    public int getExceptionType(){
        return this.exceptionType;
    }

    public int getServerSideExceptionNumber() {
        return serverSideExceptionNumber;
    }

    public void setServerSideExceptionNumber(int serverSideExceptionNumber) {
        this.serverSideExceptionNumber = serverSideExceptionNumber;
    } 
    
    /**
     * Overrides Throwable.getMessage with a lookup by exceptionType. For example, type 9005 gives
     * the timeout text, and any value outside 9001–9007 falls through to defaultMessage.
     */
    public String getMessage(){
    	switch (exceptionType) {
		case CXEX_COULD_NOT_ESTABLISH_CONNECTION:		
			return "Could not establish connection to server.";					
		case CXEX_RESPONSE_CODE_INDICATING_ERROR:
			return "Service not available on server.";
		case CXEX_CONNECTION_BROKEN:
			return "Connection broke down. Please retry.";
		case CXEX_SERVICE_FAILED:
			return "Service could not be executed.";
		case CXEX_CONNECTION_TIMEOUT:
			return "Timeout. Connection broke down. Please retry.";	
		case CXEX_SSL_ERROR:
			return "Problem with the SSL certificate.";	
		case CXEX_SSL_MISCONFIGURED:
			return "SSL handshake failed, probably misconfigured?";
		default:
			break;
		}    	
    	
    	return defaultMessage;
    }
}
