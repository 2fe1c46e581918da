/*
 * Runs the device side of synchronising survey data with a server, through a proxy obtained from
 * the admin factory. A full sync() goes in a fixed order: it uploads results, pending media,
 * review data and traffic rides; reconciles tasks and loads questionnaire updates and new
 * questionnaires; then pushes quotas, time, push registration and logs. Narrower public entry
 * points run a single step. Every run sets syncLog before initProxy, because initProxy may write
 * the server message into it. The run then ends with syncDone, which closes the proxy session and
 * nulls the DAOs, proxy and callback. SyncLogBuilder collects what changed and fills the caller's
 * SyncLog.
 */
package de.dalvorio.mQuest.services.sync;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;
import de.dalvorio.mQuest.attachments.AttachmentMetaData;
import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.exception.UpdateConflictException;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.businesslogic.model.IBReview;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.impl.DynamicChapterResults;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.ICounterDAO;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.dao.IReviewDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.adaptor.EnvAdapterInterface;
import de.dalvorio.mQuest.core.businesslogic.exception.MQuestUploadResultServiceException;
import de.dalvorio.mQuest.core.config.MQuestAdminBaseFactory;
import de.dalvorio.mQuest.core.mese.persist.MediaData;
import de.dalvorio.mQuest.core.model.QuestionnaireTransferObject;
import de.dalvorio.mQuest.core.model.QuotaBaseValueTO;
import de.dalvorio.mQuest.mQuestMobileCore.io.rest.APILevel;
import de.dalvorio.mQuest.reviewResults.ReviewTO;
import de.dalvorio.mQuest.services.push.to.PushRegistration;
import de.dalvorio.mQuest.services.sync.to.TaskMetaTO;
import de.dalvorio.mQuest.tasks.TaskTransferObject;
import de.dalvorio.mQuest.traffic.model.ICount;
import de.dalvorio.mQuest.traffic.model.IRide;
import de.dalvorio.mQuest.traffic.persist.ICountDataDAO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

/** 
 * Implementation of the client side synchronization.
 */
public class MQuestClientSyncBL implements IMQuestClientSyncTypes {

    /**
     * Shared by every instance and by the static testSyncConnection; it records failures that the
     * code logs instead of rethrowing, such as time sync, log upload and quota sync.
     */
    private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor("de.dalvorio.mQuest.base.businesslogic.MQuestClientSyncBL");

    /**
     * May be null, for example through the no-argument constructor. updateWaitscreen and the other
     * label updates check for null before using it, and cleanUp sets it back to null.
     */
    private IProgressCallbackClient progressCallback;

    /**
     * These DAOs come from the questioning factory when the object is built. cleanUp nulls
     * qnnaireDAO and resultsDAO, so after any call to syncDone this instance has no DAOs left for
     * further calls.
     */
    private IQuestionnaireDAO qnnaireDAO = null;
    private IResultsDAO resultsDAO = null;
    private ITaskDAO taskDAO = null;
    private ICounterDAO counterDAO = null;

    private IMQuestPropertiesDAO propDAO = null;

    /**
     * Set by initProxy at the start of each run, and replaced by it again after a failed step that
     * is allowed to continue. cleanUp clears it at the end of the run.
     */
    private IMQuestClientSyncProxy proxy = null;

    /**
     * Accumulates new, updated and deleted tasks, synced results, media, rides and quotas across
     * one run. cleanSyncLogBuilder resets it at the start of sync() and
     * syncPushRegistrationData(SyncLog), and buildSyncLog copies it into the caller's log.
     */
    private SyncLogBuilder syncLogBuilder = new SyncLogBuilder();

    /**
     * Holds the names of questionnaires that had at least one result uploaded in the current run.
     * syncResult adds a name once per call, and each entry point that uploads results starts it as
     * a new empty Vector.
     */
    private Vector syncdQnnaireResults = null;
    /**
     * Receives the server message and the failure entries. It is either supplied by the caller or
     * created fresh by each single-step entry point before initProxy runs.
     */
    private SyncLog syncLog;

    /**
     * Constructor
     * @param progressCallback for updating the progress bar.
     * @param propDAO for accessing the config data
     */
    public MQuestClientSyncBL(IProgressCallbackClient progressCallback, IMQuestPropertiesDAO propDAO) {
        // The property DAO supplies every localised wait-screen text and the configuration flags
        // read during the run, so it must not be null.
        this.progressCallback = progressCallback;
        this.propDAO = propDAO;

        // All four DAOs are taken from the same factory singleton. The two-argument constructor is
        // the only one that assigns them; the others chain into it.
        qnnaireDAO = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();
        resultsDAO = AbstractQuestioningBaseFactory.getInstance().getResultsDAO();
        taskDAO = AbstractQuestioningBaseFactory.getInstance().getTaskDAO();
        counterDAO = AbstractQuestioningBaseFactory.getInstance().getCounterDAO();
    }

    /**
     * Constructor
     */
    public MQuestClientSyncBL() {
        // The null argument resolves to the single-argument constructor, so the run shows no
        // progress and uses the factory's properties DAO.
        this(null);
    }

    /**
     * Uses the properties DAO from the factory singleton when the caller does not supply one.
     */
    public MQuestClientSyncBL(IProgressCallbackClient progressCallbak) {
        this(progressCallbak, AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO());
    }

    /**
     * Initialize proxy component for server communication
     */
    private void initProxy() throws MQuestServiceException {
        // Each call opens a new proxy session bound to the device id. The failure handlers call
        // this again after an error so that the following steps get a usable connection.
        proxy = MQuestAdminBaseFactory.getInstance().getMQuestClientSyncProxy();
        proxy.initSync(propDAO, AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().getDeviceId());

        // Writes to syncLog only when the server sends a non-empty message, but syncLog must
        // already be assigned, because initProxy has no null check of its own.
        String serverMessage = proxy.getServerMessage();
        if (!StringUtil.isNullOrEmptyString(serverMessage)) {
            syncLog.setServerMessage(serverMessage);
        }
    }

    /**
     * Operates the wait screen.
     * @param msg the message that displays the current activity
     */
    private void updateWaitscreen(String msg) {
        // Every step reports progress through this helper, so a headless run without a callback
        // skips the label updates instead of failing.
        if (progressCallback != null) {
            progressCallback.setWaitLabel(msg);
        }
    }

    /**
     * Synchronizes all Questionnaires, results, logs etc. with the server
     */
    public void sync(SyncLog syncLog) throws MQuestServiceException {
        // The caller's log is kept in a field because initProxy and the per-step failure handlers
        // write into it directly, while the builder only fills it in the finally block.
        this.syncLog = syncLog;
        this.syncLogBuilder.cleanSyncLogBuilder();
        boolean isTaskUseEnabled = false;
        // initProxy runs before the try, so if opening the proxy fails, buildSyncLog is not called
        // and the caller's log stays as it was.
        initProxy();
        try {
            // Task steps run only when the factory reports the ANDROID or IOS_ENV environment. In
            // any other environment allSynchronizedTasks stays null, and the task-questionnaire
            // loading below is skipped.
            isTaskUseEnabled = AbstractQuestioningBaseFactory.getInstance().getEnvironment() == AbstractQuestioningBaseFactory.ANDROID
                    || AbstractQuestioningBaseFactory.getInstance().getEnvironment() == AbstractQuestioningBaseFactory.IOS_ENV;

            syncLog.setCurrentSyncType(propDAO.getI18NText("SYNC_STEP_RESULTS"));
            syncdQnnaireResults = new Vector();
            // Results and media are uploaded before any questionnaire is updated or deleted.
            // ensureUpdateConsistency refuses an update while unsynchronised results exist, and
            // deleteQuestionnaireIfNoResultsAvailable keeps questionnaires that still have
            // results, so uploading first lets those later steps go ahead.
            syncAllResults();
            syncNotSynchronizedMedia();
            syncReviewData();

            syncLog.setCurrentSyncType(propDAO.getI18NText("SYNC_STEP_TASKS"));
            String[] allSynchronizedTasks = null;
            if (isTaskUseEnabled) {
                syncRejectedTasks();
                syncCanceledTasks();
                syncExpiredTasks();

                // Picks the task download protocol from the API level the server reports. A server
                // below "v1191" gets the single-call syncTasks, while newer servers get the
                // metadata-first download that fetches full tasks only when they are new or
                // changed.
                if (isServerApiLevelOlderThan("v1191", proxy.getServerSyncApi())) {
                    allSynchronizedTasks = syncTasks();
                } else {
                    allSynchronizedTasks = syncTasksMetaAndTasks();
                }

                // Runs after the task download, so the task-to-questionnaire names it compares
                // against already reflect the server's current task set.
                deleteQuestionnairesThatDoNotBelongToATask();
            }

            syncLog.setCurrentSyncType(propDAO.getI18NText("SYNC_STEP_QNNAIRE_UPDATE"));
            // Exceptions from this step, such as an update conflict from ensureUpdateConsistency,
            // are not caught here, so they end the run before quotas, time, push and log upload.
            syncQuestionnaireUpdates();

            performFullMandatorSyncIfEnabled();

            // The null check separates "task steps skipped" from "task sync failed". The
            // deprecated syncTasks returns an empty array on a recoverable error, which makes the
            // loop run zero times.
            if (isTaskUseEnabled && allSynchronizedTasks != null) {
                syncQuestionnairesOfTasks(allSynchronizedTasks);
            }

            // This runs after the questionnaires of the tasks have been loaded, so only tasks
            // whose questionnaire could not be obtained are removed.
            deleteTasksWithNoQuestionnaires();

            syncQuotasForAllQnnairs();

            syncTime();

            syncPushRegistrationData();

            // Logs are uploaded only when the environment adaptor holds log content, so an empty
            // log costs no server call.
            if (!AbstractEnvAdaptorFactory.getInstance().isLogEmpty()) {
                syncLogs();
            }

            if (progressCallback != null) {
                progressCallback.setWaitLabel(propDAO.getI18NText("SYNC_WAIT_DONE_LABEL"));
            }

            // syncDone closes the proxy session and nulls the DAOs. It must come last, because any
            // step after it would find those fields null.
            syncDone();
        } finally {
            // Runs on success and on any exception thrown inside the try, so the caller's log
            // always shows the partial results of an aborted run.
            this.syncLogBuilder.buildSyncLog(syncLog);
        }
    }

