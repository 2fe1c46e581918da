package de.dalvorio.mQuestSurvey.ui.commands.result;

/**
 * Outcome of a command that is presented to the user in a dialog.
 */
public class DialogResult {

	private final String title;
	private final String message;
	private final int type;
	private final boolean detailsAvailable;
	private final int errorCode;

	/**
	 * @param title
	 *            title of the dialog
	 * @param message
	 *            message of the dialog
	 * @param type
	 *            dialog type (icon), as passed to the DialogFactory
	 * @param detailsAvailable
	 *            whether a details button is offered
	 * @param errorCode
	 *            error code of the command, reported to a host application
	 */
	public DialogResult(String title, String message, int type, boolean detailsAvailable, int errorCode) {
		this.title = title;
		this.message = message;
		this.type = type;
		this.detailsAvailable = detailsAvailable;
		this.errorCode = errorCode;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public int getType() {
		return type;
	}

	public boolean isDetailsAvailable() {
		return detailsAvailable;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
