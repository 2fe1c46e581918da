package de.dalvorio.mQuest.base.businesslogic.exception;

/**
 * Exceptions which can be raised by mQuest's services.
 */
public class MQuestServiceException extends Exception {

	private static final long serialVersionUID = 1L;
	private String title = null;
	private String message = null;
	/**
	 * errorCode which indicates kindof problem again the service backend.
	 */
	protected int errorCode = 0;
	/**
	 * Stays null until setConcernedQuestionnaire is called. The error code stays 0 unless the
	 * three-argument constructor or a subclass sets it.
	 */
	private String concearnedQuestionnaire = null;
	/**
	 * Set to true to stop running multiple service calls - e.g. at questionnaire
	 * synchronization
	 */
	private boolean stopMultipleServiceCall = false;

	/**
	 * Whether detailed error information is available for this exception.
	 */
	private boolean detailsPossible = false;

	/**
	 * Creates a new service exception, containing a title and a message.
	 *
	 * @param title
	 *            Title of the exception.
	 * @param message
	 *            Message of the exception.
	 */
	public MQuestServiceException(String title, String message) {
		// Title and message are kept in this class's own fields. Throwable's message is never
		// passed to super, so getMessage is overridden to return them.
		this.title = title;
		this.message = message;
	}

	/**
	 * Creates a new service exception, containing a title, a
	 * message and a error code.
	 * 
	 * @param title
	 *            Title of the exception.
	 * @param message
	 *            Message of the exception.
	 * @param errorCode 
	 * 				Error-Code of the exception.
	 */
	public MQuestServiceException(String title, String message, int errorCode) {
		this.title = title;
		this.message = message;
		this.errorCode = errorCode;
	}

	/**
	 * Returns the message of the exception.
	 *
	 * @return Message of the exception.
	 */
	@Override
	public String getMessage() {
		// Returns the constructor argument, not Throwable's message, and may be null if null was
		// passed in.
		return this.message;
	}

	/**
	 * Returns the title of the exception.
	 *
	 * @return Title of the exception.
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * Returns the ErrorCode of the exception.
	 * 
	 * @return ErrorCode of the exception
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Returns the name of the questionnaire concerned by this exception.
	 * 
	 * @return The questionnaire name.
	 */
	public String getConcearnedQuestionnaire() {
		return concearnedQuestionnaire;
	}


	/**
	 * @return true when multiple service calls into this directions are not
	 *         possible anymore.
	 */
	public boolean isStopMultipleServiceCall() {
		// Defaults to false. It only changes through the setter below, which callers use to stop a
		// series of service calls.
		return stopMultipleServiceCall;
	}

	/**
	 * Sets whether multiple service calls should be stopped.
	 * 
	 * @param stopMultipleServiceCall
	 */
	public void setStopMultipleServiceCall(boolean stopMultipleServiceCall) {
		this.stopMultipleServiceCall = stopMultipleServiceCall;
	}

	/**
	 * Sets the name of the questionnaire concerned by this exception.
	 * 
	 * @param concearnedQuestionnaire
	 *            The questionnaire name.
	 */
	public void setConcernedQuestionnaire(String concearnedQuestionnaire) {
		this.concearnedQuestionnaire = concearnedQuestionnaire;
	}
	
	
	/**
	 * Defaults to false and is changed only by the setter.
	 */
	public boolean isDetailsPossible() {
		return detailsPossible;
	}
	
	public void setDetailsPossible(boolean detailsPossible) {
		this.detailsPossible = detailsPossible;
	}
}
