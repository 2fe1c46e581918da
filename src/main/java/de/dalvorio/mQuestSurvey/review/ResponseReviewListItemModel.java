package de.dalvorio.mQuestSurvey.review;

/**
 * A listitem to be key of the axis of the ExpandableListAdapter in 
 * review responses
 * 
 */
public class ResponseReviewListItemModel {
	
	/** The question ids of the reviewed response */
	private final int responseQuestionId;	
	
	/** True if the response has already been reviewed */
	private boolean responseHasBeenReviewed;   	
	
	/** The question or numbering rule calculation text of the corresponding question */
	private final String questionDescription;
	
	/** The result text of the corresponding answer */
	private String responseAsText;
	
	/**
	 * The question id and description are fixed once the item is built. Only the reviewed flag and
	 * the response text can change afterwards, through their setters.
	 */
	public ResponseReviewListItemModel(final int responseQuestionId, final boolean responseHasBeenReviewed,  
						final String questionDescription, final String responseAsText) {
		this.responseQuestionId = responseQuestionId;
		this.responseHasBeenReviewed = responseHasBeenReviewed;
		this.questionDescription = questionDescription;
		this.responseAsText = responseAsText;
	}	
	
	public int getResponseQuestionId() {
		return this.responseQuestionId;
	}
	
	public boolean responseHasBeenReviewed() {
		return this.responseHasBeenReviewed;
	}
	
	public String getQuestionDescription() {
		return this.questionDescription;
	}
	
	public String getResponseAsText() {
		return this.responseAsText;
	}
	
	/**
	 * Updates the item in place. The question id, which identifies the response, stays the same.
	 */
	public void setResponseHasBeenReviewed(boolean responseHasBeenReviewed) {
		this.responseHasBeenReviewed = responseHasBeenReviewed;
	}
	
	/**
	 * Replaces the shown response text. The question description stays untouched.
	 */
	public void setResponseAsText(String responseAsText) {
		this.responseAsText = responseAsText;
		
	}
	

}
