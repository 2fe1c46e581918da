package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.IAlarmAdapter;
import de.dalvorio.mQuest.base.businesslogic.IMQuestTaskBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.tasks.TaskAvailability;
import de.dalvorio.mQuest.tasks.TaskTransferObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Business logic class for task-related operations.
 *
 */
public class MQuestTaskBL implements IMQuestTaskBL {

    /**
     * Regex matching a dot, hyphen, space or slash. Each match becomes an underscore, so
     * "qn/17.a-b c" becomes "qn_17_a_b_c".
     */
    private static final String ESCAPE_TASK_ID = "(\\.)|(-)|( )|(/)";
    private static final String ESCAPE_TASK_ID_CHAR = "_";
    static IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory.getLoggingAdaptor("de.dalvorio.mQuest.base.businesslogic.impl.MQuestTaskBL");
    private ITaskDAO taskDAO = null;
    private IResultsDAO resultsDAO = null;
    private IMQuestPropertiesDAO propertiesDAO = null;
    private IAlarmAdapter alarmAdapter = null;

    public MQuestTaskBL(final ITaskDAO taskDAO, final IResultsDAO resultsDAO, final IMQuestPropertiesDAO propertiesDAO, final IAlarmAdapter alarmAdapter) {
        this.taskDAO = taskDAO;
        this.resultsDAO = resultsDAO;
        this.propertiesDAO = propertiesDAO;
        this.alarmAdapter = alarmAdapter;
    }

    /**
     * Takes the DAOs and the alarm adapter from the factory singleton.
     */
    public MQuestTaskBL() {
        this(AbstractQuestioningBaseFactory.getInstance().getTaskDAO(),
                AbstractQuestioningBaseFactory.getInstance().getResultsDAO(),
                AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO());
    }

    public MQuestTaskBL(final ITaskDAO taskDAO, final IResultsDAO resultsDAO, final IMQuestPropertiesDAO propertiesDAO) {
        this(taskDAO, resultsDAO, propertiesDAO, AbstractQuestioningBaseFactory.getInstance().getAlarmAdapter());
    }

    /**
     * A null id gives an empty string instead of throwing.
     */
    public static String replaced_taskId(final String taskId) {
        if (taskId != null) {
            return taskId.replaceAll(ESCAPE_TASK_ID, ESCAPE_TASK_ID_CHAR);
        } else {
            return "";
        }
    }

    /**
     * Answers all tasks.
     *
     * @return an array containing all tasks
     */
    @Override
    public IBTask[] loadTasks() {
        return taskDAO.loadAllTasks(getApplicationLanguage());
    }

    /**
     * Rejects the task with the given id.
     *
     * @param taskId the task id
     */
    @Override
    public void rejectTask(final String taskId) {
        IBTask tmpTask = taskDAO.getTaskById(taskId, getApplicationLanguage());

        // An unknown task, or one without reject/abort enabled, is left unchanged and no error is
        // raised.
        if ((tmpTask != null) && tmpTask.isRejectAbortEnabled()) {
            taskDAO.updateTaskStatus(taskId, 3);
        }
    }

    /**
     * Aborts the task with the given id.
     *
     * @param taskId the task id
     */
    @Override
    public void abortTask(final String taskId) {
        IBTask tmpTask = taskDAO.getTaskById(taskId, getApplicationLanguage());

        // Same guard as rejectTask. Only the status written differs.
        if ((tmpTask != null) && tmpTask.isRejectAbortEnabled()) {
            taskDAO.updateTaskStatus(taskId, 4);
        }
    }

    /**
     * Loads the task with the passed id.
     *
     * @param taskId the id of the task to load
     * @return the task with the passed id or null if no such task exists
     */
    @Override
    public IBTask loadTaskById(final String taskId) {
        return taskDAO.getTaskById(taskId, getApplicationLanguage());
    }

