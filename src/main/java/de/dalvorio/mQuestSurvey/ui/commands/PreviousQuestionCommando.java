/*
 * Moves questioning back one step. On run, it lets the question screen's callback prepare its
 * response, then asks the shared QuestioningController to show the question before the given
 * survey element.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.ui.activities.IQuestionTypeActivityCallback;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

public class PreviousQuestionCommando extends AbstractMQuestCommand {

    private ISurveyElement             surveyElement;
    private IQuestionTypeActivityCallback    callback;
    private QuestioningController questioningController;
    
    public PreviousQuestionCommando(Activity activity,
        ISurveyElement surveyElement, IQuestionTypeActivityCallback callback) {
        super(activity);
        this.surveyElement = surveyElement;
        this.callback = callback;
        this.questioningController  = QuestioningController.getInstance();
        
    }

    @Override
    public void runCmd() {

        // Prepared first so the current screen's response is handled before the controller
        // navigates away from it.
        callback.prepareResponse();
        questioningController.showPreviuosQuestion(activity, surveyElement);
    }

}
