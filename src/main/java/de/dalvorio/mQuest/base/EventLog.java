package de.dalvorio.mQuest.base;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.tasks.TaskTransferObject;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * This class holds constants and provides methods for any kind of app log events that should help a supervisor to trace
 * what happened in the app.
 *
 */
public class EventLog {

	// the available log events
	// if you add a new log event-id, please make sure you're using an unused id and that you add the id to
	// the proper id-group. Maybe you'll have to create another id-group
	public final static int EVENT_NEW_TASK=101;
	public final static int EVENT_TASK_UPDATE=102;
	public final static int EVENT_DELETED_TASK_DEFAULT=103;
	public final static int EVENT_DELETED_TASK_ACCORDING_TO_SYNC=104;
	public final static int EVENT_DELETED_TASK_WITH_NO_CORRESPONDING_QUESTIONNAIRE=105;

	public final static int EVENT_NEW_QUESTIONNAIRE_STANDALONE=201;
	public final static int EVENT_NEW_QUESTIONNAIRE_OF_FULL_MANDATOR_SYNC=202;
	public final static int EVENT_NEW_QUESTIONNAIRE_OF_TASK=203; // use for new questionnaires in regards to tasks
	public final static int EVENT_QUESTIONNAIRE_UPDATE=204;

	public final static int EVENT_DELETED_QUESTIONNAIRE=300;
	public final static int EVENT_DELETED_QUESTIONNAIRE_THAT_DOES_NOT_BELONG_TO_ANY_TASK=301;
	public final static int EVENT_DELETED_QUESTIONNAIRE_THAT_IS_NOT_AVAILABLE_ON_THE_QUESTSERVER=302;

	/**
	 * User-triggered ids share the 1xx range with task ids. They are told apart only because
	 * logTaskEvent and logUserEvent are separate methods, so an id passed to the wrong method
	 * falls into its default branch.
	 */
	public final static int EVENT_SYNC_BY_USER=110;
	public final static int EVENT_LOAD_QUESTIONNAIRES_BY_USER=111;

	public final static int EVENT_DELETE_PROJECT_BY_USER=112;
	public final static int EVENT_DELETE_PROJECT_RESULTS_BY_USER=113;
	public final static int EVENT_DELETE_PROJECT_PAUSED_RESULTS_BY_USER=115; // aka paused results
	public final static int EVENT_DELETE_PAUSED_DATA_SET_WHEN_STARTING_NEW_SURVEY_FOR_TASK_WITH_FINISH_TYPE_ONE=114;

	public final static int EVENT_DELETED_RESULTS=451;
	public final static int EVENT_DELETED_TRAINING_RESULT=452;

	public final static int EVENT_SYNCHRONIZED_RIDES=501;
	public final static int EVENT_DELETED_RIDES=502;

	public final static int EVENT_SYNCHRONIZED_REVIEW_DATA_SETS=601;
	public final static int EVENT_DELETED_REVIEW_DATA_SETS=602;

	public final static int EVENT_CONTINUE_PAUSED_SURVEY_EXPLICITLY=701;
	public final static int EVENT_CONTINUE_PAUSED_SURVEY_ON_APP_START=702;
	public final static int EVENT_CONTINUE_PAUSED_SURVEY_ON_START_NEW_SURVEY_FOR_TASK_WITH_FINISH_TYPE_ONE=703;



	/**
	 * Fetched once, when the class is initialised; every static method below writes through this
	 * same adaptor.
	 */
	private final static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getSurveyEventLoggingAdapter();

	
	/**
	 * Just add the given string to the log. Use with caution!
	 * @param info
	 */
	public static void log(String info) {
		logger.info(info);
	}

	/**
	 * Log events in regards to a task
	 * @param task
	 * @param eventID
	 */
	public static void logTaskEvent(IBTask task, int eventID) {
		// A null task is still logged, with this placeholder, so the event itself is not lost.
		String strLog = "Invalid task (null)";
		if (task != null) {
			strLog = taskInfoString(task.getId(), task.getName(), task.getVersion(), task.getQuestionnaire());
		}
		logTaskEvent(strLog, eventID);

	}

