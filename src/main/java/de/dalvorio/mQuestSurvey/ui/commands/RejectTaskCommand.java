package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

/**
 * 
 * Command to reject a Task
 */
public class RejectTaskCommand extends AbstractMQuestCommand {
    /** The id of the task */
    private String taskId;

    /**
     * Creates a new {@link RejectTaskCommand} instance
     * 
     * @param activity
     *            the {@link Activity} starting the {@link RejectTaskCommand}
     * @param taskId
     *            the id of the task to reject
     */
    public RejectTaskCommand(Activity activity, String taskId) {
        super(activity);
        this.taskId = taskId;
    }

    @Override
    public void runCmd() {
        // The rejection happens only if the user answers yes. After that the outer command's
        // confirm command runs.
        AbstractMQuestCommand rejectCommand = new AbstractMQuestCommand(activity) {

            @Override
            public void runCmd() {
                MQuest.getInstance(activity).getBaseFactory().getMQuestTaskBL().rejectTask(taskId);
                // Qualified with RejectTaskCommand.this because this anonymous command has its own
                // inherited confirmCommand field.
                if (RejectTaskCommand.this.confirmCommand != null) {
                    RejectTaskCommand.this.confirmCommand.execute();
                }
            }
        };

        DialogFactory.displayYesOrNoDialog(activity, I18NTexts
            .getI18NText("TASK_DETAIL_REJECT_TASK_COMMAND_LABEL"), I18NTexts
            .getI18NText("CHOICE_DIALOG_CONFIRMATION_REJECT_TASK"), 3,
            rejectCommand, null);
    }

    @Override
    public String getCommandId() {
        return "reject_task";
    }
}
