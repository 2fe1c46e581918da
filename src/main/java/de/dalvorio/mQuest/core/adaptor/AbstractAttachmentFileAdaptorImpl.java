/*
 * Keeps attachments on the file system under base/mqAttach/<questionnaireUUID>, with an optional
 * task subdirectory, and leaves only getAttachmentFileBase to subclasses. Each operation resolves
 * its directory through getAttachmentDirectory, which creates it when missing and returns null
 * when the base is null. In that case writes throw MQuestServiceException and deletes return
 * early. File names must stay inside that directory before any file is opened or deleted.
 */
package de.dalvorio.mQuest.core.adaptor;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.impl.MQuestTaskBL;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.core.io.FileUtils;
import de.dalvorio.mQuest.core.mese.util.IOUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;

public abstract class AbstractAttachmentFileAdaptorImpl extends  AbstractAttachmentFileAdaptor{
	
	
    private static IMQuestLoggingAdaptor mQuestLoggingAdaptor = AbstractLoggingAdaptorFactory.getLoggingAdaptor("de.dalvorio.mQuest.core.adaptor.AbstractAttachmentFileAdaptorImpl");

    private File getAttachmentDirectory(String questionnaireUUID) {
        return getAttachmentDirectory(null, questionnaireUUID);
    }
    private String fileSeparator(){
        return  System.getProperty("file.separator");
    }

    /**
     * Rejects any name whose canonical path is not strictly below the directory: "../x.txt" throws
     * IOException, while "a.txt" passes. The trailing separator stops dir/../abcd/x from matching
     * a directory named abc.
     */
    private File getAttachmentFile(File directory, String fileName) throws IOException {
        File file = new File(directory, fileName);
        String dirPath = directory.getCanonicalPath();
        if (!file.getCanonicalPath().startsWith(dirPath + File.separator)) {
            throw new IOException("Invalid attachment file name: " + fileName);
        }
        return file;
    }

    /**
     * Returns an empty string for a null taskId; otherwise returns the separator followed by
     * MQuestTaskBL.replaced_taskId(taskId), ready to append to a path.
     */
    private String getTaskSubDirectory(String taskId){
        String subDir = "";
        if (taskId == null)
            return subDir;  // task id is optional
        subDir = fileSeparator() + MQuestTaskBL.replaced_taskId(taskId);
        return subDir;
    }
    
    /**
     * Builds base/mqAttach/<uuid> plus the task suffix and creates it with mkdirs if absent, so
     * even delete calls create the directory first.
     */
    private File getAttachmentDirectory(String taskId, String questionnaireUUID) {
        String dirPath = getAttachmentFileBase();
        if(dirPath == null)  {
            return null;  // not implemented for this environment
        }
        String taskSubDir = ""; //Use the qn uuid as the base folder name.
        if (taskId != null){
        	taskSubDir = getTaskSubDirectory(taskId); // task id is optional
        }
        File f = new File(dirPath, MQ_ATTACH_SUB_DIR + fileSeparator()+ questionnaireUUID + taskSubDir);
        if(!f.exists())
            f.mkdirs();
        return f;
    }

