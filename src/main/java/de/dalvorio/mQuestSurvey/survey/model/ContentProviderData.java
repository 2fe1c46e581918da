/*
 * Mutable per-element holder pairing a survey element with a typed response and the UI state of
 * its question: focus, the selected coded answer index, an optional additional text and whether
 * that input is enabled, the last user action code, and whether the initial action already ran.
 * The setters store values without checks, so callers keep the state consistent.
 */
package de.dalvorio.mQuestSurvey.survey.model;

import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

/**
 * Container class managing state of UI elements and state of questions in a ContentProvider instance.
 */
public class ContentProviderData<T> {

    /**
     * This may be null; getSurveyElementResponseText guards against it.
     */
    private ISurveyElement surveyElement;

    private T response;

    private boolean focused = false;

    /**
     * -1 means no coded answer is selected; any index from 0 up counts as a selection.
     */
    private int selectedCodedAnswerIndex = -1;
    private String additionalTextInput;
    /**
     * Additional text input starts enabled until a caller turns it off.
     */
    private boolean additionalTextInputEnabled = true;

    /**
     * Stays at this initial value until setLastUserAction stores another code.
     */
    private int lastUserAction = 99;
    private boolean initialActionTriggered = false;


    public ContentProviderData(ISurveyElement surveyElement) {
        this.surveyElement = surveyElement;
    }

    public void setSurveyElement(ISurveyElement surveyElement) {this.surveyElement = surveyElement;}

    public ISurveyElement getSurveyElement() {
        return this.surveyElement;
    }


    /**
     * Returns null when either the element or its stored response is null, instead of throwing.
     */
    public String getSurveyElementResponseText() {
        return surveyElement != null && surveyElement.getResponse() != null ? surveyElement.getResponse().getResponseText() : null;
    }


    public void setResponse(T response) {
        this.response = response;
    }

    public T getResponse() {
        return response;
    }


    public int getSelectedCodedAnswerIndex() {
        return selectedCodedAnswerIndex;
    }

    public boolean isCodedAnswerSelected() {
        // For example, index 0 is selected, while the initial -1 is not.
        return selectedCodedAnswerIndex > -1;
    }

    public void setSelectedCodedAnswerIndex(int selectedCodedAnswerIndex) {
        this.selectedCodedAnswerIndex = selectedCodedAnswerIndex;
    }


    public String getAdditionalTextInput() {
        return additionalTextInput;
    }

    public void setAdditionalTextInput(String additionalTextInput) {
        this.additionalTextInput = additionalTextInput;
    }


    public void setAdditionalTextInputEnabled(boolean b) {
        additionalTextInputEnabled = b;
    }

    public boolean isAdditionalTextInputEnabled() {
        return additionalTextInputEnabled;
    }


    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isFocused() {
        return this.focused;
    }


    public int getLastUserAction() {
        return lastUserAction;
    }

    public void setLastUserAction(int lastUserAction) {
        this.lastUserAction = lastUserAction;
    }


    public boolean wasInitialActionTriggered() {
        return initialActionTriggered;
    }

    public void setInitialActionTriggered(boolean initialActionTriggered) {
        this.initialActionTriggered = initialActionTriggered;
    }

}
