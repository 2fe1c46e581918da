/*
 * Holds one chapter response: the survey element it belongs to, free response text and the
 * selected choices, each set and read through plain accessors.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBChapterResponse;
import de.dalvorio.mQuest.base.ui.model.IChoice;

/**
 * Business Layer Implementation of {@link IBChapterResponse}
 * 
 */
public class BChapterResponse  implements IBChapterResponse {

    private static final long serialVersionUID = 1L;
    private String responseText;
    /**
     * Stays 0 until setSurveyElementId is called.
     */
    private int surveyElementId;
    private IChoice[] selectedChoices;

    /**
     * Keeps the caller's array itself, so later edits to that array show through
     * getSelectedChoices.
     */
    public void setSelectedChoices(IChoice[] selectedChoices) {
        this.selectedChoices = selectedChoices;
    }

    public IChoice[] getSelectedChoices() {
        return selectedChoices;
    }
   
    
    public int getSurveyElementId() {
        return surveyElementId;
    }
    

    /**
     * @see IBChapterResponse#setSurveyElementId(int)
     */
    public void setSurveyElementId(int surveyElementId) {
        this.surveyElementId = surveyElementId;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    public String getResponseText() {
        return responseText;
    }
}
