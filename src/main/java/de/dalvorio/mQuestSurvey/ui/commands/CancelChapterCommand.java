/*
 * Command that calls cancelChapter on the QuestioningController instance taken when the command
 * object is created, not when it runs.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

public class CancelChapterCommand extends AbstractMQuestCommand
{
   private QuestioningController questioningController = QuestioningController.getInstance();

   public CancelChapterCommand(Activity activity)
   {
      super(activity);
   }

   @Override
   public void runCmd()
   {
      this.questioningController.cancelChapter();
   }

}
