/*
 * Response transfer object whose content is an array of QuotaBaseValueTO values, added to the
 * MQuestClientResponse base.
 */
package de.dalvorio.mQuestSurvey.sync.to;

import de.dalvorio.mQuest.core.model.QuotaBaseValueTO;

public class QuotaBaseValueResponseTO extends MQuestClientResponse {

    private QuotaBaseValueTO[] content;

    public QuotaBaseValueTO[] getContent() {
        return content;
    }

    public void setContent(QuotaBaseValueTO[] content) {
        this.content = content;
    }
}
