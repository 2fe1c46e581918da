package de.dalvorio.mQuestSurvey.sync.to;

/**
 * Reply of <code>v900/resultId</code>: a new, server side unique result id.
 */
public class ResultIdResponse extends MQuestClientResponse {

	private Long content;

	public Long getContent() {
		return content;
	}

	public void setContent(Long content) {
		this.content = content;
	}
}
