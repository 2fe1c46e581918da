package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;

/**
 * Survey start Business-Layer APIs.
 */
public class SurveyStartBL {

    private final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(SurveyStartBL.class);
    private final DependencyInjection di;

    public SurveyStartBL(DependencyInjection di) {
        this.di = di;
    }

    /**
     * <ul>
     * <li>a new QuestioningState is generated
     * <li>language is set
     * <li>pre-questioning-forms are generated
     * </ul>
     *
     * @param taskId        id of the related task, may be null
     * @param interviewer mobile interviewer
     * @return long questioning-state-id 
     */
    public long startQning(String taskId, String questionnaireId, String language,
                           String interviewer, boolean trainingMode) throws MQuestBusinessException {

        // Created before the try so the catch-all can finish it by id.
        IQuestioningState state = di.bl().qningStateBL().createNewQningState(questionnaireId);
        state.setTrainingMode(trainingMode);

        try {
            IBQuestionnaire questionnaire = di.dao().questionnaireDao().getQuestionnaire(
                    questionnaireId, language);
            // A missing questionnaire is rethrown as is by the first catch, so this path does not
            // finish the just-created state.
            if (questionnaire == null) {
                throw new MQuestBusinessException(di.dao().propertyDao().getI18NText("FILE_DOES_NOT_EXIST_TITLE"),
                    di.dao().propertyDao().getI18NText("QUESTIONING_FATAL_ERROR_MES"));
            } else {
                state.setInterviewer(interviewer);
                state.setBQuestionnaire(questionnaire);
                // The questionnaire must be attached first, because the language check and form
                // building read it from the state. storeQningState comes last so only a fully
                // prepared state is saved.
                di.bl().surveyFormBL().checkAndSetQnnaireLanguage(language, state, questionnaire);
                di.bl().surveyFormBL().buildPreQningForms(state);
                // Uses the requested language, not the one checkAndSetQnnaireLanguage may have
                // substituted.
                cacheTask(state, taskId, language);
                di.bl().qningStateBL().storeQningState(state);
                return state.getId();
            }
        } catch (MQuestBusinessException e) {
            //re-throw it, no logging required
            throw e;
            
        } catch (Exception e) {
            // Any unexpected failure ends the new questioning's properties and tasks before being
            // turned into a business exception. The original exception is only logged.
            log.error("A unknown error occurred while starting a new survey, finishing current survey", e);
            di.bl().surveyEndBL().finishQuestioningRelatedPropertiesAndTasks(state.getId());

            throw new MQuestBusinessException(
                    di.dao().propertyDao().getI18NText("ALERT_ERROR_DIALOG_TITLE"),
                    di.dao().propertyDao().getI18NText("QUESTIONING_FATAL_ERROR_MES"));
        }
    }

    /**
     * Caches task to state.
     *
     */
    private void cacheTask(IQuestioningState state, String taskId, String language) {
        // The task id is stored even when null. The task is only looked up for a non-null id.
        state.setTaskId(taskId);
        // cache for later use
        if (taskId != null) {
            state.setTask(di.dao().taskDao().getTaskById(taskId, language));
        }
    }

    /**
     * Used to resume paused questioning: questioning state is
     * regenerated, questionnaire schema and result,
     * task and questioning parameters are restored.
     *
     * @param questionnaireFileName questionnaire file name
     * @param questioningResultId   id of result to be restored
     * @return IQuestioningState the restored questioning state
     */
    public IQuestioningState resumeQning(String questionnaireFileName,
                                         int questioningResultId, boolean trainingMode) throws MQuestBusinessException {
        IQuestioningState state = di.bl().qningStateBL().createNewQningState(questionnaireFileName);
        state.setTrainingMode(trainingMode);

        try {
            IBResult result = di.dao().resultDao().getResult(state.getQuestionnaireId(), questioningResultId);
            // On resume the language comes from the stored result, not from the caller. A missing
            // result fails here and reaches the catch-all, which, unlike startQning, does not
            // finish the state.
            String language = result.getLanguage();
            cacheTask(state, result.getCorrespondingTaskId(), language);


            IBQuestionnaire questionnaire = di.dao().questionnaireDao().getQuestionnaire(
                questionnaireFileName, language);
            if (questionnaire == null) {
                throw new MQuestBusinessException(di.dao().propertyDao().getI18NText("FILE_DOES_NOT_EXIST_TITLE"),
                    di.dao().propertyDao().getI18NText("QUESTIONING_FATAL_ERROR_MES"));
            }
            state.setBQuestionnaire(questionnaire);
            state.setBResult(result);
            state.setInterviewer(result.getInterviewer());
            di.bl().surveyFormBL().checkAndSetQnnaireLanguage(language, state, questionnaire);
            // The path cache is rebuilt from the stored questioning tree, filtered against the
            // questionnaire just loaded.
            di.bl().surveySequenceGeneratorBL().filterAndCacheQningSeqTree(result.getQuestioningTree(), questionnaire, result, state.getPathCache());

            // Re-marked so a later interruption points back at this result.
            setInterruptedMarker(state, result);

            return state;
        } catch (MQuestBusinessException e) {
            // re-throw it, no catching required
            throw e;

        } catch (Exception e) {
            log.error("A fatal exception occoured, finish current questioning", e);

            throw new MQuestBusinessException(
                    di.dao().propertyDao().getI18NText("ALERT_ERROR_DIALOG_TITLE"), di.dao().propertyDao().getI18NText("QUESTIONING_FATAL_ERROR_MES"));
        }
    }

