/*
 * Moves the interview on: first the activity callback prepares its response, then the shared
 * questioning controller shows the next question according to commandType. A business exception is
 * logged and shown as an OK dialog built from its title, message and type.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuestSurvey.ui.activities.IQuestionTypeActivityCallback;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public class NextQuestionCommando extends AbstractMQuestCommand {

    private IQuestionTypeActivityCallback callback;
    private QuestioningController questioningController;
    /**
     * Passed unchanged to showNextQuestion on each run.
     */
    private int commandType;

    public NextQuestionCommando(Activity activity, IQuestionTypeActivityCallback callback, int commandType) {
        super(activity);
        this.callback = callback;
        this.questioningController = QuestioningController.getInstance();
        this.commandType = commandType;
    }

    @Override
    public void runCmd() {
        callback.prepareResponse();
        try {
            questioningController.showNextQuestion(activity, commandType);
        } catch (MQuestBusinessException e) {
            log.error("error during show next question", e);
            DialogFactory.displayOkDialog(activity, e.getTitle(), e.getMessage(), e.getType(), null);
        }
    }
}