    /**
     * Updates the status of task with the passed id based on the time frame configured for the task.
     * The status is actually updated if the now-position within time frame exceeds the time frame.
     *
     * @param task the task
     * @return true if the task status has been updated, false otherwise
     */
    @Override
    public boolean updateTaskStatusConsideringTimeframe(IBTask task) {
        if (task != null) {
            // Sets status 6 once the end timestamp is reached, because the "before" test is
            // strict. If the task is back inside its frame, its status is not reset.
            if (isTimeframeConfigured(task) && !isNowBeforeEndTimestamp(task)) {
                taskDAO.updateTaskStatus(task.getId(), 6);
                return true;
            }
        }
        return false;
    }

    /**
     * Updates the status of task with the passed id. This implements the following rules:
     *
     * <ul>
     * <li>If a time frame is configured for the task and its end timestamp is exceeded, the task is set to exceeded.</li>
     * <li>If a finish type greater than 0 is defined for the task and the number of completed results of this task
     * is greater than or equal to the finish limit, the task is set to completed.</li>
     * </ul>
     *
     * @param taskId the id of the task
     */
    @Override
    public void updateTaskStatus(final String taskId) {
        if (taskId == null) {
            return;
        }

        final IBTask tmpTask = taskDAO.getTaskById(taskId, getApplicationLanguage());

        if (tmpTask == null) {
            return;
        }

        // tmpTask keeps the status it was loaded with. The finish-type check below can therefore
        // overwrite the 6 written here with 5, or with 1 if the loaded status was 5.
        updateTaskStatusConsideringTimeframe(tmpTask);

        // finish-type must be checked to determine whether the task is completed or not:
        if (tmpTask.getFinishType() > 0L) {
            ResultsInformationBL resultsInformationBL = new ResultsInformationBL(taskId, null);
            if (resultsInformationBL.getCompletedAndToReviewResultCountOfTask() >= tmpTask.getFinishType()) {
                taskDAO.updateTaskStatus(taskId, 5);
            } else {
                // A task marked 5 whose count has dropped below the limit goes back to 1.
                if (tmpTask.getStatus() == 5) { // status has to be corrected
                    taskDAO.updateTaskStatus(taskId, 1);
                }
            }
        }
    }

    /**
     * Sets the task with the passed id to in progress.
     *
     * @param taskId the id of the task to update
     */
    @Override
    public void setTaskInProgress(final String taskId) {
        taskDAO.updateTaskStatus(taskId, 1);
    }

    private String getApplicationLanguage() {
        return AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().getApplicationLanguage();
    }

    /**
     * Generates a dummy task for the passed questionnaire, using the current time as suffix of the task id.
     *
     * @param questionnaireId the questionnaire id
     * @return the task transfer object
     */
    @Override
    public TaskTransferObject generateDummyTask(final String questionnaireId) {
        // The id is the questionnaire id, a slash, then the current milliseconds. Two calls in the
        // same millisecond give the same id.
        return generateTask(questionnaireId + "/" + String.valueOf(System.currentTimeMillis()), questionnaireId);
    }

