/*
 * Exposes common survey-client use cases through a lazily created singleton: storing configuration
 * and global variables, checking whether a questionnaire is held locally, counting completed
 * results, retrieving questionnaires, synchronizing, starting new or paused questionings, and
 * deleting results or questionnaires. Property, availability, count and task lookups call DAOs or
 * ResultsInformationBL directly and return a value. Every other method builds a command, overrides
 * its success and failure callbacks, and calls startCommand. Those callbacks report through a
 * local broadcast with the action "de.dalvorio.mQuestSurvey.context.module.BROADCAST" and a single
 * extra whose key names the event and whose value is a Bundle from one of three helper methods.
 * Callers learn the outcome only by registering a receiver for that action with
 * LocalBroadcastManager.
 */
package de.dalvorio.mQuestSurvey.context;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuestSurvey.context.module.IMQuestModule;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.DeleteQuestionnairesCommando;
import de.dalvorio.mQuestSurvey.ui.commands.RetrieveQuestionnairesCommando;
import de.dalvorio.mQuestSurvey.ui.commands.StartPausedQningCommando;
import de.dalvorio.mQuestSurvey.ui.commands.StartQningCommando;
import de.dalvorio.mQuestSurvey.ui.commands.SyncCommando;
import de.dalvorio.mQuestSurvey.ui.commands.result.DialogResult;
import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandResult;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Module with common use cases which are frequently used in the mQuest-Client.
 */
class MQuestModuleImpl implements IMQuestModule {

	/**
	 * Created on the first call to getInstance and reused for the rest of the process.
	 */
	private static MQuestModuleImpl INSTANCE;

