/*
 * Adds to the UI response a persist id, the question id, start and end times, an update count and
 * the id of the dynamic chapter iteration it belongs to.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.mQuest.base.ui.model.IResponse;

public interface IBResponse extends IResponse{

    public int getPersistId();

    public int getQuestionId();

    public void setQuestionId(int questionId);

    public long getStarttime();

    public void setStarttime(long starttime);

    public long getEndtime();

    public void setEndtime(long endtime);

    public int getUpdateCount();

    public void setUpdateCount(int updateCount);

    public void setPersistId(int questionresultid);

    public void setDynamicChapterIterationId(long id);
    
    public long getDynamicChapterIterationId();


}