    /**
     * Generates a task with the passed id for the questionnaire with the passed name.
     *
     * @param taskId        the task id
     * @param qnaireName the questionnaire name
     * @return the task
     */
    @Override
    public TaskTransferObject generateTask(String taskId, String qnaireName) {
        final TaskTransferObject task = new TaskTransferObject();
        task.setId(taskId);
        task.setQuestionnaireName(qnaireName);
        task.setName(qnaireName);
        // -1 means "unset". Timestamps count only when above 0 and the finish type only when above
        // 0, so this task has no time frame and no completion limit.
        task.setDueTimestamp(-1);
        task.setStartTimestamp(-1);
        task.setEndTimestamp(-1);
        task.setFinishType(-1);
        task.setParameter(new Hashtable());
        task.setDetailDescription(new Hashtable());

        // set counter info to short description
        Hashtable descriptions = new Hashtable();
        // Builds one short description per space-separated application language.
        String[] tmpLang = StringUtil.splitString(MQuestConfiguration.appLanguages, " ");
        // The questionnaire must exist, because its element properties are read before the loop.
        final IBQuestionnaire qnaire = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO().getQuestionnaire(qnaireName, null);
        ElementPropertiesReader elementPropertiesReader = new ElementPropertiesReader(qnaire.getElementproperties());
        for (int i = 0; i < tmpLang.length; i++) {
                final String language = tmpLang[i];
                String qningCountVariableKey = null;

                String pausedCountFormat = I18NTexts.getI18NText("PAUSED_SURVEYS_COUNT_LABEL", language);
                String valuePausedCount = pausedCountFormat + " %paused_result_count%";

                String qningCountFormat;
                String valueQningCount;
                // The review variant of the count label is used only when review is enabled and
                // the environment is not iOS.
                if (elementPropertiesReader.getElementProperty("questioning_result_review_enabled", false) && AbstractQuestioningBaseFactory.getInstance().getEnvironment() != AbstractQuestioningBaseFactory.IOS_ENV) {
                    qningCountFormat = I18NTexts.getI18NText("SURVEY_COUNT_LABEL_REVIEW", language);
                    qningCountVariableKey = "finished_result_count_to_reviewed_result_count";
                } else {
                    qningCountFormat = I18NTexts.getI18NText("SURVEY_COUNT_LABEL", language);
                    qningCountVariableKey = "finished_result_count";
                }
                // The variable key is wrapped in percent signs, for example
                // "%finished_result_count%".
                valueQningCount = qningCountFormat + " %" + qningCountVariableKey + "%";

                String tmpValue;
                // Lines are joined with "\n". On iOS the paused-count line is left out.
                if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() != AbstractQuestioningBaseFactory.IOS_ENV) {
                    tmpValue = valueQningCount + "\n" + valuePausedCount + "\n" + getCanceledResultsKey(qnaire, language);
                } else {
                    tmpValue = valueQningCount + "\n" + getCanceledResultsKey(qnaire, language);
                }
                descriptions.put(language, tmpValue);
        }