    /**
     * Passing null to loadAllTasks loads every task. A null return means there is nothing to
     * check.
     */
    private void deleteTasksWithNoQuestionnaires() {
        IBTask[] tasks = this.taskDAO.loadAllTasks(null);
        if (tasks == null) {
            return;
        }

        for (int i = 0; i < tasks.length; i++) {
            // A task is dropped when its questionnaire cannot be loaded, whatever its status. Its
            // counter data goes with it through deleteTask, and the deletion is both logged and
            // added to the sync log.
            IBQuestionnaire questionnaire = this.qnnaireDAO.getQuestionnaire(tasks[i].getQuestionnaire(), null);
            if (questionnaire == null) {
                deleteTask(tasks[i].getId());
                syncLogBuilder.addDeletedTaskName(tasks[i].getName());
                EventLog.logTaskEvent(tasks[i], 105);
            }
        }
    }

    /**
     * Uploads pending review data and deletes the local copies the server confirms. Environments
     * without a review DAO skip the step silently.
     */
    private void syncReviewData() throws MQuestServiceException {
        IReviewDAO reviewDAO;

        // The factory may throw IllegalStateException instead of returning null, so both outcomes
        // mean "no review support" and end the step without error.
        try {
            reviewDAO = AbstractQuestioningBaseFactory.getInstance().getReviewDAO();
        } catch (IllegalStateException exc) {
            // Expected when ReviewDAO not exist in library.
            return;
        }

        if (reviewDAO == null) {
            return;
        }

        int[] syncedReviewIds = null;
        try {
            // An empty or null batch returns at once. The finally block still runs, but it logs
            // nothing because syncedReviewIds is still null.
            ReviewTO[] reviewData = reviewDAO.getSyncableReviewData();

            if (reviewData == null || reviewData.length == 0) {
                return;
            }

            // Only the persist ids the server returns are deleted locally. Review entries that the
            // server did not acknowledge stay for the next run.
            syncedReviewIds = this.proxy.syncReviewData(reviewData);
            for (int i = 0; i < syncedReviewIds.length; i++) {
                reviewDAO.deleteReviewDataByPersistId(syncedReviewIds[i]);
            }
        } catch (MQuestServiceException exc) {
            // An exception flagged to stop multiple service calls aborts the whole sync. Any other
            // error downgrades the run and lets the next steps continue.
            if (exc.isStopMultipleServiceCall()) {
                throw exc;
            }
            // Only the first failure in a run adds an entry. After the success type is set to 1,
            // later failing steps skip adding their own entry, so the log shows one failure entry
            // no matter how many steps fail.
            if (this.syncLog.getSuccesType() != 1) {
                syncLog.setSuccesType(1);
                SyncLogEntry syncLogEntry = new SyncLogEntry(9, "syncReviewData");
                syncLog.addSyncLogEntry(syncLogEntry);
            }
            // The session is reopened after a recoverable failure, because the next step reuses
            // this.proxy.
            initProxy();
        } finally {
            // Logs how many review ids the server returned. This happens even when deleting them
            // locally threw, as long as the server call itself succeeded.
            if (syncedReviewIds != null) {
                EventLog.logReviewDataEvent("", syncedReviewIds.length, 601);
            }
        }
    }

    /**
     * Reports local tasks in status 3 to the server through syncRejectedTasks. It uses the same
     * recover-or-abort handling as syncReviewData, which keeps one failure from ending the task
     * phase.
     */
    private void syncRejectedTasks() throws MQuestServiceException {
        try {
            // The length is read without a null check, so the DAO is expected to return an empty
            // array when no task has this status.
            String[] rejectedTaskIds = this.taskDAO.loadTasksIdsWithStatus(3);
            if (rejectedTaskIds.length > 0) {
                updateWaitscreen(propDAO.getI18NText("SYNC_WAIT_REJECTED_TASKS"));
                this.proxy.syncRejectedTasks(rejectedTaskIds);
                EventLog.logSynchronizedRejectedTasks(rejectedTaskIds);
            }
        } catch (MQuestServiceException exc) {
            if (exc.isStopMultipleServiceCall()) {
                throw exc;
            }

            if (this.syncLog.getSuccesType() != 1) {
                syncLog.setSuccesType(1);
                SyncLogEntry syncLogEntry = new SyncLogEntry(9, "syncRejectedTasks");
                syncLog.addSyncLogEntry(syncLogEntry);
            }
            initProxy();
        }
    }

    /**
     * Same pattern as syncRejectedTasks, but for tasks in status 4, reported through
     * syncCanceledTasks.
     */
    private void syncCanceledTasks() throws MQuestServiceException {
        try {
            String[] canceledTaskIds = this.taskDAO.loadTasksIdsWithStatus(4);
            if (canceledTaskIds.length > 0) {
                updateWaitscreen(propDAO.getI18NText("SYNC_WAIT_CANCELED_TASKS"));
                this.proxy.syncCanceledTasks(canceledTaskIds);
                EventLog.logSynchronizedCanceledTasks(canceledTaskIds);
            }
        } catch (MQuestServiceException exc) {
            if (exc.isStopMultipleServiceCall()) {
                throw exc;
            }

            if (this.syncLog.getSuccesType() != 1) {
                syncLog.setSuccesType(1);
                SyncLogEntry syncLogEntry = new SyncLogEntry(9, "syncCanceledTasks");
                syncLog.addSyncLogEntry(syncLogEntry);
            }
            initProxy();
        }
    }

    /**
     * Same pattern as syncRejectedTasks, but for tasks in status 6, reported through
     * syncExpiredTasks.
     */
    private void syncExpiredTasks() throws MQuestServiceException {
        try {
            String[] expiredTaskIds = this.taskDAO.loadTasksIdsWithStatus(6);
            if (expiredTaskIds.length > 0) {
                updateWaitscreen(propDAO.getI18NText("SYNC_WAIT_EXPIRED_TASKS"));
                this.proxy.syncExpiredTasks(expiredTaskIds);
                EventLog.logSynchronizedExpiredTasks(expiredTaskIds);
            }
        } catch (MQuestServiceException exc) {
            if (exc.isStopMultipleServiceCall()) {
                throw exc;
            }

            if (this.syncLog.getSuccesType() != 1) {
                syncLog.setSuccesType(1);
                SyncLogEntry syncLogEntry = new SyncLogEntry(9, "syncExpiredTasks");
                syncLog.addSyncLogEntry(syncLogEntry);
            }
            initProxy();
        }
    }

    /**
     * Start a task-sync of the client and the server.
     * Downloads all tasks from the server and updates the corresponding data with the local data
     * @deprecated this method has been replaced by syncTasksMetaAndTasks()
     */
    @Deprecated
    private String[] syncTasks() throws MQuestServiceException {
        String[] allSynchronizedTasks;
        try {
            // throws stop multiple service call exception, means that the current sync should be 
            // stopped completely
            updateWaitscreen(propDAO.getI18NText("SYNC_WAIT_LOAD_PROJECTS"));
            TaskTransferObject[] tasks = this.proxy.syncTasks();
            // The result array has one slot per downloaded task, and slot i is filled with task
            // i's id, so a null download gives an empty array rather than null.
            allSynchronizedTasks = new String[tasks != null ? tasks.length : 0];

            if (tasks != null && tasks.length > 0) {
                for (int i = 0; i < tasks.length; i++) {
                    updateWaitscreen(propDAO.getI18NText("SYNC_WAIT_STORE_PROJECTS") + " " + String.valueOf(i + 1) + " / " + tasks.length);
                    TaskTransferObject taskTO = tasks[i];

                    // The empty-string second argument goes to the DAO lookup as given. A null
                    // return means the task is new on this device.
                    IBTask task = (IBTask)this.taskDAO.getTaskById(taskTO.getId(), "");

                    if (task != null) {
                        // A version mismatch makes the downloaded task overwrite the local one.
                        // The change is recorded before the store, and a local task in status 5 or
                        // 6 is reset to status 1.
                        if (task.getVersion() != taskTO.getVersion()) {
                            this.syncLogBuilder.addUpdatedTask(task.getId());
                            this.taskDAO.storeOrUpdateTask(taskTO);
                            if (task.getStatus() == 5 || task.getStatus() == 6) {
                                this.taskDAO.updateTaskStatus(task.getId(), 1);
                            }
                            this.proxy.loadTaskAttachments(taskTO.getAttachments(), taskTO.getQuestionnaireName(), taskTO.getId(), progressCallback);
                            EventLog.logTaskEvent(taskTO, 102);
                        } else {
                            // With equal versions only the finish type may change. The value -1 is
                            // treated as "no finish type sent" and leaves the stored one alone.
                            if (taskTO.getFinishType() != -1L) {
                                this.taskDAO.updateFinishType(taskTO.getId(), taskTO.getFinishType());
                            }
                            // Attachments are checked even for unchanged tasks. The sync log
                            // records an attachment update only when the proxy reports at least
                            // one file loaded.
                            if (proxy.loadTaskAttachments(taskTO.getAttachments(), taskTO.getQuestionnaireName(), taskTO.getId(), progressCallback) > 0) {
                                this.syncLogBuilder.addUpdatedTaskAttachments(taskTO.getId());
                            }
                        }
                    } else {
                        // A task not present locally is stored, its attachments are downloaded and
                        // it is logged with event code 101, while changed tasks use 102.
                        this.syncLogBuilder.addNewTask(taskTO.getId());
                        this.taskDAO.storeOrUpdateTask(taskTO);
                        this.proxy.loadTaskAttachments(taskTO.getAttachments(), taskTO.getQuestionnaireName(), taskTO.getId(), progressCallback);
                        EventLog.logTaskEvent(taskTO, 101);
                    }
                    allSynchronizedTasks[i] = taskTO.getId();
                }
            }
            // Deletion runs only after every downloaded task has been stored. If the loop throws
            // first, no local task is removed on the basis of a partial list.
            deleteTasksAccordingToTheSynchronizedTasks(allSynchronizedTasks);
        } catch (MQuestServiceException exc) {
            if (exc.isStopMultipleServiceCall()) {
                throw exc;
            }
            // Returning an empty array instead of the partial list makes the caller load no task
            // questionnaires after a failed task download.
            allSynchronizedTasks = new String[]{};
            // if currently downloaded Tasks exists, means the error occured after the 
            // progress label was moved ahead (by the task download), and a error protocol row needs to added
            String[] tasksWithCurrentStatus = this.taskDAO.loadTasksIdsWithStatus(100);
            // The status-100 check decides whether this failure adds the single failure entry, as
            // the comment above explains.
            if (tasksWithCurrentStatus != null && tasksWithCurrentStatus.length > 0) {
                if (this.syncLog.getSuccesType() != 1) {
                    syncLog.setSuccesType(1);
                    SyncLogEntry syncLogEntry = new SyncLogEntry(9, "syncTasks");
                    syncLog.addSyncLogEntry(syncLogEntry);
                }
            }
            initProxy();
        }
        return allSynchronizedTasks;
    }

