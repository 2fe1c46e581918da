/*
 * State of one interview in progress: interviewer, timing, paused question, global variable
 * values, quota increments, the questioning and result trees, chapter validation, dynamic chapter
 * results, survey context, persistence ids, status, language and result sequence. Because it
 * extends Serializable, implementations go through Java serialization, so every non-transient
 * field they hold must itself be serializable.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.model.impl.DynamicChapterResults;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;

/*
 * This interface contains data for the active interviewing.
 */
public interface IBResult extends Serializable {
    
    public long getEndtime();

    public void setEndtime(long endTime);

    public String getInterviewer();

    public void setInterviewer(String interviewer);

    public int getPausedQuestionID();
    
    public void setPausedQuestionID(int questionId);

    public String[] getGlobalvarValues();

    public void setGlobalvarValues(String[] globalvarValues);

    public void setQuotaIncrements(Hashtable quotaIncrements);

    public Hashtable getQuotaIncrements();

    public SortedHashtable getRemovedResultChapters();

    /**
     * @deprecated
     */
    @Deprecated
    public Hashtable getResponseIds();

    public SortedHashtable getQuestioningTree();

    public void setQuestioningTree(SortedHashtable questioningTree);

    /**
     * The returned BChapterValidation is a validation stack whose last pushed chapter id marks the
     * active validation.
     */
    public BChapterValidation getChapterValidation();

    public void setChapterValidation(BChapterValidation chapterValidation);

    /**
     * Setter for the deprecated response-id table; only its getter carries the deprecation.
     */
    public void setResponseIds(Hashtable responseIds);

    public Hashtable getSemicompleteChapterIds();

    public int getQuestioningResultPersistId();

    public void setQuestioningResultPersistId(int id);

    public String getCorrespondingTaskId();

    public void setCorrespondingTaskId(String questionnaireId);

    public void setLanguage(String language);

    public void setResultTree(SortedHashtable resultTree);

    public SortedHashtable getResultTree();
    
    /**
     * A typed HashMap keyed by Integer, unlike the raw Hashtable accessors elsewhere in this
     * interface.
     */
    public void setDynamicChapterResults(HashMap<Integer, DynamicChapterResults> dynamicResults);
    
    public HashMap<Integer, DynamicChapterResults> getDynamicChapterResults();

    public void setSurveyContext(SurveyElementContext surveyContext);

    public SurveyElementContext getSurveyContext();

    public void setVersion(int version);

    public int getVersion();
    
    public long getStarttime();
    
    public void setStarttime(long starttime);
    
    public long getHandovertime();
    
    public void setHandovertime(long handovertime);
    
    public int getPersistId();

    public void setPersistId(int resultId);
    
    /**
     * The server-generated id is a long, while the local persist id is an int.
     */
    public long getServersideGeneratedId();
    
    public void setServersideGeneratedId(long servergeneratedId);
    
    public int getStatus();
    
    public void setStatus(int status);
    
    public String getLanguage();

    public int[] getResultSequence();
    
    public void setResultSequence(int[] sequence);

    public boolean hasDynamicContext();


}