	/**
	 * Synchronized so that concurrent first calls create only one instance; the class is
	 * package-private, so outside code reaches it through the IMQuestModule type.
	 */
	public static synchronized IMQuestModule getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new MQuestModuleImpl();
		}

		return INSTANCE;
	}
	
	/**
	 * Writes each entry to the properties DAO, with String values going to setUTF and Integer
	 * values to setInt. Entries of any other type, and entries with null values, are skipped
	 * without notice. For example, {"a":"x","b":5,"c":true} stores "a" and "b" and ignores "c". A
	 * null map throws at entrySet.
	 */
	@Override
	public void applyConfiguration(Context context, Map<String, Object> config) {
		
		IMQuestPropertiesDAO propsDao = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();
		Iterator<Entry<String, Object>> iter = config.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, Object> entry = iter.next();
			if(entry.getValue() instanceof String){
				propsDao.setUTF(entry.getKey(),(String)entry.getValue(), true);
			}else if(entry.getValue() instanceof Integer){
				propsDao.setInt(entry.getKey(),(Integer)entry.getValue(), true);
			}
		}
	}
	

	/**
	 * Every entry is passed to setGlobalVarValue unchanged, including null values; a null map
	 * throws at entrySet.
	 */
	@Override
	public void applyGlobalVariables(Context context, Map<String,String> variables) {
		IMQuestPropertiesDAO propsDao = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();
		Iterator<Entry<String, String>> iterator = variables.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, String> entry = iterator.next();
			propsDao.setGlobalVarValue(entry.getKey(), entry.getValue());
		}
	}
	

	/**
	 * Wraps the array from getQuestionnaireList in a list and does a linear equals search, so the
	 * id must match exactly, including case.
	 */
	@Override
	public boolean isQuestionnaireLocallyAvailable(Activity context,
			String questionnaireId) {
		return Arrays.asList(MQuest.getInstance(context).getBaseFactory().getQnnaireDAO().getQuestionnaireList()).contains(questionnaireId);
	}

	/**
	 * Passing a null task id makes ResultsInformationBL count completed results for the
	 * questionnaire as a whole; the context argument is not used.
	 */
	@Override
	public int getCompletedResultsCountForQuestionnaire(Context context,
			String questionnaireId) {
		return new ResultsInformationBL( null , questionnaireId).getCompletedResultCount();
	}

	/**
	 * Counts only the completed results of the given task within the questionnaire; the context
	 * argument is not used.
	 */
	@Override
	public int getCompletedResultsCount(Context context,
			String questionnaireId, String taskId) {
		return new ResultsInformationBL(taskId, questionnaireId).getCompletedResultCountOfTask();
	}

	/**
	 * The single id goes in a one-element list. Receivers must use the exact extra keys shown
	 * below, spelling included, to tell success from failure.
	 */
	@Override
	public void retrieveQuestionnaire(Activity context,
			String questionnaireId) {
		
		List<String> qIds = Collections.singletonList(questionnaireId);
		
		RetrieveQuestionnairesCommando cmd = new RetrieveQuestionnairesCommando(
				context, qIds) {

			@Override
			protected void onPostExecute(
					MQuestCommandResult<DialogResult> commandResult) {
				Intent intent = new Intent(
						"de.dalvorio.mQuestSurvey.context.module.BROADCAST");
				intent.putExtra(
						"de.dalvorio.mQuestSurvey.context.module.RETRIEVE_QUESIONNAIRE_FINISHED",
						buildBundleForDialogResult(commandResult));
				// The broadcast goes through the application-wide context from
				// MQuestApplicationContext, not the activity that was passed in.
				LocalBroadcastManager
						.getInstance(MQuestApplicationContext.getContext()).sendBroadcast(
								intent);
			}

			@Override
			protected void onCommandFailed(
					MQuestCommandResult<DialogResult> commandResult) {
				Intent intent = new Intent(
						"de.dalvorio.mQuestSurvey.context.module.BROADCAST");
				intent.putExtra(
						"de.dalvorio.mQuestSurvey.context.module.RETRIEVE_QUESIONNAIRE_FAILED",
						buildBundleForDialogResult(commandResult));
				LocalBroadcastManager
						.getInstance(MQuestApplicationContext.getContext()).sendBroadcast(
								intent);
			}
		};

		cmd.startCommand();
	}
	
	/**
	 * Puts MESSAGETYPE and ERRORCODE from the DialogResult into the bundle. If the command result
	 * or its payload is null, the bundle is empty, so receivers should test containsKey rather
	 * than read a default of 0.
	 */
	private Bundle buildBundleForDialogResult(MQuestCommandResult<DialogResult> commandResult) {
		Bundle extra = new Bundle();
		if (commandResult != null && commandResult.getResult() != null) {
			extra.putInt("MESSAGETYPE", commandResult.getResult()
					.getType());

			extra.putInt("ERRORCODE", commandResult.getResult()
					.getErrorCode());
		}

		return extra;
	}

	/**
	 * Chains up to three commands. If the questionnaire is local, the chain is sync and then start
	 * questioning. Otherwise it is retrieve, then sync, then start questioning. A retrieval
	 * failure ends the chain. A sync failure still starts questioning, and a successful sync stops
	 * the chain only when its error code is 2005. Each step sends its own AUTOSTART_* broadcast.
	 */
	@Override
	public void autostartQuestioningForQuestionnaire(Activity context,
			String taskId, String questionnaireId) {
		
		// Used only by the retrieve command; the start and sync commands do not need the list.
		final List<String> qIds = Collections.singletonList(questionnaireId);
		// Built before the sync command so that the sync callbacks can capture it; it has to be
		// final for the anonymous classes to reference it.
		final StartQningCommando startQningCommando =
			new StartQningCommando(context, taskId, questionnaireId) {
				
				@Override
				protected void onPostExecute(
						MQuestCommandResult<Void> commandResult) {
					
					Intent intent = new Intent("de.dalvorio.mQuestSurvey.context.module.BROADCAST");
					// The finished event carries an empty bundle, because the Void result has
					// nothing to report.
					intent.putExtra("de.dalvorio.mQuestSurvey.context.module.AUTOSTART_START_QUESTIONING_FINISHED", new Bundle());
					LocalBroadcastManager.getInstance(MQuestApplicationContext.getContext()).sendBroadcast(intent);
				}

				@Override
				protected void onCommandFailed(
						MQuestCommandResult<Void> commandResult) {
					
					Intent intent = new Intent("de.dalvorio.mQuestSurvey.context.module.BROADCAST");
					// The failure bundle carries only the error reason, if there is one.
					intent.putExtra("de.dalvorio.mQuestSurvey.context.module.AUTOSTART_START_QUESTIONING_FAILED", buildBundleForVoidResult(commandResult));
					LocalBroadcastManager.getInstance(MQuestApplicationContext.getContext()).sendBroadcast(intent);
				}
			};
		final SyncCommando getSyncCommand = new SyncCommando(context) {
			@Override
			protected void onPostExecute(
					MQuestCommandResult<IMessage> commandResult) {

				Intent intent = new Intent("de.dalvorio.mQuestSurvey.context.module.BROADCAST");
				intent.putExtra("de.dalvorio.mQuestSurvey.context.module.AUTOSTART_SYNCHRONIZING_FINISHED", buildResultBundleForIMessage(commandResult));
				LocalBroadcastManager.getInstance(MQuestApplicationContext.getContext()).sendBroadcast(intent);
				
				// error code 2005 stops the autostart after synchronizing
				if (commandResult == null 
						|| commandResult.getResult() == null
						|| commandResult.getResult().getErrorCode() != 2005) {
					// This branch also runs when the result or its payload is null, so only an
					// explicit 2005 halts the chain.
					startQningCommando.startCommand();
				}
			}
			
			@Override
			protected void onCommandFailed(
					MQuestCommandResult<IMessage> commandResult) {
				
				Intent intent = new Intent("de.dalvorio.mQuestSurvey.context.module.BROADCAST");
				intent.putExtra("de.dalvorio.mQuestSurvey.context.module.AUTOSTART_SYNCHRONIZING_FAILED", buildResultBundleForIMessage(commandResult));
				LocalBroadcastManager.getInstance(MQuestApplicationContext.getContext()).sendBroadcast(intent);
				
				// Unlike success with code 2005, a failed sync still moves on to starting the
				// questioning.
				startQningCommando.startCommand();
			};
		};
		
		final RetrieveQuestionnairesCommando retrieveQCommand =
				new RetrieveQuestionnairesCommando(context, qIds ) {
					@Override
					protected void onPostExecute(
							MQuestCommandResult<DialogResult> commandResult) {

						// The sync command is started before this step's finished broadcast is
						// sent.
						getSyncCommand.startCommand();
						
						Intent intent = new Intent("de.dalvorio.mQuestSurvey.context.module.BROADCAST");
						// The bundle is built from the inherited resultHolder field rather than
						// from the commandResult parameter.
						intent.putExtra("de.dalvorio.mQuestSurvey.context.module.AUTOSTART_RETRIEVING_QUESTIONNAIRE_FINISHED", buildBundleForDialogResult(resultHolder));
						LocalBroadcastManager.getInstance(MQuestApplicationContext.getContext()).sendBroadcast(intent);
					}
					
					@Override
					protected void onCommandFailed(
							MQuestCommandResult<DialogResult> commandResult) {
						
						// No further command is started here, so the chain ends with this failure
						// broadcast.
						Intent intent = new Intent("de.dalvorio.mQuestSurvey.context.module.BROADCAST");
						intent.putExtra("de.dalvorio.mQuestSurvey.context.module.AUTOSTART_RETRIEVING_QUESTIONNAIRE_FAILED", buildBundleForDialogResult(commandResult));
						LocalBroadcastManager.getInstance(MQuestApplicationContext.getContext()).sendBroadcast(intent);
					}
				};
		
		// Picks the entry point of the chain: skip the download when the id is already in the
		// local questionnaire list.
		if(isQuestionnaireLocallyAvailable(context, questionnaireId)){
			getSyncCommand.startCommand();
		} else {
			retrieveQCommand.startCommand();
		}
	}

	@Override
	public void startPausedQuestioning(Activity context, int parsedResultId,
			String taskId) {
		// The questionnaire name is looked up through the task DAO from taskId before the command
		// is created. parsedResultId selects the paused result to resume.
		StartPausedQningCommando cmd =
			new StartPausedQningCommando(context, parsedResultId, MQuest.getInstance(context).getBaseFactory().getTaskDAO().loadQuestionnaireName(taskId)) {

				@Override
				protected void onPostExecute(
						MQuestCommandResult<Void> commandResult) {
					
					Intent intent = new Intent("de.dalvorio.mQuestSurvey.context.module.BROADCAST");
					intent.putExtra("de.dalvorio.mQuestSurvey.context.module.START_PAUSED_QUESTIONING_FINISHED", new Bundle());
					LocalBroadcastManager.getInstance(MQuestApplicationContext.getContext()).sendBroadcast(intent);
				}

				@Override
				protected void onCommandFailed(
						MQuestCommandResult<Void> commandResult) {
					
					Intent intent = new Intent("de.dalvorio.mQuestSurvey.context.module.BROADCAST");
					intent.putExtra("de.dalvorio.mQuestSurvey.context.module.START_PAUSED_QUESTIONING_FAILED", buildBundleForVoidResult(commandResult));
					LocalBroadcastManager.getInstance(MQuestApplicationContext.getContext()).sendBroadcast(intent);
				}
			};
		cmd.startCommand();
	}
	

	/**
	 * Starts a questioning on its own, with no retrieval or sync, and reports it under the
	 * START_QUESTIONING_* keys.
	 */
	@Override
	public void startQuestioning(Activity context, String taskId,
			String questionnaireId) {
		StartQningCommando cmd =
			new StartQningCommando(context, taskId, questionnaireId) {

				@Override
				protected void onPostExecute(
						MQuestCommandResult<Void> commandResult) {

					Intent intent = new Intent("de.dalvorio.mQuestSurvey.context.module.BROADCAST");
					intent.putExtra("de.dalvorio.mQuestSurvey.context.module.START_QUESTIONING_FINISHED", new Bundle());
					LocalBroadcastManager.getInstance(MQuestApplicationContext.getContext()).sendBroadcast(intent);
				}

				@Override
				protected void onCommandFailed(
						MQuestCommandResult<Void> commandResult) {

					Intent intent = new Intent("de.dalvorio.mQuestSurvey.context.module.BROADCAST");
					intent.putExtra("de.dalvorio.mQuestSurvey.context.module.START_QUESTIONING_FAILED", buildBundleForVoidResult(commandResult));
					LocalBroadcastManager.getInstance(MQuestApplicationContext.getContext()).sendBroadcast(intent);
				}
			};
		cmd.startCommand();
	}
	
	/**
	 * Stores only the error reason, under ERROR_RESULT; the bundle stays empty when there is no
	 * error. The delete methods also pass their raw-typed results here.
	 */
	private Bundle buildBundleForVoidResult(
			MQuestCommandResult<Void> commandResult) {
		Bundle extra = new Bundle();
		if( commandResult != null && commandResult.getError()!=null){
			extra.putSerializable("ERROR_RESULT", commandResult.getError().getReason());
		}
		return extra;
	}

	/**
	 * Passes the questionnaire id and task type 101 to the task DAO and returns whatever array it
	 * gives back.
	 */
	@Override
	public String[] loadGeneratedTasksForQuestionnaire(Activity context,
			String questionnaireId) {
		return MQuest.getInstance(context).getBaseFactory().getTaskDAO()
			.loadTaskForQuestionnaireWithTaskType(questionnaireId, 101);
	}

	/**
	 * Synchronizes on its own and reports the outcome under SYNC_FINISHED or SYNC_FAILED.
	 */
	@Override
	public void synchronizeClient(Activity context) {
		SyncCommando cmd = new SyncCommando(context) {
			@Override
			protected void onPostExecute(
					MQuestCommandResult<IMessage> commandResult) {
				Intent intent = new Intent(
						"de.dalvorio.mQuestSurvey.context.module.BROADCAST");
				intent.putExtra(
						"de.dalvorio.mQuestSurvey.context.module.SYNC_FINISHED",
						buildResultBundleForIMessage(commandResult));
				LocalBroadcastManager
						.getInstance(MQuestApplicationContext.getContext()).sendBroadcast(
								intent);
			}

			@Override
			protected void onCommandFailed(
					MQuestCommandResult<IMessage> commandResult) {
				Intent intent = new Intent(
						"de.dalvorio.mQuestSurvey.context.module.BROADCAST");
				intent.putExtra("de.dalvorio.mQuestSurvey.context.module.SYNC_FAILED",
						buildResultBundleForIMessage(commandResult));
				LocalBroadcastManager
						.getInstance(MQuestApplicationContext.getContext()).sendBroadcast(
								intent);
			}
		};
		cmd.startCommand();
		
	}
	
	/**
	 * Merges both kinds of payload into one bundle. MESSAGETYPE and ERRORCODE come from the
	 * IMessage result, and ERROR_RESULT comes from the error, so a single bundle can hold all
	 * three keys. A null command result gives an empty bundle.
	 */
	private Bundle buildResultBundleForIMessage(
			MQuestCommandResult<IMessage> commandResult) {
		Bundle extra = new Bundle();
		if (commandResult != null) {
			if(commandResult.getResult() != null){
				extra.putInt("MESSAGETYPE", commandResult.getResult()
						.getMessageType());
	
				extra.putInt("ERRORCODE", commandResult.getResult()
						.getErrorCode());
			}

			if (commandResult.getError() != null) {
				extra.putSerializable("ERROR_RESULT", commandResult.getError()
						.getReason());
			}
		}

		return extra;
	}

	/**
	 * Uses an inline command because there is no dedicated command class for this action. taskId
	 * is final so that runCmd can capture it.
	 */
	@Override
	public void deleteResultsForTask(Activity context, final String taskId) {
		AbstractMQuestCommand cmd = new AbstractMQuestCommand(
				context) {

			@Override
			public void runCmd() {
				try {
					// activity is inherited from AbstractMQuestCommand and holds the context given
					// to its constructor.
					ManagementController manager = ManagementController
							.getInstance(activity);
					manager.deleteResultsOfTask(taskId);
				} catch (MQuestServiceException e) {
					// The service exception is handed to abortWithError rather than thrown out of
					// runCmd.
					this.abortWithError(e);
				}
			}

			@Override
			protected void onPostExecute(MQuestCommandResult commandResult) {

				Intent intent = new Intent(
						"de.dalvorio.mQuestSurvey.context.module.BROADCAST");
				intent.putExtra(
						"de.dalvorio.mQuestSurvey.context.module.DELETE_RESULTS_FOR_TASK_FINISHED",
						new Bundle());
				LocalBroadcastManager
						.getInstance(MQuestApplicationContext.getContext()).sendBroadcast(
								intent);
			}

			@Override
			protected void onCommandFailed(MQuestCommandResult commandResult) {

				Intent intent = new Intent(
						"de.dalvorio.mQuestSurvey.context.module.BROADCAST");
				intent.putExtra("de.dalvorio.mQuestSurvey.context.module.DELETE_RESULTS_FOR_TASK_FAILED",
						buildBundleForVoidResult(commandResult));
				LocalBroadcastManager
						.getInstance(MQuestApplicationContext.getContext()).sendBroadcast(
								intent);
			}

		};
		
		cmd.startCommand();

	}

	/**
	 * Wraps the single id in a one-element array. Note that the failure key is
	 * DELETE_RESULTS_QUESTIONNAIRE_FAILED, not DELETE_QUESTIONNAIRE_FAILED, so receivers must
	 * match it exactly.
	 */
	@Override
	public void deleteQuestionnaire(Activity context, String questionnaireId) {
		new DeleteQuestionnairesCommando(context, new String[]{questionnaireId}){
			@Override
			protected void onPostExecute(MQuestCommandResult commandResult) {

				Intent intent = new Intent(
						"de.dalvorio.mQuestSurvey.context.module.BROADCAST");
				intent.putExtra(
						"de.dalvorio.mQuestSurvey.context.module.DELETE_QUESTIONNAIRE_FINISHED",
						new Bundle());
				LocalBroadcastManager
						.getInstance(MQuestApplicationContext.getContext()).sendBroadcast(
								intent);
			}

			@Override
			protected void onCommandFailed(MQuestCommandResult commandResult) {

				Intent intent = new Intent(
						"de.dalvorio.mQuestSurvey.context.module.BROADCAST");
				intent.putExtra("de.dalvorio.mQuestSurvey.context.module.DELETE_RESULTS_QUESTIONNAIRE_FAILED",
						buildBundleForVoidResult(commandResult));
				LocalBroadcastManager
						.getInstance(MQuestApplicationContext.getContext()).sendBroadcast(
								intent);
			}
		}.startCommand();
		
	}
}
