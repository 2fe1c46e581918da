/*
 * Jackson abstract-type resolver that maps the IBQuestionnaire and IBQuestion interfaces to their
 * concrete wrapper classes. A mapper with this resolver registered can then build those wrappers
 * when deserialising JSON declared with the interface types.
 */
package de.dalvorio.mQuestSurvey.sync;

import com.fasterxml.jackson.databind.module.SimpleAbstractTypeResolver;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionWrapper;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionnaireWrapper;

public class MQuestDeserializerProvider extends SimpleAbstractTypeResolver {
    private static final long serialVersionUID = 1L;

    public MQuestDeserializerProvider() {
        this.addMapping(IBQuestionnaire.class, BQuestionnaireWrapper.class);
        this.addMapping(IBQuestion.class, BQuestionWrapper.class);
    }
}
