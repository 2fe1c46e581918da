/*
 * Pauses the whole questioning through the QuestioningController instance that is looked up once,
 * when the command is constructed.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

public class PauseInterviewCommando extends AbstractMQuestCommand {

    private QuestioningController questioningController;

    public PauseInterviewCommando(Activity activity) {
        super(activity);
        this.questioningController = QuestioningController.getInstance();
    }

    @Override
    public void runCmd() {
        questioningController.pauseQuestioning();
    }

}
