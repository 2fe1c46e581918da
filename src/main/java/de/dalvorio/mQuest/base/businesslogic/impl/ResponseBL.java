package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.SurveyElementContext;
import de.dalvorio.mQuest.base.businesslogic.model.impl.ResponseIdentifier;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

import java.util.Hashtable;

public class ResponseBL {

	private final DependencyInjection	di;

	public ResponseBL(DependencyInjection di) {
		super();
		this.di = di;
	}

	public IBResponse loadResponse(Survey survey, long iterationId, int questionId) {

		return di.dao().resultDao().getResponse(survey.getQuestionnaire().getQuestionnaireId(), survey.getResult().getPersistId(),
				iterationId, questionId);
	}

	public boolean existsResponse(long iterationId, int questionId) {

		Survey survey = di.model().survey();
		boolean exists = false;
		if (survey == null) {
			return false;
		}
		IBResponse response = loadResponse(survey, iterationId, questionId);
		if (response != null) {
			exists = true;
		}
		return exists;
	}

	/**
	 * Retrieves the response for a defined questionid
	 */
	public ResponseContainer getQuestionResponse(int questionId, int iterationIdInt, Survey survey) {

		// Lossless widening; ids are stored as long.
		long iterationId = iterationIdInt;

		IBResponse response = loadResponse(survey, iterationId, questionId);
		// The new instance only gets its question and iteration ids and is not stored here;
		// isNewResponse=true tells the caller it still has to be saved.
		if (response == null) {
			// No Response with given identifier exists. Create a new Response.
			IBResponse newResponse = di.dao().resultDao().createResponseInstance(survey.getResult().getPersistId());
			newResponse.setQuestionId(questionId);
			newResponse.setDynamicChapterIterationId(iterationId);
			// Return a new empty response
			return new ResponseContainer(newResponse, true);
		}
		else {
			// Return an existing response.
			return new ResponseContainer(response, false);
		}
	}

	/**
	 * Cares about the lazy initialization of the defaultvalue in
	 * <tt>IBResponse</tt> object Must only be called when navigating to the
	 * next question
	 * 
	 * @param question
	 *            The question object from which the defaulvalue will be read
	 * @param iterationId
	 *            The Id of the iteration the question belongs to
	 */
	public ResponseContainer getNextQuestionResponse(IBQuestion question, int iterationId, int elementId) {

		// Check if defaultvalue is already in response object. If not, get
		// default vaule from question, parse it and return it as a string.

		Survey survey = di.model().survey();
		// Without a current survey this returns null, so callers must check for it.
		if (survey == null) {
			return null;
		}

		ResponseContainer questionResponse = getQuestionResponse(question.getQuestionId(), iterationId, survey);
		IBResponse response = questionResponse.response;

		// A default value is written only when it is non-empty and the response is new or the
		// element enables refresh on next; with refresh on, it overwrites text the user already
		// gave.
		if (question.getDefaultvalue() != null && question.getDefaultvalue().length() > 0 && ((questionResponse.isNewResponse)||(ElementPropertiesReader.isRefreshDefaultValueOnNextEnabled(question,elementId)))) {
			response.setResponseText(di.bl().expressionBL().getReplacedExpressionsText(question.getDefaultvalue(), survey.getQuestionnaire(), survey.getResult(),
					question.getQuestionId()));
			// Once the text comes from the default, any ACL key left on the response is dropped so
			// the two do not sit together.
			if (response.getResponseAclKey() != null && response.getResponseAclKey().length() > 0) {
				response.setResponseAclKey(null);
			}
		}

		return questionResponse;
	}

	/**
	 * Silently does nothing when there is no current survey.
	 */
	public void saveResponse(IBResponse response) {

		Survey survey = di.model().survey();
		if (survey == null) {
			return;
		}

		di.dao().resultDao().storeResponse(survey.getResult(), response, survey.getQuestionnaire().getQuestionnaireId());
	}

