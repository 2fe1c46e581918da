/*
 * Extends the UI choice answer with setters for text, ids, the missing flag, attachment, fixed
 * position and single-answer mode, and with reads for the extra string and the missing flag.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;

public interface IBChoiceAnswer extends IChoiceAnswer{

    /**
     * Sets the textual content of the choice.
     */
    public void setText(String text);

    public void setChoiceAnswerId(int choiceAnswerId);

    public void setQuestionId(int questionId);

    public void setMissing(boolean missing);

    public void setAttachment(String txtAttachment);

    public String getMore();
    
    public boolean isMissing();
    
    public void setFixedPosition(boolean fixChoicePosition);

    public void setSingleAnswer(boolean singleAnswer);
}