    /**
     * Downloads the list of task metadata first, then fetches a full task only when it is new
     * locally or its version differs. This method has no catch, so any proxy exception goes
     * straight out of sync().
     */
    private String[] syncTasksMetaAndTasks() throws MQuestServiceException {
        String[] allSynchronizedTasks;
        // throws stop multiple service call exception, means that the current sync should be 
        // stopped completely
        updateWaitscreen(this.propDAO.getI18NText("SYNC_WAIT_LOAD_PROJECTS"));
        TaskMetaTO[] taskMetaTOs = this.proxy.syncTasksMeta();
        // The slots hold client task ids, the ids the local DAO knows, not the server-side ids
        // used for the download.
        allSynchronizedTasks = new String[taskMetaTOs != null ? taskMetaTOs.length : 0];

        if (taskMetaTOs != null && taskMetaTOs.length > 0) {
            for (int i = 0; i < taskMetaTOs.length; i++) {
                int progressIndex = i + 1;
                String textKey = "SYNC_WAIT_STORE_PROJECTS";
                updateWaitscreen(
                    propDAO.getI18NText(textKey) + " " + String.valueOf(progressIndex) + " / " + taskMetaTOs.length);
                TaskMetaTO taskMetaTO = taskMetaTOs[i];
                String taskId = taskMetaTO.getClientTaskId();

                // The local lookup uses getClientTaskId, while the full download below uses
                // getCaller and getTaskId, so the two id spaces must not be mixed up.
                IBTask task = (IBTask)this.taskDAO.getTaskById(taskId, "");

                if (task != null) {
                    // The server version is a Long here, unboxed to compare with the local
                    // version. For example, local 3 against server 4 triggers a full download and
                    // a store, while 4 against 4 only refreshes the finish type and attachments.
                    if (task.getVersion() != taskMetaTO.getVersion().longValue()) {

                        String caller = taskMetaTO.getCaller();
                        String taskMetaTOId = taskMetaTO.getTaskId();
                        // The full task is requested only in this branch and in the new-task
                        // branch, which saves a download for every unchanged task.
                        TaskTransferObject taskTO = this.proxy.syncTask(caller, taskMetaTOId);
                        this.taskDAO.storeOrUpdateTask(taskTO);
                        this.syncLogBuilder.addUpdatedTask(taskId);
                        if (task.getStatus() == 5 || task.getStatus() == 6) {
                            this.taskDAO.updateTaskStatus(taskId, 1);
                        }
                        this.proxy.loadTaskAttachments(taskMetaTO.getAttachmentInfos(), taskTO.getQuestionnaireName(), taskTO.getId(),
                                this.progressCallback);
                        EventLog.logTaskEvent(taskTO, 102);
                    } else {
                        // The value -1 means no finish type was sent, the same rule as in the
                        // deprecated path.
                        if (taskMetaTO.getFinishType().longValue() != -1L) {
                            this.taskDAO.updateFinishType(task.getId(), taskMetaTO.getFinishType());
                        }

                        // An unchanged task has no downloaded transfer object, so the
                        // questionnaire name and task id come from the local task.
                        int attachmentLoadCount = proxy.loadTaskAttachments(taskMetaTO.getAttachmentInfos(), task.getQuestionnaire(),
                                task.getId(), this.progressCallback);
                        if (attachmentLoadCount > 0) {
                            this.syncLogBuilder.addUpdatedTaskAttachments(taskId);
                        }
                    }
                } else {

                    // New tasks are fetched, stored, counted in the sync log and logged with event
                    // code 101, in the same way as in the deprecated syncTasks.
                    String caller = taskMetaTO.getCaller();
                    String taskMetaTOId = taskMetaTO.getTaskId();
                    TaskTransferObject taskTO = this.proxy.syncTask(caller, taskMetaTOId);
                    this.taskDAO.storeOrUpdateTask(taskTO);
                    this.syncLogBuilder.addNewTask(taskTO.getId());
                    this.proxy.loadTaskAttachments(taskMetaTO.getAttachmentInfos(), taskTO.getQuestionnaireName(), taskTO.getId(), progressCallback);
                    EventLog.logTaskEvent(taskTO, 101);
                }
                // Slot i is filled for every entry, so the array has no null gaps when it is
                // passed to deletion and to questionnaire loading.
                allSynchronizedTasks[i] = taskId;
            }
        }
        // Runs even when the server sends no task metadata, with an empty array.
        deleteTasksAccordingToTheSynchronizedTasks(allSynchronizedTasks);
        return allSynchronizedTasks;
    }

    /**
     * Load task-related questionnaires
     */
    private void syncQuestionnairesOfTasks(String[] allSynchronizedTasks) throws MQuestServiceException {
        // Each id comes from the task sync that just ran, and that sync deletes only tasks outside
        // this list, so every lookup here is expected to find its task.
        for (int i = 0; i < allSynchronizedTasks.length; i++) {
            updateWaitscreen(propDAO.getI18NText("SYNC_WAIT_LOAD_QUESTIONNAIRES"));
            // A questionnaire that is already present locally is skipped. Only missing ones are
            // downloaded, and they are logged with event code 203.
            IBTask task = (IBTask)this.taskDAO.getTaskById(allSynchronizedTasks[i], null);
            String questionnaire = task.getQuestionnaire();
            if (this.qnnaireDAO.getQuestionnaire(questionnaire, null) == null) {
                loadNewQuestionnaire(questionnaire);
                EventLog.logQuestionnaireEvent(questionnaire, -1, 203);
            }
        }
    }

    /**
     * Synchronizes for all questionnaires the result-media that is not already synchronized
     */
    private void syncNotSynchronizedMedia() throws MQuestServiceException {
        // Re-sends media that an earlier result upload left behind, questionnaire by
        // questionnaire. The questionnaire property "questioning_keep_synchronized_data_sets"
        // decides whether the uploaded files are moved to the kept area or the synchronised area.
        String[] qnnaireList = this.qnnaireDAO.getQuestionnaireList();
        if (qnnaireList != null) {
            for (int i = 0; i < qnnaireList.length; i++) {
                String qnnaireName = qnnaireList[i];
                IBQuestionnaire questionnaire = this.qnnaireDAO.getQuestionnaire(qnnaireName, propDAO.getQnnaireLanguage());
                boolean keepMedia = (SurveyModel.getQuestionnaireElementProperty(questionnaire, "questioning_keep_synchronized_data_sets", false));

                MediaData[] mediaDataList = AbstractEnvAdaptorFactory.getMediaAdapter().getNotSyncedMediaDatas(qnnaireName);
                // isSyncAllowed is checked again for each questionnaire, so a dropped Wi-Fi
                // connection stops later uploads when media is restricted to Wi-Fi.
                if (mediaDataList != null && mediaDataList.length > 0 && isSyncAllowed()) {
                    Vector synchronizedMediaFileList = new Vector();
                    try {
                        updateWaitscreen(propDAO.getI18NText("SYNC_WAIT_RESULT_LABEL") + "\n" + propDAO.getI18NText("SYNC_WAIT_MEDIA_LABEL"));
                        this.proxy.syncMedia(qnnaireName, mediaDataList, synchronizedMediaFileList, keepMedia, progressCallback);
                    } finally {
                        // The finally block moves whatever syncMedia had already recorded as
                        // uploaded, even when it throws part way. Files sent before the error
                        // therefore leave the pending set, and the exception still goes to the
                        // caller.
                        this.syncLogBuilder.addSyncedMediaFiles(synchronizedMediaFileList);
                        if (!keepMedia) {
                            AbstractEnvAdaptorFactory.getMediaAdapter().moveSynchronizedMediaFiles(synchronizedMediaFileList);
                        } else {
                            AbstractEnvAdaptorFactory.getMediaAdapter().moveKeptMediaFiles(synchronizedMediaFileList);
                        }
                        EventLog.logSynchronizedRemainingMediaFilesOfQuestionnaire(qnnaireName, synchronizedMediaFileList.size());
                    }
                }
            }
        }
    }

    /**
     * Loads all the new results of a questionnaire to the server and synchronizes every result
     * of the questionnaire with the server side.
     */
    public void syncQnnaireResults(String localQnnaireId) throws MQuestServiceException {
        // Starts a new list of questionnaires with uploaded results before the private overload,
        // which also creates a new SyncLog and opens the proxy.
        this.syncdQnnaireResults = new Vector();
        syncQnnaireResults(localQnnaireId, false);
        syncQuotasForQnnaire(localQnnaireId);
        // Time sync failures are only logged, so a clock problem never hides a result upload that
        // already succeeded.
        try {
            syncTime();
        } catch (MQuestServiceException e) {
            logger.error("Error trying to synchronize Time", e);
        }

        // The log is uploaded only when the configuration flag is set. Any exception, runtime ones
        // included, is logged and ignored.
        if (MQuestConfiguration.automaticLogUpload) {
            try {
                syncLogs();
            } catch (Exception rte) {
                logger.error("Couldn't upload the error log", rte);
            }
        }
        // Also runs when quota sync returned false, because syncQuotasForQnnaire catches its own
        // service errors.
        syncDone();
    }

