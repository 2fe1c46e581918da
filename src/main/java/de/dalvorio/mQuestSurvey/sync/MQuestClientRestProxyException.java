/*
 * Unchecked exception that carries an MQuestClientResponse entity and an integer status code, so a
 * caller can read both from the throw site; it is built with no message or cause.
 */
package de.dalvorio.mQuestSurvey.sync;

import de.dalvorio.mQuestSurvey.sync.to.MQuestClientResponse;

public class MQuestClientRestProxyException extends RuntimeException {
	private static final long serialVersionUID = -2037490454286515605L;
	private MQuestClientResponse entity;
	private int statusCode;

	public MQuestClientRestProxyException(MQuestClientResponse entity, int statusCode) {
		super();
		this.entity = entity;
		this.statusCode = statusCode;
	}

	public MQuestClientResponse getEntity() {
		return entity;
	}

	public int getStatusCode() {
		return statusCode;
	}

}
