package de.dalvorio.mQuestSurvey.sync.to;

/**
 * Reply of <code>v920/syncReviewData/</code>: the ids of the review data records the server has stored
 * (the client deletes exactly these).
 */
public class SyncReviewDataResponse extends MQuestClientResponse {

	private int[] content;

	public int[] getContent() {
		return content;
	}

	public void setContent(int[] content) {
		this.content = content;
	}
}
