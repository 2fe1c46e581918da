/*
 * Single shared entry point for the management screens to list, load, sync and delete
 * questionnaires, tasks and results, and to store global variables and connection settings. Most
 * storage access goes through the base factory of the MQuest context, while the sync delegate and
 * client business-logic object are fetched from the admin factory on first use and cached in
 * fields. The instance keeps the Context from its first creation until cleanManagementController
 * drops it, so later getInstance calls ignore their argument. Failed result deletions are logged
 * and rethrown as MQuestServiceException with localized texts, whereas tethering checks and
 * single-result deletion report failure by returning false.
 */
package de.dalvorio.mQuestSurvey.ui.controller;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import de.dalvorio.core.mese.security.ICxStringEncoder;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.IMQuestTaskBL;
import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.base.businesslogic.exception.DeleteResultsException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.impl.LocalCounter;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.qnnaireInfo.QuestionnaireInfosController;
import de.dalvorio.mQuest.base.businesslogic.qnnaireInfo.QuestionnaireInfosTO;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.ICounterDAO;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.core.MQuestClientBaseBL;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.config.MQuestAdminBaseFactory;
import de.dalvorio.mQuest.core.model.QuestionnaireTransferObject;
import de.dalvorio.mQuest.services.sync.IMQuestClientSyncBD;
import de.dalvorio.mQuest.tasks.TaskParameterParser;
import de.dalvorio.mQuest.traffic.model.IRide;
import de.dalvorio.mQuestSurvey.branding.ConnectionConfigEntry;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestWelcome;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;
import de.dalvorio.mQuestSurvey.ui.utils.ManagementUtil;

import java.lang.reflect.Method;
import java.util.Vector;

public class ManagementController {

    /**
     * Created by getInstance and set back to null by cleanManagementController.
     */
    private static ManagementController managementController;
    /**
     * Context from the first getInstance call; every method reaching storage through
     * MQuest.getInstance(context) uses this one, except the few that take their own Context
     * parameter.
     */
    private Context context;
    /**
     * Null until a delete method needs it; each such method fetches it from MQuestAdminBaseFactory
     * once and reuses it afterwards.
     */
    private MQuestClientBaseBL mQuestClientBaseBL;
    /**
     * Null until a sync or listing method needs it, then cached the same way.
     */
    private IMQuestClientSyncBD mQuestClientSyncBD;
    private IMQuestLoggingAdaptor log;
    
