package de.dalvorio.mQuest.base.dao;

import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;

/** Data access interface for QuestioningStates.  */
public interface IQuestioningStateDAO {

    /** Returns {@code true} if the questioning state identified by {@code qningStateId} exists, otherwise
     * {@code false}.
     * @param qningStateId the questioning state ID
     */
    boolean isQningStateExisting(long qningStateId);

    /** Removes and persists the questioning state identified by {@code qningStateId}.
     * @param qningStateId the questioning state ID
     */
    void removeQningState(long qningStateId);

    /** Returns the questioning state identified by {@code qningStateId}. */
    IQuestioningState getQningState(long qningStateId);

    /** Persists {@code qningState}. */
    void storeQningState(IQuestioningState qningState);

    /** Creates a new questioning state with the given questioning state ID and name.
     * @param qningStateId the questioning state ID
     * @param questionnaireTitle the questionnaire title
     * @return the created questioning state
     */
    IQuestioningState createNewQningState(long qningStateId, String questionnaireTitle);

}
