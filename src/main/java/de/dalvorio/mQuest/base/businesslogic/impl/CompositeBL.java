package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BCompositeQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion;
import de.dalvorio.mQuest.base.ui.model.ICompositeResponse;
import de.dalvorio.mQuest.base.ui.model.IResponse;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.types.CompositeActionEvent;
import de.dalvorio.mQuest.mese.types.CompositeCompareModel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Has responsibility on all composite question topics
 *
 */
public class CompositeBL {

	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(CompositeBL.class);
	// Injection
	private final DependencyInjection di;

	public CompositeBL(DependencyInjection dependencyInjection) {
		di = dependencyInjection;
	}

	/**
	 * Builds a composite question from the consecutive questions of the chapter of the given question
	 * whose filter conditions are fulfilled. The ids of the included questions are added to the
	 * result sequence tree.
	 *
	 * In matrix mode (strategy 2) the search first goes back in the current result tree to the first
	 * question of the chapter, so the composite starts with that question.
	 *
	 * @param compositeQuestionStrategy
	 *		The composite question strategy.
	 * @param questionnaire
	 *		The questionnaire model object through which questions can be accessed.
	 * @param question
	 *		A question of the chapter to show as composite question.
	 * @param result
	 *		The current result.
	 * @param pathCache
	 *		The path cache of the questioning.
	 * @return
	 *		The built composite question.
	 */
	public IBQuestion buildCompositeQuestion (int compositeQuestionStrategy, de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire questionnaire, de.dalvorio.mQuest.base.businesslogic.model.IBQuestion question, IBResult result, Hashtable pathCache) {
		// GET ALL CONSECUTIVE QUESTIONS WITH REQUESTED CHAPTER ID
		int compositeChapterId = question.getChapterId();
		Chapter chapter = questionnaire.getChapter(compositeChapterId);
		IBQuestion compositeFirstQuestion = question;
		CompositeCompareModel compareModel = null;

		if (compositeQuestionStrategy == 2) {
			IBQuestion innerQuestion = question;
			int currentChapterId = question.getChapterId();
			while (currentChapterId == compositeChapterId) {
				// Walks backwards through the showable elements while they stay in the composite
				// chapter.
				int previousId = di.bl().sequenceBL().getPreviousShowableElementId(innerQuestion.getQuestionId(), result, questionnaire, pathCache);
				Integer elem = new Integer(previousId);
				// no previous element
				if (previousId == -1 || previousId == innerQuestion.getQuestionId()) {
					break;
				}
				IBQuestion current;
				if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == AbstractQuestioningBaseFactory.THIN_CLIENT) {
					// In the thin client the questions map holds a persist id per element id, and
					// the question is loaded by that id in the current language.
					Integer persistId = (Integer) questionnaire.getQuestions().get(elem);
					if (persistId != null) {
						int intPersistId = persistId.intValue();
						current = di.dao().questionnaireDao().getQuestionByPersistId(intPersistId, questionnaire.getCurrentLanguage());
					}
					else {
						current = null;
					}
				}
				else {
					current = di.dao().questionnaireDao().getQuestion(previousId, questionnaire);
				}
				if (current == null) {
					break;
				}
				// check if chapter is still the same
				currentChapterId = current.getChapterId();
				if (compositeChapterId != currentChapterId) {
					break;
				}
				// check if root or overview chapter
				if (di.bl().sequenceBL().isFirstQnInRootOrOverviewChapter(previousId, compositeChapterId, result.getQuestioningTree(), result.getResultTree(), questionnaire, result, pathCache)) {
					compositeFirstQuestion = current;
					break;
				}

				// next
				innerQuestion = current;
				// Updated on every step, so a later break on a chapter change or a missing
				// question leaves the earliest question still in the chapter.
				compositeFirstQuestion = current;
			}
		}

		// Create comparemodel only from first question in case of compare option
		boolean compareOption = ElementPropertiesReader.getBoolValue(chapter, "questioning_chapter_composite_matrix_option_compare", false);
		if (compareOption) {
			// The compare header comes from the first question only and must exist before the rows
			// are added in the loop below.
			compareModel = new CompositeCompareModel();
 			di.bl().compareLoopsBL().buildCompositeCompareHeader(compareModel, compositeFirstQuestion, questionnaire);
		}

