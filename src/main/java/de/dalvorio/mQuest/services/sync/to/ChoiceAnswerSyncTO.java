package de.dalvorio.mQuest.services.sync.to;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.dalvorio.mQuest.base.ui.model.IChoice;

/**
 * This class represents a chosen answer of a response as transfer object for
 * the synchronization.
 * 
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE,
                isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class ChoiceAnswerSyncTO {
    @JsonProperty("questionId")
    private int questionId;

    @JsonProperty("choiceId")
    private int choiceId;

    @JsonProperty("text")
    private String text;

    public ChoiceAnswerSyncTO() {
        super();
    }

    /**
     * Creates the transfer object from a chosen answer.
     * 
     * @param in IChoice a selected choice of a response
     */
    public ChoiceAnswerSyncTO(IChoice in) {
        super();
        this.choiceId = in.getChoiceId();
        this.text = in.getText();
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
     * Accessor method for property 'choiceId'.
     * 
     * @return Value for property 'choiceId'.
     */
    public int getChoiceId() {
        return this.choiceId;
    }

    /**
     * Setter method for property 'choiceId'.
     * 
     * @param choiceId
     *            value to be assigned to property 'choiceId'.
     */
    public void setChoiceId(int choiceId) {
        this.choiceId = choiceId;
    }

    /**
     * Accessor method for property 'text'.
     * 
     * @return Value for property 'text'.
     */
    public String getText() {
        return this.text;
    }

    /**
     * Setter method for property 'text'.
     * 
     * @param text
     *            value to be assigned to property 'text'.
     */
    public void setText(String text) {
        this.text = text;
    }

}
