package de.dalvorio.mQuestSurvey.context.module;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * Host-app API of mQuest when it runs embedded as a module
 * ({@code MQuest.configure(configurer)} + {@code MQuest.getInstance(ctx).getModule()}).
 * <p>
 * Asynchronous operations report their outcome as a local broadcast
 * (androidx {@code LocalBroadcastManager}) with the action {@link #BROADCAST_ACTION}; the intent
 * carries exactly one extra whose key names the outcome (the {@code *_FINISHED} / {@code *_FAILED}
 * constants below) and whose value is a {@link android.os.Bundle} with the optional entries
 * {@link #EXTRA_MESSAGE_TYPE}, {@link #EXTRA_ERROR_CODE} (ints) and {@link #EXTRA_ERROR_RESULT}
 * (a serialized {@code MQuestCommandError.Reason}).
 */
public interface IMQuestModule {

	/** Action of the local broadcasts sent by the asynchronous operations. */
	String BROADCAST_ACTION = "de.dalvorio.mQuestSurvey.context.module.BROADCAST";

	/** Bundle entries of an outcome extra. */
	String EXTRA_MESSAGE_TYPE = "MESSAGETYPE";
	String EXTRA_ERROR_CODE = "ERRORCODE";
	String EXTRA_ERROR_RESULT = "ERROR_RESULT";

	/** Outcome extras (keys of the broadcast intent). */
	String RETRIEVE_QUESIONNAIRE_FINISHED = "de.dalvorio.mQuestSurvey.context.module.RETRIEVE_QUESIONNAIRE_FINISHED";
	String RETRIEVE_QUESIONNAIRE_FAILED = "de.dalvorio.mQuestSurvey.context.module.RETRIEVE_QUESIONNAIRE_FAILED";
	String AUTOSTART_START_QUESTIONING_FINISHED = "de.dalvorio.mQuestSurvey.context.module.AUTOSTART_START_QUESTIONING_FINISHED";
	String AUTOSTART_START_QUESTIONING_FAILED = "de.dalvorio.mQuestSurvey.context.module.AUTOSTART_START_QUESTIONING_FAILED";
	String AUTOSTART_SYNCHRONIZING_FINISHED = "de.dalvorio.mQuestSurvey.context.module.AUTOSTART_SYNCHRONIZING_FINISHED";
	String AUTOSTART_SYNCHRONIZING_FAILED = "de.dalvorio.mQuestSurvey.context.module.AUTOSTART_SYNCHRONIZING_FAILED";
	String AUTOSTART_RETRIEVING_QUESTIONNAIRE_FINISHED = "de.dalvorio.mQuestSurvey.context.module.AUTOSTART_RETRIEVING_QUESTIONNAIRE_FINISHED";
	String AUTOSTART_RETRIEVING_QUESTIONNAIRE_FAILED = "de.dalvorio.mQuestSurvey.context.module.AUTOSTART_RETRIEVING_QUESTIONNAIRE_FAILED";
	String START_PAUSED_QUESTIONING_FINISHED = "de.dalvorio.mQuestSurvey.context.module.START_PAUSED_QUESTIONING_FINISHED";
	String START_PAUSED_QUESTIONING_FAILED = "de.dalvorio.mQuestSurvey.context.module.START_PAUSED_QUESTIONING_FAILED";
	String START_QUESTIONING_FINISHED = "de.dalvorio.mQuestSurvey.context.module.START_QUESTIONING_FINISHED";
	String START_QUESTIONING_FAILED = "de.dalvorio.mQuestSurvey.context.module.START_QUESTIONING_FAILED";
	String SYNC_FINISHED = "de.dalvorio.mQuestSurvey.context.module.SYNC_FINISHED";
	String SYNC_FAILED = "de.dalvorio.mQuestSurvey.context.module.SYNC_FAILED";
	String DELETE_RESULTS_FOR_TASK_FINISHED = "de.dalvorio.mQuestSurvey.context.module.DELETE_RESULTS_FOR_TASK_FINISHED";
	String DELETE_RESULTS_FOR_TASK_FAILED = "de.dalvorio.mQuestSurvey.context.module.DELETE_RESULTS_FOR_TASK_FAILED";
	String DELETE_QUESTIONNAIRE_FINISHED = "de.dalvorio.mQuestSurvey.context.module.DELETE_QUESTIONNAIRE_FINISHED";
	/** Sent when deleting a questionnaire failed (the key is spelled this way by the implementation). */
	String DELETE_QUESTIONNAIRE_FAILED = "de.dalvorio.mQuestSurvey.context.module.DELETE_RESULTS_QUESTIONNAIRE_FAILED";

	/**
	 * Stores configuration values (String or Integer values; others are ignored) in the mQuest
	 * properties. Synchronous.
	 */
	void applyConfiguration(Context context, Map<String, Object> config);

	/** Stores global variables (key → value). Synchronous. */
	void applyGlobalVariables(Context context, Map<String, String> variables);

	/** @return whether the questionnaire (name) is stored on the device. Synchronous. */
	boolean isQuestionnaireLocallyAvailable(Activity context, String questionnaireId);

	/** @return the number of completed results of the questionnaire over all tasks. Synchronous. */
	int getCompletedResultsCountForQuestionnaire(Context context, String questionnaireId);

	/** @return the number of completed results of the questionnaire within the task. Synchronous. */
	int getCompletedResultsCount(Context context, String questionnaireId, String taskId);

	/**
	 * Downloads the questionnaire from the server. Outcome: {@link #RETRIEVE_QUESIONNAIRE_FINISHED}
	 * or {@link #RETRIEVE_QUESIONNAIRE_FAILED}.
	 */
	void retrieveQuestionnaire(Activity context, String questionnaireId);

	/**
	 * Downloads the questionnaire if it is not on the device, synchronizes, then starts a survey of
	 * it (unless the sync ended with error code 2005). Outcomes: the {@code AUTOSTART_*} extras.
	 */
	void autostartQuestioningForQuestionnaire(Activity context, String taskId, String questionnaireId);

	/**
	 * Continues a paused survey of the task. Outcome: {@link #START_PAUSED_QUESTIONING_FINISHED} or
	 * {@link #START_PAUSED_QUESTIONING_FAILED}.
	 */
	void startPausedQuestioning(Activity context, int parsedResultId, String taskId);

	/**
	 * Starts a new survey. Outcome: {@link #START_QUESTIONING_FINISHED} or
	 * {@link #START_QUESTIONING_FAILED}.
	 */
	void startQuestioning(Activity context, String taskId, String questionnaireId);

	/** @return ids of the tasks generated for the questionnaire (task type 101). Synchronous. */
	String[] loadGeneratedTasksForQuestionnaire(Activity context, String questionnaireId);

	/** Synchronizes the client. Outcome: {@link #SYNC_FINISHED} or {@link #SYNC_FAILED}. */
	void synchronizeClient(Activity context);

	/**
	 * Deletes all results of the task. Outcome: {@link #DELETE_RESULTS_FOR_TASK_FINISHED} or
	 * {@link #DELETE_RESULTS_FOR_TASK_FAILED}.
	 */
	void deleteResultsForTask(Activity context, String taskId);

	/**
	 * Deletes the questionnaire from the device. Outcome: {@link #DELETE_QUESTIONNAIRE_FINISHED} or
	 * {@link #DELETE_QUESTIONNAIRE_FAILED}.
	 */
	void deleteQuestionnaire(Activity context, String questionnaireId);
}
