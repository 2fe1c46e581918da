/*
 * Holds questioning states in memory only, in a Hashtable keyed by the id boxed as Long; lookup,
 * removal and both store methods box ids alike, so entries filed by one are found by the others.
 */
package de.dalvorio.mQuest.base.dao;

import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.QuestioningState;

import java.util.Hashtable;

/**
 * Transient implementation of the Questioning State DAO.
 * 
 */
public class TransientQuestioningStateDAO implements IQuestioningStateDAO {

    private Hashtable qningStatesHashtable = new Hashtable();

    public void removeQningState(long id)
    {
        qningStatesHashtable.remove(new Long(id));
    }

    public boolean isQningStateExisting(long id)
    {
        return (qningStatesHashtable.containsKey(new Long(id))) ? true : false;
    }

    /**
     * Files under the given id, not state.getId(); an existing entry for that id is replaced.
     */
    public void storeQningState(long id, IQuestioningState qningState)
    {
        qningStatesHashtable.put(new Long(id), qningState);
    }

    public IQuestioningState getQningState(long id)
    {
        Long qid = new Long(id);

        if (qningStatesHashtable.containsKey(qid)) {
            IQuestioningState qningState = (IQuestioningState) qningStatesHashtable.get(qid);
            return qningState;
        }
        // Unknown ids give null.
        return null;
    }

    public void storeQningState(IQuestioningState state)
    {
        qningStatesHashtable.put(new Long(state.getId()), state);
    }

    public IQuestioningState createNewQningState(long id, String questionnaireTitle)
    {
        IQuestioningState newQningState = new QuestioningState(id, questionnaireTitle);
        // Filed under newQningState.getId(), not the id argument.
        storeQningState(newQningState);
        return newQningState;
    }
}
