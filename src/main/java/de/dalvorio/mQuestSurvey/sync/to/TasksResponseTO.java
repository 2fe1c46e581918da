/*
 * Response transfer object that carries an array of TaskTransferObjectWrapper entries; it is the
 * counterpart of TaskResponseTO for several tasks.
 */
package de.dalvorio.mQuestSurvey.sync.to;

import de.dalvorio.mQuest.services.sync.to.wrapper.TaskTransferObjectWrapper;

public class TasksResponseTO extends MQuestClientResponse {
    private TaskTransferObjectWrapper[] content;
    
    public TaskTransferObjectWrapper[] getContent() {
        return content;
    }

    public void setContent(TaskTransferObjectWrapper[] content) {
        this.content = content;
    }
}
