/*
 * Chooses drawable resource ids for display: one for a task, based on its paused results, type,
 * start conditions and status, and one for a message type.
 */
package de.dalvorio.mQuestSurvey.ui.utils;

import android.content.Context;

import de.dalvorio.mQuest.base.businesslogic.IMQuestTaskBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.context.MQuest;

public class ResourceUtils {


    /**
     * A null context or task yields the default task icon.
     */
    public static int getImageResourceForTask(Context context, IBTask task) {
        int resourceId = R.drawable.ic_cx_task_default;

        if (context == null || task == null) {
            return resourceId;
        }

        ResultsInformationBL resultsInformationBL = new ResultsInformationBL(task.getId(), task.getQuestionnaire());
        // Paused results take precedence over everything else: finish type 1 gives the single
        // paused icon, and any other finish type gives the multi paused icon.
        if (resultsInformationBL.getPausedTaskResultIdList().length > 0) {

            if (task.getFinishType() == 1L) {
                resourceId = R.drawable.ic_cx_task_paused;
            } else {
                resourceId = R.drawable.ic_cx_task_paused_multi;
            }
        } else if (task.getTaskType() == IBTask.TASK_TYPE_STANDARD_TASK) {
            MQuest mQuest = MQuest.getInstance(context);
            IMQuestTaskBL mQuestTaskBL = mQuest.getBaseFactory().getMQuestTaskBL();

            // If the task is ready to start (taskstatus) but not yet startable (geofence, timeframe)
            if (mQuestTaskBL.isTaskStartableByTaskStatus(task, true)) {
                if (mQuestTaskBL.isTimeframeConfigured(task) && !mQuestTaskBL.isInTimeFrame(task)) {
                    // Timeframe is configured and we are not yet within it
                    return R.drawable.ic_cx_task_timeframe;
                }
                else if (mQuestTaskBL.isGeoFenceConfigured(task) && !mQuestTaskBL.isOrWasInGeoFence(task)) {
                    // Geofence is configured and we have not yet been within it
                    return R.drawable.ic_cx_task_default;
                }
            }

            int status = task.getStatus();
            // Statuses without a case keep the default icon, and tasks of other types with no
            // paused results never reach this switch and keep it too. Example: a standard task
            // with status 5 that has no paused results and is not startable gets
            // ic_cx_task_complete.
            switch (status) {
                case 3:
                    resourceId = R.drawable.ic_cx_task_rejected;
                    break;
                case 4:
                    resourceId = R.drawable.ic_cx_task_canceled;
                    break;
                case 5:
                    resourceId = R.drawable.ic_cx_task_complete;
                    break;
                case 6:
                    resourceId = R.drawable.ic_cx_task_timeframe;
                    break;
                default:
                    break;
            }
        }

        return resourceId;
    }

    /**
     * Unlisted types, including 4, give the info icon; type 6 returns 0 instead of a drawable id.
     */
    public static int getResourceId(int msgType){
        int resourceId = R.drawable.ic_outline_info_24;
        switch (msgType){
            case 1: resourceId = R.drawable.ic_baseline_error_outline_24;
            break;
            case 2: resourceId = R.drawable.ic_baseline_do_not_disturb_24;
            break;
            case 3: resourceId = R.drawable.ic_round_warning_amber_24;
            break;
            case 5: resourceId = R.drawable.ic_baseline_question_mark_24;
            break;
            case 6: resourceId = 0;
            break;
        }
        return resourceId;
    }
}