    /**
     * Loads all the new Monkeytest results of a questionnaire to the server
     * and synchronizes every result of the questionnaire with the server side.
     */
    public void syncMonkeyTestResults(String localQnnaireId) throws MQuestServiceException {
        // Uses the same upload path as syncQnnaireResults, but with the monkey-test flag. That
        // flag skips the consistency checks and traffic rides, and there is no quota, time or log
        // step afterwards.
        this.syncdQnnaireResults = new Vector();
        syncQnnaireResults(localQnnaireId, true);
        syncDone();
    }

    /**
     * Loads the server questionnaire list.
     */
    public QuestionnaireTransferObject[] getQuestionnaireList() throws MQuestServiceException {
        // A new SyncLog is created because initProxy may write the server message into it, and
        // this entry point has no caller-supplied log.
        this.syncLog = new SyncLog();
        initProxy();
        QuestionnaireTransferObject[] allServerQuestionnaires = syncQnnaireList();
        syncDone();
        return allServerQuestionnaires;
    }

    /**
     * Loads a new questionnaire from the server that is not yet in the client.
     */
    public void loadQuestionnaire(String questionnaire) throws MQuestServiceException {
        this.syncLog = new SyncLog();
        initProxy();

        IQuestionnaireDAO dao = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();
        IBQuestionnaire qnnaire = dao.getQuestionnaire(questionnaire, null);
        // The download happens only when the questionnaire is missing locally. The generated task,
        // quotas and time are handled either way.
        if (qnnaire == null) {
            loadNewQuestionnaire(questionnaire);
            EventLog.logQuestionnaireEvent(questionnaire, -1, 201);
        }
        // Ensures a questionnaire loaded by hand has a generated task to run under, unless one
        // already exists.
        generateDummyTaskIfNecessary(questionnaire);
        syncQuotasForQnnaire(questionnaire);
        syncTime();
        syncDone();
    }

    /**
     * Creates a generated task only when the lookup returns an empty array. A null return creates
     * nothing.
     */
    private void generateDummyTaskIfNecessary(String questionnaire) {
        ITaskDAO taskDAO = AbstractQuestioningBaseFactory.getInstance().getTaskDAO();
        String[] tasks = taskDAO.loadTaskForQuestionnaireWithTaskType(questionnaire, IBTask.TASK_TYPE_GENERATED_TASK);
        if (tasks != null && tasks.length == 0) {
            TaskTransferObject taskTO = AbstractQuestioningBaseFactory.getInstance().getMQuestTaskBL()
                    .generateDummyTask(questionnaire);
            taskDAO.storeGeneratedTask(taskTO);
            syncLogBuilder.addNewTask(taskTO.getId());
        }
    }

    /**
     * Rebuilds the generated task from the updated questionnaire. A null or empty lookup changes
     * nothing.
     */
    private void updateGeneratedTaskIfNecessary(String questionnaire) {
        ITaskDAO taskDAO = AbstractQuestioningBaseFactory.getInstance().getTaskDAO();
        String[] tasks = taskDAO.loadTaskForQuestionnaireWithTaskType(questionnaire, IBTask.TASK_TYPE_GENERATED_TASK);
        if (tasks != null && tasks.length > 0) {
            TaskTransferObject taskTO = AbstractQuestioningBaseFactory.getInstance().getMQuestTaskBL()
                    .generateDummyTask(questionnaire);
            // Reusing the first existing id makes storeOrUpdateTask replace that task instead of
            // adding a second generated task.
            taskTO.setId(tasks[0]);
            taskDAO.storeOrUpdateTask(taskTO);
        }
    }

    /**
     * Synchronizes the log data of the device to the server
     */
    public void syncLog() throws MQuestServiceException {
        // Single-step entry point that follows the same pattern as the others: new log, open
        // proxy, one step, then syncDone.
        this.syncLog = new SyncLog();
        initProxy();
        syncLogs();
        syncDone();
    }

    /**
     * Synchronizes all result-media that is not yet synchronized to the server side.
     */
    public void syncAllNotSynchronizedMedia() throws MQuestServiceException {
        // Single-step entry point for the pending-media step. Exceptions from
        // syncNotSynchronizedMedia skip syncDone and propagate.
        this.syncLog = new SyncLog();
        initProxy();
        syncNotSynchronizedMedia();
        syncDone();
    }

    /**
     * Single-step entry point for the time step. syncTime changes the clock only in one
     * environment and only when the server allows it, so elsewhere this just opens and closes a
     * session.
     */
    public void syncSytemTime() throws MQuestServiceException {
        this.syncLog = new SyncLog();
        initProxy();
        syncTime();
        syncDone();
    }

    /**
     * Each call replaces syncLog and opens a new proxy session. The public wrappers therefore do
     * not need initProxy before calling it.
     */
    private void syncQnnaireResults(String localQnnaireId, boolean monkeyTestRun) throws MQuestServiceException {
        this.syncLog = new SyncLog();
        initProxy();
        IBQuestionnaire questionnaire = this.qnnaireDAO.getQuestionnaire(localQnnaireId, this.propDAO.getQnnaireLanguage());
        IBResults results = this.resultsDAO.getResults(localQnnaireId);
        // Only ids returned by ResultsInformationBL as uploadable are sent. An empty or null list
        // skips the upload but still allows the ride upload.
        int[] resultIdList = new ResultsInformationBL(null, localQnnaireId).getUploadableResultIdList();
        if (resultIdList != null && resultIdList.length > 0) {
            syncResult(questionnaire, results, resultIdList, monkeyTestRun);
        }

        // Ride data is skipped for monkey-test runs, even for questionnaires that isTraffic
        // reports as traffic questionnaires.
        if (MQuestAdminBaseFactory.getInstance().getMQuestClientBaseBL().isTraffic(questionnaire) && !monkeyTestRun) {
            syncTrafficRideData(questionnaire);
        }
    }

    /**
     * The proxy session is closed before cleanUp nulls this.proxy. Reversing the two steps would
     * fail on the null proxy.
     */
    private void syncDone() throws MQuestServiceException {
        this.proxy.syncDone();
        cleanUp();
    }

    /**
     * When the server enables it, every questionnaire that exists only on the server is
     * downloaded, and a generated task is created for each of them.
     */
    private void performFullMandatorSyncIfEnabled() throws MQuestServiceException {
        if (this.proxy.isSyncAllMandatorQnnairesEnabled()) {
            QuestionnaireTransferObject[] allServerQuestionnaires = syncQnnaireList();
            Hashtable serverQnnairesWithVersion = getQnnaireToAndVersionMap(allServerQuestionnaires);

            String[] allServerQuestionnaireNames = getQuestionnaireNamesFromTOs(allServerQuestionnaires);
            String[] allClientQnnaireNames = this.qnnaireDAO.getQuestionnaireList();

            // getExclusiveSubset is given the server names first and the client names second, and
            // its result holds the names to download.
            Vector onlyOnServerSideQnnaires = StringUtil.getExclusiveSubset(allServerQuestionnaireNames, allClientQnnaireNames);
            for (int qnnaireIndex = 0; qnnaireIndex < onlyOnServerSideQnnaires.size(); qnnaireIndex++) {
                String qnnaireName = (String)onlyOnServerSideQnnaires.elementAt(qnnaireIndex);
                loadNewQuestionnaire(qnnaireName);
                generateDummyTaskIfNecessary(qnnaireName);
                // The version is read from the name-to-version map built from the same server
                // list, so each name here has an entry.
                EventLog.logQuestionnaireEvent(qnnaireName, ((Integer)serverQnnairesWithVersion.get(qnnaireName)).intValue(),
                        202);
            }
        }
    }

    /**
     * Uploads the device log with the device id, the token "sub" claim, the interviewer and the
     * global variable config. The local log is cleared afterwards.
     */
    private void syncLogs() throws MQuestServiceException {
        AbstractQuestioningBaseFactory questioningBaseFactory = AbstractQuestioningBaseFactory.getInstance();
        IQuestioningEnvAdaptor questioningEnvAdaptor = questioningBaseFactory.getQuestioningEnvAdaptor();
        String deviceId = questioningEnvAdaptor.getDeviceId();
        String appVersion = questioningEnvAdaptor.getAppVersion();
        String appBuildDate = questioningEnvAdaptor.getBuildDate();
        
        String tokenClaim = questioningBaseFactory.getMQuestPropertiesDAO().getTokenClaim("sub");
        
        // Joins version and build date with " - ". For example, version "2.1" and build date "b7"
        // are sent as "2.1 - b7".
        String appVersionAndBuildDate = appVersion + " - " + appBuildDate;
        this.proxy.syncLog(deviceId, tokenClaim, appVersionAndBuildDate, this.propDAO.getInterviewer(), this.propDAO.getGlobalVarValueConfig());
        // Cleared only after syncLog returns normally, so a failed upload keeps the log for the
        // next attempt.
        AbstractEnvAdaptorFactory.getInstance().clearLog();
    }

