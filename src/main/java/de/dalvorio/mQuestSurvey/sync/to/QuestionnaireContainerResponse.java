/*
 * Response transfer object that adds one SimpleQuestionnaireContainer as its content field to the
 * MQuestClientResponse base; the field is null until set.
 */
package de.dalvorio.mQuestSurvey.sync.to;

import de.dalvorio.mQuest.services.sync.to.SimpleQuestionnaireContainer;

public class QuestionnaireContainerResponse extends MQuestClientResponse {

    private SimpleQuestionnaireContainer content;

    public SimpleQuestionnaireContainer getContent() {
        return content;
    }

    public void setContent(SimpleQuestionnaireContainer content) {
        this.content = content;
    }


}