	public void deleteResponsesOfChapter(int chapterId) {

		Survey survey = di.model().survey();
		if (survey == null) {
			return;
		}

		final IBQuestionnaire questionnaire = survey.getQuestionnaire();
		final IBResult result = survey.getResult();

		SortedHashtable subTree = di.bl().treeBL().getSubTree(chapterId, TreeType.RESULT, result.getQuestioningTree(), questionnaire.getChapters());

		// Computed once for chapterId and shared by every element of the subtree.
		final SurveyElementContext parentContext = di.bl().dynamicChapterBL().hasElementDynamicParent(chapterId, result, questionnaire);

		di.bl().treeBL().applyCheckToTreeElements(subTree, questionnaire.getChapters(), new ITreeElementCheck() {

			@Override
			public boolean checkElement(int elementId, int iterationId, SortedHashtable subtree, Hashtable chapters, boolean hasElementChilds) {
				// Leaf elements, and every element under a dynamic parent, are deleted with the
				// parent's sub-context id; the iterationId passed to the check is not used on this
				// path.
				if (!hasElementChilds || parentContext.isDynamic()) {
					deleteResponse(questionnaire, result, parentContext.getSubContextId(), elementId);
				}
				else {
					// An element with children that is not a chapter is treated as a possible
					// dynamic chapter iteration.
					if (questionnaire.getChapter(elementId) == null) {
						DynamicChapterIteration dynamicChapterIteration = di.bl().dynamicChapterBL().getDynamicChapterIteration(iterationId,
								elementId, result);
						if (dynamicChapterIteration != null) {
							di.bl().dynamicChapterBL().deleteIteration(dynamicChapterIteration.getParentChapterId(),
									dynamicChapterIteration.getIterationId(), questionnaire, result);
							// The only path returning false, taken after deleteIteration has
							// removed the whole iteration.
							return false;
						}
					}
				}
				return true;
			}

		});
	}

	public void deleteResponsesOfIteration(IBQuestionnaire questionnaire, IBResult result, int iterationId) {

		ResponseIdentifier[] responseIdentifierOfIteration = di.dao().resultDao().getResponseIdentifierOfIteration(result.getPersistId(),
				iterationId);
		if ((responseIdentifierOfIteration != null) && (responseIdentifierOfIteration.length > 0)) {
			final int length = responseIdentifierOfIteration.length;
			for (int respCounter = 0; respCounter < length; respCounter++) {
				ResponseIdentifier respident = responseIdentifierOfIteration[respCounter];
				deleteResponse(questionnaire, result, iterationId, respident.getResponseQuestionId());
			}
		}
	}

	public void deleteResponse(IBQuestionnaire questionnaire, IBResult result, long iterationId, int questionId) {

		di.dao().resultDao().deleteResponse(questionnaire.getQuestionnaireId(), result, iterationId, questionId);
		IBQuestion question = di.dao().questionnaireDao().getQuestion(questionId, questionnaire);
		if (question != null) {
			// media questions also have a data file to remove
			if (question.getType() == 8) {
				// The long iteration id is narrowed to int here, so ids beyond the int range would
				// be cut.
				String mediaVarname = di.bl().responseValueBL().getMediaVarname(questionnaire, result, (int) iterationId, question.getVarname());
				AbstractQuestioningBaseFactory.getInstance().getQuestioningMediaEnvAdaptor()
						.deleteMediaDataFile(questionnaire.getQuestionnaireId(), mediaVarname, result.getPersistId(), question.getChoiceType());
			}
		}
	}

	/**
	 * Pairs a response with whether it was just created rather than loaded.
	 */
	public static class ResponseContainer {

		public IBResponse response;
		public boolean isNewResponse;

		public ResponseContainer(IBResponse response, boolean isNewResponse) {
			super();
			this.response = response;
			this.isNewResponse = isNewResponse;
		}
	}

}