        task.setShortDescription(descriptions);
        return task;
    }


    private String getCanceledResultsKey(IBQuestionnaire questionnaire, String language) {
        String canceledResultText;
        if (questionnaire.isKeepCanceledResult()) {
            canceledResultText = I18NTexts.getI18NText("RESULT_STATUS_COUNT_CANCELED_KEPT", language);
        } else {
            canceledResultText = I18NTexts.getI18NText("RESULT_STATUS_COUNT_CANCELED_DELETED", language);
        }
        // The label depends on whether the questionnaire keeps canceled results or deletes them.
        return canceledResultText + " %canceled_result_count%";
    }

    /**
     * Answers all tasks from the passed task array that are visible or have results that are not yet synchronized.
     *
     * @param tasks the tasks
     * @return the tasks per the above rules, null if the passed array is null
     */
    @Override
    public IBTask[] getVisibleTasks(IBTask[] tasks) {
        // A null array gives null and an empty array gives an empty array. A task that is not
        // visible is still kept while it has results that are not synchronized.
        IBTask[] visibleTasks = null;
        List resultVector;
        if (tasks != null) {
            resultVector = new ArrayList();
        	for (IBTask task : tasks) {
        	    ResultsInformationBL resultsInformationBL = new ResultsInformationBL(task.getId(), task.getQuestionnaire());
	    		if(isTaskVisible(task) || resultsInformationBL.hasNotSynchronizedResultsOfTask()){
	                resultVector.add(task);
	    		}
        	}
        } else {
            resultVector = null;
        }
        if (resultVector != null) {
            final IBTask[] result = (IBTask[]) resultVector.toArray(new IBTask[0]);
            visibleTasks = result;
        } else {
            visibleTasks = null;
        }
        return visibleTasks;
    }

    /**
     * Answers whether passed task may be visible in the MQuest client.
     *
     * @param currentTask the task
     * @return true if the task can be visible, false if not
     */
    @Override
    public boolean isTaskVisible(IBTask currentTask) {
        // With this class's isOrWasInGeoFence, VISIBLE_IN_GEO_FENCE tasks never count as visible
        // here.
        switch (currentTask.getTaskAvailability()) {
            case VISIBLE_IN_GEO_FENCE_STARTABLE_IN_GEO_FENCE:
                return isOrWasInGeoFence(currentTask);

            case VISIBLE_IN_TIMEFRAME_STARTABLE_IN_TIMEFRAME:
                return isInTimeFrame(currentTask);

            case ALWAYS_VISIBLE_STARTABLE_IN_GEO_FENCE:
            case ALWAYS_VISIBLE_STARTABLE_IN_TIMEFRAME:
            default:
                return true;
        }
    }

    /**
     * Answers whether the passed task may be started according to the following rules:
     *
     * - task's status allows to start it
     * - task's availability constraints are fulfilled
     *
     * @param currentTask the task
     * @param qnaireIsStartable is questionnaire is startable
     * @return true if the task may be started, false if not
     */
    @Override
    public boolean isTaskStartable(IBTask currentTask, final boolean qnaireIsStartable) {
        // A geo fence takes precedence over a time frame. With neither configured, only the status
        // and the questionnaire decide.
        return isTaskStartableByTaskStatus(currentTask, qnaireIsStartable) && (isGeoFenceConfigured(currentTask) ? isOrWasInGeoFence(currentTask) : isTimeframeConfigured(currentTask) ? isInTimeFrame(currentTask) : true);
    }

    /**
     * Answers whether the passed task may be started according to the following rules:
     *
     * - task's status
     *
     * @param currentTask the task
     * @param qnaireIsStartable is questionnaire is startable
     * @return true if the task status allows to start it, false if not
     */
    @Override
    public boolean isTaskStartableByTaskStatus(IBTask currentTask, final boolean qnaireIsStartable) {
        // Statuses 3, 4, 5 and 6 all block starting, as does a questionnaire that cannot be
        // started.
        return !(currentTask.getStatus() == 5
                || currentTask.getStatus() == 4
                || currentTask.getStatus() == 3)
                && qnaireIsStartable
                && currentTask.getStatus() != 6;
    }


    /**
     * Answers true if a geofence is configured for the passed task because it's time frame is visible or startable
     * in geofence.
     *
     * @param currentTask the task
     * @return true if a geo fence is configured, false otherwise
     */
    @Override
    public boolean isGeoFenceConfigured(IBTask currentTask) {
        switch (currentTask.getTaskAvailability()) {
            case VISIBLE_IN_GEO_FENCE_STARTABLE_IN_GEO_FENCE:
            case ALWAYS_VISIBLE_STARTABLE_IN_GEO_FENCE:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Answers true if the passed task is visible or startable in time frame.
     *
     * @param currentTask the task
     * @return true if task is visible or startable in time frame, false otherwise
     */
    @Override
    public boolean isTimeframeConfigured(IBTask currentTask) {
        switch (currentTask.getTaskAvailability()) {
            case VISIBLE_IN_TIMEFRAME_STARTABLE_IN_TIMEFRAME:
            case ALWAYS_VISIBLE_STARTABLE_IN_TIMEFRAME:
                // The frame counts as configured only if at least one timestamp is above 0. Geo
                // fence availabilities never count.
                return currentTask.getStartTimestamp() > 0 || currentTask.getEndTimestamp() > 0;
        }
        return false;
    }

    /**
     * Answers whether the passed task is in task's time frame regardless of it's visibility and/or startability
     * according to the following rules:
     *
     * If task does not have a start and/or end timestamp, these conditions evaluate to true.
     * If task has a start and/or end timestamp, only when the current time is after the start time and before the end time true is returned.
     *
     * @param currentTask the task
     * @return true if in time frame respecting the lenient rules above, false if not
     */
    @Override
    public boolean isInTimeFrame(IBTask currentTask) {
        // Both bounds are strict, so at the exact start or end millisecond the task is outside its
        // frame.
        return isNowBeforeEndTimestamp(currentTask) && isNowAfterStartTimestamp(currentTask);
    }

    /**
     * Answers whether the time now is before the end timestamp, if task has one.
     *
     * @param currentTask the task
     * @return true if task has no end time or if the task has an end time and currentTime is before end time, false otherwise
     */
    private boolean isNowBeforeEndTimestamp(IBTask currentTask) {
        Calendar currentTime = Calendar.getInstance();
        boolean isNowBeforeEndTime = true;
        // An end timestamp of 0 or below means there is no end, so the answer is true.
        if (currentTask.getEndTimestamp() > 0) {
            Calendar taskEndTimestamp = Calendar.getInstance();
            taskEndTimestamp.setTimeInMillis(currentTask.getEndTimestamp());
            isNowBeforeEndTime = currentTime.before(taskEndTimestamp);
        }
        return isNowBeforeEndTime;
    }

    /**
     * Answers whether the time now is after the start timestamp, if task has one.
     *
     * @param currentTask the task
     * @return true if task has no start time or the current time is after the start time, false otherwise
     */
    private boolean isNowAfterStartTimestamp(IBTask currentTask) {
        Calendar currentTime = Calendar.getInstance();
        boolean isNowAfterStartTime = true;
        if (currentTask.getStartTimestamp() > 0) {
            Calendar taskStartTimestamp = Calendar.getInstance();
            taskStartTimestamp.setTimeInMillis(currentTask.getStartTimestamp());
            isNowAfterStartTime = currentTime.after(taskStartTimestamp);
        }
        return isNowAfterStartTime;
    }

    /**
     * Answers whether the time now is before the start timestamp, if task has one.
     *
     * @param currentTask the task
     * @return true if task has a start time and the current time is before it, false otherwise
     */
    private boolean isNowBeforeStartTimestamp(IBTask currentTask) {
        // Without a start time this answers false, the opposite of isNowAfterStartTimestamp. As a
        // result, tasksMayAppearSoon ignores tasks that have no start.
        if (currentTask.getStartTimestamp() <= 0) {
            return false;
        } else {
            Calendar taskStartTimeCal = Calendar.getInstance();
            taskStartTimeCal.setTimeInMillis(currentTask.getStartTimestamp());
            Calendar currentTimeCal = Calendar.getInstance();
            return currentTimeCal.before(taskStartTimeCal);
        }
    }

    /**
     * Checks all tasks for defined start and end time time-events and update the local notifications
     * accordingly by setting the respective alarms using the alarm adapter.
     */
    @Override
    public void initializeOrUpdateTaskAlarms(){
        // With no alarm adapter, no alarms are scheduled and nothing fails.
        if (alarmAdapter == null) {
            return; // cannot do much without an implementation of AlarmAdapter
        }

        IBTask[] tasks = this.loadTasks();
        if(tasks != null){
            for (IBTask task : tasks) {
                if (isTimeframeConfigured(task) && task.getStartTimestamp() > 0) {
                    // Scheduled one millisecond after the start, because the start test is strict.
                    // When the alarm fires, the task already counts as started. This alarm is
                    // scheduled even if the start has already passed.
                    alarmAdapter.scheduleAlarm("de.dalvorio.mQuestSurvey.TASK_START_EVENT", task.getStartTimestamp() + 1, task.getId());
                }
                if (isTimeframeConfigured(task) && task.getEndTimestamp() > 0) {
                    // Scheduled exactly at the end, because the task counts as exceeded from that
                    // millisecond on.
                    alarmAdapter.scheduleAlarm("de.dalvorio.mQuestSurvey.TASK_END_EVENT", task.getEndTimestamp(), task.getId());
                }
                // Notifies only if the start has not passed yet. It does not require a configured
                // time frame.
                if (task.isNotifyAtTaskStart() && task.getStartTimestamp() > 0 && !isNowAfterStartTimestamp(task)) {
                    alarmAdapter.scheduleAlarm("de.dalvorio.mQuestSurvey.TASK_LOCAL_NOTIFICATION", task.getStartTimestamp() + 1, task.getId());
                }
            }
        }
    }

    /**
     * Builds the task status string for the passed task based on the state, defaulting to null.
     *
     * @param currentTask the task
     * @return the status info message for the task, null if no info can be returned
     */
    @Override
    public String getTaskStatusInfo(IBTask currentTask, final boolean qnaireIsStartable) {
        // Status 6 is let through explicitly, because isTaskStartableByTaskStatus rejects it. An
        // exceeded end is reported before a start that has not been reached.
        if (isTaskStartableByTaskStatus(currentTask, qnaireIsStartable) || currentTask.getStatus() == 6) {
            if (isTimeframeConfigured(currentTask) && !isNowBeforeEndTimestamp(currentTask)) { // time out already passed
                String taskEndTime = getShortDateString(currentTask.getEndTimestamp());
                return I18NTexts.getI18NText("TASK_END_TIME_EXCEEDED") + " " + taskEndTime;
            } else if (isTimeframeConfigured(currentTask) && !isNowAfterStartTimestamp(currentTask)) { // start time not yet reached
                String taskStartTime = getShortDateString(currentTask.getStartTimestamp());
                return I18NTexts.getI18NText("TASK_START_TIME_NOT_REACHED") + " " + taskStartTime;
            } else if (isGeoFenceConfigured(currentTask) && !isOrWasInGeoFence(currentTask)) { // not in geo fence
                return I18NTexts.getI18NText("TASK_GEO_FENCE_NOT_ENTERED");
            }
        }
        return null; // no info
    }

    /**
     * Answers whether in the future more tasks are expected to be visible based on the currently visible tasks.
     * Task appearance depends on it's own visibility and on the visibility of other related aspects (e.g. GPS position for GPS
     * initiated tasks).
     *
     * (Note that task appearance due to synchronization is not checked here since it is not predictable when tasks will be synchronized)
     *
     * @param visibleTasks the currently visible tasks
     * @return true if more tasks may appear soon, false if not
     */
    @Override
    public boolean tasksMayAppearSoon(IBTask[] visibleTasks) {
        if (visibleTasks == null) {
            return false;
        }

        boolean mayAppear = false;
        boolean notInTimeFrame = false;
        boolean notInGeoFence = false;
        for (IBTask currentTask : visibleTasks) {
            // Counts only tasks that are visible in their time frame and have a start still in the
            // future.
            if (currentTask.getTaskAvailability() == TaskAvailability.VISIBLE_IN_TIMEFRAME_STARTABLE_IN_TIMEFRAME) {
                notInTimeFrame |= isNowBeforeStartTimestamp(currentTask);
            }
            if (currentTask.getTaskAvailability() == TaskAvailability.VISIBLE_IN_GEO_FENCE_STARTABLE_IN_GEO_FENCE) {
                // With this class's isOrWasInGeoFence, any such task makes the result true.
                notInGeoFence |= !isOrWasInGeoFence(currentTask);
            }
        }

        mayAppear |= notInTimeFrame;
        mayAppear |= notInGeoFence;

        return mayAppear;
    }

    // geo fence detection is not available here, so this always answers false
    @Override
    public boolean isOrWasInGeoFence(IBTask currentTask) {
        return false;
    }

    private String getShortDateString(long timestamp) {
        String language = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().getApplicationLanguage();
        return AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().formatDateTimeLocalized(language, new Date(timestamp));
    }

    /**
     * Answers true if the passed task has finish-type one and a paused result, returns false if not
     * or if one of these precondition is not fulfilled.
     *
     * @param task the task
     * @return true if the above condition is fulfilled, false otherwise
     */
    @Override
    public boolean isTaskWithFinishTypeAndPausedResult(IBTask task) {
        // The id -1 marks "no paused result".
        return task.getFinishType() == 1L && getFirstPausedResultIdForTask(task) != -1;
    }

    /**
     * Answers the id of the first found paused result for the task with the passed ID,
     * returns -1 if task is not paused
     *
     * @param task the task
     * @return the paused result id, -1 if task is not paused
     */
    @Override
    public int getFirstPausedResultIdForTask(IBTask task) {
        ResultsInformationBL resultsInformationBL = new ResultsInformationBL(task.getId(), null);
        int[] pausedTaskResultIdList = resultsInformationBL.getPausedTaskResultIdList();
        // Takes the first id in the order ResultsInformationBL returns them. A null or empty list
        // gives -1.
        if (pausedTaskResultIdList != null && pausedTaskResultIdList.length > 0) {
            return pausedTaskResultIdList[0];
        } else {
            return -1;
        }
    }


}
