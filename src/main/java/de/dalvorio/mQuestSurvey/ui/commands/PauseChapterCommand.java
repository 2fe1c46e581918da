/*
 * Pauses the current chapter by delegating to the QuestioningController instance that is fetched
 * once when the command is constructed.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

public class PauseChapterCommand extends AbstractMQuestCommand {

    private QuestioningController questioningController;

    public PauseChapterCommand(Activity activity) {
        super(activity);
        this.questioningController = QuestioningController.getInstance();
    }

    @Override
    public void runCmd() {
        questioningController.pauseChapter();
    }
}
