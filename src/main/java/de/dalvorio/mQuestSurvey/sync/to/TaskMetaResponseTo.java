/*
 * Response transfer object that carries an array of TaskMetaTO entries as its content on the
 * MQuestClientResponse base.
 */
package de.dalvorio.mQuestSurvey.sync.to;

import de.dalvorio.mQuest.services.sync.to.TaskMetaTO;

public class TaskMetaResponseTo extends MQuestClientResponse {

    private TaskMetaTO[] content;

    public TaskMetaTO[] getContent() {
        return content;
    }

    public void setContent(TaskMetaTO[] content) {
        this.content = content;
    }
}
