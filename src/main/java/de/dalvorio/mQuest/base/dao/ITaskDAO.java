package de.dalvorio.mQuest.base.dao;

import de.dalvorio.mQuest.attachments.AttachmentMetaData;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;

import java.util.Map;

/**
 * The interface of DAO layer for Tasks.
 */
public interface ITaskDAO
{
    /**
     * Filters by arrays of questionnaire names and categories plus one qualifier string.
     */
    IBTask[] loadTasksForQuestionnairesOfCategory(String[] questionnaires, String qualifier, String[] categories);

    IBTask[] getTimeframeSensitiveTasks();
    
    IBTask[] loadTaskForQuestionnaire(String questionnaire, String language);

    void deleteTask(String erpTaskId);

    String[] loadTaskIdList(int taskType);

    String[] loadQuestionnaireNameList(int taskType);

    /**
     * Takes Object, so the task type is enforced only by the implementation; storeOrUpdateTask
     * does the same.
     */
    void storeGeneratedTask(Object daoTask);

    String loadQuestionnaireName(String erpTaskId);

    String loadTaskName(String erpTaskId);

    /**
     * Two overloads: one by qualifier alone, the other by a conversion string restricted to the
     * given ERP task ids.
     */
    IBTask[] loadAllTasks(String qualifier);
    IBTask[] loadAllTasks(String isoConversionString, String[] erpTaskIds);

    String[] loadTaskForQuestionnaireWithTaskType(String qnName, int taskType);

    /** Returns the {@link IBTask} with the given ERP task ID and qualifier; 
     * returns {@code null} if no such task exists.
     * @param erpTaskId ERP task ID
     * @param qualifier the qualifier
     * @return the task or {@code null}
     */
    IBTask getTaskById(String erpTaskId, String qualifier);

    /**
     * The status is an int code, as in loadTasksIdsWithStatus; finishType below is a long instead.
     */
    void updateTaskStatus(String erpTaskId, int taskStatus);

    void storeOrUpdateTask(Object daoTask);
    
    void updateFinishType(String taskId, long finishType);

    /**
     * Returns a array of the erpTaskIds of the tasks
     * which contains a specific status
     * @param taskStatus
     *              could be historized, activ, expired
     * @return 
     *              Array with all matching erpTaskIds
     */
    String[] loadTasksIdsWithStatus(int taskStatus);

    /**
     * Links a media file name to a task. loadTaskIdForMediaFile reads this mapping back, and the
     * delete methods below remove it.
     */
    void storeMediaTaskMapping(String taskId, String fileName);

    /**
     *  Deletes the mapping for the given media filename if that is existing.
     * 
     * @param fileName
     */
    void deleteMappingForMediaFile(String fileName);

    /**
     * Reverse lookup of storeMediaTaskMapping, keyed by file name.
     */
    String loadTaskIdForMediaFile(String mediaFilename);

    /**
     * Updates the given media file name. First the file name will be validated,
     * after validation the taskId will be associated with the new mediaFileName
     * 
     * @param taskId
     *              A given erpTaskId
     * @param mediaFileName
     *              A validatet filename to print out in a latex
     */
    void updateMediaFileName(String taskId, String mediaFileName);

    /**
     * Deletes all mappings from the given media file prefix.
     * 
     * @param filePathAsPrefix
     */
    void deleteMappingsForMediaFilePrefix(String filePathAsPrefix);

    /**
     * Removes every media mapping of one task, whereas deleteMappingForMediaFile removes one
     * mapping by file name.
     */
    void deleteAllMappingsForTask(String taskId);

    /**Updates the media file response Status
     * all MediaReponses containing this status will be updated.
     * @param taskId
     * @param newMediaFileStatus
     */
    void updateMediaResponseStatus(String taskId, int newMediaFileStatus);

    /**
     * 
     * @param taskId
     * @return -1 if task not found, else a value >= 0 of pending media responses
     */
    int numberOfNotSyncedMediaResponses(String taskId);

    /**
     * Sets the server side id of the media responses of the given task.
     * @param taskId the task id
     * @param serverSideId the server side id
     */
    void setMediaResponseServerSideId(String taskId, int serverSideId);

    /**
     * Stores metadata only: name, content type and a history id. getTaskAttachmentsMetaDataForTask
     * returns it as a map keyed by string.
     */
    public void storeTaskAttachmentMetaData(String attachmentTaskId,
            String attachmentName, String attachmentContentType,
            long attachmentHistoryId);

    public Map<String, AttachmentMetaData> getTaskAttachmentsMetaDataForTask(String taskId);

    public void deleteTaskAttachmentMetaData(String taskId,
            String attachmentNameTobeRemoved);
}
