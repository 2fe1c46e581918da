package de.dalvorio.mQuest.services.sync.to;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.ui.model.IChoice;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a Response as transfer object for the synchronization.
 * 
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE,
                isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class ResponseSyncTO {
    @JsonProperty("questionId")
    private int questionId;

    @JsonProperty("responseText")
    private String responseText;

    @JsonProperty("choosenAnswerList")
    private List<ChoiceAnswerSyncTO> choosenAnswerList;
    
    /**
     * The id of the dynamic chapter iteration this response belongs to.
     */
    @JsonProperty("dynamicChapterIterationId")
    private long dynamicChapterIterationId;

    /**
     * Leaves the answer list null and both ids 0.
     */
    public ResponseSyncTO() {
        super();
    }
    /**
     * Creates the transfer object from a response.
     * 
     * @param in IBRespone a response, if set in a questionnaire
     */
    public ResponseSyncTO(IBResponse in) {
        // The response must not be null, since it is dereferenced at once.
        super();
        this.questionId = in.getQuestionId();
        this.responseText = in.getResponseText();
        // After this the list is never null. It is empty when no choice is selected or the choice
        // array is null.
        this.choosenAnswerList = new ArrayList<ChoiceAnswerSyncTO>();
        IChoice[] sl = in.getSelectedChoices();
        if (sl != null) {
            // Each array element must be non-null, because isSelected() is called on it.
            for (IChoice ic : sl) {
                if (!ic.isSelected()) continue; // the array holds every choice of the question, each with its flag
                ChoiceAnswerSyncTO cato = new ChoiceAnswerSyncTO(ic);
                // The answer gets the choice's survey element id, which can differ from this
                // response's questionId.
                cato.setQuestionId(ic.getSurveyElementId());
                this.choosenAnswerList.add(cato);
            }
        }
        dynamicChapterIterationId= in.getDynamicChapterIterationId();
        
    }

    public int getQuestionId() {
        return this.questionId;
    }

    /**
     * Setter method for property 'questionId'.
     * 
     * @param questionId
     *            value to be assigned to property 'questionId'.
     */
    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    /**
     * Accessor method for property 'responseText'.
     * 
     * @return Value for property 'responseText'.
     */
    public String getResponseText() {
        return this.responseText;
    }

    /**
     * Setter method for property 'responseText'.
     * 
     * @param responseText
     *            value to be assigned to property 'responseText'.
     */
    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    /**
     * Accessor method for property 'choosenAnswerList'.
     * 
     * @return Value for property 'choosenAnswerList'.
     */
    public List<ChoiceAnswerSyncTO> getChoosenAnswerList() {
        return this.choosenAnswerList;
    }

    /**
     * Setter method for property 'choosenAnswerList'.
     * 
     * @param choosenAnswerList
     *            value to be assigned to property 'choosenAnswerList'.
     */
    public void setChoosenAnswerList(List<ChoiceAnswerSyncTO> choosenAnswerList) {
        this.choosenAnswerList = choosenAnswerList;
    }
    public long getDynamicChapterIterationId() {
        return dynamicChapterIterationId;
    }
    public void setDynamicChapterIterationId(long dynamicChapterIterationId) {
        this.dynamicChapterIterationId = dynamicChapterIterationId;
    }
    


}
