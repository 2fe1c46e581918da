/*
 * Extends the questionnaire model with raw I18nContainer texts, command and coding maps keyed by
 * integer, text properties keyed by string, an array of chapter transfer objects and an ordered
 * tree map. Each accessor hands out or replaces the stored reference directly with no copying, so
 * a caller that edits a returned map or array edits this object's state.
 */
package de.dalvorio.mQuest.services.sync.to.wrapper;

import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.I18nContainer;
import de.dalvorio.mQuest.base.sync.ChapterTransferObject;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

public class BQuestionnaireWrapper extends BQuestionnaire {

	private static final long serialVersionUID = -5788752104560221400L;

	public I18nContainer getRawQuestionnairedescMap() {
		return rawQuestionnairedesc;
	}

	public void setRawQuestionnairedesc(I18nContainer rawQuestionnairedesc) {
		this.rawQuestionnairedesc = rawQuestionnairedesc;
	}

	public I18nContainer getRawQuestionDefaultHeader() {
		return rawQuestionDefaultHeader;
	}

	public void setRawQuestionDefaultHeader(
			I18nContainer rawQuestionDefaultHeader) {
		this.rawQuestionDefaultHeader = rawQuestionDefaultHeader;
	}

	public Hashtable<Integer, I18nContainer> getRawCommands() {
		return rawCommands;
	}

	public void setRawCommands(Hashtable<Integer, I18nContainer> rawCommands) {
		this.rawCommands = rawCommands;
	}

	public Map<Integer, I18nContainer> getRawCodings() {
		return rawCodings;
	}

	public void setRawCodings(Map<Integer, I18nContainer> rawCodings) {
		this.rawCodings = rawCodings;
	}


	public Map<String, I18nContainer> getRawTextProperties() {
		return rawTextProperties;
	}

	public void setRawTextProperties(
			Map<String, I18nContainer> rawTextProperties) {
		this.rawTextProperties = rawTextProperties;
	}

	private I18nContainer rawQuestionnairedesc;
	private I18nContainer rawQuestionDefaultHeader;
	/**
	 * A Hashtable allows neither null keys nor null values, so every entry put into the returned
	 * table must have both.
	 */
	private Hashtable<Integer, I18nContainer>  rawCommands;
	private Map<Integer, I18nContainer> rawCodings;
	private Map<String, I18nContainer> rawTextProperties;
	/**
	 * Stored and returned as the same array reference, and null until it is set.
	 */
	private ChapterTransferObject[] chapterEntities;
	/**
	 * The LinkedHashMap keeps insertion order, so iterating it yields entries in the order they
	 * were added, and its values are untyped Objects.
	 */
	private LinkedHashMap<String, Object> qnnaireTreeAsSortedHashtable;
	
	
	public void setChapterEntities(ChapterTransferObject[] chapterEntities) {
		this.chapterEntities = chapterEntities;
	}
	
	public ChapterTransferObject[] getChapterEntities() {
		return chapterEntities;
	}


	public LinkedHashMap<String, Object> getQnnaireTreeAsSortedHashtable() {
		return qnnaireTreeAsSortedHashtable;
	}

	public void setQnnaireTreeAsSortedHashtable(
			LinkedHashMap<String, Object> qnnaireTreeAsSortedHashtable) {
		this.qnnaireTreeAsSortedHashtable = qnnaireTreeAsSortedHashtable;
	}

}
