package de.dalvorio.mQuest.services.sync.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;

import java.util.List;

/**
 * A transportable container class to hold information about a questionnaire.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuestionnaireInfoContainer extends QuestionnaireInfoContainerV100{

    /** List of all attachments of the questionnaire
     * 
     */
    private List <AttachmentInfoContainer> attachmentMetaData;

    /**
     * 
     * @return attachmentMetaData 
     * 
     *          
     */
    public List<AttachmentInfoContainer> getAttachmentMetaData() {
        // Null until set. Returns the stored list itself, so changes made by the caller show up
        // here.
        return attachmentMetaData;
    }

    /**
     * @param attachmentMetaData
     *            the attachment metadata of the questionnaire
     */
    public void setAttachmentMetaData(
            List<AttachmentInfoContainer> attachmentMetaData) {
        // Keeps the given reference; the list is not copied.
        this.attachmentMetaData = attachmentMetaData;
    }

}