    /**
     * Sets the device clock from the server, but only in the PPC_PJ_ENV environment and when the
     * proxy reports time sync as enabled.
     */
    private void syncTime() throws MQuestServiceException {
        if ((AbstractQuestioningBaseFactory.getInstance().getEnvironment() == AbstractQuestioningBaseFactory.PPC_PJ_ENV)
                && this.proxy.isTimeSyncEnabled()) {
            // The local time is captured before the request so that the round-trip time can be
            // measured.
            long millis = System.currentTimeMillis();
            long serverTimeInMillis = proxy.getServerUTCTime();
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Adds half the round trip to the server time, on the assumption that the reply was
            // created halfway through the call. For example, if the call took 400 ms and the
            // server reported T, the clock is set to T + 200 ms.
            Date dNow = new Date(serverTimeInMillis + ((System.currentTimeMillis() - millis) / 2));
            cal.setTime(dNow);

            // Calendar.MONTH is zero-based, where January is 0, and it is passed to setSystemTime
            // unchanged.
            AbstractEnvAdaptorFactory.getInstance().setSystemTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
                    .get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
            logger.info("Setting Server-Time during Sync - old [" + new Date(millis) + "] - new: [" + dNow + "]");
        }
    }

    /**
     * Compares each local questionnaire with the server's head record. A different version
     * triggers a full reload, equal versions only refresh changed attachments, and a questionnaire
     * missing on the server is deleted when it has no local results.
     */
    private void syncQuestionnaireUpdates() throws MQuestServiceException {
        String[] allClientQnnaireNames = this.qnnaireDAO.getQuestionnaireList();
        if (allClientQnnaireNames != null && allClientQnnaireNames.length > 0) {
            for (int i = 0; i < allClientQnnaireNames.length; i++) {
                String qnnaireName = allClientQnnaireNames[i];

                updateWaitscreen(propDAO.getI18NText("SYNC_WAIT_CHECK_QNNAIRE_UPDATE_LABEL") + " " + qnnaireName);
                IBQuestionnaire clientQnnaire = this.qnnaireDAO.getQuestionnaire(qnnaireName, propDAO.getQnnaireLanguage());

                // The lookup uses the questionnaire id of the loaded local questionnaire, not the
                // list name.
                QuestionnaireTransferObject remoteQnnaireTO = this.proxy.getQuestionnaireHeadTO(clientQnnaire.getQuestionnaireId());
                if (remoteQnnaireTO != null) {
                    // Any version difference counts as an update, including a lower server
                    // version.
                    if (remoteQnnaireTO.getVersion() != clientQnnaire.getVersion()) {
                        // Throws before anything is downloaded when paused or unsynchronised
                        // results exist. The exception is not caught in this method, so it ends
                        // the surrounding sync.
                        ensureUpdateConsistency(qnnaireName);
                        loadNewQuestionnaire(qnnaireName);
                        updateGeneratedTaskIfNecessary(qnnaireName);
                        syncLogBuilder.addUpdatedQuestionnaire(qnnaireName);
                        EventLog.logQuestionnaireEvent(qnnaireName, remoteQnnaireTO.getVersion(), 204);
                    } else {
                        // Only attachments with a changed hash are sent to syncAttachmentUpdates,
                        // and the questionnaire is recorded only when at least one was changed.
                        List<AttachmentInfoContainer> attachments = getAttachmentsToUpdate(qnnaireName,
                                remoteQnnaireTO.getAttachmentMetaData());

                        if (attachments.size() > 0) {
                            this.proxy.syncAttachmentUpdates(qnnaireName, attachments);
                            this.syncLogBuilder.addUpdatedQuestionnaireAttachments(qnnaireName);
                        }
                    }
                } else {
                    // there is no Questionnaire on the server side:
                    // the client side questionnaire is deleted if there are no local results
                    if (deleteQuestionnaireIfNoResultsAvailable(qnnaireName)) {
                        EventLog.logQuestionnaireEvent(qnnaireName, 302);
                    }
                }
            }
        }
    }

    /**
     * Builds the list of server attachments whose stored hash differs from the client copy.
     * Attachments of type "image" are always skipped.
     */
    private List<AttachmentInfoContainer> getAttachmentsToUpdate(String qnnaireName, List<AttachmentInfoContainer> allServerAttachments) {
        List<AttachmentInfoContainer> changedAttachments = new ArrayList<AttachmentInfoContainer>();

        // A null or empty server list returns an empty list without reading the client metadata.
        if (allServerAttachments != null && allServerAttachments.size() > 0) {
            Map<String, AttachmentMetaData> clientAttachments = qnnaireDAO.getQuestionnaireAttachmentsMetaData(qnnaireName);

            for (AttachmentInfoContainer serverAttachment : allServerAttachments) {
                // attachments of type image are not synchronized
                if (serverAttachment.getType().equals("image")) {
                    continue;
                }

                // if the stored hash value differs from the server hash value
                // the attachment is not the same on the server and client side and must be loaded again
                AttachmentMetaData metaData = clientAttachments.get(serverAttachment.getName());

                // Attachments that have no client metadata entry are not included, so this only
                // refreshes files already present. For example, client hash 11 against server hash
                // 12 is added, and a missing entry is skipped.
                if (metaData != null && metaData.getHash() != serverAttachment.getHash().longValue()) {
                    changedAttachments.add(serverAttachment);
                }
            }
        }

        return changedAttachments;
    }

    /**
     * Removes local tasks that are no longer in the downloaded set. A task is kept while it still
     * has unsynchronised media responses or any result.
     */
    private void deleteTasksAccordingToTheSynchronizedTasks(String[] allSynchronizedTasks) {
        // every task that has status OPERATIONAL and not belongs to the allSynchronizedTasks list is deleted
        // as these tasks are not in the synchronized tasks any more.
        String[] clientTaskIds = this.taskDAO.loadTaskIdList(100);
        // The client ids come first, so the vector holds local tasks that are absent from the
        // synchronised list.
        Vector taskIdsToDelete = StringUtil.getExclusiveSubset(clientTaskIds, allSynchronizedTasks);
        for (int i = 0; i < taskIdsToDelete.size(); i++) {
            String taskId = (String)taskIdsToDelete.elementAt(i);
            IBTask task = (IBTask)this.taskDAO.getTaskById(taskId, null);

            // tasks with media-responses or results are not deleted
            boolean noMediaResponses = (this.taskDAO.numberOfNotSyncedMediaResponses(taskId) == 0);
            if (noMediaResponses) {
                // Counts results through ResultsInformationBL by task id. A task with results is
                // kept without a log message, while a task with pending media gets one below.
                int[] resultIds = new ResultsInformationBL(taskId, null).getAllResultIdListOfTask();
                boolean noResults = (resultIds == null || resultIds.length == 0);
                if (noResults) {
                    updateWaitscreen(propDAO.getI18NText("SYNC_WAIT_DELETE_TASKS") + " " + task.getName());
                    deleteTask(taskId);
                    this.syncLogBuilder.addDeletedTaskName(task.getName());
                    EventLog.logTaskEvent(task, 104);
                }
            } else {
                logger.info(String.format("Cannot remove task [%s] due to unsynchronized media-responses!", taskId));
            }
        }
    }

    /**
     * Deletes a task together with its counter data. The counter DAO may be null in environments
     * without counters.
     */
    private void deleteTask(String taskId) {
        this.taskDAO.deleteTask(taskId);
        if (this.counterDAO != null) {
            this.counterDAO.deleteByTaskId(taskId);
        }
    }

    /**
     * Remove all questionnaires that do not belong to any task and have no local results.
     */
    private void deleteQuestionnairesThatDoNotBelongToATask() throws MQuestServiceException {
        // Deletes local questionnaires that no task refers to, unless the configuration keeps
        // questionnaires loaded by tasks.
        String[] questionnaireNamesOfTasks = this.taskDAO.loadQuestionnaireNameList(102);
        String[] allClientQuestionnaires = this.qnnaireDAO.getQuestionnaireList();

        Vector qnnairesToDelete = StringUtil.getExclusiveSubset(allClientQuestionnaires, questionnaireNamesOfTasks);
        for (int i = 0; i < qnnairesToDelete.size(); i++) {
            String qnnaireToDelete = (String)qnnairesToDelete.elementAt(i);
            // Questionnaire here belong to no task and should deleted if there are no local results
            if (!MQuestConfiguration.shouldQuestionnaireLoadedByTaskStayOnDevice && deleteQuestionnaireIfNoResultsAvailable(qnnaireToDelete)) {
                EventLog.logQuestionnaireEvent(qnnaireToDelete, 301);
            }
        }
    }

    /**
     * Returns true only when a questionnaire with no results was handed to deleteQuestionnaire.
     * Questionnaires with results are left alone and return false.
     */
    private boolean deleteQuestionnaireIfNoResultsAvailable(String qnnaireToDelete) throws MQuestServiceException {
        ResultsInformationBL resultsInformationBL = new ResultsInformationBL(null, qnnaireToDelete);
        boolean hasResults = resultsInformationBL.hasResults();
        if (!hasResults) {
            MQuestAdminBaseFactory.getInstance().getMQuestClientBaseBL().deleteQuestionnaire(qnnaireToDelete);
            return true;
        }
        return false;
    }

    /**
     * Thin wrapper that returns the server's questionnaire list unchanged, as the proxy delivers
     * it.
     */
    private QuestionnaireTransferObject[] syncQnnaireList() throws MQuestServiceException {
        QuestionnaireTransferObject[] allServerQuestionnaires = this.proxy.getQuestionnaireList();
        return allServerQuestionnaires;
    }

    /**
     * Does some checks to avoid inconsistency when updating a questionnaire.
     */
    private void ensureUpdateConsistency(String qnnaireName) throws MQuestServiceException {
        // Paused results are checked before unsynchronised ones, so a questionnaire with both gets
        // the conflict exception with its specific error code.
        ResultsInformationBL resultInformationBL = new ResultsInformationBL(null, qnnaireName);
        // The UpdateConflictException carries the error code and the questionnaire name, so a
        // caller can react to paused data sets specifically.
        if (resultInformationBL.hasPausedResults()) {
            UpdateConflictException conflictException = new UpdateConflictException(
                    propDAO.getI18NText("ALERT_ERROR_DIALOG_TITLE"),
                    propDAO.getI18NText("SYNC_ERROR_QNNAIRE_UPDATE_CONFLICT_DUE_TO_PAUSED_DATA_SETS_MSG"));
            conflictException.setErrorCode(UpdateConflictException.SYNC_CONFLICT_CANNOT_UPDATE_QUESTIONNAIRE_DUE_TO_PAUSED_DATASETS);
            conflictException.setConcernedQuestionnaire(qnnaireName);
            throw conflictException;
        } else if (resultInformationBL.hasNotSynchronizedResults()) {
            // Unsynchronised results give a plain service exception with the questionnaire name
            // attached.
            MQuestServiceException updateException;
            updateException = new MQuestServiceException(propDAO.getI18NText("ALERT_ERROR_DIALOG_TITLE"),
                    propDAO.getI18NText("SYNC_ERROR_QNNAIRE_UPDATE_NOT_POSSIBLE_RESULTS_EXIST"));
            updateException.setConcernedQuestionnaire(qnnaireName);
            throw updateException;
        }
    }

