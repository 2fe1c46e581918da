package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.model.Survey;

/**
 * An object that provides access to the survey model.
 */
public interface ISurveyModelProvider {

    /**
     * Answers a model of the survey of this result.
     *
     * @return the survey model of this result
     */
    public Survey survey();

}
