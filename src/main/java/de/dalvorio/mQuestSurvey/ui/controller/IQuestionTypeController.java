package de.dalvorio.mQuestSurvey.ui.controller;

import android.app.Activity;

import de.dalvorio.mQuest.base.businesslogic.acl.DefaultMutableACLSource;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

/**
 * Read access to the running interview that question views rely on, plus setContext to bind the
 * activity hosting the controller.
 */
public interface IQuestionTypeController {

    /**
     * Intent key; the four int constants below are its distinct values 1 to 4, so a new context
     * needs an unused number.
     */
    public static final String QUESTION_ACTIVITY_CONTEXT = "questionActivityContext";
    public static final int QUESTION_ACTIVITY_CONTEXT_DEFAULT = 1;
    public static final int QUESTION_ACTIVITY_CONTEXT_REVIEW = 2;
    public static final int QUESTION_ACTIVITY_CONTEXT_INLINE = 3;
    public static final int QUESTION_ACTIVITY_CONTEXT_COMPOSITE_SUMMARY = 4;

	/**
	 * Gets the data element for the chosen popup
	 * 
	 * @param popupId The id of the popup data element to access
	 * @return The IBResponse, which is contained in the popup data element
	 */
	IBResponse getResponse(int popupId);

    /**
     * Search for a question using this quesiton variable in the loaded
     * questionnaire.
     * 
     * @param questionVariable
     */
    QuestionVariable getQuestionVariable(String questionVariable);
    
    /**
     * Gets the name of the questionnaire
     * 
     * @return The name of the questionnaire
     */
    String getQnnaireName();
    /**
     * 
     * @return The id representing the recent interview
     */
    long getQningId();

    /**
     * Gets the acl list for current single choice, multiple choice, compound question
     * 
     * @param aqe
     * @return The defaultMutableACLSource holding the acl list
     * @throws MQuestBusinessException
     */
    DefaultMutableACLSource getACLList(ISurveyElement aqe)
        throws MQuestBusinessException;

    /**
     * Gets the status of the current data set
     * 
     * @return The status of presently loaded data set
     */
    int getDataSetStatus();

    /**
     * 
     * @return The taskId, which will be used for all information requests
     */
    String getTaskId();

    /**
     * Get the id of the current record result.
     * 
     * @return The id of the current record result.
     * @throws MQuestBusinessException 
     */
    int getRecordResultID() throws MQuestBusinessException;
    
    /**
     * 
     * @param qExpName The name of the expression whose value is attempted to be returned
     * @return
     */
    String getReplacedExpressionText(String qExpName);

    /**
     * 
     * @return The id representing the media to be shown
     */
    String getMediaVarname();

    public boolean isTrainingMode();

    /**
     * 
     * @return The current survey element
     */
    public ISurveyElement getCurrentSurveyElement();

    /**
     * 
     * @return The currently active questionnaire
     */
    public IQuestionnaire getQuestionnaire();

	public boolean isAdoptResulsEnabled();

	/**
	 * Gets the password set for canceling the current interview,
	 * may contain variable expressions.
	 * @return The password (may contain variable expressions)
	 */
	String getInterviewCancelPassword();

    /**
     * Set the activity this qtc is nested in.
     *
     * @param context Activity type
     */
    void setContext(Activity context);
}
