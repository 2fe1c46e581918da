/*
 * Carries a questionnaire's persist id, name, version and last publication date, all fixed at
 * construction. It also carries an attachment metadata list that stays null until
 * setAttachmentMetaData is called. Java serialization of the object only succeeds if the list's
 * elements are serializable too.
 */
package de.dalvorio.mQuest.core.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Stores questionnaire data for transfer
 */
public class QuestionnaireTransferObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	
	private int persistId;
	
	private int version;

	private Date lastPublished;

    private List attachmentMetaData;

	public QuestionnaireTransferObject(int persistId, String name, int version, Date lastPublished) {
		super();
		this.persistId = persistId;
		this.name = name;
		this.version = version;
		this.lastPublished = lastPublished;
	}
    
    public int getPersistId() {
        return persistId;
    }

    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }

    /**
     * @return Returns the version.
     */
    public int getVersion() {
        return version;
    }

	public Date getLastPublished() {
		return lastPublished;
	}   
    
    public String toString(){
        // Yields for example "Survey - Version 3" for name "Survey" and version 3.
        return getName()+" - Version "+getVersion();
    }

    public List getAttachmentMetaData() {
        return attachmentMetaData;
    }

    public void setAttachmentMetaData(List attachmentMetaData) {
        this.attachmentMetaData = attachmentMetaData;
    }
}