    /**
     * Load the questionnaire from the server
     */
    private void loadNewQuestionnaire(String qnnaireName) throws MQuestServiceException {
        // Downloads the questionnaire head through the proxy, calling the DAO cleanUp methods
        // before the download and qnnaireDAO.cleanUp again after it, so this sequence is kept
        // together.
        updateWaitscreen(propDAO.getI18NText("SYNC_WAIT_LOAD_QNNAIRE_UPDATE_LABEL") + " " + qnnaireName);
        this.resultsDAO.cleanUp();
        this.qnnaireDAO.cleanUp();
        // get the complete questionnaire information
        this.proxy.loadQuestionnaireHead(qnnaireName, progressCallback);

        this.qnnaireDAO.cleanUp();
    }

    /**
     * Uploads results for every questionnaire that has a results container, then uploads ride data
     * for every local questionnaire that isTraffic reports as a traffic questionnaire.
     */
    private void syncAllResults() throws MQuestServiceException {
        // The first loop walks the results list, not the questionnaire list, so a questionnaire
        // without a results container is never uploaded here.
        String[] qnnaireList = this.resultsDAO.getResultsList();
        try {
            if (qnnaireList != null) {
                for (int i = 0; i < qnnaireList.length; i++) {
                    String qnnaireName = qnnaireList[i];
                    IBQuestionnaire questionnaire = this.qnnaireDAO.getQuestionnaire(qnnaireName, this.propDAO.getQnnaireLanguage());
                    IBResults results = this.resultsDAO.getResults(qnnaireName);
                    int[] resultIdList = new ResultsInformationBL(null, qnnaireName).getUploadableResultIdList();
                    if (resultIdList != null && resultIdList.length > 0) {
                        syncResult(questionnaire, results, resultIdList, false);
                    }
                }
            }
            // The second loop walks every local questionnaire, so ride data is uploaded even for
            // questionnaires with no uploadable results.
            qnnaireList = this.qnnaireDAO.getQuestionnaireList();
            if (qnnaireList != null && qnnaireList.length > 0) {
                for (int i = 0; i < qnnaireList.length; i++) {
                    String qnnaireName = qnnaireList[i];
                    IBQuestionnaire questionnaire = this.qnnaireDAO.getQuestionnaire(qnnaireName, this.propDAO.getQnnaireLanguage());

                    if (MQuestAdminBaseFactory.getInstance().getMQuestClientBaseBL().isTraffic(questionnaire)) {
                        syncTrafficRideData(questionnaire);
                    }
                }
            }
        } finally {
            // The DAOs are cleaned up on success and on failure. An exception from syncResult is
            // not caught and ends the sync.
            this.resultsDAO.cleanUp();
            this.qnnaireDAO.cleanUp();
        }
    }

    /**
     * Shows the ride label, then uploads the rides keyed by questionnaire id and version.
     */
    private void syncTrafficRideData(IBQuestionnaire questionnaire) throws MQuestServiceException {
        updateWaitscreen(propDAO.getI18NText("SYNC_WAIT_UPLOAD_RIDE_LABEL"));
        syncRides(questionnaire.getQuestionnaireId(), questionnaire.getVersion());
    }

    /**
     * Checks that the result to synchronize does belong to the results-container. 
     * If the check fails the sync will be terminated and an exception thrown
     */
    private void checkResultConsistency(IBQuestionnaire questionnaire, IBResults resultContainer, IBResult resultToSend, int resultPersistId,
            boolean monkeytest) throws MQuestServiceException {
        
        // Monkey-test runs skip every check, including the removal of dynamic-chapter entries
        // further down.
        if (monkeytest) {
            return;
        }
        
        // Consistency requires a loaded result, listed in its container's result ids, whose task
        // points to the container's questionnaire. Each failing condition is logged separately
        // before one shared exception is thrown.
        boolean isConsistent = false;
        if (resultToSend == null) {
            logger.error("Cannot load the result (ID: " + resultPersistId + ") for synchronization (result is null) of questionnaire: " +
                    questionnaire.getQuestionnaireId());
        } else {
            boolean belongsToResultsContainer = false;
            if (!DataStructUtil.arrayContains(resultContainer.getResultIds(), resultToSend.getPersistId())) {
                logger.error("Result (ID: " + resultToSend.getPersistId() + ") cannot be found in the result-states of its container (ID: " +
                        resultContainer.getId() + ") that belongs to " + resultContainer.getQuestionnaireId());
                belongsToResultsContainer = false;
            } else {
                belongsToResultsContainer = true;
            }
      
            // The questionnaire name is looked up through the task id stored on the result, and
            // equals is called on the container's id, so a missing name counts as a mismatch.
            String questionnaireNameOfCorrespondingTask = this.taskDAO.loadQuestionnaireName(resultToSend.getCorrespondingTaskId());
            boolean belongsToRightQuestionnaire = resultContainer.getQuestionnaireId().equals(questionnaireNameOfCorrespondingTask);
            if (!belongsToRightQuestionnaire) {
                logger.error("Questionnaire (" + questionnaireNameOfCorrespondingTask + ")" +
                    " that belongs to the corresponding task (ID: " + resultToSend.getCorrespondingTaskId() + ") of the result to upload" +
                        " (ID: " + resultToSend.getPersistId() + ") does not match the questionnaire (" + resultContainer.getQuestionnaireId() + ") of the" +
                        " container");
            }
      
            // Both conditions are evaluated and logged before they are combined, so the error log
            // shows every failing reason.
            isConsistent = belongsToResultsContainer && belongsToRightQuestionnaire;
        }
        
        if(!isConsistent) {
            MQuestServiceException exception = new MQuestServiceException(
            I18NTexts.getI18NText("ALERT_ERROR_DIALOG_TITLE"),
            I18NTexts.getI18NText("QUESTIONING_FATAL_ERROR_MES") + " (2080)");
            exception.setConcernedQuestionnaire(questionnaire.getQuestionnaireId());
            // Flagged to stop multiple service calls, so callers that rethrow such exceptions end
            // the whole sync. It is thrown before the inner try in syncResult and so is not
            // wrapped there.
            exception.setStopMultipleServiceCall(true);
            throw exception;
        }
      
      // Dynamic-chapter results whose varname is null or empty are removed from the in-memory
      // result before upload. Nothing is stored here.
      List<Integer> chapterIdsToRemove = new ArrayList<Integer>();
      HashMap<Integer, DynamicChapterResults> dynaChapterResultList = resultToSend.getDynamicChapterResults();
      if(dynaChapterResultList != null) {
          
          // The ids are collected first and removed afterwards, because removing entries from a
          // HashMap while iterating its values would throw ConcurrentModificationException.
          for(DynamicChapterResults chapterResult: dynaChapterResultList.values()) {
              if(chapterResult.getDynChapterVarname() != null && chapterResult.getDynChapterVarname().length() != 0) {
                  continue;
              }
              chapterIdsToRemove.add(chapterResult.getChapterId());
              logger.error("Result (ID: " + resultToSend.getPersistId() + ") contains invalid dynamic-chapter results (with empty " +
                      "dynamic-chapter-varname for chapter-ID: " + chapterResult.getChapterId());
          }
          
          for(Integer chapterId: chapterIdsToRemove) {
              dynaChapterResultList.remove(chapterId);
          }
      }
    }

