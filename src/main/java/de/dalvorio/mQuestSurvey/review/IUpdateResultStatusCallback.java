package de.dalvorio.mQuestSurvey.review;

/**
 * The interface for callback methods any ViewPager hosting activities have
 * when dealing with changing the status of a loaded result
 * 
 */
public interface IUpdateResultStatusCallback {
	
	/**
	 * Retrieved if the user tries to change the status of the result while 
	 * reviewing responses.
	 * 
	 * @param resultId
	 * 
	 * @param responseQuestionId
	 * 
	 * @param newResultStatus
	 */
	public void updateResultStatus(int resultId, int responseQuestionId, int newResultStatus);
	
}
