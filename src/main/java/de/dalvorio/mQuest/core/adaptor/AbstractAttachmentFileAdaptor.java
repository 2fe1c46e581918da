/*
 * Base for storing attachment files per questionnaire and optionally per task. The public write
 * methods first delete what they will replace, then hand the stream to an abstract
 * writeAttachmentFile overload. Subclasses supply the actual writing, deleting and storage base
 * path. A null input stream makes the single-file writes do nothing.
 */
package de.dalvorio.mQuest.core.adaptor;

import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractAttachmentFileAdaptor {

    public final static String MQ_ATTACH_SUB_DIR  = "mqAttach";

    public void writeQuestionnaireAttachment(String questionnaireUUID, String fileName,InputStream is) throws IOException, MQuestServiceException {
        if(is != null) {
            deleteExistingQuestionnaireAttachment(questionnaireUUID,fileName);
            writeAttachmentFile(questionnaireUUID, fileName, new DataInputStream(is));
        }
    }
    
    public void writeTaskAttachment(String taskId, String questionnaireUUID, String fileName,InputStream is) throws IOException, MQuestServiceException {
        if(is != null) {
            deleteTaskAttachment(taskId, questionnaireUUID,fileName);
            writeAttachmentFile(taskId, questionnaireUUID, fileName, new DataInputStream(is));
        }
    }

    /**
     * 
     * @deprecated
     * 
     * @param questionnaireUUID
     * @param dis
     * @throws IOException
     * @throws MQuestServiceException 
     */
    public  void writeQuestionnaireAttachments(String questionnaireUUID, DataInputStream dis) throws IOException, MQuestServiceException{
        // Clears every attachment of the questionnaire before reading, so the stream replaces the
        // whole set; a count of zero leaves it empty.
        deleteExistingQuestionnaireAttachments(questionnaireUUID);
        // Stream layout: an int count, then for each file a UTF name, a long size and that many
        // raw bytes, which the subclass reads.
        int anzahl_attachments = dis.readInt();
        for(int i=0; i<anzahl_attachments; i++) {
            String file_name = dis.readUTF();
            // The long size is narrowed to int, so only sizes up to Integer.MAX_VALUE arrive
            // unchanged.
            int filesize = (int) dis.readLong();
            writeAttachmentFile(questionnaireUUID,file_name, filesize, dis);
        }
    }

    /**
     * Use {@link #writeAttachmentFile(String, String, DataInputStream)} instead.
     */
    protected abstract void writeAttachmentFile(String questionnaireUUID, String fileName, int fileSize, DataInputStream dis) throws MQuestServiceException,IOException;
    
    protected abstract void writeAttachmentFile(String questionnaireUUID, String fileName, DataInputStream dis) throws MQuestServiceException,IOException;
    
    protected abstract void writeAttachmentFile(String taskId, String questionnaireId, String fileName, DataInputStream dis) throws MQuestServiceException,IOException;
    
    public abstract boolean deleteTaskAttachment(String taskId, String questionnaireUUID, String fileName);

    public abstract void deleteTaskAttachments(String taskId, String questionnaireUUID) throws MQuestServiceException;
    
    public abstract void deleteExistingQuestionnaireAttachment(String questionnaireUUID, String fileName) throws MQuestServiceException;

    public abstract void deleteExistingQuestionnaireAttachments(String questionnaireUUID) throws MQuestServiceException;

    /**
     * Root path of attachment storage; AbstractAttachmentFileAdaptorImpl treats null as no storage
     * in this environment.
     */
    public abstract String getAttachmentFileBase();


}