	/**
	 * Log events in regards to a task
	 * @param task
	 * @param eventID
	 */
	public static void logTaskEvent(TaskTransferObject task, int eventID) {
		String strLog = "Invalid task (null)";
		if (task != null) {
			strLog = taskInfoString(task.getId(), task.getName(), task.getVersion(), task.getQuestionnaireName());
		}
		logTaskEvent(strLog, eventID);
	}

	/**
	 * Unknown ids still produce a line prefixed "Unknown task event". The logUserEvent overloads
	 * do not do this: they write nothing for ids they do not handle.
	 */
	public static void logTaskEvent(String taskInfoString, int eventID) {
		switch (eventID) {
			case EVENT_NEW_TASK:
				logger.info("Stored a new synchronized task: " + taskInfoString);
				break;
			case EVENT_TASK_UPDATE:
				logger.info("Updated an existing synchronized task: " + taskInfoString);
				break;
			case EVENT_DELETED_TASK_DEFAULT:
				logger.info("Deleted task with ID: " + taskInfoString);
				break;
			case EVENT_DELETED_TASK_ACCORDING_TO_SYNC:
				logger.info("Deleted task after (task-)synchronization: " + taskInfoString);
				break;
			case EVENT_DELETED_TASK_WITH_NO_CORRESPONDING_QUESTIONNAIRE:
				logger.info("Deleted task " + taskInfoString + " because there where no questionnaires anymore, that belong to this task");
				break;
			default:
				logger.info("Unknown task event: " + taskInfoString);
		}
	}

	/**
	 * Just creates an info-string (based on group-information) usable for task-related log events
	 * @param taskID
	 * @param taskName
	 * @param version
	 * @param qningName
	 * @return
	 */
	private static String taskInfoString(String taskID, String taskName, long version, String qningName) {
		// For example, "ID: T7, name: Check, version: 3, questionnaire: Q1". Null values appear as
		// "null" through string concatenation.
		return "ID: " + taskID + ", name: " + taskName + ", version: " + version + ", questionnaire: " + qningName;
	}

	/**
	 * Just creates an info-string (based on group-information) usable for questionnaire-related log events. 
	 * @param qningName
	 * @param version if the version is < 1 it won't be used in the log
	 * @return
	 */
	private static String questionnaireInfoString(String qningName, int version) {
		StringBuffer sb = new StringBuffer();
		sb.append(qningName);
		// Version 0 or below is left out, so ("Survey", 2) gives "Survey v2" and ("Survey", -1)
		// gives "Survey".
		if (version > 0) { // ignore invalid versions
			sb.append(" v" + version);
		}
		return sb.toString();
	}

	/**
	 * Log events in regards to a questionnaire
	 * @param questionnaireName
	 * @param version
	 * @param eventID
	 */
	public static void logQuestionnaireEvent(String questionnaireName, int version, int eventID) {
		String log = questionnaireInfoString(questionnaireName, version);
		switch (eventID) {
			case EVENT_NEW_QUESTIONNAIRE_STANDALONE:
				logger.info("New questionnaire: " + log);
				break;
			case EVENT_NEW_QUESTIONNAIRE_OF_FULL_MANDATOR_SYNC:
				logger.info("New questionnaire for full mandator: " + log);
				break;
			case EVENT_NEW_QUESTIONNAIRE_OF_TASK:
				logger.info("New questionnaire of task: " + log);
				break;
			case EVENT_QUESTIONNAIRE_UPDATE:
				logger.info("Questionnaire update: " + log);
				break;
			default:
				logger.info("Unknown questionnaire event: " + log);
		}
	}

	/**
	 * Log events in regards to a questionnaire
	 * @param qningName
	 * @param eventID
	 */
	public static void logQuestionnaireEvent(String qningName, int eventID) {
		// Only the 30x delete ids are handled here. The versioned overload handles the 20x ids, so
		// passing an id to the other overload logs it as unknown.
		switch (eventID) {
			case EVENT_DELETED_QUESTIONNAIRE:
				logger.info("Deleted questionnaire " + qningName);
				break;
			case EVENT_DELETED_QUESTIONNAIRE_THAT_DOES_NOT_BELONG_TO_ANY_TASK:
				logger.info("Deleted questionnaire " + qningName + " that does not belong to any task anymore");
				break;
			case EVENT_DELETED_QUESTIONNAIRE_THAT_IS_NOT_AVAILABLE_ON_THE_QUESTSERVER:
				logger.info("Deleted questionnaire " + qningName + " that is not available on the QuestServer");
				break;
			default:
				logger.info("Unknown event in regards to questionnaire:" + qningName);
		}

	}

