/*
 * Extends ISurveyElement with choice-count limits, string value bounds, scale and precision, each
 * paired with a has-method, plus hint, help, byte-array images and coded answers.
 */
package de.dalvorio.mQuest.base.ui.model;

import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;

public interface IQuestion extends ISurveyElement {
	
	public int getQuestionId();
	
	public int getMaxchoice();

	public int getMinchoice();

	public String getMaxvalue();

	public String getMinvalue();

	public int getScale();

	public int getPrecision();

	public boolean isAddchoiceallowed();

	public boolean isHiddeninput();
	
	public String getAutoCompletionList(); 
	
	public boolean hasMaxchoice();

	public boolean hasMinchoice();

	public boolean hasMaxvalue();

	public boolean hasMinvalue();

	public boolean hasScale();

	public boolean hasPrecision(); 	
	
	public String getHint();	
	
	public String getHelp();
	
	public byte [] getHelpImage();

	public IBChoiceAnswer [] getCodedAnswers();
	
	public boolean hasAttachment();
	
	public byte [] getImage();
	
	/**
	 * Covariant overrides: implementations must return IResponse and IChoiceAnswer arrays, so
	 * callers need no cast from the inherited types.
	 */
	@Override
	public IResponse getResponse();
	
	@Override
	public IChoiceAnswer [] getChoices();
	
}
