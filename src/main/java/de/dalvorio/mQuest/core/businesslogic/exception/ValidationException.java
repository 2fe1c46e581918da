/*
 * Checked exception that keeps its text in errorMsg, because super() sets no inherited message.
 */
package de.dalvorio.mQuest.core.businesslogic.exception;

public class ValidationException extends Exception {
	private String errorMsg = null;

	public ValidationException(String errorMsg) {
		super();
		this.errorMsg = errorMsg;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

}
