/*
 * Extends the choice-answer model with an answer index, a selected flag, a link flag and a raw
 * I18nContainer text, each held as a plain field behind a getter and setter.
 */
package de.dalvorio.mQuest.services.sync.to.wrapper;

import de.dalvorio.mQuest.base.businesslogic.model.impl.BChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.I18nContainer;

public class BChoiceAnswerWrapper extends BChoiceAnswer {

	private static final long serialVersionUID = -2272387713609308893L;
	
	private int answerIdx;
	private boolean selected;
	private boolean textConatinsLink;

	private I18nContainer rawText;


	public int getAnswerIdx() {
		return answerIdx;
	}

	public void setAnswerIdx(int answerIdx) {
		this.answerIdx = answerIdx;
	}

	/**
	 * Reads this class's own field and never calls the superclass, so only setSelected on this
	 * wrapper affects the result.
	 */
	@Override
	public  boolean isSelected() {
		return selected;
	}

	@Override
	public  void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean isTextConatinsLink() {
		return textConatinsLink;
	}

	@Override
	public void setTextConatinsLink(boolean textConatinsLink) {
		this.textConatinsLink = textConatinsLink;
	}
	
	public I18nContainer getRawText() {
		return rawText;
	}
	
	public void setRawText(I18nContainer rawText) {
		this.rawText = rawText;
	}
}
