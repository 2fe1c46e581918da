/*
 * Response transfer object that carries one QuestionnaireInfoContainer as its content on top of
 * the MQuestClientResponse base; null until set.
 */
package de.dalvorio.mQuestSurvey.sync.to;

import de.dalvorio.mQuest.services.sync.to.QuestionnaireInfoContainer;

public class QuestionnaireInfoResponse extends MQuestClientResponse {
    private QuestionnaireInfoContainer content;

    public QuestionnaireInfoContainer getContent() {
        return content;
    }

    public void setContent(QuestionnaireInfoContainer content) {
        this.content = content;
    }
}