	/**
	 * Sync. was triggered by user
	 * 
	 */
	public static void logUserEvent(int eventID) {
		// Any id other than EVENT_SYNC_BY_USER writes nothing.
		switch (eventID) {
			case EVENT_SYNC_BY_USER:
				logger.info("Starting the synchronization ...");
				break;
			default:
		}

	}

	/**
	 * Any event that is triggerd by the user in regards to a list of questionnaires
	 * 
	 */
	public static void logUserEvent(String[] qningNames, int eventID) {

		switch (eventID) {
			case EVENT_LOAD_QUESTIONNAIRES_BY_USER:
				logger.info("Starting to load questionnaire(s) (" + getArrayItemsSeparatedByComma(qningNames) + ") triggered by user...");
				break;
			default:
		}

	}

	/**
	 * Any event that is triggerd by the user in regards to either one questionnaire or project without limiting it to a
	 * specific survey-result, some results of said project, or all of them.
	 * 
	 */
	public static void logUserEvent(String qningName, int eventID) {
		// -1 means "no specific result". Only the paused-data-set case prints the id, so the other
		// cases ignore it.
		logUserEvent(qningName, eventID, -1);
	}

	/**
	 * Any event that is triggered by the user affecting either project or questionnaire. If the given event is related to
	 * some specific survey-result the ID of said results should be given.
	 * 
	 */
	public static void logUserEvent(String qningName, int eventID, int specificResultID) {

		switch (eventID) {
			case EVENT_DELETE_PROJECT_BY_USER:
				logger.info("Starting to delete project of questionnaire '" + qningName + "' triggered by user ...");
				break;
			case EVENT_DELETE_PROJECT_RESULTS_BY_USER:
				logger.info("Starting to delete result(s) of project '" + qningName + "' triggered by user ...");
				break;
			case EVENT_DELETE_PAUSED_DATA_SET_WHEN_STARTING_NEW_SURVEY_FOR_TASK_WITH_FINISH_TYPE_ONE:
				// This is the only case that uses specificResultID. Reached through the
				// two-argument overload, it prints "[ID: -1]".
				logger.info("Starting to delete paused result [ID: " + specificResultID + "] of project '" + qningName + "' triggered by user ...");
				break;
			case EVENT_DELETE_PROJECT_PAUSED_RESULTS_BY_USER:
				logger.info("Starting to delete paused result(s) of questionnaire '" + qningName + "' triggered by user ...");
				break;
			default:
		}

	}

	/**
	 *  Any event that is triggered by the user affecting either project or questionnaire. Additionally an
	 *  considered project may belong to project associated with a specific questionnaire.
	 */
	public static void logUserEvent(String questionnaireName, String refersToProjectName, int eventID) {
		switch (eventID) {
			case EVENT_DELETE_PROJECT_BY_USER:
				logger.info("Starting to delete project '" + questionnaireName + "' of questionnaire '" + refersToProjectName + "' triggered by user ...");
				break;
			case EVENT_DELETE_PROJECT_RESULTS_BY_USER:
				logger.info("Starting to delete result(s) of project '" + questionnaireName + "' with questionnaire '" + refersToProjectName + "' triggered by user ...");
				break;
			default:

		}

	}

	/**
	 * E.g.: DELETE or SYNC is done!
	 * 
	 */
	public static void logEventDone() {
		logger.info("... DONE!");
	}

	/**
	 * @param qningName name of the qning
	 * @param syncedResults map containing the synchronized result IDs linked to SyncLog objects
	 */
	public static void logSynchronizedResultsOfQuestionnaire(String qningName, Hashtable syncedResults) {
		// -1 keeps the version suffix out of the message.
		logSynchronizedResultsOfQuestionnaire(qningName, -1, syncedResults);
	}

