package de.dalvorio.mQuest.base.businesslogic.exception;

/**
 * {@link RuntimeException} serving as specialized super class of mQuest
 * exceptions, enforcing a quick crash in case of emergence.
 * By utilizing RuntimeExceptions which cannot be handled in any meaningful way by
 * callers, maintaining of compile-time error-handling complexity can be prevented.
 */
public class MQuestRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Initializes a new instance.
	 */
	public MQuestRuntimeException() {
		super();
	}
	
	/**
	 * Initializes a new instance.
	 *
	 * @param message
	 *            Message of the exception.
	 */
	public MQuestRuntimeException(String message) {
		super(message);
	}
	
	/**
	 * Builder pattern for creating {@link MQuestRuntimeException}s with default messages.
	 */
	public static class Builder {
		
		
		/**
		 * Builds a MQuestRuntimeException signaling that model data (task, questionnaire, result)
		 * could not be accessed.
		 *
		 * @return The new MQuestRuntimeException
		 */
		public static MQuestRuntimeException modelNotAvailable() {
			// Returns a new instance on every call, with a fixed English message that is not
			// localized. Being unchecked, it is meant to end processing rather than be handled by
			// callers.
			return new MQuestRuntimeException("Cannot access model data (task, questionnaire, result)!");
		}
	}
}