    /**
     * Loads the results of a questionnaire from the client to the server
     */
    private int syncResult(IBQuestionnaire questionnaire, IBResults resultContainer, int[] resultIdList, boolean monkeytest)
            throws MQuestServiceException {
        // Uploads each listed result in order, with its media. On success the result is deleted or
        // marked status 9, depending on the keep property. A service error is rethrown as an
        // upload exception that carries how many results were recorded.
        String qnnaireName = questionnaire.getQuestionnaireId();
        int qnnaireVersion = questionnaire.getVersion();
        // Keyed by server-side result id, so its size counts distinct results that were accepted
        // or had media handled. That count goes into the wrapped exception and the final event
        // log.
        Hashtable totalAndSyncedMediaResponseCountMap = new Hashtable();

        try {
            // Ensures the container update below happens only once per call, after the first
            // uploaded result.
            boolean isFirstSync = true;
            
            for (int i = 0; i < resultIdList.length; i++) {
                IBResult result = this.resultsDAO.getResult(qnnaireName, resultIdList[i]);
                // Runs outside the inner try, so an inconsistency is thrown as is, not wrapped in
                // the upload exception.
                checkResultConsistency(questionnaire, resultContainer, result, resultIdList[i], monkeytest);
                
                // The value -1 means no server id has been assigned yet. One id is requested and
                // stored at once, so a retry after a failed upload reuses the same id instead of
                // requesting a new one.
                long serverSideResultId = result.getServersideGeneratedId();
                
                if(serverSideResultId == -1) {
                    serverSideResultId = proxy.getServerSideGeneratedResultIdOffset(qnnaireName, qnnaireVersion, 1);
                    // The result and its review data get the new id in one transaction, so they
                    // cannot end up with different server ids.
                    updateResultAndReviewDataWithServerSideResultIdWithinTransaction(questionnaire, result, serverSideResultId);
                }
                
                updateWaitscreen(propDAO.getI18NText("SYNC_WAIT_RESULT_LABEL") + " (" + (i + 1) + "/" + resultIdList.length + ") - " + qnnaireName);
                EventLog.SyncLog eventSyncLog = new EventLog.SyncLog(serverSideResultId);
                try {
                    // Appends the task id to the global variables before each upload. The result
                    // is not stored here, so the appended value lives only in the object being
                    // sent.
                    addTaskIdToGlobalVars(result);
                    // A null return means the server did not accept the result for deletion, so
                    // the local copy stays untouched.
                    Long serverPersistId = this.proxy.syncResult(resultContainer, result, monkeytest);
                    
                    // The sync log counts results per task, or per questionnaire id when the
                    // result has no task id.
                    final String correspondingTaskId = result.getCorrespondingTaskId();
                    if(!StringUtil.isNullOrEmptyString(correspondingTaskId)) {
                        this.syncLogBuilder.addSyncedResultForTask(correspondingTaskId);
                    } else {
                        syncLogBuilder.addSyncedResultForTask(questionnaire.getQuestionnaireId());
                    }

                    // if the returned result id is null the result is kept locally
                    boolean keepSurveyAndMediaContent = (SurveyModel.getQuestionnaireElementProperty(questionnaire,
                            "questioning_keep_synchronized_data_sets", false));
                    
                    // Accepted results are recorded in the map before the local copy is changed.
                    if (serverPersistId != null) {        
                        totalAndSyncedMediaResponseCountMap.put(serverSideResultId, eventSyncLog);
                        
                        // With the keep property set, the result stays stored with status 9.
                        // Otherwise it is deleted, without its media responses, together with its
                        // companion survey relations.
                        if (keepSurveyAndMediaContent) {
                            result.setStatus(9);
                            resultsDAO.storeResult(result, qnnaireName);
                        } else {
                            // Deletes within a transaction, because the result and its companion
                            // relations must go together.
                            deleteResultWithoutMediaResponses(qnnaireName, result.getPersistId());
                        }
                    }

                    // the results container is stored only once
                    if (isFirstSync) {
                        // The container is reloaded after the first result has been deleted or
                        // stored. Its canceled-questionings count is reset to 0, it is stored, and
                        // later iterations check consistency against this reloaded container.
                        resultContainer = this.resultsDAO.getResults(qnnaireName);
                        this.syncdQnnaireResults.addElement(qnnaireName);
                        resultContainer.setCanceledquestionings(0);
                        this.resultsDAO.storeResults(resultContainer);
                        isFirstSync = false;
                    }

                    // Media synchronizing
                    MediaData[] resultMediaDataList = AbstractEnvAdaptorFactory.getMediaAdapter().getRenamedMediaDataIDs(questionnaire,
                            new int[] { resultIdList[i] }, new long[] { serverSideResultId });

                    // A result without media skips the media step but keeps its map entry from the
                    // upload.
                    if (resultMediaDataList != null && resultMediaDataList.length > 0) {
                        eventSyncLog.totalMediaResponseCount = resultMediaDataList.length;
                        // The total media count is set before the Wi-Fi check, so the event log
                        // shows pending media even when its upload is skipped.
                        if (isSyncAllowed()) {

                            Vector synchronizedMediaFileList = new Vector();
                            try {
                                this.proxy.syncMedia(qnnaireName, resultMediaDataList, synchronizedMediaFileList, keepSurveyAndMediaContent,
                                        progressCallback);
                            } finally {
                                // Files already uploaded are moved even when syncMedia throws, in
                                // the same way as in syncNotSynchronizedMedia.
                                if (!keepSurveyAndMediaContent) {
                                    AbstractEnvAdaptorFactory.getMediaAdapter().moveSynchronizedMediaFiles(synchronizedMediaFileList);
                                } else {
                                    AbstractEnvAdaptorFactory.getMediaAdapter().moveKeptMediaFiles(synchronizedMediaFileList);
                                }
                                this.syncLogBuilder.addSyncedMediaFilesForTask(correspondingTaskId, synchronizedMediaFileList.size());
                                eventSyncLog.syncedMediaResponseCount = synchronizedMediaFileList.size();
                                // Stores the entry again after the media count has been updated.
                                // This also adds the result to the map when the server returned no
                                // persist id.
                                totalAndSyncedMediaResponseCountMap.put(serverSideResultId, eventSyncLog);
                            }
                        }
                    }
                } catch (MQuestServiceException exc) {
                    // hand over the "syncedResults" value to the upcoming Exception
                    throw new MQuestUploadResultServiceException(exc.getTitle(), exc.getMessage(), qnnaireName, exc.isDetailsPossible(),
                            exc.isStopMultipleServiceCall(), totalAndSyncedMediaResponseCountMap.size());
                }
            }
        } finally {
            EventLog.logSynchronizedResultsOfQuestionnaire(qnnaireName, qnnaireVersion, totalAndSyncedMediaResponseCountMap);
            this.resultsDAO.cleanUp();
        }

        return 100;
    }

    /**
     * Stores the server id on the result and on its review data inside one transaction managed by
     * the factory's transaction manager.
     */
    private void updateResultAndReviewDataWithServerSideResultIdWithinTransaction(IBQuestionnaire questionnaire, 
            IBResult result, long serverSideResultId) {
        IMQuestTransactionManager transactionManager = AbstractQuestioningBaseFactory.getInstance().getMQuestTransactionManager();
        try {
            // setTransactionSuccessful is reached only when both stores succeed. endTransaction in
            // the finally block closes the transaction either way.
            transactionManager.startTansaction();

            result.setServersideGeneratedId(serverSideResultId);
            resultsDAO.storeResult(result, questionnaire.getQuestionnaireId());
            
            updateReviewDataResultId(result.getPersistId(), serverSideResultId);
            
            transactionManager.setTransactionSuccessful();
        } finally {
            transactionManager.endTransaction();
        }
    }
    
    /**
     * Removes one result and its companion survey relations inside one transaction. The false
     * argument is passed to deleteResult as given.
     */
    private void deleteResultWithoutMediaResponses(String qnnaireId, int resultId) {
        IMQuestTransactionManager transactionManager = AbstractQuestioningBaseFactory.getInstance().getMQuestTransactionManager();
        try {
            transactionManager.startTansaction();
            
            this.resultsDAO.deleteResult(qnnaireId, resultId, false);
            this.propDAO.deleteCompanionSurveyRelations(resultId);
            
            transactionManager.setTransactionSuccessful();
        } finally {
            transactionManager.endTransaction();
        }
    }

    /**
     * Returns nothing and replaces the result's global variables with a copy that has the task id
     * appended. For example, ["a", "b"] becomes ["a", "b", taskId], and a null array becomes
     * [taskId].
     */
    private void addTaskIdToGlobalVars(IBResult result) {
        String[] intermediateGlobalVars;

        int globalVarsSize;
        if (result.getGlobalvarValues() != null) {                        
            globalVarsSize = result.getGlobalvarValues().length + 1;
            intermediateGlobalVars = new String[globalVarsSize];
            for ( int i = 0; i< result.getGlobalvarValues().length; i++ ) {
                intermediateGlobalVars[i]= result.getGlobalvarValues()[i]; 
            }
        } else {
            globalVarsSize = 1;
            intermediateGlobalVars = new String[globalVarsSize];
        }
        
        // The last slot always receives the task id, which may be null or empty when the result
        // has no task.
        intermediateGlobalVars[globalVarsSize -1] = result.getCorrespondingTaskId();                         
        
        result.setGlobalvarValues(intermediateGlobalVars);
    }

    /**
     * Gives the new server id to every review entry of a result that does not have one yet,
     * meaning entries where the value is still -1.
     */
    private void updateReviewDataResultId(int resultPersistId, long serverSideResultId) {
        IReviewDAO reviewDAO;
        
        // Any Throwable from the factory or a null DAO means no review support, and the method
        // returns silently.
        try {
            reviewDAO = AbstractQuestioningBaseFactory.getInstance().getReviewDAO();
            if (reviewDAO == null) {
                return;
            }
        } catch (Throwable t) {
            return;
        }
        
        IBReview[] reviewData = reviewDAO.getReviewDataByResultId(resultPersistId);
        if(reviewData == null) {
            return;
        }
        
        for(int index = 0; index < reviewData.length; index++) {
            // Entries that already have a server id are left unchanged, so calling this again does
            // not overwrite an earlier assignment.
            if(reviewData[index].getServersideResultId() == -1) {
                reviewData[index].setServersideResultId(serverSideResultId);
                reviewDAO.storeOrUpdateReview(reviewData[index]);
            }
        }
    }
    
    /**
     * Runs the quota update for every local questionnaire and records in the sync log those where
     * at least one value changed.
     */
    private void syncQuotasForAllQnnairs() {
        String[] localQnnaireIds = this.qnnaireDAO.getQuestionnaireList();
        if (localQnnaireIds != null) {
            for (int i = 0; i < localQnnaireIds.length; i++) {
                String qnnaireName = localQnnaireIds[i];
                boolean valuesUpdated = syncQuotasForQnnaire(qnnaireName);
                if (valuesUpdated) {
                    this.syncLogBuilder.addSyncedQuotaForQuestionnaire(qnnaireName);
                }
            }
        }
    }