    /**
     * Private so that instances come only from getInstance; the logger is resolved once here from
     * the context's base factory.
     */
    private ManagementController(Context context){
        this.context = context;
        this.log = MQuest.getInstance(context).getBaseFactory().getLoggingAdaptor(ManagementController.class.getName());
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The context argument
     * matters only when no instance exists yet.
     */
    public static synchronized ManagementController getInstance(Context context) {
        if(managementController == null){
            managementController = new ManagementController(context);
        }
        return managementController;
    }
    
    /**
     * Not synchronized. After this, the next getInstance builds a new instance with that call's
     * context, and the cached delegates are fetched again.
     */
    public static void cleanManagementController(){
        managementController = null;
    }

    /**
     * 
     * @return Current list of questionnairess on mQuestServer
     * @throws MQuestServiceException
     */
    public QuestionnaireTransferObject[] getServersideQnnaireTOs() throws MQuestServiceException {
        // The same lazy fetch-and-cache step recurs in every method that uses the sync delegate.
        if(mQuestClientSyncBD == null){
            mQuestClientSyncBD = MQuestAdminBaseFactory.getInstance().getMQuestClientSyncBD();
        }
        return mQuestClientSyncBD.listQuestionnaires();
    }

    /**
     * 
     * @param task The task whose project infos are fecthed
     * @return The associated projectInfosTO
     */
    public QuestionnaireInfosTO getProjectInfosTO(IBTask task) {
        // A null task gives null rather than an empty info object.
        if(task == null){
            return null;
        }
        String qnnaireName = task.getQuestionnaire();
        String taskId = task.getId();
        QuestionnaireInfosController qiController = QuestionnaireInfosController.getInstance();
        QuestionnaireInfosTO projectInfosTO = qiController.getProjectInfos(taskId, qnnaireName);
        // Unsynchronized traffic data is looked for only when the info object reports the
        // questionnaire as available; otherwise that flag keeps whatever getProjectInfos gave it.
        if(projectInfosTO.isQuestionnaireIsAvailable()) {
            IBQuestionnaire ibq = MQuest.getInstance(context).getBaseFactory().getQnnaireDAO().getQuestionnaire(qnnaireName, "");
            boolean hasUnsynchronizedTrafficData = isTrafficResultDataAvailable(ibq);
            projectInfosTO.setHasUnsynchronizedTrafficData(hasUnsynchronizedTrafficData);
        }
        // The local counter and the count of unsynced media responses are filled in for every
        // non-null task, whether or not the questionnaire is available.
        LocalCounter localCounter = LocalCounter.getLocalCounter(taskId);
        int temporaryLocalCount = localCounter.getLocalCount();
        projectInfosTO.setTemporaryLocalCounter(temporaryLocalCount);

        int numberOfNotSynchronizedMediaResponses = MQuest.getInstance(context).getBaseFactory().getTaskDAO().numberOfNotSyncedMediaResponses(taskId);
        projectInfosTO.setUnsynchronizedMediaData(numberOfNotSynchronizedMediaResponses);

        return projectInfosTO;
    }

    
    /**
     * True only for a traffic questionnaire with at least one ride that is not active. For rides
     * [active, inactive] the loop stops at the second and returns true; all-active rides, no rides
     * or a non-traffic questionnaire give false.
     */
    private boolean isTrafficResultDataAvailable(IBQuestionnaire ibq) {
        boolean result = false;
        
        if(MQuestAdminBaseFactory.getInstance().getMQuestClientBaseBL().isTraffic(ibq)) {
            Vector<IRide> rides = MQuest.getInstance(context).getBaseFactory().getCountDataDAO().getAllRides(ibq.getQuestionnaireId());
            if(rides != null && rides.size() > 0) {
                for (int i = 0; i < rides.size(); i++) {
                    if(!rides.elementAt(i).isActive()) {
                        result = true;
                        break;
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * Maps each plain name to its versioned label, keeping order; e.g. ["A"] becomes ["A - V3"]
     * when A is stored locally with version 3. A null array gives an empty array, not null.
     */
    public String[] getVersionQnaireArray(String[] qNames) {
        if(qNames != null) {
            String[] result = new String[qNames.length];
            for (int i = 0; i < qNames.length; i++) {
                String unversionedQnaireName = qNames[i];
                String versionedQnaireString = getVersionedQnnaireString(unversionedQnaireName);
                result[i] = versionedQnaireString;
            }
            
            return result;
        } else {
            return new String[0];
        }
    }
    
    /**
     * 
     * @param qnnaireName
     * @return "Versioned" representation of the qnnaire
     */
    private String getVersionedQnnaireString(String qnnaireName) {
        // A questionnaire missing locally gets "?" as its version, so "A" becomes "A - V?".
        IBQuestionnaire ibq = MQuest.getInstance(context).getBaseFactory().getQnnaireDAO().getQuestionnaire(qnnaireName, "");
        String version = ibq != null ? String.valueOf(ibq.getVersion()) : "?";
        return qnnaireName + " - V" + version;
    }
    
    /**
     * Server-side counterpart: the version is read from the transfer object, so no local lookup
     * happens.
     */
    private String getVersionedQnnaireString(QuestionnaireTransferObject qTO) {
        return qTO.getName() + " - V" + qTO.getVersion();
    }
    
    /**
     * Lists the server's questionnaires and formats each the same way, e.g. name "B" with version
     * 2 gives "B - V2"; getUnversionedQnnaires strips that suffix again.
     */
    public String[] getVersionedQnaireTOArray() throws MQuestServiceException {
        if (mQuestClientSyncBD == null) {
            mQuestClientSyncBD = MQuestAdminBaseFactory.getInstance().getMQuestClientSyncBD();
        }
        QuestionnaireTransferObject[] qTOs = mQuestClientSyncBD.listQuestionnaires();
        String[] result = new String[qTOs.length];
        for (int i = 0; i < qTOs.length; i++) {
            result[i] = getVersionedQnnaireString(qTOs[i]);
        }
        return result;
    }
    
    public void loadQuestionnaire(String qNName) throws MQuestServiceException {
        if(mQuestClientSyncBD == null){
            mQuestClientSyncBD = MQuestAdminBaseFactory.getInstance().getMQuestClientSyncBD();
        }
        mQuestClientSyncBD.loadQuestionnaire(qNName);
    }
    
    /**
     * The questionnaire is deleted only when no standard task refers to it, while every generated
     * task for it is removed with its results either way.
     */
    public void deleteQuestionnaireAndCorrespondingTask(String qNName) throws MQuestServiceException {
        
        if (mQuestClientBaseBL == null) {
            mQuestClientBaseBL = MQuestAdminBaseFactory.getInstance().getMQuestClientBaseBL();
        }
        
        ITaskDAO taskDAO = MQuest.getInstance(context).getBaseFactory().getTaskDAO();
        // Tasks are split by type: generated tasks are deleted below, standard tasks only decide
        // whether the questionnaire itself goes.
        String[] allCassetteIds = taskDAO.loadTaskForQuestionnaireWithTaskType(qNName, IBTask.TASK_TYPE_GENERATED_TASK);
        String[] allServerIds = taskDAO.loadTaskForQuestionnaireWithTaskType(qNName, IBTask.TASK_TYPE_STANDARD_TASK);

        if (allServerIds.length == 0) {
            mQuestClientBaseBL.deleteQuestionnaire(qNName);
            
            EventLog.logQuestionnaireEvent(qNName, 300);
        }

            // For each generated task the results go first, then the task and its counters,
            // because deleteResultsOfTask loads the task by id. An exception from
            // deleteResultsOfTask ends the loop and leaves the remaining tasks in place.
            for (String taskId : allCassetteIds) {
                deleteResultsOfTask(taskId);
                deleteTask(taskId);
                
                EventLog.logTaskEvent(taskId, 103);
            }

    }

    /**
     * Removes the task and, when the base factory supplies a counter DAO, the counters kept under
     * that task id; without a counter DAO only the task is removed.
     */
    private void deleteTask(String taskId) {
		ITaskDAO taskDAO = MQuest.getInstance(context).getBaseFactory().getTaskDAO();
		ICounterDAO counterDAO = MQuest.getInstance(context).getBaseFactory().getCounterDAO();
		taskDAO.deleteTask(taskId);
		if (counterDAO != null) {
			counterDAO.deleteByTaskId(taskId);
		}
	}

    /**
     * Deletes every result id of the task under its questionnaire, then sets the task back to in
     * progress. An exception from either step is logged and replaced by an MQuestServiceException
     * with localized texts, carrying the task name and set not to stop further service calls.
     */
    public void deleteResultsOfTask(String taskId) throws MQuestServiceException {
        if (mQuestClientBaseBL == null) {
            mQuestClientBaseBL = MQuestAdminBaseFactory.getInstance().getMQuestClientBaseBL();
        }
        
        IBTask task = AbstractQuestioningBaseFactory.getInstance().getMQuestTaskBL().loadTaskById(taskId);
        try {
            mQuestClientBaseBL.deleteResults(task.getQuestionnaire(), new ResultsInformationBL(taskId, null).getAllResultIdListOfTask());
            AbstractQuestioningBaseFactory.getInstance().getMQuestTaskBL().setTaskInProgress(taskId);
        } catch (Exception ex) {
            log.error("Could not delete results of task " + task.getId(), ex);
            MQuestServiceException deleteResultsException = new MQuestServiceException(I18NTexts.getI18NText("CHOICE_DIALOG_DELETE_RESULTS_ERROR_TITLE"), I18NTexts.getI18NText("CHOICE_DIALOG_DELETE_RESULTS_ERROR_MSG"));
            deleteResultsException.setConcernedQuestionnaire(task.getName());
            deleteResultsException.setStopMultipleServiceCall(false);
            throw deleteResultsException;
        }
    }

    /**
     * Unlike deleteResultsOfTask, errors are not wrapped and the task status is left as it is; the
     * questionnaire name is read from the task DAO by task id.
     */
    public void deleteSpecificResultsOfTask(String taskId, int[] resultIds) throws DeleteResultsException {
        if (mQuestClientBaseBL == null) {
            mQuestClientBaseBL = MQuestAdminBaseFactory.getInstance().getMQuestClientBaseBL();
        }

        String questionnaireName = AbstractQuestioningBaseFactory.getInstance().getTaskDAO().loadQuestionnaireName(taskId);
        mQuestClientBaseBL.deleteResults(questionnaireName, resultIds);
    }
    
    /**
     * 
     * @param qNNaire The questionnaire whose results which have the status paused will be deleted
     */
    public void deletePausedResultsOfQuestionnaire(String qNNaire) throws MQuestServiceException {
        if(mQuestClientBaseBL == null) {
            mQuestClientBaseBL = MQuestAdminBaseFactory.getInstance().getMQuestClientBaseBL();
        }
        try {
            // Paused result ids come from a ResultsInformationBL built with a null task id and the
            // questionnaire name; any failure is logged and wrapped like in deleteResultsOfTask,
            // naming the questionnaire.
            mQuestClientBaseBL.deleteResults(qNNaire, new ResultsInformationBL(null, qNNaire).getPausedResultIdList());
        } catch (Exception ex) {
            log.error("Could not delete results of qning " + qNNaire, ex);
            MQuestServiceException deleteResultsException = new MQuestServiceException(I18NTexts.getI18NText("CHOICE_DIALOG_DELETE_RESULTS_ERROR_TITLE"), I18NTexts.getI18NText("CHOICE_DIALOG_DELETE_RESULTS_ERROR_MSG"));
            deleteResultsException.setConcernedQuestionnaire(qNNaire);
            deleteResultsException.setStopMultipleServiceCall(false);
            throw deleteResultsException;
        }
    }

    /**
     * 
     * @param versionedQnnaire
     * @return The name of the qnnaire without version information
     */
    public String getUnversionedQnnaires(String versionedQnnaire) {
        // Cuts at the last " - V", so "X - V1 - V4" gives "X - V1". A string without the marker is
        // returned unchanged.
        int lastIndexOfVersionInfo = versionedQnnaire.lastIndexOf(" - V");
        if(lastIndexOfVersionInfo < 0) {
            return versionedQnnaire;
        }
        String result = versionedQnnaire.substring(0, lastIndexOfVersionInfo);
        return result;
    }

    public void syncResults(String qNName) throws MQuestServiceException {
        if (mQuestClientSyncBD == null) {
            mQuestClientSyncBD = MQuestAdminBaseFactory.getInstance().getMQuestClientSyncBD();
        }
        mQuestClientSyncBD.syncResults(qNName);
    }
    
    /**
     * Backs up only when the configuration flag is set, first posting a wait label to the caller's
     * UI thread. The backup itself runs on the calling thread. A returned path is appended after a
     * blank line, e.g. "Done" becomes "Done", two newlines, then the path; with no path or the
     * flag off, the content comes back unchanged.
     */
    public String syncBackup(final Activity caller, String initialContent) {
        if(MQuestConfiguration.runBackupAfterFinishedQning){
            caller.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    LocalBroadcastUtils.setWaitLabel(caller, I18NTexts.getI18NText("BACKUP_DATA_WAITSCREEN_LABEL"));
                }
            });
            String backupFilePath = AbstractEnvAdaptorFactory.getInstance().syncBackup(true);
            if(backupFilePath != null){
                return initialContent + "\n\n" + backupFilePath;
            }
        }
        return initialContent;
    }
    
    public void syncNotSynchronizedMediaFiles(String qNNaire, IProgressCallbackClient client) throws MQuestServiceException{
        if (mQuestClientSyncBD == null) {
            mQuestClientSyncBD = MQuestAdminBaseFactory.getInstance().getMQuestClientSyncBD();
        }
        mQuestClientSyncBD.syncNotSynchronizedMediaFiles(qNNaire, client);
    }

    /**
     * 
     * @param context
     * @return true if tethering is supported
     */
    public boolean isTetheringSupported(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            Method isTetheringSupported = cm.getClass().getMethod("isTetheringSupported");
            return (Boolean) isTetheringSupported.invoke(cm);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Counts the device as tethered when getTetheredIfaces, called by reflection, returns at least
     * one interface name; null, an empty array or any failure gives false.
     */
    public boolean isTethered(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            Method isTethered = cm.getClass().getMethod("getTetheredIfaces");
            String[] result = (String[]) isTethered.invoke(cm);
            return result != null && result.length > 0;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Writes one summary line with the task count and the given cause, then one line per task
     * built from that task's project info.
     */
    public void logMQuestStatus(String causeOfError) {
        IBTask[] allTasks = MQuest.getInstance(context).getBaseFactory().getTaskDAO().loadAllTasks(null);
        EventLog.log("Logging mQuest data status ("+ allTasks.length + " projects): " + causeOfError);
        for (IBTask iBTask : allTasks) {
            QuestionnaireInfosTO projectInfosTO = getProjectInfosTO(iBTask);
            String logMessage = projectInfosTO.toString(iBTask.getId(), iBTask.getQuestionnaire());
            EventLog.log(logMessage);
        }
    }

    /**
     * Add the task specific informations to the short description.
     * 
     * @param task
     *            The task model.
     * @param projectInfo
     *            The project information.
     * @return The extended short description.
     */
    public String getParsedShortDescription(IBTask task, QuestionnaireInfosTO projectInfo) {
        
        // Only a non-empty short description goes through TaskParameterParser, which gets both the
        // task and its project info; null or empty is returned as it is.
        String shortDesc = task.getShortDescription();
        if (shortDesc != null && shortDesc.length() > 0) {
            TaskParameterParser taskParameterParser = new TaskParameterParser(task, projectInfo);
            String replacedQNINFTaskDesc = taskParameterParser.parse(shortDesc);

            return replacedQNINFTaskDesc;

        } else {
            return task.getShortDescription();
        }

    }

    /**
     * Deletes one result in its own transaction and reports the outcome as a boolean instead of
     * throwing. The transaction is marked successful only if deleteResult returns normally, and
     * endTransaction always runs in finally, so a failed delete ends the transaction without that
     * mark.
     */
    public boolean deleteResult(String qNNaire, int resultId, boolean isNewResult) {
        // delete result in own transaction
        AbstractQuestioningBaseFactory baseFactory = AbstractQuestioningBaseFactory.getInstance();
        IMQuestTransactionManager mQuestTransactionManager = baseFactory.getMQuestTransactionManager();
        IResultsDAO resultsDAO = baseFactory.getResultsDAO();
        boolean result = false;
        try {
            mQuestTransactionManager.startTansaction();
            resultsDAO.deleteResult(qNNaire, resultId, isNewResult);
            mQuestTransactionManager.setTransactionSuccessful();
            result = true;
        } catch (Throwable t) {
            log.error("Error while deleting result [" + resultId + " for questionnaire [" + qNNaire + "]!", t);
        } finally {
            mQuestTransactionManager.endTransaction();
        }
        return result;
    }

    /**
     *
     * @return True if task status has been changed.
     */
    public boolean handleTimeframeSensitiveTaskStatusChanges() {

        AbstractQuestioningBaseFactory baseFactory = MQuest.getInstance(context).getBaseFactory();
        ITaskDAO taskDAO = baseFactory.getTaskDAO();
        IBTask[] tasks = taskDAO.getTimeframeSensitiveTasks();
        // With no timeframe-sensitive tasks the result is false and the task BL is never fetched;
        // otherwise each task is passed to updateTaskStatusConsideringTimeframe and the result is
        // true whatever those calls changed.
        if (tasks.length == 0) {
            return false;
        }
        IMQuestTaskBL taskBL = baseFactory.getMQuestTaskBL();
        for (IBTask task : tasks) {
            taskBL.updateTaskStatusConsideringTimeframe(task);
        }

        return true;
    }

    /**
     * Null or empty names and reserved keys are rejected with false before anything is stored; the
     * passed context, not the field, selects the properties DAO.
     */
    public boolean saveNewGlobalVariable(String name, String value, Context context) {
        if (TextUtils.isEmpty(name))
            return false;
        if (ManagementUtil.isReservedGlobalVariableKey(name))
            return false;
        IMQuestPropertiesDAO propertiesDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();
        propertiesDAO.setGlobalVarValue(name, value);
        return true;
    }

    /**
     * The edit check is made on the new name only. When the name changed, the old variable is
     * removed before the new one is written, so the value moves from initialName to name.
     */
    public boolean updateGlobalVariable(String initialName, String name, String value, Context context) {
        if (TextUtils.isEmpty(name))
            return false;
        if (!ManagementUtil.canEditGlobalVariable(name))
            return false;
        IMQuestPropertiesDAO propertiesDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();
        if (!name.equals(initialName)) {
            propertiesDAO.removeGlobalVar(initialName);
        }
        propertiesDAO.setGlobalVarValue(name, value);

        // Update Device ID -> special case ...
        if ("DeviceID".equals(name)) {
            propertiesDAO.setUTF("DEVICE_ID", value, true);
        }

        return true;
    }

    /**
     * Writes each field of the entry as a property, mapping useSSL to the protocol "https" or
     * "http". Of all the values only the password passes through the string encoder before it is
     * stored.
     */
    public void applyConnectionConfig(ConnectionConfigEntry connectionConfigEntry) {
        IMQuestPropertiesDAO propertiesDao = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();
        propertiesDao.setUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, connectionConfigEntry.profile, true);
        propertiesDao.setUTF(MQuestConfigurationKeys.GATEWAY_HOST, connectionConfigEntry.host, true);
        propertiesDao.setUTF(MQuestConfigurationKeys.GATEWAY_PORT, connectionConfigEntry.port, true);
        propertiesDao.setUTF(MQuestConfigurationKeys.GATEWAY_PROTOCOL, connectionConfigEntry.useSSL ? "https" : "http", true);
        propertiesDao.setUTF(MQuestConfigurationKeys.MANDATOR_ID, connectionConfigEntry.mandator, true);
        propertiesDao.setUTF(MQuestConfigurationKeys.GATEWAY_USER, connectionConfigEntry.user, true);
        final ICxStringEncoder encoder  = MQuest.getInstance(context).getBaseFactory().getCxStringEncoder();
        propertiesDao.setUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, encoder.encrypt(connectionConfigEntry.password), true);
    }

    public void applyDefaultConnectionSettings() {
        // Uses the context kept from the first getInstance call.
        MQuestWelcome.applyInitialQuestServerSettings(context, 42);
    }
}
