/*
 * Response transfer object whose content is a list of QuestionnaireInfoContainer entries, added as
 * a typed payload to the MQuestClientResponse base; null until set.
 */
package de.dalvorio.mQuestSurvey.sync.to;

import de.dalvorio.mQuest.services.sync.to.QuestionnaireInfoContainer;

import java.util.List;

public class QuestionnaireInfoListResponse extends MQuestClientResponse {
    private List<QuestionnaireInfoContainer> content;

    public List<QuestionnaireInfoContainer> getContent() {
        return content;
    }

    public void setContent(List<QuestionnaireInfoContainer> content) {
        this.content = content;
    }
}
