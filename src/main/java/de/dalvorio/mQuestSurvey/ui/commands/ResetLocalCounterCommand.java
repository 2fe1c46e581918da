/*
 * Resets the local counter of one task after the user confirms a yes/no dialog. The reset itself
 * runs in an inner command that the dialog executes, which then passes on to this command's
 * confirm command.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.impl.LocalCounter;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public class ResetLocalCounterCommand extends AbstractMQuestCommand {

	private String taskId;
	
	public ResetLocalCounterCommand(Activity activity,String taskId) {
		super(activity);
		this.taskId = taskId;
	}

	@Override
	public void runCmd() {
		
			// resetting a counter cannot be undone
            AbstractMQuestCommand command = new AbstractMQuestCommand(activity) {
            	@Override
            	public void runCmd() {
            		LocalCounter.getLocalCounter(taskId).resetLocalCount();
            		if (confirmCommand != null) {
            			confirmCommand.execute();
            		}
            	}
            };
            // Inside the anonymous command, confirmCommand names its own inherited field, so this
            // copy is what lets the reset continue with the outer follow-up.
            command.setConfirmCommand(confirmCommand);
            
            DialogFactory.displayYesOrNoDialog(activity, I18NTexts
                    .getI18NText("START_SCREEN_RESET_LOCAL_COUNTER_DIALOG_TITLE"), I18NTexts
                    .getI18NText("CHOICE_DIALOG_CONFIRMATION_RESET_LOCAL_COUNTER"),
                    3, command, null);
	}

	@Override
	public String getCommandId() {
		return "localcounterreset";
	}

}
