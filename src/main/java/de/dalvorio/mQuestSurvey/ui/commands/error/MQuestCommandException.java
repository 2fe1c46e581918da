/*
 * Unchecked exception that carries an MQuestCommandError.Reason next to its message, so the code
 * that catches it can tell why a command was aborted.
 */
package de.dalvorio.mQuestSurvey.ui.commands.error;

import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandError;

/**
 * Aborts a command with a known reason, see {@link de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand#abortWithError(Throwable)}.
 */
public class MQuestCommandException extends RuntimeException {

	private final MQuestCommandError.Reason reason;

	public MQuestCommandException(MQuestCommandError.Reason reason, String message) {
		super(message);
		this.reason = reason;
	}

	public MQuestCommandError.Reason getReason() {
		return reason;
	}
}
