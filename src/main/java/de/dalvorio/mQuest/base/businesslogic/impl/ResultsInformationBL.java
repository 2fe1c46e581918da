package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.core.mese.util.DateTimeUtilExt;
import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.IMQuestTaskBL;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.types.ResultStatusTypes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class ResultsInformationBL {

    private final String questionnaire;
    private final String taskId;

    private final IResultsDAO resultsDAO;

    public ResultsInformationBL(String taskId, String questionnaire) {
        this.questionnaire = questionnaire;
        this.taskId = taskId;
        // Takes the results DAO from the factory singleton. Use the other constructor to supply
        // one explicitly.
        resultsDAO = AbstractQuestioningBaseFactory.getInstance().getResultsDAO();
    }

    public ResultsInformationBL(IResultsDAO resultsDAO, String taskId, String questionnaire) {
        this.questionnaire = questionnaire;
        this.taskId = taskId;
        this.resultsDAO = resultsDAO;
    }

    /**
     * Returns the result ids of the assigned questionnaire with the given list
     * of status ids.
     * 
     * @param states
     *            the results states of the selected questionnaire. Must not be
     *            null.
     * @return results array of resultIds
     * @see ResultStatusTypes
     */
    public int[] getResultIdList(int[] states) {
        // Questionnaire-scoped queries require the questionnaire name. Task-scoped ones check
        // taskId instead.
        if (questionnaire == null)
            throw new IllegalStateException("The questionnaire name must not be null");
        int[] resultIdList = resultsDAO.getResultIdsOfQuestionnaire(questionnaire, states);
        // A null from the DAO becomes an empty array, so this method never returns null and
        // callers may read length directly.
        if (resultIdList == null)
            resultIdList = new int[0];
        return resultIdList;
    }

    /**
     * Returns all results of the assigned questionnaire except items with the
     * given status id.
     * 
     * @param status
     *            the states to exclude; if null, results of all states are returned
     */
    public int[] getResultsWithAllStatesExcept(int[] status) {
        if (status == null)
            return getResultIdList(ResultStatusTypes.ALL_STATES);
        // Builds the complement of ALL_STATES. Ids in status that are not in ALL_STATES, and
        // duplicates, have no effect. An empty status array yields all states. For example, if
        // ALL_STATES held {1, 4, 9}, excluding {9, 12} would query {1, 4}. The order of the
        // derived array follows HashSet iteration, not ALL_STATES.
        List tmp = DataStructUtil.getIntegerListFromIntArray(ResultStatusTypes.ALL_STATES);
        Set set = new HashSet(tmp);
        for (int singleStatus : status) {
            // The int is autoboxed to Integer, which matches the Integer elements built from
            // ALL_STATES.
            set.remove(singleStatus);

        }

        return getResultIdList(DataStructUtil.getIntArrayFromCollection(set));
    }

    /**
     * Returns the result ids of the assigned task with the given list
     * of status ids.
     * 
     * @param states
     *            the results states of the selected questionnaire. Must not be
     *            null.
     * @return results array of resultIds
     * @see ResultStatusTypes
     */
    public int[] getResultIdListOfTask(int[] states) {
        // 0f means no age filter; see the hours check in the overload below.
        return getResultIdListOfTask(states, 0f);
    }

    /**
     * Returns the result ids of the assigned task with the given list
     * of status ids and older than hours.
     * 
     * @param states
     *            the results states of the selected questionnaire. Must not be
     *            null.
     * @param hours
     *            an amount of hours; values not greater than 0 disable the age filter
     * @return results array of resultIds
     * @see ResultStatusTypes
     */
    public int[] getResultIdListOfTask(int[] states, float hours) {
        if (taskId == null)
            throw new IllegalStateException("The taskId must not be null");
        int[] resultIdList;
        // Only a strictly positive age selects the age-filtered DAO query. Zero, negative values
        // and NaN all fail this test and use the unfiltered query.
        if (hours > 0.0f) {
            resultIdList = resultsDAO.getResultIdListOfTask(taskId, states, hours);
        } else {
            resultIdList = resultsDAO.getResultIdListOfTask(taskId, states);
        }
        // Same normalisation as getResultIdList: this never returns null.
        if (resultIdList == null)
            resultIdList = new int[0];
        return resultIdList;
    }

    /**
     * Returns all results of the assigned questionnaire and taskId except items
     * with the given status id.
     * 
     * @param status
     *            the states to exclude; if null, results of all states are returned
     */
    public int[] getTaskResultsWithAllStatesExcept(int[] status) {
        if (status == null)
            return getResultIdListOfTask(ResultStatusTypes.ALL_STATES);
        // Same complement as getResultsWithAllStatesExcept, but scoped to the task, so taskId must
        // be set.
        List tmp = DataStructUtil.getIntegerListFromIntArray(ResultStatusTypes.ALL_STATES);
        Set set = new HashSet(tmp);
        for (int singleStatus : status) {
            set.remove(singleStatus);

        }

        return getResultIdListOfTask(DataStructUtil.getIntArrayFromCollection(set));
    }

    /**
     * Returns the result ids of the assigned questionnaire.
     * 
     * @return results array of resultIds
     */
    public int[] getAllResultIdList() {
        return getResultIdList(ResultStatusTypes.ALL_STATES);
    }

    public int[] getAllExceptSynchronized() {
        // A complement of status 9, so any state added to ALL_STATES is included here too. This
        // differs from the fixed lists below.
        return getResultsWithAllStatesExcept(new int[] { 9 });
    }
    
    /**
     * Returns true if there is at least one paused result
     * 
     * @return true if there is at least one paused result
     */
    public boolean hasPausedResults() {
        final int[] results = getPausedResultIdList();
        return results != null && results.length > 0;
    }

    /**
     * Returns true if there is at least one to review result
     * 
     * @return true if there is at least one to review result
     */
    public boolean hasResultsToReview() {
        final int[] results = getResultIdList(new int[] { 10 });
        return results != null && results.length > 0;
    }
    
    /**
     * Gets whether there are not synchronized results
     * 
     * @return true, if there are not synchronized results
     */
    public boolean hasNotSynchronizedResults() {
        int[] results = getNotSynchronizedResultList();
        return results != null && results.length > 0;
    }

    /**
     * Gets whether there are not synchronized results
     * 
     * @return true, if there are not synchronized results
     */
    public boolean hasNotSynchronizedResultsOfTask() {
        int[] results = getNotSynchronizedResultListOfTask();
        return results != null && results.length > 0;
    }

    /**
     * Indicates if this questionnaire object has uploadable results.
     */
    public boolean hasUploadableResults() {
        int[] results = getUploadableResultIdList();
        return results != null && results.length > 0;
    }

    /**
     * Returns a list with the result ids of a paused questionnaire if exists.
     * 
     * @return a List with the result ids of a paused questionnaire
     */
    public int[] getPausedResultIdList() {
        return getResultIdList(new int[] { 4 });
    }

    public int[] getNotPausedResultIdList() {
        // An explicit list rather than a complement of status 4. It also omits 6, the id
        // getTrainingResultIdList queries, and a state added to ALL_STATES will not appear here.
        // Keep it in step with getNotPausedResultIdListOfTask.
        return getResultIdList(new int[] { 1, 8, 2, 3, 7, 9, 10 });
    }

    /**
     * Returns the ids of the not synchronized results of the assigned questionnaire.
     * 
     * @return the ids of the not synchronized results of the assigned questionnaire.
     */
    public int[] getNotSynchronizedResultList() {
        // A fixed list that omits 2, 6 and 9. It is therefore not the same set as
        // getAllExceptSynchronized. Keep it in step with getNotSynchronizedResultListOfTask.
        int[] results = getResultIdList(new int[] { 1, 8, 3, 7, 4, 10 });
        return results;
    }

    /**
     * Returns the ids of the not synchronized results of the assigned task.
     * 
     * @return the ids of the not synchronized results of the assigned task.
     */
    public int[] getNotSynchronizedResultListOfTask() {
        int[] results = getResultIdListOfTask(new int[] { 1, 8, 3, 7, 4, 10 });
        return results;
    }

    /**
     * Indicates if this questionnaire object is uploadable.
     */
    public boolean isUploadAble() {
        int[] resultList = getUploadableResultIdList();
        return resultList != null && resultList.length > 0;
    }

    /**
     * Returns a list with the result ids of all uploadable results.
     * 
     * @return a List with the result ids of this questionnaire
     */
    public int[] getUploadableResultIdList() {
        // The uploadable set. The task variants, including the age-filtered one, repeat the same
        // four ids and must change together.
        return getResultIdList(new int[] { 8, 1, 3, 7 });
    }

    /**
     * Returns a list with the result ids of this questionnaire and the assigned
     * task id.
     * 
     * @return a List with the result ids of this questionnaire and the assigned
     *         task id
     */
    public int[] getAllResultIdListOfTask() {
        return getResultIdListOfTask(ResultStatusTypes.ALL_STATES);
    }

    /**
     * Returns a list with the result ids of a paused questionnaire if exists
     * and the assigned task.
     * 
     * @return a List with the result ids of a paused questionnaire and the
     *         assigned task
     */
    public int[] getPausedTaskResultIdList() {
        return getResultIdListOfTask(new int[] { 4 });
    }

    /**
     * Returns a list with the result ids of canceled questionnaire and the
     * assigned task.
     * 
     * @return a List with the result ids of canceled questionnaire and the
     *         assigned task
     */
    public int[] getCanceledTaskResultIdList() {
        return getResultIdListOfTask(new int[] { 8 });
    }

    /**
     * Returns the result ids of the assigned task with the state NEW.
     * 
     * @return a List with the result ids with the state NEW, empty if there
     *         are none.
     */
    public int[] getNewTaskResultId() {
        return getResultIdListOfTask(new int[] { 1 });
    }

    /**
     * Returns a count, not a list, despite the name. It queries the same status as
     * getToReviewResultCountOfTask.
     */
    public int getToReviewTaskResultIdList() {
        return getResultIdListOfTask(new int[] { 10 }).length;
    }

    /**
     * Returns a list with the result ids of all assigned task results, except
     * current status is SYNCHRONIZED.
     * 
     * @return a List with the result ids of all assigned task results, except
     *         current status is SYNCHRONIZED
     */
    public int[] getAllForTaskExceptSynchronized() {
        int[] resultIdList = getTaskResultsWithAllStatesExcept(new int[] { 9 });
        return resultIdList;
    }

    public int[] getNotPausedResultIdListOfTask() {
        return getResultIdListOfTask(new int[] { 1, 8, 2, 3, 7, 9, 10 });
    }

    public int[] getUploadableResultIdListOfTask() {
        return getResultIdListOfTask(new int[] { 8, 1, 3, 7 });
    }
    
    public int[] getUploadableResultIdListOfTaskOlderThan(float hours) {
        return getResultIdListOfTask(new int[] { 8, 1, 3, 7 }, hours);
    }
    /**
     * Returns the ids of the training results of the assigned questionnaire.
     */
    public int[] getTrainingResultIdList() {
        return getResultIdList(new int[] { 6 });
    }

    public int getLastFinishedResultId() {
        IMQuestPropertiesDAO MQuestPropertiesDAO = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
        Integer lastFinishedResultId = MQuestPropertiesDAO.getInt(MQuestConfigurationKeys.LAST_FINISHED_RESULT_ID, true, true);
        // -1 when the property is not set.
        if (lastFinishedResultId != null)
            return lastFinishedResultId.intValue();
        else
            return -1;
    }

    /**
     * Gets number of canceled results of the assigned questionnaire.
     * 
     * @return number of canceled results
     */
    public int getCanceledResultsCount() {
        // Read from the stored results summary, not by counting ids with status 8. It is a
        // separate source from getKeptCanceledResult and getCanceledResultsCountOfTask.
        IBResults results = resultsDAO.getResults(questionnaire);
        if (results == null) {
            return 0;
        } else {
            return results.getCanceledquestionings();
        }
    }

    /**
     * Gets the number of canceled results of the assigned questionnaire and
     * taskId
     */
    public int getCanceledResultsCountOfTask() {
        int[] canceled = getResultIdListOfTask(new int[] { 8 });
        return canceled != null ? canceled.length : 0;
    }

    /**
     * Returns the number of completed results of the assigned questionnaire.
     * 
     * @return the number of completed results
     */
    public int getCompletedResultCount() {
        // Completed means statuses 1, 3 and 7 here. getCompletedResultCountOfTask uses the same
        // set.
        return getResultIdList(new int[] { 1, 3, 7 }).length;
    }

    /**
     * Returns the number of results which are to be reviewed of the assigned
     * task.
     * 
     * @return the number of results to be reviewed
     */
    public int getToReviewResultCountOfTask() {
        return getResultIdListOfTask(new int[] { 10 }).length;
    }

    /**
     * Returns the number of results which are to be reviewed of the assigned
     * questionnaire.
     * 
     * @return the number of results to be reviewed
     */
    public int getToReviewResultCount() {
        return getResultIdList(new int[] { 10 }).length;
    }

    /**
     * Returns the number of completed results for the assigned task.
     * 
     * @return the number of completed results for the assigned task
     */
    public int getCompletedResultCountOfTask() {
        int[] resultList = getResultIdListOfTask(new int[] { 1, 3, 7 });
        return resultList.length;
    }

    /**
     * Returns the number of uploadable results for the assigned task.
     * 
     * @return the number of uploadable results for the assigned task
     */
    public int getUploadableResultCountOfTask() {
        int[] resultList = getUploadableResultIdListOfTask();
        return resultList.length;
    }

    /**
     * Returns the number of completed results and results to be reviewed for
     * the assigned task.
     * 
     * @return the number of completed and to be reviewed results for the
     *         assigned task
     */
    public int getCompletedAndToReviewResultCountOfTask() {
        int[] resultList = getResultIdListOfTask(new int[] { 1, 3, 7, 10 });
        return resultList.length;
    }

    /**
     * Returns all synced results.
     */
    public int[] getSyncedResults() {
        int[] resultIdList = getResultIdList(new int[] { 9 });
        return resultIdList;
    }

    /**
     * Returns the ids of the synced results for the assigned task.
     * 
     * @return the ids of the synced results for the assigned task
     */
    public int[] getSyncedResultsOfTask() {
        int[] resultIdList = getResultIdListOfTask(new int[] { 9 });
        return resultIdList;
    }

    /**
     * Gets number of canceled results, which are not pushed and can be resumed.
     * 
     * @return number of kept canceled results
     */
    public int getKeptCanceledResult() {
        return getResultIdList(new int[] { 8 }).length;
    }

    /**
     * Indicates if this questionnaire has results of any kind.
     */
    public boolean hasResults() {
        int[] resultList = getAllResultIdList();
        return resultList != null && resultList.length > 0;
    }

    /**
     * Indicates if this questionnaire has results of any kind regarding btw. to
     * the assigned task.
     * 
     * @return True if this questionnaire has results assigned.
     */
    public boolean hasResultsOfTask() {
        int[] resultList = getAllResultIdListOfTask();
        return resultList != null && resultList.length > 0;
    }

    /**
     * Returns null if there are no uploadable results.
     */
    public SortedHashtable getUploadableResultIdentMap() {
        // Uses the task-scoped list, so taskId must be set or an IllegalStateException is thrown.
        // An empty list yields null, not an empty map.
        int[] resultList = getUploadableResultIdListOfTask();
        if (resultList == null || resultList.length <= 0)
            return null;
        return getIdentLabeledResultMap(resultList);
    }

    /**
     * Returns null if here are no paused results.
     */
    public SortedHashtable getPausedResultIdentMap() {
        int[] resultList = getPausedTaskResultIdList();
        if (resultList == null || resultList.length <= 0)
            return null;
        return getIdentLabeledResultMap(resultList);
    }

    /**
     * Returns null if there are no canceled results identified by their ident.
     * 
     * @return null or a map with results, indexed by their ident.
     */
    public SortedHashtable getCanceledResultIdentMap() {
        int[] resultList = getCanceledTaskResultIdList();
        if (resultList == null || resultList.length <= 0)
            return null;
        return getIdentLabeledResultMap(resultList);
    }

    /**
     * Returns new result labeled with ident.
     * 
     * @return null, or map {resultId labeled with its ident, resultId}
     */
    public SortedHashtable getNewResultIdentMap() {
        int[] resultList = getNewTaskResultId();
        if (resultList == null || resultList.length <= 0)
            return null;
        return getIdentLabeledResultMap(resultList);
    }

    /**
     * Returns a sorted map indexed by result ident. The element value is the
     * result id. The given result ids must be results of the assigned
     * questionnaire.
     * 
     * @param resultIds
     * @return a sorted map indexed by result ident. The element value is the
     *         result id.
     */
    public SortedHashtable getIdentLabeledResultMap(int[] resultIds) {
        IQuestionnaireDAO questionnaireDao = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();
        IMQuestPropertiesDAO mQuestPropertiesDAO = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
        IBQuestionnaire iBDesc = questionnaireDao.getQuestionnaire(questionnaire, mQuestPropertiesDAO.getApplicationLanguage());
        String formatDesc;
        // Without text properties, or with an empty ident format, keys hold only the end time.
        if (iBDesc.getTextproperties() != null) {
            formatDesc = (String) iBDesc.getTextproperties().get("questioning_survey_dataset_ident");
        } else {
            formatDesc = null;
        }

        // Built once per call and reused for all results, since construction loads the task, the
        // questionnaire and eight BLs.
        LogicProviderImpl survey = new LogicProviderImpl(taskId, questionnaire);
        SortedHashtable readyResultsIdentMap = new SortedHashtable();
        for (int i = 0; i < resultIds.length; i++) {
            IBResult iBResult = resultsDAO.getResult(questionnaire, resultIds[i]);
            // One provider is reused for every id. The data set must be switched before the
            // expression is evaluated, so that survey() reflects this result and not the previous
            // one.
            survey.setDataSet(iBResult);
            // The map key always starts with the end time. When an ident format is configured, the
            // replaced ident text is appended after a colon and a line break.
            String key = DateTimeUtilExt.date2String(iBResult.getEndtime());
            if (!StringUtil.isNullOrEmptyString(formatDesc)) {
                key += ":\n"
                        + survey.expressionBL().getReplacedExpressionsText(formatDesc, iBDesc, iBResult, -1);
                readyResultsIdentMap.put(key, new Integer(resultIds[i]));
            } else {
                readyResultsIdentMap.put(key, new Integer(resultIds[i]));

            }
        }
        return readyResultsIdentMap;
    }

    public DataSetMeta[] getDataSetMeta(int[] resultIds) {
        // A null input yields an empty array. The output otherwise has one entry per id, in the
        // order of resultIds.
        if (resultIds == null) {
            return new DataSetMeta[0];
        }
        IQuestionnaireDAO questionnaireDao = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();
        IMQuestPropertiesDAO mQuestPropertiesDAO = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
        IBQuestionnaire iBDesc = questionnaireDao.getQuestionnaire(questionnaire, mQuestPropertiesDAO.getApplicationLanguage());
        // When the questionnaire has no ident format, formatDesc is null and identificationText
        // stays null.
        String formatDesc = SurveyModel.getQuestionnaireTextProperty(iBDesc, "questioning_survey_dataset_ident", null);
        String desc = iBDesc.getQuestionnairedesc();
        LogicProviderImpl logicProvider = new LogicProviderImpl(taskId, questionnaire);
        List dataSetMetas = new ArrayList();
        for (int i : resultIds) {
            IBResult iBResult = resultsDAO.getResult(questionnaire, i);
            // As in getIdentLabeledResultMap, the data set is switched before either expression is
            // evaluated.
            logicProvider.setDataSet(iBResult);
            DataSetMeta dataSetMeta = new DataSetMeta();
            dataSetMeta.taskId = taskId;
            dataSetMeta.questionnaireId = questionnaire;
            dataSetMeta.dataSetId = i;
            dataSetMeta.status = iBResult.getStatus();
            dataSetMeta.start = iBResult.getStarttime();
            dataSetMeta.end = iBResult.getEndtime();
            int[] resultSquence = iBResult.getResultSequence();
            // Size counts entries in the result sequence, or 0 when there is none.
            dataSetMeta.size = resultSquence != null ? resultSquence.length : 0;
            dataSetMeta.identificationText = getReplacedExpressionText(formatDesc, logicProvider, iBDesc,
                    iBResult);
            dataSetMeta.surveyDescription = getReplacedExpressionText(desc, logicProvider, iBDesc, iBResult);
            dataSetMeta.surveyNotesReference = SurveyModel.surveyNotesVariable(iBDesc);
            dataSetMetas.add(dataSetMeta);
        }
        return (DataSetMeta[]) dataSetMetas.toArray(new DataSetMeta[0]);
    }

    /**
     * Returns null for a null format instead of evaluating it.
     */
    private String getReplacedExpressionText(String format, LogicProviderImpl logicProvider, IBQuestionnaire iBDesc,
            IBResult iBResult) {
        String text = null;
        if (format != null) {
            text = logicProvider.expressionBL().getReplacedExpressionsText(format, iBDesc, iBResult, -1);
        }
        return text;
    }

    /**
     * Returns response of the assigned result and questId.
     * 
     * @param resultId
     *            the result id
     * @param questId
     *            a question id of the assigned questionnaire
     * @return the response with the assigned resultId and questId.
     * @see IResultsDAO#getResponse(String, int, long, int)
     */
    public IBResponse loadResponse(String locale, int resultId, int questId) {
        return resultsDAO.getResponse(locale, resultId, -1L, questId);
    }

    /**
     * Returns response of the assigned result and questId.
     * 
     * @param resultId
     *            the result id
     * @param questVarName
     *            the question name
     * @return the response with the assigned resultId and questId.
     * @see IResultsDAO#getResponse(String, int, long, int)
     */
    public IBResponse loadResponse(String locale, int resultId, String questVarName) {
        // A throwaway provider is built so the variable name can be parsed against this result.
        LogicProviderImpl logicProviderImpl = new LogicProviderImpl(taskId, questionnaire);
        IBResult dataset = resultsDAO.getResult(questionnaire, resultId);
        logicProviderImpl.setDataSet(dataset);
        QuestionVariable questionVariable = logicProviderImpl.expressionBL().parseQuestVar(questVarName);
        // Null when the name does not parse to a question variable.
        if (questionVariable == null)
            return null;
        return loadResponse(locale, resultId, questionVariable.getQuestionId());
    }

    public void updateResponse(IBResponse response, String locale) {
        // Responses with persist id -1 are never written. Only others reach storeResponse.
        if (response.getPersistId() == -1)
            return;
        resultsDAO.storeResponse(null, response, locale);
    }

    /**
     * Inner, non-static class: it uses the outer resultsDAO when building taskBL. Only eight BLs
     * are built. Every other BL accessor returns null, so this provider only supports work that
     * stays within the built ones.
     */
    class LogicProviderImpl implements DependencyInjection, ISurveyLogicProvider, ISurveyDaoProvider, ISurveyModelProvider {

        private final AclBL aclBL;
        private final ExpressionBL expressionBL;
        private final DynamicChapterBL dynamicChapterBL;
        private final SequenceBL sequenceBL;
        private final TreeBL treeBL;
        private final ResponseValueBL responseValueBL;
        private final MQuestTaskBL taskBL;
        private final ChoiceAnswerBL choiceAnswerBL;
        private IBResult dataSet;
        private final IBTask task;
        private final IBQuestionnaire questionnaire;

        public LogicProviderImpl(String taskId, String questionnaire) {
            IMQuestPropertiesDAO mQuestPropertiesDAO = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
            IQuestionnaireDAO questionnaireDao = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();
            ITaskDAO taskDao = AbstractQuestioningBaseFactory.getInstance().getTaskDAO();
            String locale = mQuestPropertiesDAO.getApplicationLanguage();
            task = taskDao().getTaskById(taskId, locale);
            this.questionnaire = questionnaireDao.getQuestionnaire(questionnaire, locale);
            // This takes the outer class's resultsDAO, which may be the injected one. resultDao()
            // below always returns the factory's DAO instead.
            taskBL = new MQuestTaskBL(taskDao, resultsDAO, mQuestPropertiesDAO);
            treeBL = new TreeBL();
            // task and questionnaire are assigned before any BL receives this provider. A BL that
            // reads them through survey() while being built therefore sees them set. Keep those
            // assignments above these lines.
            dynamicChapterBL = new DynamicChapterBL(this);
            sequenceBL = new SequenceBL(this);
            choiceAnswerBL = new ChoiceAnswerBL(this);
            responseValueBL = new ResponseValueBL(this);
            expressionBL = new ExpressionBL(this);
            aclBL = new AclBL(this);
        }

        public void setDataSet(IBResult iBResult) {
            this.dataSet = iBResult;

        }

        @Override
        public AclBL aclBL() {
            return aclBL;
        }

        @Override
        public ExpressionBL expressionBL() {
            return expressionBL;
        }

        @Override
        public DynamicChapterBL dynamicChapterBL() {
            return dynamicChapterBL;
        }

        @Override
        public SequenceBL sequenceBL() {
            return sequenceBL;
        }

        @Override
        public TreeBL treeBL() {
            return treeBL;
        }

        @Override
        public ResponseValueBL responseValueBL() {
            return responseValueBL;
        }

        @Override
        public IMQuestTaskBL taskBL() {
            return taskBL;
        }

        @Override
        public ChoiceAnswerBL choiceAnswerBL() {
            return choiceAnswerBL;
        }

        /**
         * The DAO accessors ask the factory on every call rather than caching, so they follow
         * whatever the factory currently returns.
         */
        @Override
        public IQuestionnaireDAO questionnaireDao() {
            return AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();
        }

        @Override
        public IResultsDAO resultDao() {
            return AbstractQuestioningBaseFactory.getInstance().getResultsDAO();
        }

        @Override
        public ITaskDAO taskDao() {
            return AbstractQuestioningBaseFactory.getInstance().getTaskDAO();
        }

        @Override
        public IMQuestPropertiesDAO propertyDao() {
            return AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
        }

        @Override
        public Survey survey() {
            // A new Survey is built on every call over the current dataSet, which stays null until
            // setDataSet is called. Its state is fixed: a fresh empty path cache on each call, no
            // current element, and sub-context id -1.
            return new Survey(-2147483648L, task, questionnaire, dataSet, new Survey.State() {

                @Override
                public Hashtable pathCache() {
                    return new Hashtable();
                }

                @Override
                public ISurveyElement currentSurveyElement() {
                    return null;
                }

                @Override
                public long subContextId() {
                    return -1;
                }

            });
        }

        /**
         * This class implements the logic, DAO and model provider interfaces itself, so bl(),
         * dao() and model() all return this.
         */
        @Override
        public ISurveyLogicProvider bl() {
            return this;
        }

        @Override
        public ChapterBL chapterBL() {
            return null;
        }

        @Override
        public ChapterStateBL chapterStateBL() {
            return null;
        }

        @Override
        public ChoiceFilterBL choiceFilterBL() {
            return null;
        }

        @Override
        public CommandBL commandBL() {
            return null;
        }

        @Override
        public CompanionSurveyBL companionSurveyBL() {
            return null;
        }

        @Override
        public CompareLoopsBL compareLoopsBL() {
            return null;
        }

        @Override
        public CompositeBL compositeBL() {
            return null;
        }

        @Override
        public ConditionBL conditionBL() {
            return null;
        }

        @Override
        public ISurveyDaoProvider dao() {
            return this;
        }

        @Override
        public GlobalVarBL globalVarBL() {
            return null;
        }

        @Override
        public ISurveyModelProvider model() {
            return this;
        }

        @Override
        public PermutationBL permutationBL() {
            return null;
        }

        @Override
        public PrepareElementBL prepareElementBL() {
            return null;
        }

        @Override
        public QuestioningStateBL qningStateBL() {
            return null;
        }

        @Override
        public QuickTestBL quickTestBL() {
            return null;
        }

        @Override
        public ResponseBL responseBL() {
            return null;
        }

        @Override
        public SurveyEndBL surveyEndBL() {
            return null;
        }

        @Override
        public SurveyFormBL surveyFormBL() {
            return null;
        }

        @Override
        public QuestioningSequenceGeneratorBL surveySequenceGeneratorBL() {
            return null;
        }

        @Override
        public SurveyStartBL surveyStartBL() {
            return null;
        }

        @Override
        public ValidationBL validationBL() {
            return null;
        }
    }
}