    /**
     * Copies server quota base values into the property store and returns true when any value
     * changed. It then resets the cumulative quota values of the results container.
     */
    private boolean syncQuotasForQnnaire(String qnnaireId) {
        // Questionnaires without quota definitions return false without calling the server.
        boolean isBaseValueUpdateAvailable = areQuotasAvailable(qnnaireId);
        if (!isBaseValueUpdateAvailable) {
            return false;
        }
        
        boolean someValuesUpdated = false;
        try {
            if (this.progressCallback != null) {
                this.progressCallback.setWaitLabel(
                        propDAO.getI18NText("SYNC_WAIT_UPDATE_QUOTAS_LABEL") + qnnaireId);
            }
            // A service failure is only logged. The cumulative reset below still runs, and false
            // is returned unless an earlier value was written.
            QuotaBaseValueTO[] baseValues = this.proxy.getQuotaBaseValueUpdates(qnnaireId);
            if (baseValues != null && baseValues.length > 0) {
                for (int i = 0; i < baseValues.length; i++) {
                    QuotaBaseValueTO baseValueTO = baseValues[i];
                    Integer storedValue = this.propDAO.getQuotaVarValue(qnnaireId, baseValueTO.getQuotaVarname());
                    // A missing stored value counts as 0. For example, a server value of 0 with
                    // nothing stored writes nothing, while a server value of 5 writes 5 and
                    // returns true.
                    if (storedValue == null) {
                        storedValue = new Integer(0);
                    }
                    if (storedValue.intValue() != baseValueTO.getQuotaBaseValue()) {
                        this.propDAO.setQuotaVar(qnnaireId, baseValueTO.getQuotaVarname(), baseValueTO.getQuotaBaseValue());
                        someValuesUpdated = true;
                    }
                }
            }
        } catch (MQuestServiceException exc) {
            logger.error("Couldn't sync quota value updates.", exc);
        }

        // The cumulative values are reset to an empty Hashtable only when the container and its
        // map both exist.
        IBResults results = this.resultsDAO.getResults(qnnaireId);
        if (results != null && results.getCumulativeQuotaVarValues() != null) {
            results.setCumulativeQuotaVarValues(new Hashtable());
            this.resultsDAO.storeResults(results);
        }
        
        return someValuesUpdated;
    }

    /**
     * True when the questionnaire data lists quotas. Passing null as the second argument goes to
     * the DAO as given.
     */
    private boolean areQuotasAvailable(String qnnaireId) {
        return qnnaireDAO.getQuestionnaireData(qnnaireId, null).getQuotas() != null;
    }

    /**
     * Returns the live vector, not a copy, so callers see the names added by the latest run.
     */
    public Vector getSyncdQnnairesResults() {
        return this.syncdQnnaireResults;
    }

    /**
     * Releases the session state at the end of a run. The DAOs are cleaned before they are nulled,
     * and progressCallback, propDAO and proxy are cleared as well.
     */
    private void cleanUp() {
        if (this.qnnaireDAO != null) {
            this.qnnaireDAO.cleanUp();
            this.qnnaireDAO = null;
        }
        if (this.resultsDAO != null) {
            this.resultsDAO.cleanUp();
            this.resultsDAO = null;
        }

        // Once these fields are nulled, any further call on this instance dereferences null, so
        // each sync run needs a new instance.
        this.propDAO = null;
        this.proxy = null;
        this.progressCallback = null;
    }

    /**
     * Tests a sync connection
     * @param connectionType the connection to test
     */
    public static void testSyncConnection(int connectionType) throws MQuestServiceException {
        // Uses its own local proxy and the factory's properties DAO, so the test touches no
        // instance state and writes no SyncLog.
        IMQuestClientSyncProxy proxy = MQuestAdminBaseFactory.getInstance().getMQuestClientSyncProxy();
        proxy.initSync(AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO(), AbstractQuestioningBaseFactory.getInstance()
                .getQuestioningEnvAdaptor().getDeviceId(), connectionType);
        proxy.syncDone();
    }

    /**
     * Uploads every finished ride of a questionnaire with its counts, then deletes the ride
     * locally.
     */
    private void syncRides(String questionnaireName, int questionnaireVersion) throws MQuestServiceException {
        String waitScreenMsg = propDAO.getI18NText("SYNC_WAIT_UPLOAD_RIDE_LABEL");
        ICountDataDAO countDataDAO = AbstractQuestioningBaseFactory.getInstance().getCountDataDAO();
        Vector rides = countDataDAO.getAllRides(questionnaireName);
        if (rides != null && rides.size() > 0) {
            // One batch of server ids is requested for all rides, including active ones and ones
            // that already have an id. The ids are used in order only by rides that still need
            // one. For example, with 3 rides of which 1 needs an id, only localIdList[0] is used.
            long[] localIdList = this.proxy.getServerSideGeneratedResultIdList(questionnaireName, questionnaireVersion, rides.size());
            int ridesArrayIndex = 0;
            int numberOfSyncedRides = 0;
            try {
                for (int i = 0; i < rides.size(); i++) {
                    updateWaitscreen(waitScreenMsg + " (" + (i+1) + "/" + rides.size() + ") - " + questionnaireName);
                    IRide ride = (IRide)rides.elementAt(i);
                    // Null and active rides are skipped and stay stored for a later run.
                    if (ride != null && !ride.isActive()) {
                        // The id is stored with the ride before the upload, so a failed upload
                        // keeps the assigned id for the next attempt.
                        if (ride.getServerSideID() <= 0) {
                            ride.setServerSideID(localIdList[ridesArrayIndex]);
                            countDataDAO.storeRide(ride);
                            ridesArrayIndex++;
                        }
                        Vector counts = countDataDAO.getCounts(ride.getUniqueRideID());
                        ICount[] ridesArray = new ICount[counts.size()];
                        counts.copyInto(ridesArray);
                        this.proxy.syncTrafficRideData(questionnaireName, ride, ridesArray);
                        // The ride is deleted only after syncTrafficRideData returns, so a failing
                        // upload leaves it stored.
                        countDataDAO.deleteRide(ride.getUniqueRideID());
                        this.syncLogBuilder.addSyncedRideForQuestionnaire(questionnaireName);
                        numberOfSyncedRides++;
                    }
                }
            } finally {
                // The finally block logs how many rides were uploaded before any exception.
                EventLog.logTrafficRideDataEvent(questionnaireName, numberOfSyncedRides, 501);
            }
        }
    }

    /**
     * Maps each server questionnaire name to its version. If a name appears twice, the later entry
     * wins.
     */
    private Hashtable getQnnaireToAndVersionMap(QuestionnaireTransferObject[] allServerQuestionnaires) throws MQuestServiceException {
        Hashtable map = new Hashtable();
        for (int i = 0; i < allServerQuestionnaires.length; i++) {
            map.put(allServerQuestionnaires[i].getName(), new Integer(allServerQuestionnaires[i].getVersion()));
        }
        return map;
    }

    /**
     * Keeps the server order, so index i of the result matches index i of the input array.
     */
    private String[] getQuestionnaireNamesFromTOs(QuestionnaireTransferObject[] allServerQuestionnaires) {
        String[] qnnaireNames = new String[allServerQuestionnaires.length];
        for (int i = 0; i < allServerQuestionnaires.length; i++) {
            QuestionnaireTransferObject qnnaireTO = allServerQuestionnaires[i];
            qnnaireNames[i] = qnnaireTO.getName();
        }
        return qnnaireNames;
    }
    
    /**
     * Standalone entry point for push registration, framed like sync(). The builder is reset, the
     * proxy is opened outside the try, and the caller's log is filled in the finally block.
     */
    public void syncPushRegistrationData(SyncLog syncLog) throws MQuestServiceException {
        this.syncLog = syncLog;
        this.syncLogBuilder.cleanSyncLogBuilder();
        
        // As in sync(), an initProxy failure happens before the try and so skips buildSyncLog.
        initProxy();
        
        try {
            syncPushRegistrationData();
            
            if (progressCallback != null) {
                progressCallback.setWaitLabel(propDAO.getI18NText("SYNC_WAIT_DONE_LABEL"));
            }

            syncDone();
        } finally {
            this.syncLogBuilder.buildSyncLog(syncLog);
        }
    }
    
    /**
     * Registers this device for push messages when the server API level is at least "v1910" and
     * the "push_enabled" property is true.
     */
    private void syncPushRegistrationData() throws MQuestServiceException {
        if (isServerApiLevelOlderThan("v1910", this.proxy.getServerSyncApi())) {
            return;
        }

        Boolean active = this.propDAO.getBoolean("push_enabled", true, false);
        // A null property and false are treated the same: nothing is registered.
        if (active == null || !active) {
            return;
        }

        if (progressCallback != null) {
            progressCallback.setWaitLabel("");
        }

        // The platform is always sent as "Android". The remaining fields come from the environment
        // adaptor and the stored device token.
        PushRegistration pushRegistration = new PushRegistration();

        EnvAdapterInterface adapter = AbstractEnvAdaptorFactory.getInstance();

        pushRegistration.setPlatform("Android");
        pushRegistration.setApplicationId(adapter.getPushIdentifier());
        pushRegistration.setDeviceType(adapter.getDeviceType());
        pushRegistration.setOsVersion(adapter.getOSVersion());
        pushRegistration.setMquestVersion(adapter.getAppVersion());

        String deviceToken = this.propDAO.getUTF("fcm_push_device_token", true, false);
        pushRegistration.setDeviceToken(deviceToken);

        this.proxy.registerPush(pushRegistration);
    }

    /**
     * Decides whether media may be uploaded now. Without the Wi-Fi-only setting, or with it set to
     * false, uploads are allowed; with it set to true, they are allowed only while
     * hasWifiConnectivity is true.
     */
    private boolean isSyncAllowed() {
        boolean syncAllowed = true;
        Boolean syncOnWifiOnly = propDAO.getBoolean(MQuestConfigurationKeys.SYNC_MEDIA_RESPONSES_ONLY_ON_WIFI_CONNECTION, true, false);
        if (syncOnWifiOnly != null) {
            boolean conditionNotChecked = !syncOnWifiOnly;
            boolean shouldBeConnectedToWifi = syncOnWifiOnly;
              
            // For example, flag true without Wi-Fi gives false || (true && false), which is false,
            // and flag false gives true.
            syncAllowed = conditionNotChecked
                    || shouldBeConnectedToWifi && AbstractEnvAdaptorFactory.getInstance().hasWifiConnectivity();
        }
        
        return syncAllowed;
    }
    
    /**
     * Compares the server's API level with the one requested through APILevel.compareTo. A
     * negative result means the server is older than requestedVersion.
     */
    private static boolean isServerApiLevelOlderThan(String requestedVersion, String actualVersion) {
        int result = new APILevel(actualVersion).compareTo(new APILevel(requestedVersion));
        return result < 0;
    }
}
