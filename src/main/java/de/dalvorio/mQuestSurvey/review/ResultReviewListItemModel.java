package de.dalvorio.mQuestSurvey.review;

/**
 * A listitem to be value of the axis of the ExpandableListAdapter in 
 * reviewing results or loading results for later
 * 
 */
public class ResultReviewListItemModel {
	
	/** The database id of the respective result (result id) */
	private final int resultId;	
	
	/** The database (result) status of the corresponding result */
	private int resultStatus;   	

	/** The time the corresponding result was finished */
	private final String resultEndTime;
	
	/** Constructor */
	public ResultReviewListItemModel(final int resultId, final int resultStatus,  
						final String resultEndTime) {
		this.resultId = resultId;
		this.resultStatus = resultStatus;
		this.resultEndTime = resultEndTime;		
	}
	
	public int getResultId() {
		return this.resultId;
	}
	
	public int getResultStatus() {
		return this.resultStatus;
	}
	
	public String getResultEndTime() {
		return this.resultEndTime;
	}
	
	/**
	 * Only the status can change here. The result id and end time are final, so the item keeps its
	 * identity after a status update.
	 */
	public void setResultState(int resultStatus) {
		this.resultStatus = resultStatus;
	}
	

}
