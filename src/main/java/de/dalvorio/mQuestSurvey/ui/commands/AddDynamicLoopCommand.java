/*
 * Command that asks the QuestioningController to add a dynamic loop for its activity. The
 * controller is fetched once when the command object is created, not when it runs.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

public class AddDynamicLoopCommand extends AbstractMQuestCommand
{
   private QuestioningController questioningController = QuestioningController.getInstance();

   public AddDynamicLoopCommand(Activity activity)
   {
      super(activity);
   }

   @Override
   public void runCmd()
   {
      this.questioningController.addDynamicLoop(this.activity);
   }
}
