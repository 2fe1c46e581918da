package de.dalvorio.mQuest.base.businesslogic.exception;

/**
 * Checked exception of the business logic layer carrying a title and a
 * message to be shown to the user. The type selects the kind of dialog: 1
 * error (default), 2 validation, 3 warning, 4 info.
 */
public class MQuestBusinessException extends Exception {

	private static final long serialVersionUID = 1L;

	private String title = null;
	private String message = null;

	/**
	 * Dialog type of the exception (1 error, 2 validation, 3 warning, 4 info).
	 */
	protected int type = 1;

	/**
	 * Creates a new business exception, containing a title and a message.
	 *
	 * @param title
	 *            Title of the exception.
	 * @param message
	 *            Message of the exception.
	 */
	public MQuestBusinessException(String title, String message) {
		super(message);
		this.title = title;
		this.message = message;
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
	 * Returns the message of the exception.
	 *
	 * @return Message of the exception.
	 */
	@Override
	public String getMessage() {
		return this.message;
	}

	/**
	 * Returns the dialog type of the exception.
	 *
	 * @return 1 error, 2 validation, 3 warning or 4 info
	 */
	public int getType() {
		return this.type;
	}
}
