/*
 * Downloads a list of questionnaires one at a time and reports the outcome in a single dialog.
 * runCmd checks for a connection and refreshes the auth token, then loads each name in order.
 * Before each load it publishes the item's index, which onProgressUpdate turns into a wait label.
 * Service errors are collected as it goes, and createResult then builds a DialogResult that
 * onPostExecute shows with a ShowStartCommando as the OK action. The loop, createResult and
 * onPostExecute share the requested list and the ManagementController fetched in the constructor.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuestSurvey.ui.commands.result.DialogResult;
import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandResult;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

import java.util.ArrayList;
import java.util.List;

public class RetrieveQuestionnairesCommando extends AbstractMQuestConnectionCommand<Integer, DialogResult> {
	private List<String> qnnairesToLoad;
	private ManagementController pc;

	public RetrieveQuestionnairesCommando(Activity activity, List<String> qnnairesToLoad){
		super(activity);
		this.qnnairesToLoad = qnnairesToLoad;
		pc = ManagementController.getInstance(activity);
	}

	@Override
	public void runCmd() {
		super.runCmd();
		super.assertConnectionAvailable();

		// When refreshAuthToken returns true, runCmd stops here without loading anything or
		// posting a result.
		if (refreshAuthToken(activity)) {
			return;
		}
		
		List<String> loadedQnnaires = new ArrayList<String>();
		// Holds all questionnaires that generated some sort of error
		StringBuffer fails = null;
		boolean serviceError = false;

		String errorTitle = null;
		String errorMessage = null;
		int errorCode = 0;
		boolean detailsPossible = false;
		try{
			EventLog.logUserEvent(qnnairesToLoad.toArray(new String[qnnairesToLoad.size()]), 111);
			for (int i = 0; i < qnnairesToLoad.size(); i++){
				try{
					publishProgress(i);
					pc.loadQuestionnaire(qnnairesToLoad.get(i));
					loadedQnnaires.add(qnnairesToLoad.get(i));
				} catch (MQuestServiceException se) {
						// Each service error overwrites these values, so the last error wins. For
						// example, if questionnaires A and C fail, the title, message and code
						// come from C, while fails lists both.
						errorTitle = se.getTitle();
						errorMessage = se.getMessage();
						errorCode = se.getErrorCode();
						detailsPossible = se.isDetailsPossible();
						serviceError = true;
					// A stopping error discards the collected failures, so the dialog shows only
					// this error's message, and the remaining names are never attempted.
					if (se.isStopMultipleServiceCall()) {
						// Stop calling other Web Service operation.
						fails = null;
						break;
					} 
					if (fails == null) {
						fails = new StringBuffer();
					}
					// Each failure adds a line of the form "\n- name", which createResult appends
					// to the error message.
					fails.append("\n- ").append(se.getConcearnedQuestionnaire());
				} 
			} 
		} finally {
			// Runs even when an exception other than a service error escapes the loop, in which
			// case postResult below is not reached.
			EventLog.logEventDone();
		}
		postResult(createResult(!loadedQnnaires.isEmpty(), serviceError,
				detailsPossible,
				errorTitle, errorMessage, fails, errorCode));
	}

	@Override
	protected void onProgressUpdate(Integer currentQnnaireIdx) {
		StringBuffer action = new StringBuffer();
		action.append(I18NTexts.getI18NText("CHOICE_DIALOG_DOWNLOADING_ACTION_STRING")).append(": ");
		// The index comes from publishProgress(i) in runCmd, so it points into the same
		// qnnairesToLoad list.
		action.append(qnnairesToLoad.get(currentQnnaireIdx));
		LocalBroadcastUtils.setWaitLabel(activity, action.toString());
	}

	@Override
	protected void onPostExecute(MQuestCommandResult<DialogResult> resultObj) {
		DialogResult result = resultObj.getResult();
		// detailsPossible comes from the last service error and is false when there was no error.
		if (result.isDetailsAvailable()) {
			ShowStartCommando okCallback = new ShowStartCommando(activity);
			DialogFactory.displayOkOrDetailsDialog(activity, 
					result.getTitle(), 
					result.getMessage(), 
					result.getType(),
					okCallback, 
					null);
		} else {
			ShowStartCommando okCallback = new ShowStartCommando(activity);
			DialogFactory.displayOkDialog(activity, result.getTitle(), result.getMessage(), result.getType(), okCallback);
		} 
	}

	@Override
	protected void onCommandFailed(MQuestCommandResult<DialogResult> resultObj) {
		// Shows the message of the failure's cause as the connection summary.
		super.displayConnectionSummary(
				resultObj.getError().getCause().getMessage(),
				null
				);
	}

	/**
	 * Creates the dialog result describing the outcome of the download.
	 * @param isAtLeastOneQnnaireLoaded
	 * @param serviceError
	 * @param detailsPossible
	 * @param title
	 * @param message
	 * @param fails
	 * @param returnCode
	 * @return
	 */
	private DialogResult createResult(boolean isAtLeastOneQnnaireLoaded,
			boolean serviceError, boolean detailsPossible, String title, String message, StringBuffer fails, int returnCode) {
		// The type is 1 for a service error and 4 for a full success.
		int type;
		
		if(serviceError){
			// Gather all questionnaires that were not loaded and order the dialog to be displayed
			if(fails != null){
				// With a stopping error, fails is null, so the message is the service error's
				// message alone.
				message = message + fails.toString();
			} 
			type = 1;
		} else {
			title = I18NTexts.getI18NText("CHOICE_DIALOG_QUESTIONIGS_DOWNLOADED_TITLE");
			message = I18NTexts.getI18NText("SYNC_LOG_ENTRY_TYPE_NEW_TASKS_LOADED");
			// Display all new qnnaires
			for(String qnnaireName : qnnairesToLoad){
				// Each name goes on its own line, prefixed by a tab and a bullet character.
				message += "\t\u25CF " + qnnaireName + "\n";
			}
			type = 4;
		}
		
		// Close connections
		if(MQuestConfiguration.autoDisconnect){
			AbstractEnvAdaptorFactory.getInstance().disconnect();
		}

		// Perform a sync backup if anything was loaded
		if(isAtLeastOneQnnaireLoaded){
			// Runs after partial failures too. syncBackup receives the dialog message and returns
			// the message that is actually shown.
			message = pc.syncBackup(activity, message);
		}

		// returnCode is the last service error's code, or 0 when there was none.
		return new DialogResult(title, message, type, detailsPossible, returnCode);
	} 
}
