/*
 * Wraps the client sync services so that callers get either a result or an MQuestServiceException
 * carrying localized title and text. Each public sync method creates a fresh MQuestClientSyncBL,
 * delegates to it and, in most methods, converts unexpected Throwables into a service exception
 * flagged with setStopMultipleServiceCall. syncMQuestClient runs the full sync and turns every
 * outcome into an IMessage of type 1, 3 or 4, built from the sync log, the server message and
 * error details. After sync attempts the base BL is asked to delete synced media data, on failure
 * as well as success. All texts and gateway settings come from the shared properties DAO, which
 * setPropertyDAO can swap.
 */
package de.dalvorio.mQuest.core.businesslogic.impl;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.exception.UpdateConflictException;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BMessage;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.core.MQuestClientBaseBL;
import de.dalvorio.mQuest.core.model.QuestionnaireTransferObject;
import de.dalvorio.mQuest.services.sync.IMQuestClientSyncBD;
import de.dalvorio.mQuest.services.sync.MQuestClientSyncBL;
import de.dalvorio.mQuest.services.sync.SyncLog;

import java.util.Collection;
import java.util.HashMap;

public class MQuestClientSyncBDImpl implements IMQuestClientSyncBD
{	
	/**
	 * Source of every localized text and of the gateway user, mandator and host settings; it can
	 * be replaced later through setPropertyDAO.
	 */
	private IMQuestPropertiesDAO mQuestPropertiesDAO = null;
	
	public static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor("de.dalvorio.mQuest.base.businesslogic.impl.MQuestClientSyncBDImpl");

	/**
	 * Only used to call deleteSyncedMediaData after sync attempts.
	 */
	private MQuestClientBaseBL mQuestClientBaseBD;

	
	public MQuestClientSyncBDImpl(MQuestClientBaseBL mQuestClientBaseBD, IMQuestPropertiesDAO mQuestPropertiesDAO)
	{
		super();
		this.mQuestClientBaseBD = mQuestClientBaseBD;
		this.mQuestPropertiesDAO = mQuestPropertiesDAO;
	}

	public MQuestClientSyncBDImpl(MQuestClientBaseBL mQuestClientBaseBD)
	{
		// Takes the properties DAO from the factory singleton, so the factory must be initialized
		// before this constructor runs.
		this(mQuestClientBaseBD, AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO());
	}

	/**
	 * On success media data is deleted in the inner try; on a failure surfaced as
	 * MQuestServiceException it is deleted in the outer catch instead. The questionnaire DAO
	 * cleanup in finally runs on every path.
	 */
	public void syncResults(String questionnaireId) throws MQuestServiceException
	{
		MQuestClientSyncBL mQuestClientSyncBL = new MQuestClientSyncBL();
		try
		{
			try
			{
				mQuestClientSyncBL.syncQnnaireResults(questionnaireId);	
				mQuestClientBaseBD.deleteSyncedMediaData();
			}
			catch(MQuestServiceException e)
			{
				// Rethrown as is so the Throwable branch below does not wrap it again; the outer
				// catch still sees it and deletes media.
				throw e;
			}
			catch(OutOfMemoryError e)
			{
				// Free memory is logged to help judge how close the upload came to the heap limit.
				logger.error("syncResults(): OutofMemoryError on uploading results freeMemory: " + Runtime.getRuntime().freeMemory(), e);

				MQuestServiceException mQuestServiceException = new MQuestServiceException(
						mQuestPropertiesDAO.getI18NText("CHOICE_DIALOG_UPLOAD_RESULTS_OUT_OF_MEMORY_ERROR_TITLE"),
						mQuestPropertiesDAO.getI18NText("CHOICE_DIALOG_UPLOAD_RESULTS_OUT_OF_MEMORY_ERROR_MSG"));
				
				mQuestServiceException.setStopMultipleServiceCall(true);

				throw mQuestServiceException;
			}
			catch(Throwable e)
			{
				logger.error("syncResults(): Error on uploading results (" + questionnaireId + ")", e);
				
				MQuestServiceException mQuestServiceException = new MQuestServiceException(
						mQuestPropertiesDAO.getI18NText("CHOICE_DIALOG_UPLOAD_RESULTS_ERROR_TITLE"),
						mQuestPropertiesDAO.getI18NText("CHOICE_DIALOG_UPLOAD_RESULTS_ERROR_MSG"));
				
				mQuestServiceException.setStopMultipleServiceCall(true);
				// Only this generic branch records the questionnaire id; the out-of-memory branch
				// leaves it unset.
				mQuestServiceException.setConcernedQuestionnaire(questionnaireId);

				throw mQuestServiceException;
			}
		}
		catch(MQuestServiceException e)
		{
			//synchronisierte Mediendaten auch im Fehlerfall loeschen
			mQuestClientBaseBD.deleteSyncedMediaData();
			throw e;
		}
		finally
		{
			AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO().cleanUp();
		}
	}