		// now build the composite question consisting of all questions from
		// first question up to element with different chapter id
		Vector elementsOfCompositeQuestion = new Vector();
		IBQuestion loopQuestion = compositeFirstQuestion;
		int nextShowableElementId;
		while (loopQuestion != null && loopQuestion.getChapterId() == compositeChapterId) {
			// add if question filter condition is true
			if (checkCompositeElementFilter(loopQuestion, questionnaire, result)) {
				elementsOfCompositeQuestion.addElement(loopQuestion);

				di.bl().sequenceBL().addElementIdToResultSequenceTree(questionnaire, result, loopQuestion.getQuestionId(), pathCache);
				// build the compare model as the elementsOfCompositeQuestion are build
				if (compareOption) {
					di.bl().compareLoopsBL().buildCompareQuestionRow(compareModel, loopQuestion, questionnaire);
				}
			}

			// get next loopQuestion if there is one
			int currentId = loopQuestion.getQuestionId();
			nextShowableElementId = di.bl().sequenceBL().getFollowingShowableElement(currentId, questionnaire, result, pathCache);

			// stop at the next chapter
			if (questionnaire.getChapter(nextShowableElementId) != null) {
				break;
			}

			if (nextShowableElementId > -1) {
				// A null lookup ends the loop through the while condition.
				loopQuestion = di.dao().questionnaireDao().getQuestion(nextShowableElementId, questionnaire);
			}
			else {
				// no more questions
				break;
			}
		} // END LOOP ALL QUESTIONS
		BCompositeQuestion compositeQuestion= new BCompositeQuestion(elementsOfCompositeQuestion);
		compositeQuestion.setChapterid(compositeChapterId);
		// Id, varname and texts come from the first question even when that question's own filter
		// excluded it from the list.
		compositeQuestion.setQuestionId(compositeFirstQuestion.getQuestionId());
		compositeQuestion.setVarname(compositeFirstQuestion.getVarname());
		compositeQuestion.setElementProperties(questionnaire.getChapter(question.getChapterId()).getElementProperties());
		compositeQuestion.setHeader(compositeFirstQuestion.getHeader());
		compositeQuestion.setHelp(compositeFirstQuestion.getHelp());
		compositeQuestion.setHelpImageId(compositeFirstQuestion.getHelpImageId());
		compositeQuestion.setHint(compositeFirstQuestion.getHint());
		compositeQuestion.setAttachment(compositeFirstQuestion.getAttachment());

		// publish now the compare model as data is fresh
		if (compareOption) {
			// Prepared only after all rows have been added, so the model reflects the final
			// element list.
			di.bl().compareLoopsBL().prepareCompositeCompareModel(compareModel, chapter, questionnaire, result);
			compositeQuestion.setCompositeCompareModel(compareModel);
		}

