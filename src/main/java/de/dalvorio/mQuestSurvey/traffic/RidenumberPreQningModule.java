package de.dalvorio.mQuestSurvey.traffic;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.traffic.bl.RideBL;
import de.dalvorio.mQuest.traffic.model.IRide;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.custom.IPreQuestioningAction;
import de.dalvorio.mQuestSurvey.traffic.ui.activities.RideNumberActivity;
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

/**
 * The RidenumberPreQningModule class provides the functionality of entering a ride number.
 * Implements the IPreQuestioningAction interface.
 *
 */
public class RidenumberPreQningModule implements IPreQuestioningAction {

	@Override
	public void action(Activity context, String taskId, int resultId) {
		executeAction(context, taskId, resultId, false);
	}
	
	@Override
	public void trainingAction(Activity context, String taskId, int resultId) {
		executeAction(context, taskId, resultId, true);		
	}

	/**
	 * Shared by normal and training runs. isTraining is handed on either to the restarted ride or
	 * to RideNumberActivity as "trainingMode".
	 */
	private void executeAction(Activity context, String taskId, int resultId,
			boolean isTraining) {
    	// The task must exist. A null task fails at getQuestionnaire below.
    	IBTask task = MQuest.getInstance(context).getBaseFactory().getMQuestTaskBL()
    			.loadTaskById(taskId);
    	// Get a QuestioningController instance without questionnaire data initialized.
    	QuestioningController.getInstance().setContext(context);
    	// Continue with activity for entering ride number only if there is no active RIDE
    	// for the QUESTIONNAIRE that is about to be executed.
    	IRide ride = RideBL.getInstance().getActiveRide(task.getQuestionnaire());
    	// An active ride for this questionnaire is resumed directly, so ride number entry is
    	// skipped.
    	if (ride != null) {
    		CountController.getInstance(context).restartActiveRide(context, taskId, ride, resultId, isTraining);
    	}
    	else {
	    	// RideNumberActivity receives the task id, result id and training flag as extras under
	    	// these keys.
	    	Intent questIntent = new Intent(context, RideNumberActivity.class);
			questIntent.putExtra("taskId", taskId);
			questIntent.putExtra("resultId", resultId);
			questIntent.putExtra("trainingMode", isTraining);
	    	context.startActivity(questIntent);
    	}
	}
}
