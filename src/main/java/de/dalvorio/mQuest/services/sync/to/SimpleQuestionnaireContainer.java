package de.dalvorio.mQuest.services.sync.to;

import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;

import java.util.List;

/**
 * A simple questionnaire container.
 * 
 *
 */
public class SimpleQuestionnaireContainer {

    /**
     * Plain holder with no constructor of its own, so every field starts null. Nothing here checks
     * that the questions, attachments, ACLs or quota variables belong to the questionnaire.
     */
    private String questionnaireName;
    private IBQuestionnaire questionnaire;
    /**
     * Arrays and lists are stored and returned as the given references. Changes by either side
     * show up in the other.
     */
    private IBQuestion[] questions;
    private List <AttachmentInfoContainer> attachments;
    private List <AclInfoContainer> acls;
    private List<String> quotaVariables;
    /**
     * Accessor method for property 'questionnaireName'.
     * 
     * @return Value for property 'questionnaireName'.
     */
    public String getQuestionnaireName() {
        return this.questionnaireName;
    }
    /**
     * Setter method for property 'questionnaireName'.
     * 
     * @param questionnaireName value to be assigned to property 'questionnaireName'.
     */
    public void setQuestionnaireName(String questionnaireName) {
        this.questionnaireName = questionnaireName;
    }
    /**
     * Accessor method for property 'questionnaire'.
     * 
     * @return Value for property 'questionnaire'.
     */
    public IBQuestionnaire getQuestionnaire() {
        return this.questionnaire;
    }
    /**
     * Setter method for property 'questionnaire'.
     * 
     * @param questionnaire value to be assigned to property 'questionnaire'.
     */
    public void setQuestionnaire(IBQuestionnaire questionnaire) {
        this.questionnaire = questionnaire;
    }
    /**
     * Accessor method for property 'questions'.
     * 
     * @return Value for property 'questions'.
     */
    public IBQuestion[] getQuestions() {
        // Null until set, not an empty array, so callers must check before iterating.
        return this.questions;
    }
    /**
     * Setter method for property 'questions'.
     * 
     * @param questions value to be assigned to property 'questions'.
     */
    public void setQuestions(IBQuestion[] questions) {
        this.questions = questions;
    }
    /**
     * Accessor method for property 'attachments'.
     * 
     * @return Value for property 'attachments'.
     */
    public List<AttachmentInfoContainer> getAttachments() {
        return this.attachments;
    }
    /**
     * Setter method for property 'attachments'.
     * 
     * @param attachments value to be assigned to property 'attachments'.
     */
    public void setAttachments(List<AttachmentInfoContainer> attachments) {
        this.attachments = attachments;
    }
    /**
     * Accessor method for property 'acls'.
     * 
     * @return Value for property 'acls'.
     */
    public List<AclInfoContainer> getAcls() {
        // Null until set rather than an empty list, so callers must check before iterating.
        return this.acls;
    }
    /**
     * Setter method for property 'acls'.
     * 
     * @param acls value to be assigned to property 'acls'.
     */
    public void setAcls(List<AclInfoContainer> acls) {
        this.acls = acls;
    }
    /**
     * Null until set, like the other lists in this class.
     */
    public List<String> getQuotaVariables() {
        return quotaVariables;
    }
    public void setQuotaVariables(List<String> quotaVariables) {
        this.quotaVariables = quotaVariables;
    }
    
    

}
