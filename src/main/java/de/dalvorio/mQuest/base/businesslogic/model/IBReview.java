/*
 * Records a correction to a result: its id, device, user, last change time, questionnaire name and
 * version, the local and server-side result ids, and the name of the corrected variable.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

public interface IBReview {

    public void setId(int id);
    
    public int getId();
    
    public String getDeviceId();

    public void setDeviceId(String deviceId);
    
    public long getLastChanged();

    public void setLastChanged(long lastChanged);
    
    public String getUsername();
    
    public void setUsername(String username);

    public String getQuestionnaireName();

    public void setQuestionnaireName(String questionnaireName);

    public int getQuestionnaireVersion();

    public void setQuestionnaireVersion(int questionnaireVersion);

    public int getResultId();

    public void setResultId(int resultId);
    
    public String getCorrectedVariableName();

    public void setCorrectedVariableName(String varName);
    
    public long getServersideResultId();
    
    public void setServersideResultId(long serverId);
}