    @Override
    protected void writeAttachmentFile(String questionnaireUUID, String fileName, DataInputStream dis) throws MQuestServiceException, IOException {
        writeAttachmentFile(null, questionnaireUUID, fileName, dis);
    }
    protected void writeAttachmentFile(String taskId, String questionnaireUUID, String fileName, DataInputStream dis) throws MQuestServiceException, IOException {
        FileOutputStream fos = null;
        File questionnaireDir = getAttachmentDirectory(taskId, questionnaireUUID);
        if(questionnaireDir == null) {
            throw new MQuestServiceException("Error", I18NTexts.getI18NText("ATTACHMENT_ERROR_CARD_NOT_AVAILABLE"));
        }
        try {
            fos = new FileOutputStream(getAttachmentFile(questionnaireDir, fileName));
            IOUtils.copy(dis, fos);

        } catch (SocketException e) {
            // SocketException is a subclass of IOException, so this clause must precede the next
            // one; network failures become a localized download error.
            mQuestLoggingAdaptor.error("SocketException while writing attachment file: " + taskId + "/" + questionnaireUUID + "/" + fileName);
            throw new MQuestServiceException("Error", I18NTexts.getI18NText("ATTACHMENT_ERROR_DOWNLOAD"));
        } catch (IOException e) {
            mQuestLoggingAdaptor.error("IOException while writing attachment file: " + taskId + "/" + questionnaireUUID + "/" + fileName);
            throw e;
        } finally {
            // Closes the file stream on every path; the input stream is not closed here.
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * @deprecated use {@link #writeAttachmentFile(String, String, DataInputStream)} instead
     */
    @Override
    @Deprecated
    protected void writeAttachmentFile(String questionnaireUUID, String fileName, int fileSize, DataInputStream dis) throws MQuestServiceException,IOException {
        FileOutputStream fos = null;
        File questionnaireDir = getAttachmentDirectory(null,questionnaireUUID);
        if(questionnaireDir == null) {
            throw new MQuestServiceException("Error", I18NTexts.getI18NText("ATTACHMENT_ERROR_CARD_NOT_AVAILABLE"));
        }
        try {
            fos = new FileOutputStream(getAttachmentFile(questionnaireDir, fileName));
            //init the buffer
            int bufSize =  fileSize/1024/10;  //approx 10 chunks
            if (bufSize < 1){
                bufSize = 1;
            }else if(bufSize > 10 * 1024) {
                bufSize = 10 *  1024;
            }
            bufSize = bufSize * 1024;
            byte [] buf = new byte[bufSize];
            // The array keeps its rounded length, but a smaller file reads only fileSize bytes;
            // for example, 500 bytes gets a 1024-byte buffer and a first read of 500.
            if (bufSize > fileSize) {
                bufSize = fileSize;
            }

            int written_bytes = 0;

            // The first chunk is read before the loop; each iteration writes the chunk in buf and
            // then reads the next one.
            dis.readFully(buf,0,bufSize);

            while ( written_bytes < fileSize)  {
                fos.write(buf, 0, bufSize);
                written_bytes += bufSize;
                // Trace for 2500 bytes with a 1024 buffer: writes of 1024, 1024, then 452. After
                // the last write toRead is 0, the final readFully reads zero bytes, and the loop
                // ends. A fileSize of 0 never enters the loop and leaves an empty file.
                int toRead = fileSize-written_bytes;
                if (bufSize > toRead) {
                    bufSize = toRead;
                }
                dis.readFully( buf,0,bufSize);
            }
        } catch (SocketException e) {
            mQuestLoggingAdaptor.error("SocketException while reading input stream attachments");
            throw new MQuestServiceException("Error", I18NTexts.getI18NText("ATTACHMENT_ERROR_DOWNLOAD"));
        } catch (IOException e) {
            mQuestLoggingAdaptor.error("IOException while writing attachments or reading data input stream");
            throw e;
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }
    @Override
    public void deleteExistingQuestionnaireAttachments(String questionnaireUUID) throws MQuestServiceException {
        // Removes the whole questionnaire directory, including any task subdirectories nested
        // under it.
        File questionnaireDir = getAttachmentDirectory(questionnaireUUID);
        if (questionnaireDir == null)
            return;  // not implemented for this environment
        if (!deleteAttachmentsDirectory(questionnaireDir)) {
            throw new MQuestServiceException("Error", I18NTexts.getI18NText("ATTACHMENT_ERROR_DELETE_DIR"));
        }
    }
    
    
    @Override
    public void deleteTaskAttachments(String taskId, String questionnaireUUID) throws MQuestServiceException {
        File directory = getAttachmentDirectory(taskId, questionnaireUUID);
        if (directory == null)
            return;  // not implemented for this environment
        if (!deleteAttachmentsDirectory(directory)) {
            throw new MQuestServiceException("Error", I18NTexts.getI18NText("ATTACHMENT_ERROR_DELETE_DIR"));
        }
    }

    /**
     * False when the directory is absent or FileUtils.deleteDirectory throws; the exception is
     * logged and not propagated.
     */
    private boolean deleteAttachmentsDirectory(File directory) {
        if(!directory.exists())
            return false;
        try {
            FileUtils.deleteDirectory(directory);
            return true;
        } catch (IOException e) {
            mQuestLoggingAdaptor.error("Error trying to delete attachment directory: " + directory, e);
            return false;
        }
    }

    @Override
    public void deleteExistingQuestionnaireAttachment(String questionnaireUUID,
                                                      String fileName) throws MQuestServiceException {
    	// Delegates with a null task id, so the file is looked up directly in the questionnaire
    	// directory; the boolean result is discarded.
    	deleteTaskAttachment(null, questionnaireUUID, fileName);
    }
    @Override
    public boolean deleteTaskAttachment(String taskId, String questionnaireUUID, String fileName) {
        File questionnaireDir = getAttachmentDirectory(taskId, questionnaireUUID);
        if(questionnaireDir == null)
            return false;  // not implemented for this environment
        try {
            // Returns the result of File.delete, so a missing file gives false; a name that
            // escapes the directory is logged and also gives false.
            return getAttachmentFile(questionnaireDir, fileName).delete();
        } catch (IOException e) {
            mQuestLoggingAdaptor.error("Error trying to delete attachment file: " + fileName, e);
            return false;
        }
    }
    
    @Override
    public abstract String getAttachmentFileBase();

}
