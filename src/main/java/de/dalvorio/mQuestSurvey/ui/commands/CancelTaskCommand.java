/*
 * Cancels a task after confirmation, but only when it has no results yet. If results exist, it
 * shows a notice and stops. Otherwise it shows a yes/no dialog whose yes command aborts the task
 * through the task business logic and then runs the outer confirmCommand.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public class CancelTaskCommand extends AbstractMQuestCommand
{
   private String taskId;

   public CancelTaskCommand(Activity activity, String taskId)
   {
      super(activity);
      this.taskId=taskId;
   }

   @Override
   public void runCmd()
   {
      ResultsInformationBL resultsInfoBL = new ResultsInformationBL(taskId, null);
      if(resultsInfoBL.hasResultsOfTask() == true)
      {
         DialogFactory.displayOkDialog(this.activity, I18NTexts.getI18NText("TASK_DETAIL_CANCEL_TASK_COMMAND_LABEL"),
               I18NTexts.getI18NText("CHOICE_DIALOG_CANCEL_TASK_NOT_SYNCED_RESULTS_ERR"),2,null);
      }
      else
      {
         AbstractMQuestCommand yesCmd = new AbstractMQuestCommand(this.activity) {
            @Override
            public void runCmd()
            {
               MQuest.getInstance(this.activity).getBaseFactory().getMQuestTaskBL().abortTask(taskId);
               // confirmCommand is optional and runs via execute, synchronously on the same
               // thread, not through startCommand's queue.
               if(CancelTaskCommand.this.confirmCommand != null)
               {
                  CancelTaskCommand.this.confirmCommand.execute();
               }
            }
         };

         DialogFactory.displayYesOrNoDialog(this.activity, I18NTexts.getI18NText("TASK_DETAIL_CANCEL_TASK_COMMAND_LABEL"),
               I18NTexts.getI18NText("CHOICE_DIALOG_CONFIRMATION_CANCEL_TASK"),3,yesCmd,null);
      }
   }

   @Override
   public String getCommandId()
   {
      // AdminCommandProtection can list this id to require the admin password before cancelling.
      return "cancel_task";
   }
}
