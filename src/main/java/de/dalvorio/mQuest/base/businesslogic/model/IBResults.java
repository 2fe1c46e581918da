/*
 * Aggregate of results for one questionnaire: an id, the result ids as an int array, the count of
 * canceled questionings, the last finished result id, questionnaire id and version, the next
 * persist id to hand out, a state table and cumulative quota variable values.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

import java.util.Hashtable;

public interface IBResults {

    public int getId();
    
    public void setId(int id);

    public int[] getResultIds ();

    public void setResultIds(int[] idArray);

    public int getCanceledquestionings();

    public void setCanceledquestionings(int canceledquestionings);
    
    public int getLastFinishedQuestioningResultID();
    
    public void setLastFinishedQuestioningResultID(int LastFinishedQuestioningResultID);
    
    public String getQuestionnaireId();

    public void setQuestionnaireId(String questionnaireId);

    public int getQuestionnaireVersion();

    public void setQuestionnaireVersion(int version);
    
    public int getNextPersistId();
    
    public void setNextPersistId(int nextPersistId);

    public Hashtable getResultsStates();

    public void setResultsStates(Hashtable states);

    public void setCumulativeQuotaVarValues(Hashtable cumulativeQuotaVarValues);

    public Hashtable getCumulativeQuotaVarValues();
}