    /**
     * Method is used to set iterrupted questionnaire id and correspondent
     * result id to retype.<br>
     * Is't used when Resumne or Start Questioning is performed.
     * @param state current Questioning State
     * @param result current result    
     */
    private void setInterruptedMarker(IQuestioningState state, IBResult result) {
        // mark interrupted questioning if not DEMO-Mode
        if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() != AbstractQuestioningBaseFactory.THIN_CLIENT) {
            // Skipped in the THIN_CLIENT environment. The result id key is INTERRUPTED_RESULT_ID
            // followed by the questionnaire id, so each questionnaire keeps its own interrupted
            // result.
            di.dao().propertyDao().setUTF(
                    MQuestConfigurationKeys.INTERRUPTED_QNNAIRE_NAME,
                    state.getQuestionnaireId(), true);
            di.dao().propertyDao().setInt(
                    MQuestConfigurationKeys.INTERRUPTED_RESULT_ID
                            + state.getQuestionnaireId(),
                    result.getPersistId(), true);
        }
    }


    /**
     * Performs (additional) initialisations when new (not resumed) questioning is started.
     *
     */
    public void initNewQning(IQuestioningState state) {

        // check wheter a "results" object exists for this questionnaire
        IBResults results = di.dao().resultDao().getResults(state.getQuestionnaireId());

        final IBQuestionnaire bQuestionnaire = state.getBQuestionnaire();
        final int version = bQuestionnaire.getVersion();


        // The results meta object is created on first use. Otherwise its version is brought in
        // line with the loaded questionnaire.
        if (results == null) {
            IBResults results1 = di.dao().resultDao().createResults(state.getQuestionnaireId());
            results1.setQuestionnaireId(state.getQuestionnaireId());
            results1.setQuestionnaireVersion(version);
            di.dao().resultDao().storeResults(results1);
        } else {
            // update questionnaire version, if questionnaire-version is not consistent
            if(results.getQuestionnaireVersion() != version) {
                log.info( String.format("Updating questionnaire-version in result-meta (results-object) from [%s] to [%s].", results.getQuestionnaireVersion(), version) );
                results.setQuestionnaireVersion(version);
                di.dao().resultDao().storeResults(results);
            }
        }

        IBResult result = di.dao().resultDao().createResult(state.getQuestionnaireId());

        // tag task
        final String taskId = state.getTaskId();
        if (taskId != null) {
            result.setCorrespondingTaskId(taskId);
        }

        // cache result in state
        state.setBResult(result);

        // set interviewer
        result.setInterviewer(state.getInterviewer());

        // generate questioning sequence tree and store
        result.setQuestioningTree(di.bl().surveySequenceGeneratorBL().generateQningSeqTree(
                di.model().survey().getTask(),
                bQuestionnaire,
                result,
                state.getPathCache()));
        result.setStarttime(System.currentTimeMillis());

        // generate pathes and get first question
        final int firstQuestion = di.bl().sequenceBL().getFollowingShowableElement(0, bQuestionnaire, result, state.getPathCache());
        // The first showable element after 0 becomes both the result's paused position and the
        // state's current element, so both start on the same question.
        result.setPausedQuestionID(firstQuestion);

        // mark interrupted questioning if not DEMO-Mode
        setInterruptedMarker(state, result);

        // by default after creation result is not started
        if (!di.dao().propertyDao().isTrainingMode() && !state.isTrainingMode())
            result.setStatus(4);
        else
            result.setStatus(6);

        // store language
        result.setLanguage(state.getLanguage());

        // store
        di.dao().resultDao().storeResult(result, state.getQuestionnaireId());

        // set questioning data
        state.setActivatedCommand(-1);
        state.setCurrentSurveyElementId(firstQuestion);
        state.setStatus(1);

        // set global variables
        di.dao().propertyDao().setGlobalVarValue("gvLang", state.getLanguage());

        // set global variable pre-ctx to "none"
        di.dao().propertyDao().setGlobalVarValue("gvPresetCtx", "none");

        // trigger media delete of this result if exists
        AbstractQuestioningBaseFactory.getInstance().getQuestioningMediaEnvAdaptor()
                .deleteMediaDataOfCorespondingResult(bQuestionnaire.getQuestionnaireId(), new long[]{result.getPersistId()}, true);
    }

    /**
     * Establish the context for a certain questionnaire with used before result
     *  An new StateId is just generated
     *
     * @param questionnaireFileName
     * @param questioningResultId
     * @return stateId
     */
    public long setupSurveyContext(String questionnaireFileName,
                                         int questioningResultId) {
        // Unlike resumeQning there is no try, no null check, no training mode, no interrupted
        // marker and no path cache. This method does not call storeQningState itself.
        IQuestioningState state = di.bl().qningStateBL().createNewQningState(questionnaireFileName);
        IBResult result = di.dao().resultDao().getResult(state.getQuestionnaireId(), questioningResultId);
        String language = result.getLanguage();
        cacheTask(state, result.getCorrespondingTaskId(), language);
        IBQuestionnaire questionnaire = di.dao().questionnaireDao().getQuestionnaire(
                questionnaireFileName, language);
        state.setBQuestionnaire(questionnaire);
        state.setBResult(result);
        state.setInterviewer(result.getInterviewer());
        di.bl().surveyFormBL().checkAndSetQnnaireLanguage(language, state, questionnaire);
        return state.getId();
    }
}
