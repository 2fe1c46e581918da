/*
 * Bundles a survey id, task, questionnaire, result and training flag with a State back-reference;
 * all fields are final and set once in the constructor. Values that change during questioning,
 * such as the current element, path cache and sub-context id, are read through State rather than
 * stored, so they stay live without building a new Survey.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.Hashtable;

public class Survey {

    public interface State {
        ISurveyElement currentSurveyElement();

        Hashtable pathCache();

        long subContextId();
    }


    private final long surveyId;
    private final IBTask task;
    private final IBQuestionnaire questionnaire;
    private final IBResult result;
    private final boolean training;
    private final State state;

    /**
     * Same as the six-argument constructor with training set to false.
     */
    public Survey(long surveyId, IBTask task, IBQuestionnaire questionnaire, IBResult result, State state) {
        this(surveyId, task, questionnaire, result, false, state);
    }

    public Survey(long surveyId, IBTask task, IBQuestionnaire questionnaire, IBResult result, boolean training, State state) {
        this.surveyId = surveyId;
        this.task = task;
        this.questionnaire = questionnaire;
        this.result = result;
        this.training = training;
        this.state = state;
    }

    public IBTask getTask() {
        return task;
    }

    public IBQuestionnaire getQuestionnaire() {
        return questionnaire;
    }

    public IBResult getResult() {
        return result;
    }

    public long getSurveyId(){
        return surveyId;
    }

    public boolean isTraining() {
        return training;
    }

    public State state() {
        return state;
    }

}