	/**
	 * Only OutOfMemoryError is converted here; other runtime exceptions and errors propagate
	 * unwrapped, and media data is deleted only when the upload finishes without throwing.
	 */
	public void syncNotSynchronizedMediaFiles(String mandatorId, IProgressCallbackClient progressCallBackClient) throws MQuestServiceException
	{
		try
		{
			MQuestClientSyncBL mQuestClientSyncBL = new MQuestClientSyncBL(progressCallBackClient);
			mQuestClientSyncBL.syncAllNotSynchronizedMedia();
			mQuestClientBaseBD.deleteSyncedMediaData();
		}
		catch(MQuestServiceException e)
		{
			throw e;
		}
		catch(OutOfMemoryError e)
		{
			logger.error("syncResults(): OutofMemoryError on uploading results freeMemory: " + Runtime.getRuntime().freeMemory(), e);

			MQuestServiceException mQuestServiceException = new MQuestServiceException(
					mQuestPropertiesDAO.getI18NText("CHOICE_DIALOG_UPLOAD_RESULTS_OUT_OF_MEMORY_ERROR_TITLE"),
					mQuestPropertiesDAO.getI18NText("CHOICE_DIALOG_UPLOAD_RESULTS_OUT_OF_MEMORY_ERROR_MSG") + "\n" +
					mQuestPropertiesDAO.getI18NText("MEDIA_SYNC_PREFIX_ERROR_MSG"));
			
			mQuestServiceException.setStopMultipleServiceCall(true);

			throw mQuestServiceException;
		}
	}
	
	/**
	 * Same wrapping pattern as loadQuestionnaire, and both use the download error texts for any
	 * non-service failure.
	 */
	public QuestionnaireTransferObject[] listQuestionnaires() throws MQuestServiceException
	{
		try
		{
			MQuestClientSyncBL mQuestClientSyncBL = new MQuestClientSyncBL();
			return mQuestClientSyncBL.getQuestionnaireList();
		}
		catch(MQuestServiceException e)
		{
			throw e;
		}
		catch(Throwable e)
		{
			logger.error("listQuestionnaires(): Error retrieving qnnaire list.", e);

			MQuestServiceException mQuestServiceException = new MQuestServiceException(
					mQuestPropertiesDAO.getI18NText("CHOICE_DIALOG_DOWNLOAD_QUESTIONINGS_ERROR_TITLE"),
					mQuestPropertiesDAO.getI18NText("CHOICE_DIALOG_DOWNLOAD_QUESTIONINGS_ERROR_MSG"));
			
			mQuestServiceException.setStopMultipleServiceCall(true);
			
			throw mQuestServiceException;
		}
	}
	
	public void loadQuestionnaire(String questionnaireId) throws MQuestServiceException
	{
		try
		{
			MQuestClientSyncBL mQuestClientSyncBL = new MQuestClientSyncBL();
			mQuestClientSyncBL.loadQuestionnaire(questionnaireId);
		}
		catch(MQuestServiceException e)
		{
			throw e;
		}
		catch(Throwable t)
		{
			logger.error("retrieveQning(): Error retrieving qning " + questionnaireId, t);
			
			MQuestServiceException mQuestServiceException = new MQuestServiceException(
					mQuestPropertiesDAO.getI18NText("CHOICE_DIALOG_DOWNLOAD_QUESTIONINGS_ERROR_TITLE"),
					mQuestPropertiesDAO.getI18NText("CHOICE_DIALOG_DOWNLOAD_QUESTIONINGS_ERROR_MSG"));
			
			mQuestServiceException.setStopMultipleServiceCall(true);
			
			throw mQuestServiceException;
		}
	}
	
	public String loadProvidedQuestionnaire(String providedQnnaireId, int buttonId, String locale) throws MQuestServiceException
	{
		// Every call throws IllegalAccessError, an Error rather than an MQuestServiceException, so
		// callers catching only the service exception will not stop it.
		throw new IllegalAccessError("Provided questionnaires are not supported, at the moment.");
	}
	
	public void syncLog() throws MQuestServiceException
	{
		MQuestClientSyncBL mQuestClientSyncBL = new MQuestClientSyncBL();
		// No wrapping here: any exception from the log upload reaches the caller unchanged.
		mQuestClientSyncBL.syncLog();
	}

