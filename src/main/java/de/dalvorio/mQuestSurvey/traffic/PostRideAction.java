package de.dalvorio.mQuestSurvey.traffic;

import android.app.Activity;

import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuestSurvey.custom.IPostQuestioningAction;
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController;

public class PostRideAction implements IPostQuestioningAction {
	
	/**
	 * finishRide runs on the controller instance before cleanUp. This closes the active ride
	 * before the controller is reset for the next run.
	 */
	@Override
	public void action(IBQuestionnaire aQuestionnaire, int resultId, Activity context) {
		// Get instance of the CountController singleton.
		CountController controller = CountController.getInstance(context);
		// finalize currently active ride
		controller.finishRide();
		// clean up for next run
		CountController.cleanUp();
	}
}
