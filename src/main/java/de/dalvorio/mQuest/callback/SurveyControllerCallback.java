package de.dalvorio.mQuest.callback;

/**
 * Called between continuous surveys. The survey id is a long, unlike the int element ids.
 */
public interface SurveyControllerCallback {

    /**
     * Performs the action to run between two continuous surveys.
     */
    void doActionBetweenContinuousSurveys();

    /**
     * Gets the ID of the survey.
     */
    long surveyId();
}
