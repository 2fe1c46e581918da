/*
 * Deletes selected results of one task through ManagementController and logs a user event around
 * the deletion. On success it posts a toast with the number of deleted results to the UI thread.
 * If a DeleteResultsException is thrown, it logs the error and returns without a toast. The event
 * is marked done in either case.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management.datasets;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.DeleteResultsException;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;

public class DeleteDataSetsCommand extends AbstractMQuestCommand {

	private String taskId;
	private int[] resultIds;
	private ManagementController managementController;

	/**
	 * Constructor.
	 * 
	 * @param activity the activity providing the context
	 * @param taskId
	 *            id of the surveyplan which includes the to be deleted
	 *            results.
	 * @param resultIds
	 *            ids of the results to delete.
	 */
	public DeleteDataSetsCommand(
			Activity activity,
			String taskId,
			int[] resultIds) {
		super(activity);

		this.taskId = taskId;
		this.resultIds = resultIds;

        managementController = ManagementController.getInstance(activity);
	}

	@Override
	public void runCmd() {
		
		try {
			// The event opened here is closed by logEventDone in the finally block, whether the
			// delete succeeds or fails.
			EventLog.logUserEvent(this.taskId, 113);

			managementController.deleteSpecificResultsOfTask(this.taskId, resultIds);
			
		} catch (DeleteResultsException e) {
			log.error("error during delete results", e);
            Log.d("error", "error during delete results");
            // Returning here still runs the finally block but skips the success toast.
            return;
		} finally {
            EventLog.logEventDone();
		}

        // Toasts must be shown from the UI thread, so the message is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the plural key only for more than one id. For example, 3 ids give "3 " plus
                // the RESULTS_DELETED text, while 1 uses RESULT_DELETED.
                String label = resultIds.length > 1
                               ? resultIds.length + " " + I18NTexts.getI18NText("RESULTS_DELETED")
                               : resultIds.length + " " + I18NTexts.getI18NText("RESULT_DELETED");

                Toast.makeText(activity, label, Toast.LENGTH_LONG).show();
            }
        });
	}

}