	/**
	 * @param qningName name of the qning
	 * @param version if < 1 the version won't be used in the log
	 * @param syncedResults map containing the synchronized result IDs linked to SyncLog objects
	 */
	public static void logSynchronizedResultsOfQuestionnaire(String qningName, int version, Hashtable syncedResults) {
		// A null map is treated as empty: the summary line is still written, with a count of 0.
		int size;
		if (syncedResults != null) {
			size = syncedResults.size();
		} else {
			size = 0;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("Synchronized and deleted " + size + " result(s) for questionnaire " + qningName);
		if (version > 0) {
			sb.append(" v" + version);
		}

		if (size > 0) {
			sb.append(": (");
			// Entries appear in Hashtable enumeration order, not insertion order. For example,
			// "(12/3/5, 14)" means result 12 had 3 of 5 media responses synced, and result 14 had
			// none to sync separately.
			Enumeration iter = syncedResults.keys();
			while (iter.hasMoreElements()) {
				// Keys must be Long and values SyncLog; any other type fails on these casts.
				Long key = (Long) iter.nextElement();
				SyncLog resultLog = (SyncLog) syncedResults.get(key);
				sb.append(key.longValue());
				if (resultLog.totalMediaResponseCount > 0) {
					// media responses synced separately: synced/total
					sb.append("/");
					sb.append(resultLog.syncedMediaResponseCount);
					sb.append("/");
					sb.append(resultLog.totalMediaResponseCount);
				}
				// The separator goes only between entries, never after the last one.
				if (iter.hasMoreElements()) {
					sb.append(", ");
				}
			}
			sb.append(")");
		}
		logger.info(sb.toString());
	}

	/**
	 * Just logs the amount of remaining media files that were synced
	 */
	public static void logSynchronizedRemainingMediaResponseFiles(int amountOfSyncedFiles) {
		// A null name makes the next method leave out the " of questionnaire" suffix.
		logSynchronizedRemainingMediaFilesOfQuestionnaire(null, amountOfSyncedFiles);
	}

	public static void logSynchronizedRemainingMediaFilesOfQuestionnaire(String qningName, int amountOfSyncedFiles) {
		// A count of zero or below writes nothing.
		if (amountOfSyncedFiles > 0) {
			String qningInfo = qningName != null ? " of questionnaire: " + qningName : "";
			logger.info("Synchronized " + amountOfSyncedFiles + " remaining media file(s)" + qningInfo);
		}

	}

	public static void logResultStatusUpdate(int affectedResults, String qningName) {
		if (affectedResults > 0) {
			logger.info("Updated the status of " + affectedResults + " result(s) after reviewing the results of questionnaire: " + qningName);
		}
	}

	public static void logSynchronizedRejectedTasks(String[] rejectedTaskIDs) {
		// rejectedTaskIDs must not be null, because its length is read directly here.
		logger.info("Synchronized " + rejectedTaskIDs.length + " rejected task(s) (" + getArrayItemsSeparatedByComma(rejectedTaskIDs) + ")");
	}

	public static void logSynchronizedCanceledTasks(String[] canceledTaskIDs) {
		logger.info("Synced " + canceledTaskIDs.length + " canceled task(s) (" + getArrayItemsSeparatedByComma(canceledTaskIDs) + ")");
	}

	public static void logSynchronizedExpiredTasks(String[] expiredTaskIDs) {
		logger.info("Synced " + expiredTaskIDs.length + " expired task(s) (" + getArrayItemsSeparatedByComma(expiredTaskIDs) + ")");
	}

	public static void logResultsEvent(String qningName, int amountOfResults, int eventID) {
		switch (eventID) {
			case EVENT_DELETED_RESULTS:
				// Zero deleted results are not logged, but a training-result deletion is always
				// logged.
				if (amountOfResults > 0) {
					logger.info("Deleted " + amountOfResults + " result(s) of questionnaire: " + qningName);
				}
				break;
			case EVENT_DELETED_TRAINING_RESULT:
				logger.info("Deleting a training result of project: " + qningName);
				break;
			default:
		}
	}

	public static void logTrafficRideDataEvent(String qningName, int amountOfRides, int eventID) {
		switch (eventID) {
			case EVENT_SYNCHRONIZED_RIDES:
				if (amountOfRides > 0) {
					logger.info("Synchronized " + amountOfRides + " ride(s) of questionnaire: " + qningName);
				}
				break;
			case EVENT_DELETED_RIDES:
				if (amountOfRides > 0) {
					logger.info("Deleted " + amountOfRides + " count data set(s) of ride (" + qningName + ")...");
				}
				break;
			default:
		}
	}

	public static void logReviewDataEvent(String qningName, int amountOfReviewDataSets, int eventID) {
		switch (eventID) {
			case EVENT_SYNCHRONIZED_REVIEW_DATA_SETS:
				if (amountOfReviewDataSets > 0) {
					logger.info("Synchronized and deleted " + amountOfReviewDataSets + " review data set(s)");
				}
				break;
			case EVENT_DELETED_REVIEW_DATA_SETS:
				if (amountOfReviewDataSets > 0) {
					logger.info("Deleted " + amountOfReviewDataSets + " review data set(s) of qustionnaire: " + qningName);
				}
				break;
			default:
		}
	}

	/**
	 * There is no default branch, so an unknown id writes nothing.
	 */
	public static void logContinueSurvey(int eventID, String taskInfo, int resultID) {
		switch (eventID) {
			case EVENT_CONTINUE_PAUSED_SURVEY_EXPLICITLY:
				logger.info("Resuming survey [result-ID: " + resultID + "] for task [" + taskInfo + "] explicitly (via task-details).");
				break;
			case EVENT_CONTINUE_PAUSED_SURVEY_ON_APP_START:
				logger.info("Resuming an survey [result-ID: " + resultID + "] on app-start for the task [" + taskInfo + "].");
				break;
			case EVENT_CONTINUE_PAUSED_SURVEY_ON_START_NEW_SURVEY_FOR_TASK_WITH_FINISH_TYPE_ONE:
				logger.info("Resuming survey [result-ID: " + resultID + "] when actually wanting to start a new survey for the task [" + taskInfo + "] with finish-type 1.");
				break;
		}
	}

	public static void logConfig(Map<String, String> params) {
		if (params != null && params.size() != 0) {
			// The masking is done on a copy, so the caller's map keeps its real values. A null or
			// empty map writes nothing.
			Map<String, String> hiddenProtectedParams = new HashMap<String, String>();
			hiddenProtectedParams.putAll(params);
			// Replacing only keys that are present means masking never adds gateway entries that
			// the caller did not configure.
			if (params.containsKey(MQuestConfigurationKeys.GATEWAY_PASSWORD)) {
				hiddenProtectedParams.put(MQuestConfigurationKeys.GATEWAY_PASSWORD, "***");
			}
			if (params.containsKey(MQuestConfigurationKeys.GATEWAY_USER)) {
				hiddenProtectedParams.put(MQuestConfigurationKeys.GATEWAY_USER, "***");
			}
			// Entry order follows HashMap iteration, not the order of the caller's map.
			String logText = StringUtil.join(hiddenProtectedParams, ";", "=");
			logger.info("Reinitializing mQuest with configuration: " + logText);
		}
	}

	public static void resetSurveyNotesInput() {
		logger.info("Reset survey notes input triggered by user!");
	}

	/*
	 * ###################### these are just log/event information objects ########################
	 */

	/**
	 * Information about a synced mq-result
	 */
	public static class SyncLog {

		/**
		 * the ID of the result on the server
		 */
		public long serverSideResultId;
		/**
		 * The total amount of media-responses that have to be synced separately
		 */
		public int totalMediaResponseCount = 0;
		/**
		 * the amount of media-responses that already have been synced separately
		 */
		public int syncedMediaResponseCount = 0;

		/**
		 * @param serverSideResultId the id of the result on the server
		 */
		public SyncLog(long serverSideResultId) {
			this.serverSideResultId = serverSideResultId;

		}

		/**
		 * The synced/total counts are printed only when this total is above 0.
		 */
		public void setTotalMediaResponseCount(int totalMediaResponsesCount) {
			this.totalMediaResponseCount = totalMediaResponsesCount;
		}

		/**
		 * Just increase the value for synced media-responses of the result by 1
		 */
		public void increasedSyncedMediaResponseCount() {
			// The count is not checked against totalMediaResponseCount.
			this.syncedMediaResponseCount++;
		}

	}

	/*
	 * #####ONLY UTIL BEYOND THIS POINT##########
	 */
	private final static String getArrayItemsSeparatedByComma(String[] array) {
		// A null array gives "?", an empty array gives "", and {"a","b"} gives "a, b".
		StringBuffer log = new StringBuffer();
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				log.append(array[i]);
				if (i < array.length - 1) {
					log.append(", ");
				}
			}
		} else {
			log.append("?");
		}
		return log.toString();
	}

}
