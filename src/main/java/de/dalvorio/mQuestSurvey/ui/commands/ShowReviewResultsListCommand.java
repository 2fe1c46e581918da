/*
 * Opens the review list for one task, optionally behind a password. runCmd first builds an inner
 * command that launches ShowReviewListActivity. It then loads the task and its questionnaire and
 * reads the review password from the questionnaire's element properties. With a password, a check
 * dialog runs the inner command on success. Without one, the inner command is executed directly.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.activities.IMQuestIntentCodes;
import de.dalvorio.mQuestSurvey.ui.activities.ShowReviewListActivity;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public class ShowReviewResultsListCommand extends AbstractMQuestCommand implements IMQuestIntentCodes {
	private String taskId;
	private Activity activity;

	public ShowReviewResultsListCommand(Activity activity, final String taskId) {
		super(activity);
		this.activity = activity;
		this.taskId = taskId;	
	}
	
	@Override
	public void runCmd() {
		
		// Wrapped as a command so the same launch can serve both as the password dialog's success
		// action and as a direct call.
		final AbstractMQuestCommand showReviewCommand = new AbstractMQuestCommand(this.activity){

			@Override
			public void runCmd() {
				Intent showReviewList = new Intent(this.activity, ShowReviewListActivity.class);
				// The receiving activity must read the task id under the key "task-id".
				showReviewList.putExtra("task-id", ShowReviewResultsListCommand.this.taskId);
				// The caller's result callback sees request code 206.
				this.activity.startActivityForResult(showReviewList, 206);
			}
		};
		IBTask task = MQuest.getInstance(activity).getBaseFactory().getMQuestTaskBL().loadTaskById(this.taskId);
		IBQuestionnaire questionnaire = MQuest.getInstance(activity).getBaseFactory().getQnnaireDAO().getQuestionnaire(task.getQuestionnaire(), null);
		// The default is null, so a questionnaire without this property gets no password check.
		final String pwd = new ElementPropertiesReader(questionnaire.getElementproperties()).getElementProperty("questioning_result_review_password", null);
		if(pwd != null)
		{
			// The password dialog is posted to the UI thread.
			activity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					DialogFactory.displayOkOrCancelPwCheckDialog(activity, 
							I18NTexts.getI18NText("PASSWORD_CHECK_TITLE"), 
							5,
							I18NTexts.getI18NText("PASSWORD_CHECK_MSG"),
							I18NTexts.getI18NText("ADMIN_CHECK_INCORRECT_LOGIN_MSG"),
							pwd,
							showReviewCommand, 
							null);
				}});
			
			
		}
		else{
			
			showReviewCommand.execute();
		}
	}
	
	@Override
	public String getCommandId()
	{
		return "review_results";
	}
	
}