		return compositeQuestion;
	}


	/**
	 * gets sure, that composite question does only contain questions, whose filter conditions are fit.
	 * <p>
	 * A call of this method will lead to an update of the values within the local composite
	 * question list. Based on the current filter conditions those question will be included/excluded from the
	 * list. Beside this operation the result tree will be updated to reflect changes in the questioning elements list.
	 *
	 * @param state
	 *          the questioning state object
	 */
	public void ensureCompositeConsistency(IQuestioningState state) {
		// Only elements of type 9 are handled, which the cast below relies on.
		if (state.getCurrentSurveyElement().getType() != 9)
			return;

		BCompositeQuestion compQn = (BCompositeQuestion)state.getCurrentSurveyElement();
		Vector compositeQnList = compQn.getCompositeQnList();

		/*
		 * Check if adhoc question evaluation is configured.
		 * If there is no such configuration we are done.
		 */
		boolean evalSet = false;
		// Without the adhoc evaluation property on at least one element, the list is left
		// untouched.
		for (int i = 0; i < compositeQnList.size(); i++) {
			IBQuestion q = (IBQuestion)compositeQnList.get(i);
			if (ElementPropertiesReader.getBoolValue(q, "questioning_question_composite_adhoc_evaluation", false)) {
				evalSet = true;
				break;
			}
		}
		if (!evalSet)
			return;

		IBQuestionnaire quest = state.getBQuestionnaire();
		IBResult result = state.getBResult();
		Hashtable pathCache = state.getPathCache();

		/*
		 * Check consistency and synchronize TreeModel.
		 */
		Vector expectedQnList = new Vector();
		Vector removedQnList = new Vector();
		// Only filters the current list: elements dropped earlier cannot come back here. Kept
		// elements keep their order, get their response stored (except type 5), and are re-added
		// to the sequence tree.
		for (int i = 0; i < compositeQnList.size(); i++) {
			IBQuestion eocq = (IBQuestion)compositeQnList.get(i);
			if (checkCompositeElementFilter(eocq, quest, result)) {
				expectedQnList.addElement(eocq);
				// store the response of every remaining element except type 5
				if (eocq.getType() != 5)
					di.dao().resultDao().storeResponse(state.getBResult(), (IBResponse)eocq.getResponse(), (state.getQuestionnaireId()));

				di.bl().sequenceBL().addElementIdToResultSequenceTree(quest, result, eocq.getQuestionId(), pathCache);
			}
			else {
				removedQnList.addElement(eocq);
			}
		}

		// Filtered-out elements are removed from the sequence tree in one call after the scan.
		di.bl().sequenceBL().removeCompositeQuestionIdFromResultSeqTree(removedQnList, result, quest);

		// update the composite question in state
		compQn.setCompositeQnList(expectedQnList);
	}


	/**
	 * Checks if a composite element fit all filter conditions (known as preconditions).
	 *
	 * @param elementOfCompositeQuestion
	 * @param quest
	 * @param result
	 * @return true if the precondition check leads to the element itself
	 */
	private boolean checkCompositeElementFilter (IBQuestion elementOfCompositeQuestion, IBQuestionnaire quest, IBResult result) {
		boolean preconditionStatus = false;
		try {
			// The element passes only when the precondition check lands on the element itself. Any
			// other target id, or any Throwable, counts as filtered out.
			int nextQuestionId = di.bl().conditionBL().checkPrecondition(elementOfCompositeQuestion, result, quest, di.bl().aclBL());
			if (nextQuestionId == elementOfCompositeQuestion.getQuestionId()) {
				preconditionStatus = true;
			}
		}
		catch (Throwable t) {
			// ignored, the element is treated as filtered out
		}
		return preconditionStatus;
	}


	/**
	 * Executes the command which has been activated by pressing the respective button. For each command appropriate routines
	 * will be called in order to perform the desired reaction.
	 *
	 * @param state
	 *          the state object
	 * @param response
	 *          the response attached to the current shown element
	 */
	public void exploitActivatedCmdForCompositeQn(IQuestioningState state, ICompositeResponse response) throws MQuestBusinessException {
		BCompositeQuestion compositeQn = (BCompositeQuestion)state.getCurrentSurveyElement();
		Vector compositeQnList = compositeQn.getCompositeQnList();
		// An empty composite returns before any command is handled or the result is stored.
		if (compositeQnList == null || compositeQnList.size() == 0) {
			return;
		}

		IBResult result = state.getBResult();
		IBQuestionnaire questionnaire = state.getBQuestionnaire();

		IBQuestion firstQQuestion = (IBQuestion)compositeQnList.elementAt(0);
		IBQuestion lastQuestion = (IBQuestion)compositeQnList.elementAt(compositeQnList.size()-1);

		int cmd = state.getActivatedCommand();

		// COMPOSITE:VALIDATION
		Vector errorMessages = null;
		// Validation also stores each element's response. It is skipped for commands 19, 14 and 3,
		// so for 3 and 14 the responses are not stored just before they are deleted below.
		if (response != null &&
				cmd != 19 &&
				cmd != 14 &&
				cmd != 3
		) {
			errorMessages = validateAndStoreCompositeResponse(state, compositeQn, response);
		}
		// END COMPOSITE:VALIDATION

		switch (cmd) {
			case 2:
				// The previous id is taken before the composite's ids are removed from the result
				// sequence tree, because the lookup is passed the result that the removal changes.
				// If it is -1, the current element is shown again.
				int previousId = di.bl().sequenceBL().getPreviousShowableElementId(firstQQuestion.getQuestionId(), result, questionnaire, state.getPathCache());
				// remove all elements in result sequence tree from back until first element
				di.bl().sequenceBL().removeCompositeQuestionIdFromResultSeqTree(compositeQnList, result, questionnaire);
				state.setNextSurveyElementId(previousId == -1 ? state.getCurrentSurveyElementId() : previousId);
				break;

			case 4:
				// remove all elements in result sequence tree from back until first element
				di.bl().sequenceBL().removeCompositeQuestionIdFromResultSeqTree(compositeQnList, result, questionnaire);
				result.setStatus(4);
				di.dao().resultDao().storeResult(result, questionnaire.getQuestionnaireId());
				state.setStatus(3);
				state.setNextSurveyElementId(-1);
				break;

			case 26:
			case 27:
				// remove all elements in result sequence tree from back until first element
				di.bl().sequenceBL().removeCompositeQuestionIdFromResultSeqTree(compositeQnList, result, questionnaire);
				result.setStatus(4);
				di.dao().resultDao().storeResult(result, questionnaire.getQuestionnaireId());
				state.setStatus(3);
				state.setNextSurveyElementId(-1);
				break;

			case 18:
				di.bl().chapterBL().handlePauseChapterCmd(state);
				break;

			case 30:
				di.bl().chapterBL().handleCancelChapterCmd(state);
				break;

			case 3:
			case 14:
				// delete the responses of the composite elements
				IBQuestion question;
				IBResponse lookupResponse;
				// Type 5 elements are skipped; only responses that exist in the result are
				// deleted.
				for (int i = 0; i < compositeQnList.size(); i++) {
					question = (IBQuestion)compositeQnList.elementAt(i);
					if(question.getType() != 5) {
						lookupResponse = di.bl().sequenceBL().getResponse(question.getQuestionId(), result, questionnaire);
						if (lookupResponse != null) {
							di.dao().resultDao().deleteResponse(state.getQuestionnaireId(), result, lookupResponse.getDynamicChapterIterationId(), lookupResponse.getQuestionId());
						}
					}
				}
				if (state.getActivatedCommand() == 14) {
					state.setStatus(2);
				}
				else if (state.getActivatedCommand() == 3) {
					state.setStatus(5);
				}
				state.setNextSurveyElementId(-1);
				break;

			case 1:
				if (errorMessages != null && errorMessages.size() > 0) {
					// Validation failed: the composite is shown again from its first question, and
					// the exception skips the final storeResult.
					state.setNextSurveyElementId(firstQQuestion.getQuestionId());

					String validationMessageText = getCompositeValidationMessage(errorMessages);

					throw new MQuestI18nMessageException(di.dao().propertyDao().getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"), validationMessageText.toString(), 2);
				}
				else {
					int idOfFirstElementAfterComposite = getIdOfFirstElementAfterTheComposite(state, lastQuestion.getQuestionId(), compositeQn.getChapterId());
					setResponseToGlobalVar(state, compositeQn, result);
					state.setNextSurveyElementId(idOfFirstElementAfterComposite);
				}
				break;

			case 16:
			case 170:
				// Moves on to the element that follows id 0.
				state.setNextSurveyElementId(di.bl().sequenceBL().getFollowingShowableElement(0, state.getBQuestionnaire(), result, state.getPathCache()));
			break;
		}

		// Reached for every command that does not throw, including unhandled ones such as 19,
		// which set no next element. Commands 4, 26 and 27 store the result a second time here.
		di.dao().resultDao().storeResult(result, state.getQuestionnaireId());
	}


	/**
	 * Returns the id of the first showable element following the composite, skipping elements
	 * of the composite chapter.
	 *
	 * @param state
	 * @param lastQuestionOfComposite
	 * @param chId
	 * @return the id of the element, a chapter id or -1
	 */
	public int getIdOfFirstElementAfterTheComposite(IQuestioningState state, int lastQuestionOfComposite, int chId) {
		int idOfFirstElementAfterComposite;
		IBQuestion tmpQ;
		// After the first lookup the start id is reset and then set to each question found. The
		// walk skips questions of the composite chapter and stops at -1, at a chapter id, or at an
		// id with no question, returning that id.
		do {
			idOfFirstElementAfterComposite = di.bl().sequenceBL().getFollowingShowableElement(lastQuestionOfComposite, state.getBQuestionnaire(), state.getBResult(), state.getPathCache());
			lastQuestionOfComposite = -1;
			if (idOfFirstElementAfterComposite == -1 || state.getBQuestionnaire().getChapter(idOfFirstElementAfterComposite) != null) {
				break;
			}
			tmpQ = di.dao().questionnaireDao().getQuestion(idOfFirstElementAfterComposite, state.getBQuestionnaire());
			if (tmpQ != null) {
				lastQuestionOfComposite = tmpQ.getQuestionId();
			}
		} while (tmpQ != null && tmpQ.getChapterId() == chId);
		return idOfFirstElementAfterComposite;
	}


	/**
	 * Sets the responses of all composite elements to their global variables.
	 *
	 * @param state
	 * @param compositeQuestion
	 * @param result
	 */
	private void setResponseToGlobalVar(IQuestioningState state, ICompositeQuestion compositeQuestion, IBResult result) {
		Vector<IBQuestion> compQnList = compositeQuestion.getCompositeQnList();
		Iterator<IBQuestion> compQnListIt = compQnList.iterator();

		while (compQnListIt.hasNext()) {
			IBQuestion compositeQuestionElem = compQnListIt.next();
			di.bl().globalVarBL().setResponseToGlobalVar(di.bl().responseValueBL(), state.getBQuestionnaire(), compositeQuestionElem, result);
		}
	}

	private String getCompositeValidationMessage(Vector elementsThatContainInvalidAnswers) {
		StringBuffer finalValidationMessage = new StringBuffer();
		// Layout: the header line, then one entry per line with no trailing newline, e.g. two
		// entries give "header\nA\nB". An empty vector yields the header alone.
		finalValidationMessage.append(di.dao().propertyDao().getI18NText("VALIDATION_ERROR_MATRIX_ANSWER_MISSING"));
		if (elementsThatContainInvalidAnswers.size() > 0) {
			finalValidationMessage.append("\n");
			int i = 0;
			do {
				finalValidationMessage.append((String)elementsThatContainInvalidAnswers.elementAt(i));

				if (i < elementsThatContainInvalidAnswers.size() - 1)
					finalValidationMessage.append("\n");

				i++;

			} while (i < elementsThatContainInvalidAnswers.size());
		}
		return finalValidationMessage.toString();
	}


	private Vector validateAndStoreCompositeResponse(IQuestioningState state, BCompositeQuestion compositeQn, ICompositeResponse responseFromView)  {
		Vector errorMessages = new Vector();
		Vector compositeQnList = compositeQn.getCompositeQnList();

		for (int i = 0; i < compositeQnList.size(); i++) {
			IBQuestion elem = (IBQuestion)compositeQnList.elementAt(i);
			IBResponse elementResponse;
			// Type 5 elements and elements without a response in the view are skipped.
			if(elem.getType() != 5) {
				IResponse tmpResponse = responseFromView.getReponse(elem.getQuestionId());
				if (tmpResponse != null) {
					elementResponse = (IBResponse)tmpResponse;
					// Every element response gets the end time of the whole composite response.
					elementResponse.setEndtime(((IBResponse)responseFromView).getEndtime());

					MQuestI18nMessageException errorMessage = validateCompositeElementResponse(elem, elementResponse, state);
					if (errorMessage != null) {
						// For example, text "Q@@@Row" with message "m" becomes " - [Q - Row]: m".
						errorMessages.addElement(" - " + "[" + elem.getText().replace("@@@", " - ") + "]: " + errorMessage.getMessage());
					}
				}
			}
		}

		return errorMessages;
	}


	private MQuestI18nMessageException validateCompositeElementResponse(IBQuestion elementQuestion, IBResponse elementResponse, IQuestioningState state) {
		MQuestI18nMessageException ret = null;
		// The response is attached before the try, so it stays set even when validation fails.
		elementQuestion.setResponse(elementResponse);
		try {
			elementQuestion.deleteMessages();
			// store the response, validate it and update the uin
			di.dao().resultDao().storeResponse(state.getBResult(), elementResponse, state.getQuestionnaireId());
			di.bl().validationBL().validate(state.getBQuestionnaire(), state.getBResult(), elementQuestion, elementResponse);
			di.bl().responseValueBL().modifyUIN(state.getQuestionnaireId(), elementQuestion, state.getBResult(), elementResponse);

		}
		catch (MQuestI18nMessageException e) {
			elementQuestion.addMessage(MessageBuilder.buildMessageFromException(e));
			ret = e;
		}
		return ret;
	}


	// ---- composite question as a response format


	public ICompositeQuestion getChangedCompositeDueToSubQuestionSelection(ICompositeQuestion currentSurveyElement, IBQuestion subelementQuestion, IQuestioningState state) {
		Vector compositeActionEvents = new Vector();
		BCompositeQuestion compositeQuestion = (BCompositeQuestion)currentSurveyElement;

		// The audio property wins; the two modes never both run. The action events are always
		// replaced, with an empty vector if neither property is set.
		if (ElementPropertiesReader.getBoolValue(compositeQuestion, "questioning_chapter_composite_matrix_with_audio", false)) {
			changeCompositeQuestionWithAudioFollowupQuestions(compositeQuestion, subelementQuestion, state, compositeActionEvents);
		}
		else if (ElementPropertiesReader.getBoolValue(compositeQuestion, "questioning_chapter_question_composite", false)) {
			changeCompositeQuestionDueToResponseOfSubQuestion(compositeQuestion, subelementQuestion, state, compositeActionEvents);
		}

		// set the current model diff to the composite question
		compositeQuestion.setActionEvents(compositeActionEvents);
		return compositeQuestion;
	}


	public void removeCompositeElementIdsFromResultSequence(ICompositeQuestion currentSurveyElement, IBQuestionnaire questionnaire, IBResult result) {
		Vector elements = currentSurveyElement.getCompositeQnList();
		for (int j = 0; j < elements.size(); j++) {
			IBQuestion question = (IBQuestion)elements.elementAt(j);
			di.bl().sequenceBL().removeElementIdFromResultSequenceTree(questionnaire, result, question.getQuestionId(), false);
		}
	}


	private void changeCompositeQuestionWithAudioFollowupQuestions(BCompositeQuestion compositeQuestion, IBQuestion subelementQuestion, IQuestioningState state, Vector compositeActionEvents) {
		// get the next element of the current composite question
		IBQuestion nextElement = getNextElementInComposite(compositeQuestion, subelementQuestion, state);

		// if the next element is a audio question then add this one
		if(isAudioQuestion(nextElement)) {
				// get the index of the subelement
			int indexOfSubelement = indexOfQuestionInComposite(compositeQuestion, subelementQuestion.getQuestionId());
			if (indexOfSubelement != -1) {
				// The subelement's id is added to the sequence tree before the following audio
				// question is added or removed.
				di.bl().sequenceBL().addElementIdToResultSequenceTree(state.getBQuestionnaire(), state.getBResult(), subelementQuestion.getQuestionId(), state.getPathCache());
				// add the element to the q list
				indexOfSubelement++;
				// add the question in question list
				int actionEventType = addOrRemoveQuestionFromCompositeQuestionList(compositeQuestion, nextElement, state);
				switch (actionEventType) {
					case 123:
						// add the question into the composite question
						compositeQuestion.getCompositeQnList().add(indexOfSubelement, nextElement);
						// broadcast an added audio message to rerender the question
						compositeActionEvents.addElement(createEventModelEntry(nextElement, 125));
						break;
					case 124:
						// remove the question from the composite question list
						compositeQuestion.getCompositeQnList().remove(indexOfSubelement);
						// broadcast a remove message to rerender the question
						compositeActionEvents.addElement(createEventModelEntry(nextElement, 124));
				}
			}
		}
	}


	private void changeCompositeQuestionDueToResponseOfSubQuestion(BCompositeQuestion currentSurveyElement, IBQuestion subelementQuestion, IQuestioningState state, Vector compositeActionEvents) {
		Vector compositeQuestionList = currentSurveyElement.getCompositeQnList();

		// get the index of the subelement
		int indexOfSubelement = indexOfQuestionInComposite(currentSurveyElement, subelementQuestion.getQuestionId());
		// If the subelement is not in the list, the old list is set back unchanged.
		if (indexOfSubelement != -1) {
			// the new composite question list
			compositeQuestionList = new Vector();
			// get the first composite element
			IBQuestion nextElement = null;
			do {
				// While the loop runs, the composite still holds its old list, because the new one
				// is set only at the end. So every add or remove decision is made against the old
				// list. The walk starts at the old first element, so chapter questions before it
				// are never considered.
				nextElement = getNextElementInComposite(currentSurveyElement, nextElement, state);
				if (nextElement != null) {
					// add the element to the q list
					int actionEventType = addOrRemoveQuestionFromCompositeQuestionList(currentSurveyElement, nextElement, state);
					// Result 120 keeps the element silently and 123 adds it with an event. Result
					// 124 only emits a remove event, and 121 drops the element silently; neither
					// copies it into the new list.
					switch (actionEventType) {
						case 120:
							// add the question in question list
							compositeQuestionList.addElement(nextElement);
							di.bl().sequenceBL().addElementIdToResultSequenceTree(state.getBQuestionnaire(), state.getBResult(), nextElement.getQuestionId(), state.getPathCache());
							break;
						case 123:
							// add the question in question list
							compositeQuestionList.addElement(nextElement);
							di.bl().sequenceBL().addElementIdToResultSequenceTree(state.getBQuestionnaire(), state.getBResult(), nextElement.getQuestionId(), state.getPathCache());
							// broadcast an added message to rerender the question
							compositeActionEvents.addElement(createEventModelEntry(nextElement, 123));
							break;
						case 124:
							// do nothing as this is no longer in the list
							// broadcast a remove message to rerender the question
							compositeActionEvents.addElement(createEventModelEntry(nextElement, 124));
						default:
					}
				}
				else {
					break;
				}
			} while(true);
		}
		// set the composite question list after having done add or remove actions with copy of
		//  the current list
		currentSurveyElement.setCompositeQnList(compositeQuestionList);
	}


	/**
	 * Returns the element following the given one within the composite chapter, or the first
	 * composite element if no previous element is given.
	 *
	 * @param composite
	 * @param previousElement
	 * @param state
	 * @return the next element or null if there is none in the chapter
	 */
	private IBQuestion getNextElementInComposite(BCompositeQuestion composite, IBQuestion previousElement, IQuestioningState state) {
		IBQuestion nextElement;
		if (previousElement != null) {
			int currentId = previousElement.getQuestionId();
			int nextShowableElementId = di.bl().sequenceBL().getFollowingShowableElement(currentId, state.getBQuestionnaire(), state.getBResult(), state.getPathCache());
			if(nextShowableElementId > -1) {
				nextElement = di.dao().questionnaireDao().getQuestion(nextShowableElementId, state.getBQuestionnaire());
				// A following element outside the composite chapter ends the composite.
				if (nextElement == null || nextElement.getChapterId() != composite.getChapterId()) {
					nextElement = null;
				}
			} else {
				nextElement = null;
			}
		} else {
			// With no previous element, the first list entry is returned; the list must be
			// non-empty. The only caller that passes null has already found the subelement in the
			// list.
			nextElement = (IBQuestion)composite.getCompositeQnList().get(0);
		}
		return nextElement;
	}


	private CompositeActionEvent createEventModelEntry(IBQuestion question, int eventType) {
		CompositeActionEvent entry = new CompositeActionEvent();
		entry.setQuestionId(question.getQuestionId());
		entry.setQuestion(question);
		entry.setType(eventType);
		return entry;
	}


	/**
	 * Tests if a given question exists in the composite question list. If it does not exist and the filter
	 * condition is fulfilled then returns the added action event; if it exists and the filter condition
	 * is not fulfilled then returns the remove action event.
	 *
	 * @param composite
	 * @param question
	 * @param state
	 * @return the action event type
	 */
	private int addOrRemoveQuestionFromCompositeQuestionList(ICompositeQuestion composite, IBQuestion question, IQuestioningState state) {
		int eventType = 120;
		// test if the questions exists in the composite
		boolean alreadyInList = indexOfQuestionInComposite(composite, question.getQuestionId()) > -1;
		// calculate the filter condition
		boolean elementFilterStatus = checkCompositeElementFilter(question, state.getBQuestionnaire(), state.getBResult());

		// check the appropriate action given the composite list and filter condition
		if (!alreadyInList && elementFilterStatus) {
			// not in list, filter condition is true -> move to composite
			eventType = 123;
		}
		else if (alreadyInList && !elementFilterStatus) {
			// already in list, filter condition is false -> remove it from composite
			eventType = 124;
		}
		// else no action is needed
		else {
			if (elementFilterStatus) {
				// in list, filter condition is true
				eventType = 120;
			}
			else {
				// not in list, filter condition is false
				eventType = 121;
			}
		}
		return eventType;
	}


	/**
	 * Finds the question object in the composite question. If the question does not exist
	 * return -1;
	 *
	 * @param composite
	 * @param questionId
	 * @return
	 */
	private int indexOfQuestionInComposite(ICompositeQuestion composite, int questionId) {
		int index = -1;
		// Returns the index of the first match by id, and -1 for a null composite or a null or
		// empty list.
		if (composite != null && composite.getCompositeQnList() != null && !composite.getCompositeQnList().isEmpty()) {
			Vector list = composite.getCompositeQnList();
			for (int i = 0; i < list.size(); i++) {
				IBQuestion q = (IBQuestion)list.elementAt(i);
				if (q.getQuestionId() == questionId) {
					index = i;
					break;
				}
			}
		}
		return index;
	}


	/**
	 * Calculates the action events (removed, added, added audio) between the old and the new composite list.
	 *
	 * @param oldElements
	 * @param newElements
	 * @return
	 */
	public Vector getCompositeActionEventDiffModel(Vector oldElements, Vector newElements) {
		Vector compositeActionEvents = new Vector();

		// build remove events for all old entries which are not contained in the new elements
		for (int i = 0; i < oldElements.size(); i++) {
			IBQuestion currentQuestion = (IBQuestion)oldElements.elementAt(i);
			boolean removeQuestion = true;
			for (int j = 0; j < newElements.size(); j++) {
				IBQuestion comparedQuestionFromRightList = (IBQuestion)newElements.elementAt(j);
				if(currentQuestion.getQuestionId() == comparedQuestionFromRightList.getQuestionId()){
					removeQuestion = false;
					break;
				}
			}
			if (removeQuestion) {
				// build event
				CompositeActionEvent removeEvent = new CompositeActionEvent();
				removeEvent.setQuestionId(currentQuestion.getQuestionId());
				removeEvent.setQuestion(currentQuestion);
				removeEvent.setType(124);
				compositeActionEvents.add(removeEvent);
			}
		}
		// build add events for all new entries which are not contained in the old elements
		for (int i = 0; i < newElements.size(); i++) {
			IBQuestion currentQuestion = (IBQuestion)newElements.elementAt(i);
			boolean isNewQuestion = true;
			for (int j = 0; j < oldElements.size(); j++) {
				IBQuestion comparedQuestionFromRightList = (IBQuestion)oldElements.elementAt(j);
				if(currentQuestion.getQuestionId() == comparedQuestionFromRightList.getQuestionId()){
					isNewQuestion = false;
					break;
				}
			}
			if (isNewQuestion) {
				// build event
				CompositeActionEvent addEvent = new CompositeActionEvent();
				addEvent.setQuestionId(currentQuestion.getQuestionId());
				addEvent.setQuestion(currentQuestion);
				// Added audio questions get type 125 instead of 123.
				if(isAudioQuestion(currentQuestion)) {
					addEvent.setType(125);
				} else {
					addEvent.setType(123);
				}
				compositeActionEvents.add(addEvent);
			}
		}
		return compositeActionEvents;
	}


	/**
	 * Test if the given question is a audio question
	 *
	 * @param question
	 * @return
	 */
	private boolean isAudioQuestion(IBQuestion question) {
		// Audio means type 8 with choice type 12; null is not audio.
		return question != null &&
		question.getType() == 8 &&
		question.getChoiceType() == 12;
	}


	/**
	 * Build the composite element if the local questionnaire contain
	 * questions which shall be shown on the dataset summary.
	 * <br>
	 * A question is shown in the dataset summary if it:<br>
	 * <br>
	 * 	- has the element property <br>
	 * 		 questioning_question_available_in_dataset_summary<br>
	 * 		set to 'true'<br>
	 * <br>
	 *
	 * @return
	 * 		The built composite object if succesfull, else null.
	 */
	public ISurveyElement buildCompositeSurvey() {
		Survey surveyContext = di.model().survey();
		if (surveyContext == null) {
			log.error("No survey context: cannot build composite survey!");
			return null;
		}
		// get all questions for the questionnaire
		IBQuestion[] allQuestions = di.dao().questionnaireDao().getQuestions(surveyContext.getQuestionnaire());
		// search all questions which are shown in the dataset summary
		List elemsInDatasetSummary = new ArrayList();
		// Only type 5 questions carrying the dataset summary flag are taken, in the order the dao
		// returns them.
		for(int i = 0; i < allQuestions.length; i++) {
			IBQuestion q = allQuestions[i];
			if (q.getType() == 5) {
				// add the property boolean value 'true'
				if (ElementPropertiesReader.getBoolValue(q, "questioning_question_available_in_dataset_summary", false)) {
					elemsInDatasetSummary.add(q);
				}
			}
		}
		// if at least one of the questions have the appropriate flag create the summary
		if (elemsInDatasetSummary.size() == 0) {
			return null;
		}

		Vector questions = new Vector(elemsInDatasetSummary);
		BCompositeQuestion compositeQuestion = new BCompositeQuestion(questions);
	  di.bl().prepareElementBL().prepareSurveyElementToShow(compositeQuestion, 1);

	  return compositeQuestion;
	}

}
