package de.dalvorio.mQuest.services.sync.to;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;

import java.util.List;

/**
 * Meta data of a server side task (JSON: <code>clientTaskId</code>,
 * <code>taskId</code>, <code>caller</code>, <code>version</code>,
 * <code>finishType</code>, <code>attachmentInfos</code>). Used to decide
 * whether the task itself or its attachments have to be loaded again.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskMetaTO {

    /** id of the task on the client (task id of the task transfer object) */
    private String clientTaskId;

    /** id of the task on the server, used to load the task */
    private String taskId;

    /** owner of the task on the server, used to load the task */
    private String caller;

    /** version of the task; the task is loaded again if it differs */
    private Long version;

    /** finish type of the task, -1 if unchanged */
    private Long finishType;

    /** meta data of the task's attachments */
    private List<AttachmentInfoContainer> attachmentInfos;

    public TaskMetaTO() {
        super();
    }

    public String getClientTaskId() {
        return clientTaskId;
    }

    public void setClientTaskId(String clientTaskId) {
        this.clientTaskId = clientTaskId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public Long getFinishType() {
        return finishType;
    }

    public void setFinishType(Long finishType) {
        this.finishType = finishType;
    }

    public List<AttachmentInfoContainer> getAttachmentInfos() {
        return attachmentInfos;
    }

    public void setAttachmentInfos(List<AttachmentInfoContainer> attachmentInfos) {
        this.attachmentInfos = attachmentInfos;
    }

}
