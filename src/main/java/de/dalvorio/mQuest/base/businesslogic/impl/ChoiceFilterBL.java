package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.types.QuestionType;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ChoiceFilterBL {

	private final DependencyInjection di;

	public ChoiceFilterBL(DependencyInjection di) {
		this.di = di;
	}

	public final static String CHOICE_FILTER_CACHE_KEY_PREFIX = "choice-filter-chache_";

	/**
	 * @param resultId the ID of the result
	 * @param surveyElementId the ID of the basetable-row
	 *
	 * @return the db-key for the selectionfilter-cache where the current
	 *         filtervalue is stored
	 */
	public static String getChoiceFilterCacheKey(int resultId, int surveyElementId) {
		// Example: resultId 7 and surveyElementId 42 give "choice-filter-chache_7_42".
		// getCachedFilterInput and cacheFilterInputForSurveyElement read and write through this
		// key, so changing the format orphans stored inputs.
		return (CHOICE_FILTER_CACHE_KEY_PREFIX + resultId + "_" + surveyElementId);
	}

	/**
	 * @return the cached filterinput for this question
	 */
	public String getCachedFilterInput(int resultId, int surveyElementId) {
		String choiceFilterCacheKey = getChoiceFilterCacheKey(resultId, surveyElementId);
		return di.dao().propertyDao().getUTF(choiceFilterCacheKey, true, true);
	}

	/**
	 * Caches the current filter input for the given surveyElement for retrieval
	 * of the correct input if user changes translation instantly and
	 * gathers the actual filtered choices
	 */
	public IChoice[] getFilteredChoices(String filterInputString,
			ISurveyElement selectionQuestion, int resultId) {
		// The input is stored before filtering, so it is kept even when no choice matches.
		cacheFilterInputForSurveyElement(filterInputString,
				selectionQuestion, resultId);
		return filterChoicesWithInput(selectionQuestion, filterInputString);
	}

	/**
	 * Deletes all cached filter keys for the chapters in the current bQuestionnaire
	 * (corresponding for this the resultId)
	 * The method receives the questionnaire as argument to make sure that we
	 * delete filters only for the current questionnaireId.
	 * @param bQuestionnaire the questionnaire whose chapter filter keys are deleted
	 */
	public void deleteCachedFilterKeysForChapters(
			IBQuestionnaire bQuestionnaire, int resultId) {
		SortedHashtable overviewChapters = bQuestionnaire.getChapters();
		if (overviewChapters != null) {
			Enumeration chaptersEnum = overviewChapters.elements();
			while (chaptersEnum.hasMoreElements()) {
				IBChapter chapter = (IBChapter) chaptersEnum.nextElement();
				// Keys are removed only for chapters with a rotations schedule. Filter inputs
				// cached for other chapters stay in the property store.
				if (chapter.getRotationsSchedule() != null) { // only chapters
																// with a
																// rotations
																// schedule
					String key = getChoiceFilterCacheKey(resultId,
							chapter.getSurveyElementId());
					di.dao().propertyDao().removeProperty(key, true);
				}
			}
		}
	}

	/**
	 * Filters the choices of the survey element according to the set
	 * filterString of the user. Depending on the fulltext search option
	 * either choices which contain or choices which start with the string
	 * are taken over
	 */
	private IChoice[] filterChoicesWithInput(ISurveyElement surveyElement,
			String filterString) {
		IChoice[] returnObject = new IChoice[0];
		IChoice[] returnValue = surveyElement.getChoices();
		// An empty filter returns the element's own array unfiltered, even when it is null. A
		// non-empty filter over no choices returns a new empty array instead.
		if (filterString.length() == 0) {
			// Empty string
			return returnValue;
		} else if (returnValue != null && returnValue.length > 0) {
			List resultList = new ArrayList();

			// Defaults to false, which means prefix matching.
			boolean textSearch = ElementPropertiesReader.getBoolValue(surveyElement,
					"questioning_chapter_overview_textsearch_option_fulltextsearch",
					false);
			boolean appendChapterState = SurveyModel.appendChapterState(surveyElement, di.dao().propertyDao());

			for (int i = 0; i < returnValue.length; ++i) {
				String preparedChoiceText = prepareChoiceText(returnValue[i].getText(),surveyElement, appendChapterState);
				if (textSearch) {
					// check the whole string and not only the beginning of the text
					if (preparedChoiceText.toLowerCase().contains(filterString.toLowerCase())) {
						resultList.add(returnValue[i]);
					}
				} else {
					if (preparedChoiceText.toLowerCase().startsWith(filterString.toLowerCase())) {
						resultList.add(returnValue[i]);
					}
				}
			}
			// Passing the zero-length IChoice array makes toArray allocate an IChoice[] of the
			// right size rather than an Object[].
			returnObject = (IChoice[])resultList.toArray(returnObject);
		}
		return returnObject;
	}

	/**
	 * Choice text of chapter-surveyelements need a special handling (chapterState have to be cutted off).
	 * Returns the prepared text
	 */
	private String prepareChoiceText(String text, ISurveyElement surveyElement, boolean appendChapterState) {
		if (! QuestionType.isSurveyElementOfTypeChapter(surveyElement)) {
			return text;
		} else {
			// check if threre is the state text ("[..]") and cut it off
			if (!appendChapterState) {
				return text;
			}
			int sqrBracketPos = text.indexOf("[");
			// Position 0 is treated like no bracket, so a text starting with "[" is never cut to
			// an empty string. Example: "Chapter A [done]" becomes "Chapter A ", with the trailing
			// space kept.
			if (sqrBracketPos <= 0) {
				return text;
			}
			return text.substring(0, sqrBracketPos);
		}
	}

	/**
	 * Caches the given input for the current surveyElement for retrieval of the
	 * correct input if user changes translation instantly
	 */
	private void cacheFilterInputForSurveyElement(String currentFilterString,
			ISurveyElement surveyElement, int resultId) {
		String key = ChoiceFilterBL.getChoiceFilterCacheKey(resultId,
				surveyElement.getSurveyElementId());
		// Caching String
		di.dao().propertyDao().setUTF(key, currentFilterString, true);
	}
}