	public void setPropertyDAO(IMQuestPropertiesDAO propertyDAO)
	{
		mQuestPropertiesDAO = propertyDAO;
	}

	/**
	 * Synchronize MQuest client with the MQuest server.
	 * <p>
	 * Liefert eine Meldung mit dem Ergebnis des Syncs und den Eintraegen des Sync-Logs.
	 */
	public IMessage syncMQuestClient(IProgressCallbackClient progressCallbackClient)
	{
		IMessage message = null;
		StringBuffer buffer = new StringBuffer();
		//Meldungstypen: 1 = Fehler, 3 = Warnung, 4 = Erfolg
		int messageType = 1;
		String title = null;
		boolean detailsPossible = false;
		int errorCode = 0;

		SyncLog syncLog = new SyncLog();

		try
		{
			EventLog.logUserEvent(110);
			sync(syncLog, progressCallbackClient);

	   		// Success type 1 is treated as partial success and shown as a warning (3) with a
	   		// partial-success header; anything else counts as full success (4).
	   		if(syncLog.getSuccesType() == 1) 
	   		{
	   			messageType = 3;
				buffer.append(mQuestPropertiesDAO.getI18NText("SYNC_LOG_PARTIAL_SUCCESS_ENTRIES") + "\n");
	   		}
	   		else
	   		{
	   			messageType = 4;
	   		}
			title = mQuestPropertiesDAO.getI18NText("SYNC_LOG_SUCCESS_ENTRIES");

	   		// An empty log gets an explicit "no entries" text; the log and server message are
	   		// still appended afterwards.
	   		if(syncLog.size()==0)
	   		{
	   			buffer.append(mQuestPropertiesDAO.getI18NText("SYNC_LOG_NO_ENTRIES"));
	   		}
	   		appendSyncLogMessages(syncLog, buffer);
		}
		catch(UpdateConflictException uce)
		{
			// Caught ahead of the general service exception so an update conflict gets its own
			// warning message; the finally block still runs, but the message it builds is not the
			// one returned.
			return buildUpdateConflictMessage(buffer, syncLog, uce);
		}
		catch(MQuestServiceException mQuestServiceException)
		{
			// The current sync type, when known, is printed as a heading above the error text,
			// followed by a blank line.
			String syncType = syncLog.getCurrentSyncType();

			if(syncType!=null)
			{
				buffer.append(syncType);
				buffer.append("\n");
				buffer.append("\n");
			}
			
			buffer.append(mQuestServiceException.getMessage());
			errorCode = mQuestServiceException.getErrorCode();
			// For error code 2083 a troubleshooting block is added listing the configured gateway
			// user, mandator and host, each on its own line.
			if(errorCode==2083)
			{
				buffer.append("\n");
				buffer.append("\n");

				buffer.append(mQuestPropertiesDAO.getI18NText("GENERIC_TROUBLESHOOTING_MSG"));

				buffer.append("\n");
				String strUser = mQuestPropertiesDAO.getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, true);
				buffer.append(mQuestPropertiesDAO.getI18NText("GENERIC_USER") + ": " + strUser);

				buffer.append("\n");
				String strMandator = mQuestPropertiesDAO.getUTF(MQuestConfigurationKeys.MANDATOR_ID, true, true);
				buffer.append(mQuestPropertiesDAO.getI18NText("GENERIC_MANDATOR") + ": " + strMandator);

				buffer.append("\n");
				String strSever = mQuestPropertiesDAO.getUTF(MQuestConfigurationKeys.GATEWAY_HOST, true, true);
				buffer.append(mQuestPropertiesDAO.getI18NText("GENERIC_SERVER") + ": " + strSever);
			}
			if(!StringUtil.isNullOrEmptyString(mQuestServiceException.getConcearnedQuestionnaire()))
			{
				buffer.append("\n[" + mQuestServiceException.getConcearnedQuestionnaire() + "]\n");
			}
			// The partial-success header appears only when the log already holds entries, i.e.
			// some steps succeeded before the failure.
			prepareForPartialSuccess(syncLog, buffer);
			appendSyncLogMessages(syncLog, buffer);

			detailsPossible = mQuestServiceException.isDetailsPossible();

			title = mQuestPropertiesDAO.getI18NText("SYNC_LOG_HEADER_NO_SUCCESS");
	   		messageType = 1;
		}
		catch(Throwable t)
		{
			logger.error("Unspecified Error during sync", t);
			// Unexpected errors get the fixed code 9991, shown after the text as "[9991]" on a new
			// line.
			errorCode = 9991;
			buffer.append(mQuestPropertiesDAO.getI18NText("SYNC_LOG_ERROR") + "\n" + "[" + errorCode +"]");
			title = mQuestPropertiesDAO.getI18NText("SYNC_LOG_HEADER_NO_SUCCESS");
	   		messageType = 1;

			prepareForPartialSuccess(syncLog, buffer);
			appendSyncLogMessages(syncLog, buffer);
		}
        finally
        {
        	// Built in finally so that every path except the update conflict return uses the same
        	// builder, and logEventDone always closes the event opened at the start.
        	message = buildSyncMessage(errorCode, detailsPossible, buffer, title, messageType);
			EventLog.logEventDone();
        }
        return message;
	}

	/**
	 * Adds the partial-success header only for a non-empty log; an empty log adds nothing.
	 */
	private void prepareForPartialSuccess(SyncLog syncLog, StringBuffer buffer) 
	{
		int syncLogSize = syncLog.size();
		if(syncLogSize>0)
		{
			buffer.append(mQuestPropertiesDAO.getI18NText("SYNC_LOG_PARTIAL_SUCCESS_ENTRIES") + "\n");
		}
	}

	/**
	 * Appends the log text, then the server message after a blank line and a localized label;
	 * either part is skipped when null or empty.
	 */
	private void appendSyncLogMessages(SyncLog syncLog, StringBuffer buffer) 
	{
		String syncLogMsg = syncLog.toString();
		if(!StringUtil.isNullOrEmptyString(syncLogMsg))
		{
			buffer.append(syncLogMsg);
		}
		String serverMessage = syncLog.getServerMessage();
		if(!StringUtil.isNullOrEmptyString(serverMessage))
		{
			buffer.append("\n\n" + mQuestPropertiesDAO.getI18NText("SYNC_EVENT_TYPE_SERVER_MESSAGE") + " " + syncLog.getServerMessage());
		}
	}

	/**
	 * Copies the collected fields into a BMessage; the buffer is read once here, so later appends
	 * do not change the message.
	 */
	private IMessage buildSyncMessage(int errorCode, boolean detailsPossible, StringBuffer buffer, String title, int messageType) 
	{
		BMessage message = new BMessage();
		message.setMessage(buffer.toString());
		message.setMessageType(messageType);
		message.setTitle(title);
		message.setDetailsPossible(detailsPossible);
		message.setErrorCode(errorCode);
		return message;
	}

	/**
	 * Task alarms are refreshed only if the client sync returns normally, and synced media data is
	 * deleted in finally whatever the outcome.
	 */
	private void sync(SyncLog syncLog, IProgressCallbackClient progressCallbackClient) throws MQuestServiceException
	{
		try
		{
			//Sync alles, was "lokal" am mQuest"ler zu synchronisieren ist; also was durch die
			//Bearbeitung am mQuest"ler erzeugt wurde, <i>bzw.</i> dort vorliegt.
			//D.h. Dies ist der Sync der Questionnaire, die Projekte, etc.
			try
			{
				MQuestClientSyncBL mQuestClientSyncBL = new MQuestClientSyncBL(progressCallbackClient);
				mQuestClientSyncBL.sync(syncLog);
				
				//Task Management aktualisieren
				AbstractQuestioningBaseFactory.getInstance().getMQuestTaskBL().initializeOrUpdateTaskAlarms();
			}
			catch(MQuestServiceException e)
			{
   				// Only the service exception path calls applySyncType before rethrowing; the
   				// Throwable path below does not.
   				syncLog.applySyncType();
   				throw e;
			}
			catch(Throwable t)
			{
				logger.error("Unknown error while synchronizing:", t);
				
				// Unknown failures become a service exception with generic sync error texts, so
				// the caller's Throwable branch is reached only by errors thrown outside this
				// method.
				throw new MQuestServiceException(mQuestPropertiesDAO.getI18NText("SYNC_LOG_HEADER_NO_SUCCESS"), mQuestPropertiesDAO.getI18NText("SYNC_LOG_ERROR"));
			}
		}
		finally
		{
			//synchronisierte Mediendaten loeschen
			mQuestClientBaseBD.deleteSyncedMediaData();
		}
	}
	
	/**
	 * Success yields type 4 and failure type 1 with details and the service error code; exceptions
	 * other than MQuestServiceException are not caught and propagate. The SyncLog passed in is
	 * never read back.
	 */
	public IMessage syncPushRegistrationData(IProgressCallbackClient progressCallbackClient)
	{
		BMessage message = new BMessage();
		message.setTitle(mQuestPropertiesDAO.getI18NText("PUSH_REGISTRATION_TITLE"));
		MQuestClientSyncBL mQuestClientSyncBL = new MQuestClientSyncBL(progressCallbackClient);
		
		try
		{
			mQuestClientSyncBL.syncPushRegistrationData(new SyncLog());
			message.setMessage(mQuestPropertiesDAO.getI18NText("SYNC_LOG_SUCCESS_ENTRIES"));
			message.setMessageType(4);
			return message;
		}
		catch(MQuestServiceException ex)
		{
			message.setMessage(mQuestPropertiesDAO.getI18NText("PUSH_REGISTRATION_ERROR"));
			message.setMessageType(1);
			message.setDetailsPossible(true);
			message.setErrorCode(ex.getErrorCode());
			
			return message;
		}
	}
	
	/**
	 * Builds the text in this order: partial-success header, log entries, a blank line if anything
	 * came before, the conflict message, the affected projects, and the paused data set hint.
	 * Texts come from I18NTexts instead of the properties DAO, and the result is a warning (3).
	 */
	private IMessage buildUpdateConflictMessage(StringBuffer buffer, SyncLog syncLog, UpdateConflictException uce)
	{
		prepareForPartialSuccess(syncLog, buffer);
		appendSyncLogMessages(syncLog, buffer);

		if(buffer.length() > 0)
		{
			buffer.append("\n");
			buffer.append("\n");
		}
		buffer.append(uce.getMessage()); 
		buffer.append("\n");

		String concearnedQuestionnaire = uce.getConcearnedQuestionnaire();

		buffer.append(I18NTexts.getI18NText("SYNC_ERROR_QNNAIRE_UPDATE_CONFLICT_CORRESPONDING_PROJECTS"));
		buffer.append(": " + getJoinedTaskNames(getTasksWithPausedDataSets(concearnedQuestionnaire).values()));
		buffer.append("\n");
		buffer.append("\n");
		buffer.append(I18NTexts.getI18NText("SYNC_ERROR_QNNAIRE_UPDATE_CONFLICT_DUE_TO_PAUSED_DATA_SETS_HINT"));
		buffer.append("\n");
		
		IMessage message = buildSyncMessage(uce.getErrorCode(), false, buffer, 
										I18NTexts.getI18NText("SYNC_ERROR_QNNAIRE_UPDATE_CONFLICT_TITLE"), 
										3);
		//Name des betroffenen Fragebogens mitgeben
		message.putString("data_questionnaire_name", concearnedQuestionnaire);
		return message;
	}

	/**
	 * Joins names with ", ", e.g. "A" and "B" give "A, B"; a null or empty collection gives an
	 * empty string.
	 */
	private String getJoinedTaskNames(Collection<String> taskNames)
	{
		StringBuffer taskNamesBuffer = new StringBuffer();
		if(taskNames != null)
		{
			for(String taskName : taskNames)
			{
				if(taskNamesBuffer.length() > 0)
				{
					taskNamesBuffer.append(", ");
				}
				taskNamesBuffer.append(taskName);
			}
		}
		return taskNamesBuffer.toString();
	}

	/**
	 * Maps task id to task name for each paused result, so several paused results in one task
	 * collapse into one entry; e.g. three results spread over two tasks give two names. A null
	 * questionnaire name gives an empty map and therefore an empty project list.
	 */
	private HashMap<String, String> getTasksWithPausedDataSets(String questionnaireName)
	{
		HashMap<String, String> result = new HashMap<String, String>();
		if(questionnaireName == null)
		{
			return result;
		}

		ResultsInformationBL resultsInformationBL = new ResultsInformationBL(null, questionnaireName);
		int[] pausedResultIdList = resultsInformationBL.getPausedResultIdList();

		// A null or empty id array skips the DAO lookups and leaves the map empty.
		if(pausedResultIdList!=null && pausedResultIdList.length!=0)
		{
			IResultsDAO resultsDAO = AbstractQuestioningBaseFactory.getInstance().getResultsDAO();
			ITaskDAO taskDAO = AbstractQuestioningBaseFactory.getInstance().getTaskDAO();
			for(int resultId : pausedResultIdList)
			{
				String correspondingTaskId = resultsDAO.getOptimizedResult(questionnaireName, resultId).getCorrespondingTaskId();
				result.put(correspondingTaskId, taskDAO.loadTaskName(correspondingTaskId));
			}
		}
		return result;
	}
}
