package de.dalvorio.mQuest.base.businesslogic.exception;

/**
 * An instance of this exception class will be thrown if the exception message
 * should be localized by the exception's title or message identifier.
 */
public class MQuestI18nMessageException extends MQuestBusinessException {
	
	/**
	 * The type is stored here, while title and message are passed on to the superclass.
	 */
	public MQuestI18nMessageException(String title, String message, int type) {
		super(title, message);
		this.type = type;
	}
}
