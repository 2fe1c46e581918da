package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;

/**
 * Holds one user's answer to a question. Text and comment default to "", the times to -1 and
 * updateCount to 0.
 */
public class BResponse implements IBResponse {
	/**
	 * Must stay unchanged so that instances serialized under this id can still be read back.
	 */
	private static final long serialVersionUID = 1L;

	private String responseAclKey;

	/**
	 * The answer of the user.
	 */
	private String answerText = "";

	/**
	 * The chosen alternatives.
	 */
	private IChoiceAnswer[] choosen = null;

	/**
	 * The id of the corresponding question.
	 */
	private int questionId = -1;

	/**
	 * The comment of the user.
	 */
	private String comment = "";

	/**
	 * The start time of this Response
	 */
	private long starttime = -1;

	/**
	 * The end time of this Response
	 */
	private long endtime = -1;

	/**
	 * Persistence ID, used by database operations.
	 */
	private int persistId = -1;

	/**
	 * Update counts - 0 if initially created, 1 if initially updated, ...
	 */
	private int updateCount = 0;

	/**
	 * ID of a dynamic chapter iteration
	 */
	private long dynamicChapterIterationId = -1;

	/**
	 * @param text
	 *            The answerText to set.
	 */
	public void setResponseText(String text) {
		this.answerText = text;
	}

	/**
	 * @return Returns the answerText.
	 */
	public String getResponseText() {
		return this.answerText;
	}

	/**
	 * @param choices
	 *            The choosen answers to set.
	 */
	public void setSelectedChoices(IChoice[] choices) {
		if (choices != null) {
			// Copies into a new array, so later changes to the caller's array do not reach this
			// response. An empty input gives an empty array, not null.
			this.choosen = new IChoiceAnswer[choices.length];
			for (int i = 0; i < choices.length; i++) {
				// Each element must be an IChoiceAnswer, otherwise ClassCastException is thrown.
				// Null elements pass the cast unchanged.
				this.choosen[i] = (IChoiceAnswer)choices[i];
			}
		} else {
			this.choosen = null;
		}
	}

	/**
	 * @return Returns the answers.
	 */
	public IChoice[] getSelectedChoices() {
		// Returns the internal IChoiceAnswer array. Storing into it any IChoice that is not an
		// IChoiceAnswer throws ArrayStoreException.
		return this.choosen;
	}

	/**
	 * @param questionId
	 *            The questionId to set.
	 */
	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	/**
	 * @return Returns the questionId.
	 */
	public int getQuestionId() {
		return this.questionId;
	}

	/**
	 * @param comment
	 *            The comment to set.
	 */
	public void setResponseComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return Returns the comment.
	 */
	public String getResponseComment() {
		return this.comment;
	}

	/**
	 * Set the start time of this Response
	 */
	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	/**
	 * Get the start time of this Response
	 */
	public long getStarttime() {
		return this.starttime;
	}

	/**
	 * Set the end time of this Response
	 */
	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	/**
	 * Get the end time of this Response
	 */
	public long getEndtime() {
		return this.endtime;
	}

	// DB

	/**
	 * Getter for persistence Id.
	 * 
	 * @return the persistence Id.
	 */
	public int getPersistId() {
		return this.persistId;
	}

	/**
	 * Setter for persistence Id.
	 * 
	 * @param idx
	 *            the persistence Id.
	 */
	public void setPersistId(int idx) {
		this.persistId = idx;
	}

	/**
	 * Returns the number of time this response has been updated.
	 * 
	 * @return the number of updates.
	 */
	public int getUpdateCount() {
		return this.updateCount;
	}

	/**
	 * Set the number of updates of this response.
	 * 
	 * @param count
	 *            the count of updates.
	 */
	public void setUpdateCount(int count) {
		// The count is stored as given and is never incremented in this class.
		this.updateCount = count;
	}

	/**
	 * @return the responseAclKey
	 */
	public String getResponseAclKey() {
		return this.responseAclKey;
	}

	/**
	 * @param responseAclKey
	 *            the responseAclKey to set
	 */
	public void setResponseAclKey(String responseAclKey) {
		this.responseAclKey = responseAclKey;
	}
	
	public int getSurveyElementId() {
		// Returns the same value as getQuestionId.
		return this.questionId;
	}
	
	public long getDynamicChapterIterationId() {
		return this.dynamicChapterIterationId;		
	}

	public void setDynamicChapterIterationId(long aDynamicChapterIterationId) {
		this.dynamicChapterIterationId = aDynamicChapterIterationId;
	}

}
