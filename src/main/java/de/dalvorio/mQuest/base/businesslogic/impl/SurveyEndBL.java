package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.TrafficVarResolver;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterValidation;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.impl.DynamicChapterResults;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.ResponseIdentifier;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IAutoCompletionDAO;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.traffic.bl.RideBL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class SurveyEndBL {

	private final static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(SurveyEndBL.class.getSimpleName());

	private final DependencyInjection di;

	public SurveyEndBL(DependencyInjection di) {
		this.di = di;
	}

	/**
	 * Finish survey-tasks --------------------------------------------------------------------
	 */

	/**
	 * Completes the results and does the finish-up stuff: generates the result sequence, sets the status of the result
	 * and writes back the results and the end time.
	 * 
	 * A canceled questioning result is only kept if the questionnaire is configured to keep canceled results,
	 * otherwise it is deleted. If the training mode is switched on, the status of the result is set to
	 * training finished (6).
	 * @param state
	 * @throws MQuestBusinessException
	 */
	public void finishQningResult(IQuestioningState state) throws MQuestBusinessException {
		IBResult bResult = state.getBResult();
		IBQuestionnaire bQuestionnaire = state.getBQuestionnaire();
		IBTask task = state.getTask();
		String questionnairId = state.getQuestionnaireId();

		IMQuestPropertiesDAO mQuestPropertiesDAO = di.dao().propertyDao();

		// reset the marker preset index in the property dao
		mQuestPropertiesDAO.setInt(MQuestConfigurationKeys.MARKING_PHOTO_COLOR_PRESET_INDEX, -1, true);

		if (bResult != null) {
			// generate Sequence
			bResult.setResultSequence(di.bl().sequenceBL().generateIdSequence(bResult.getResultTree(),
					bQuestionnaire.getChapters(), bResult));
			
			di.bl().dynamicChapterBL().prepareDynamicChapterIterationResultSequences(bResult, bQuestionnaire.getChapters(), di.bl().sequenceBL());

			IBResults bResults = di.dao().resultDao().getResults(questionnairId);

			int qningStatus = state.getStatus();

			// canceled (2 or 5) results are kept if the questionnaire says so
			boolean keepCancelledRes = bQuestionnaire.isKeepCanceledResult() && (qningStatus == 2 || qningStatus == 5);

			if (mQuestPropertiesDAO.isTrainingMode() || state.isTrainingMode()) {
				bResult.setStatus(6);
			} else if (qningStatus == 4 || keepCancelledRes) {
				bResults.setLastFinishedQuestioningResultID(bResult.getPersistId());
				mQuestPropertiesDAO.setInt(MQuestConfigurationKeys.LAST_FINISHED_RESULT_ID, bResult.getPersistId(), true);

				di.dao().resultDao().storeResults(bResults);
				// Only completed questionings (4) raise the local count. Kept canceled results are
				// stored but not counted.
				if (!keepCancelledRes) {
					LocalCounter.getLocalCounter(state.getTaskId(), questionnairId).incLocalCount();
				}

				if (ElementPropertiesReader.isResultReviewEnabled(bQuestionnaire)) {
					bResult.setStatus(10);
				} else {
					bResult.setStatus(1);
				}
				// If global var initialization fails, the exception is ignored and finishing goes
				// on.
				try {
					// set global vars values for the next result
					di.bl().globalVarBL().initializeGlobalVarValues(state, false);
				} catch (MQuestI18nMessageException e) {
					// nothing to do
				}
				// This must follow the sequence generation at the top. Responses are deleted when
				// their identifiers appear in neither the result sequence nor the iteration
				// sequences built there.
				deleteResponseDataOfResponsesNotContainedInResponseSequence(state);
				filterEmptyDynamicIterations(state);
			}

			// This block runs after the status set above and overrides it. A kept canceled result
			// ends with status 8 (or 6 in training) instead of 10 or 1, and a paused result (3)
			// gets 4 (or 6).
			if (qningStatus == 5 || qningStatus == 2) {
				if (!mQuestPropertiesDAO.isTrainingMode() && !state.isTrainingMode()) {
					bResults.setCanceledquestionings(bResults.getCanceledquestionings() + 1);
					di.dao().resultDao().storeResults(bResults);
				}
				if (mQuestPropertiesDAO.isTrainingMode() || state.isTrainingMode()) {
					bResult.setStatus(6);
				} else {
					bResult.setStatus(8);
				}
			} else if (qningStatus == 3) {
				if (mQuestPropertiesDAO.isTrainingMode() || state.isTrainingMode()) {
					bResult.setStatus(6);
					
				} else {
					bResult.setStatus(4);
				}
			}

			// Only stored results get an end time. Canceled results that are not kept, and status
			// 6, are deleted instead.
			if (qningStatus == 4 || qningStatus == 3 || keepCancelledRes) {
				bResult.setEndtime(System.currentTimeMillis());
				di.dao().resultDao().storeResult(bResult, questionnairId);
				state.setCurrentSurveyElementId(-1);
			} else {
				if ((!bQuestionnaire.isKeepCanceledResult() && (qningStatus == 2 || qningStatus == 5))
						|| (qningStatus == 6)) {
					// delete the result on canceling
					deleteResult(questionnairId, bResult.getPersistId());
					// The local bResult stays in use below. The sync, cleanup and traffic keys
					// still need its persist id.
					state.setBResult(null);
				}
			}

			
			// Only the thin client syncs, and only results that are completed or kept canceled.
			if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == AbstractQuestioningBaseFactory.THIN_CLIENT) {
				if (qningStatus == 4 || keepCancelledRes) {
					di.dao().resultDao().syncResult(bResult, bQuestionnaire);
				}
			}

			// Status 3 is left out, so a paused result keeps its rotation marker and cached filter
			// keys.
			if (qningStatus == 2 || qningStatus == 4 || qningStatus == 5) {
				// delete the rotation marker object for the given result
				int resultId = bResult.getPersistId();
				di.bl().surveySequenceGeneratorBL().deleteRotationMarker(bQuestionnaire, resultId);
				// delete cached filter keys of the result
				di.bl().choiceFilterBL().deleteCachedFilterKeysForChapters(bQuestionnaire, resultId);
			}

			if (SurveyModel.isTrafficQuestionnaire(bQuestionnaire)) {
				// The postfix is built from questionnaire id and result id, so only this result's
				// traffic variables are removed.
				String keyPostfix = TrafficVarResolver.getPropertyKeyPostFixWhichIsUniqueForResult(bQuestionnaire.getQuestionnaireId(), bResult.getPersistId());

				// remove traffic variables of the finished ride
				mQuestPropertiesDAO.removeProperty(MQuestConfigurationKeys.TRAFFIC_INDEX_OF_LAST_ENTERED_STOP_PREFIX + keyPostfix, true);
				mQuestPropertiesDAO.removeProperty(MQuestConfigurationKeys.TRAFFIC_INDEX_OF_LAST_EXIT_STOP_PREFIX + keyPostfix, true);
			}

			/* finish training task */
			if (task != null && task.isTraining()) {
				// A result of a training task is deleted even if it was stored above.
				deleteResult(questionnairId, bResult.getPersistId());
				EventLog.logResultsEvent(task.getName(), 1, 452);
			}
		}

		// This runs even when there is no result.
		di.bl().treeBL().clearTreeCache(TreeType.QUESTIONING);
		// cleanup all related training results if any
		cleanUpTrainingResults(bQuestionnaire);
	}

	/**
	 * Deletes all training results of the questionnaire (and, for traffic questionnaires, the training rides)
	 * when not running in environment 6.
	 */
	private void cleanUpTrainingResults(IBQuestionnaire qnnaire) {
		if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() != AbstractQuestioningBaseFactory.THIN_CLIENT) {

			final String qnnaireId = qnnaire.getQuestionnaireId();

			final int[] trainingResults = new ResultsInformationBL(null, qnnaireId).getTrainingResultIdList();
			// A null or empty id list deletes nothing. Training rides are removed only when
			// training results were found.
			if (trainingResults != null && trainingResults.length > 0) {
				for (int i = 0; i < trainingResults.length; i++) {
					deleteResult(qnnaireId, trainingResults[i]);
				}
				if (SurveyModel.isTrafficQuestionnaire(qnnaire)) {
					RideBL.getInstance().deleteAllRidesByQuestionnaireAndStatusType(qnnaireId, 4);
				}
			}
		}
	}

	/**
	 * Delete all data of the responses of response questions, e.g. inputFields, choices, ... for which there exists a response-entry but which are not contained inside the
	 * response-sequence of the result or of the iteration-result-sequences of the dynamic chapters.<br>
	 * The identifiers found in the sequences are removed from the set of all response identifiers of the result; the data of the remaining ones is
	 * deleted.
	 * 
	 * @param state
	 */
	private void deleteResponseDataOfResponsesNotContainedInResponseSequence(IQuestioningState state) {
		IBResult result = state.getBResult();
		final ResultInformationBL resultInfoBL = new ResultInformationBL(di.dao().resultDao(), result);
		final ResponseIdentifier[] responseIdentifiers = resultInfoBL.getResponseIdentifierOfResult();
		if (responseIdentifiers != null && responseIdentifiers.length > 0) {
			final List<ResponseIdentifier> responseIdentifierSourceList = DataStructUtil.getListFromArray(responseIdentifiers);
			final HashSet<ResponseIdentifier> responseIdentifierSet = new HashSet<ResponseIdentifier>(responseIdentifierSourceList);
			// The result sequence is read without a null check. It was set in finishQningResult
			// before this method is called.
			for (int i = 0; i < result.getResultSequence().length; i++) {
				// Top-level sequence entries are matched with context id -1. Iteration entries
				// below are matched with their iteration id. Only identifiers left unmatched have
				// their data deleted.
				responseIdentifierSet.remove(new ResponseIdentifier(-1L, result.getResultSequence()[i]));
			}
			final Iterator<DynamicChapterResults> dynChResultIter = result.getDynamicChapterResults().values().iterator();
			while (dynChResultIter.hasNext()) {
				final DynamicChapterResults dynChResults = dynChResultIter.next();
				final Iterator<DynamicChapterIteration> dynChIterIter = dynChResults.getDynamicChapterIterations().values().iterator();
				while (dynChIterIter.hasNext()) {
					final DynamicChapterIteration dynChIteration = dynChIterIter.next();
					for (int i = 0; i < dynChIteration.getIterationResultSequence().length; i++) {
						responseIdentifierSet.remove(new ResponseIdentifier(dynChIteration.getIterationId(), dynChIteration.getIterationResultSequence()[i]));
					}
				}
			}
			final ResponseBL responseBL = new ResponseBL(di);
			final Iterator<ResponseIdentifier> iter = responseIdentifierSet.iterator();
			while (iter.hasNext()) {
				final ResponseIdentifier responseIdentifier = iter.next();
				responseBL.deleteResponse(state.getBQuestionnaire(), result, responseIdentifier.getResponseContextId(), responseIdentifier.getResponseQuestionId());
			}
		}
	}

	/**
	 * check within dynamic iterations if they have entries in the iteration-result-sequence<br>
	 * if not they are deleted from the result
	 * 
	 * @param state
	 */
	private void filterEmptyDynamicIterations(IQuestioningState state) {
		IBResult result = state.getBResult();
		List<Integer> entriesToRemove = new ArrayList<Integer>();
		for (DynamicChapterResults dynResult : result.getDynamicChapterResults().values()) {
			HashMap dynamicIterations = dynResult.getDynamicChapterIterations();
			// The loop deletes iterations. It runs over a copy of the values, so changes to the
			// map do not break it.
			List<DynamicChapterIteration> listToIterate = new ArrayList<DynamicChapterIteration>(dynamicIterations.values());
			for (DynamicChapterIteration dynamicChapterIteration : listToIterate) {
				/* only iterations of type 101 are checked */
				if (dynamicChapterIteration.getIterationType() == 101) {
					// A null sequence counts as empty, the same as a zero-length one.
					if (dynamicChapterIteration.getIterationResultSequence() == null || dynamicChapterIteration.getIterationResultSequence().length <= 0) {
						log.info(String.format("dynamic chapter [%s/%s] removing iteration [index: %s] due to empty sequence", dynResult.getDynChapterVarname(),
								dynamicChapterIteration.getParentChapterId(), dynamicChapterIteration.getIterationIndex()));
						di.bl().dynamicChapterBL().deleteIteration(dynResult.getChapterId(), dynamicChapterIteration.getIterationId(), state.getBQuestionnaire(), result);
					}
				}
			}

			// if dynamic iterations are empty, remember to remove the dynamic chapter after the loop
			if (dynResult.getDynamicChapterIterations().size() == 0) {
				entriesToRemove.add(dynResult.getChapterId());
			}
		}
		// Chapters are removed only after the loop over the same map has ended. The cast is needed
		// because the removed value comes back untyped.
		for (Integer entryToRemove : entriesToRemove) {
			DynamicChapterResults dynChResult = (DynamicChapterResults) result.getDynamicChapterResults().remove(entryToRemove);
			if (dynChResult != null) {
				log.info(String.format("dynamic chapter [%s/%s] removed due to empty iterations", dynChResult.getDynChapterVarname(), dynChResult.getChapterId()));
			}
		}
	}

	private void deleteResult(final String qnnaireId, final int resultId) {
		di.dao().resultDao().deleteResult(qnnaireId, resultId, true);
	}

	/**
	 * finaliseQuestioningRelatedWritebacksAndTasks
	 * 
	 * @param qningStateId
	 */
	public void finishQuestioningRelatedPropertiesAndTasks(long qningStateId) throws MQuestBusinessException {

		IMQuestPropertiesDAO mQuestPropertiesDAO = di.dao().propertyDao();
		// The last finished id and these three global vars are cleared in every environment.
		mQuestPropertiesDAO.removeProperty(MQuestConfigurationKeys.LAST_FINISHED_RESULT_ID, true);
		mQuestPropertiesDAO.removeGlobalVar("gvLang");
		mQuestPropertiesDAO.removeGlobalVar("gvRotation");
		mQuestPropertiesDAO.removeGlobalVar("gvPresetCtx");

		// The state is read before finishQningState at the end of this method.
		IQuestioningState qningState = di.bl().qningStateBL().getQningState(qningStateId);

		final String taskId = qningState.getTaskId();

		di.bl().taskBL().updateTaskStatus(taskId);
		// remove the resume properties when the environment is not 6
		if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() != AbstractQuestioningBaseFactory.THIN_CLIENT) {
			mQuestPropertiesDAO.removeProperty(MQuestConfigurationKeys.INTERRUPTED_QNNAIRE_NAME, true);
			mQuestPropertiesDAO.removeProperty(MQuestConfigurationKeys.INTERRUPTED_RESULT_ID+ qningState.getQuestionnaireId(), true);
			mQuestPropertiesDAO.removeProperty(SurveyModel.resumeDataSetCounterKey(taskId, qningState.getResultPersistId()), true);
		}
		
		// finish all related dao's
		di.dao().questionnaireDao().cleanUp();
		di.dao().resultDao().cleanUp();

		// An auto-completion DAO may be absent, so it is checked for null before its cleanup.
		IAutoCompletionDAO autoCompCompletionDao = AbstractQuestioningBaseFactory.getInstance().getAutoCompeletionDAO();
		if (autoCompCompletionDao != null) {
			autoCompCompletionDao.cleanUp();
		}

		di.bl().qningStateBL().finishQningState(qningStateId);
	}

	// ----------------------------------------------------------------------------------------

	public void handleExitSurveyCmd(IQuestioningState qningState, IBResult result) {
		// Only a result that will be kept loses the response of the element shown at exit.
		if (qningState.getBQuestionnaire().isKeepCanceledResult()) {
			// the response of the currently shown question is removed
		 	IBResponse responseToBeRemoved = di.bl().sequenceBL().getResponse(qningState.getCurrentSurveyElementId(), result, qningState.getBQuestionnaire());
		 	
		 	if (responseToBeRemoved != null){
				di.dao().resultDao().deleteResponse(qningState.getQuestionnaireId(), result, responseToBeRemoved.getDynamicChapterIterationId(), qningState.getCurrentSurveyElementId());
			}
		}
		// Command 14 yields status 2, and any other command yields 5. finishQningResult treats
		// both as canceled.
		if (qningState.getActivatedCommand() == 14) {
			qningState.setStatus(2);
		} else {
			qningState.setStatus(5);
		}
		// reset the next survey element id
		qningState.setNextSurveyElementId(-1);
	}

	public void handlePauseSurveyCommand(IQuestioningState qningState, boolean resetComplete) {
		/* Remove the current element of the result sequence tree and set some other states */
		di.bl().sequenceBL().removeElementIdFromResultSequenceTree(qningState.getBQuestionnaire(), qningState.getBResult(), qningState.getCurrentSurveyElementId(), resetComplete);

		// After a pause, finishQningResult sees questioning status 3. It stores the result with
		// status 4, or 6 in training mode.
		qningState.getBResult().setStatus(4);
		qningState.setStatus(3);

		// reset the next survey element id
		qningState.setNextSurveyElementId(-1);
	}

	// ----------------------------------------------------------------------------------------

	/**
	 * Depending on iscomplete the loaded questionnair has generate a Validation chapter or will be finished
	 * 
	 * @param qningState
	 * @param result
	 * @return the chapter validation question, or null if the questioning is finished
	 */
	public ISurveyElement finishQuestioningOrRetrieveChapterValidation(IQuestioningState qningState, IBResult result) {

		IBChapter[][] inChapters = null;
		// Unless the overview chapter was left, the search starts at id 0 and the validation entry
		// gets lower id -1.
		int upperId = 0;
		int lowerId = -1;

		if (qningState.isValidateOverviewChapterLeft()) {
			upperId = qningState.getCurrentSurveyElementId();
			lowerId = qningState.getNextSurveyElementId();
		}
		inChapters = di.bl().chapterBL().getIncompleteChaptersOfChapter(result, qningState.getBQuestionnaire(), upperId);
		// A null or empty array means every chapter is complete. The questioning is marked
		// finished (4) and null is returned.
		if (inChapters == null || inChapters.length <= 0) {
			qningState.setStatus(4);
				return null;
			} else {
				qningState.setStatus(1);

				// The validation object is created once. Later calls add entries to it.
				if (result.getChapterValidation() == null) {
				result.setChapterValidation(new BChapterValidation());
				}
			result.getChapterValidation().addChapterValidationEntry(lowerId, upperId);

			IBChapter cv = di.bl().chapterBL().buildChapterValidationQuestion(lowerId, upperId, inChapters, result, qningState.getBQuestionnaire());

			// The validation chapter becomes the current element, so it is the one shown next.
			qningState.setCurrentSurveyElementId(cv.getSurveyElementId());

			return cv;
		}
	}
}
