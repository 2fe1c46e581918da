/*
 * Extends the question model with a chapter id, a choice type, a properties string and raw
 * I18nContainer texts, answers and disabled-command entries, all stored as plain fields. The
 * overridden getters return these local fields instead of superclass values. setProperties keeps
 * the local properties string and the superclass element properties in step.
 */
package de.dalvorio.mQuest.services.sync.to.wrapper;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.I18nContainer;

import java.util.List;
import java.util.Map;

public class BQuestionWrapper extends BQuestion {

	private static final long serialVersionUID = 8719118253766034816L;
	
	/**
	 * Jackson reads and writes this flag under the JSON name acEntryRequired, and it stays false
	 * when that key is absent.
	 */
	@JsonProperty("acEntryRequired")
	private boolean aclEntryRequired = false;
	private int chapterId;
	private String properties;
	private I18nContainer rawHeader;
	private I18nContainer rawText;
	private I18nContainer rawHelp;
	private I18nContainer rawHint;
	private I18nContainer rawDefaultvalue;
	private int choiceType;
	/**
	 * Each answer is a BChoiceAnswerWrapper, so its index, selection and raw text travel with the
	 * question.
	 */
	private List<BChoiceAnswerWrapper> rawDirectAnswers;
	private Map<String, I18nContainer> rawDisabledQnCommands;


	@Override
	public int getChapterId() {
		return chapterId;
	}
	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public I18nContainer getRawHeader() {
		return rawHeader;
	}

	public void setRawHeader(I18nContainer rawHeader) {
		this.rawHeader = rawHeader;
	}

	public I18nContainer getRawText() {
		return rawText;
	}

	public void setRawText(I18nContainer rawText) {
		this.rawText = rawText;
	}


	@Override
	public  boolean isAclEntryRequired() {
		return aclEntryRequired;
	}

	@Override
	public  void setAclEntryRequired(boolean aclEntryRequired) {
		this.aclEntryRequired = aclEntryRequired;
	}
	public I18nContainer getRawHelp() {
		return rawHelp;
	}
	public void setRawHelp(I18nContainer rawHelp) {
		this.rawHelp = rawHelp;
	}
	public I18nContainer getRawHint() {
		return rawHint;
	}
	public void setRawHint(I18nContainer rawHint) {
		this.rawHint = rawHint;
	}
	public I18nContainer getRawDefaultvalue() {
		return rawDefaultvalue;
	}
	public void setRawDefaultvalue(I18nContainer rawDefaultvalue) {
		this.rawDefaultvalue = rawDefaultvalue;
	}
	
	public List<BChoiceAnswerWrapper> getRawDirectAnswers() {
		return rawDirectAnswers;
	}
	public void setRawDirectAnswers(List<BChoiceAnswerWrapper> rawDirectAnswers) {
		this.rawDirectAnswers = rawDirectAnswers;
	}
	@Override
	public int getChoiceType() {
		return choiceType;
	}
	public  void setChoiceType(int choiceType) {
		this.choiceType = choiceType;
	}
	public Map<String, I18nContainer> getRawDisabledQnCommands() {
		return rawDisabledQnCommands;
	}
	public void setRawDisabledQnCommands(
			Map<String, I18nContainer> rawDisabledQnCommands) {
		this.rawDisabledQnCommands = rawDisabledQnCommands;
	}

	
	/**
	 * Returns the local properties field, so the result is whatever the last setProperties call
	 * stored, not any value the superclass holds by other means.
	 */
	@Override
	public String getElementProperties() {
		return getProperties();
	}
	
	
	public String getProperties() {
		return properties;
	}
	
	public void setProperties(String properties) {
		// Writing the superclass first keeps both copies equal, so superclass code that reads
		// element properties sees the same string that getElementProperties returns here.
		super.setElementProperties(properties);
		this.properties = properties;
	}
}
