/*
 * Holds one answer choice of a question: ids, code, text, selection state, coordinates and display
 * flags, plus optional extra text, image path and attachment. The full constructor sets only the
 * core fields. The flags, more, imagePath and attachment keep their defaults until their setters
 * run.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;

/**
 * Business Layer Implementation of {@link IBChoiceAnswer}
 * 
 */
public class BChoiceAnswer implements IBChoiceAnswer {

	private static final long serialVersionUID = 1L;
	/**
	 * Both ids start at -1 when the no-argument constructor is used.
	 */
	private int questionId = -1;
	private int choiceAnswerId = -1;
	private String code = null;
	/**
	 * Starts as an empty string, not null, unlike code and more.
	 */
	private String text = "";
	private boolean selected = false;
	private int[] coordinates = null;
	private boolean textConatinsLink = false;
	private String more = null;
	private boolean missing = false;
	private boolean singleAnswer = false;
	private boolean fixedPosition = false;
	private String imagePath = null;

	
	/**
	 * Note the order: the choice id comes before the question id, the reverse of the field order.
	 */
	public BChoiceAnswer(final int choiceAnswerId, final int questionId,
			final String code, final String text, final boolean selected,
			boolean textConatinsLink, final int[] coordinates) {
		// Runs the no-argument constructor first, so the field defaults apply before the
		// assignments below.
		this();
		this.questionId = questionId;
		this.choiceAnswerId = choiceAnswerId;
		this.code = code;
		this.text = text;
		this.selected = selected;
		this.coordinates = coordinates;
		this.textConatinsLink = textConatinsLink;
	}
	
	public BChoiceAnswer(){
		super();
	}
	
	public int getQuestionId() {
		return questionId;
	}

    /**
     * Returns the question id, so it always equals getQuestionId.
     */
    public int getSurveyElementId() {
        return questionId;
    }
	
	public String getCode() {
		return code;
	}

	/**
	 * @see IBChoiceAnswer#getText()
	 */
	public String getText() {
		return text;
	}

	/**
	 * Returns the id set as choiceAnswerId.
	 */
	public int getChoiceId() {
		return choiceAnswerId;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Returns the stored array itself; changes made through it alter this answer.
	 */
	public int[] getCoordinates() {
		return coordinates;
	}

	/**
	 * @see IBChoiceAnswer#setSelected(boolean)
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * @see IBChoiceAnswer#setText(String)
	 */
	public void setText(String text) {
		this.text = text;
	}

	public boolean isTextConatinsLink() {
		return textConatinsLink;
	}

	public void setTextConatinsLink(boolean textConatinsLink) {
		this.textConatinsLink = textConatinsLink;
	}


	public void setChoiceAnswerId(int choiceAnswerId) {
		this.choiceAnswerId = choiceAnswerId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public void setCode(String code) {
		this.code = code;
	}

	
	public void setCoordinates(int[] coordinates) {
		this.coordinates = coordinates;
		
	}

	/**
	 * @see IBChoiceAnswer#getMore()
	 */
	public String getMore() {
		return more;
	}

	public void setMore(String more) {
		this.more = more;
	}

	public boolean isMissing() {
		return missing;
	}

	public void setMissing(boolean missing) {
		this.missing = missing;
	}

	public void setFixedPosition(boolean fixedPosition) {
		this.fixedPosition = fixedPosition;
		
	}

	public void setSingleAnswer(boolean singleAnswer) {
		this.singleAnswer = singleAnswer;		
	}

	public boolean isFixedPosition() {
		return fixedPosition;
	}

	public boolean isSingleAnswer() {
		return singleAnswer;
	}

	
	/**
	 * @see de.dalvorio.mQuest.base.ui.model.IChoice#getImagePath()
	 */
	public String getImagePath() {
		return imagePath;
	}
	
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * Lists only the ids, the code, the text and three flags; coordinates, more, missing,
	 * imagePath and attachment are left out.
	 */
	public String toString() {
		return "BChoiceAnswer: {"
		+", questionId = "+questionId
		+", choiceAnswerId = "+choiceAnswerId
		+", tcode = "+code
		+", text = "+text
		+", selected = "+selected
		+", singleAnswer = "+singleAnswer
		+", fixedPosition = "+fixedPosition+"}";
	}

    /**
     * Public, so it can be set directly as well as through setAttachment; hasAttachment reads it
     * on each call.
     */
    public String attachment = null;
    public boolean hasAttachment ()
    {
        // Negates StringUtil.isNullOrEmptyString for the current attachment.
        return !StringUtil.isNullOrEmptyString(this.attachment);
    }

    public String getAttachment ()
    {
        return this.attachment;
    }
    
    public void setAttachment (String attachment) 
    {
        this.attachment = attachment;
    }
    
}
