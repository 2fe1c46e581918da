package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.custom.IPreQuestioningAction;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

/**
 * Command to start a training interview. Starting a new (full) training interview or continue an existing one depends
 * on the given parameter at construction time.
 */
public class PreQningTrainingStartCommand extends PreQningStartCommand {

    /**
     * to start a new training interview
     * @param activity activity
     * @param taskId id of the task, to start training interview for
     * @param qnnaireName name of questionnaire to start the new training interview for
     */
    public PreQningTrainingStartCommand(AbstractMQuestBaseActivity activity, String taskId, String qnnaireName) {
        // Delegates with a result id of -1, which getStartNewQningCommand treats as a new training
        // interview.
        this(activity, taskId, -1, qnnaireName);
    }

    /**
     * to start or continue a training interview
     * @param activity activity
     * @param taskId id of the task, to start or continue training interview for
     * @param resultId id of result to continue, or -1 to start a new training
     * @param qnnaireName name of questionnaire to start the new or continue the training interview for
     */
    public PreQningTrainingStartCommand(Activity activity, String taskId, int resultId, String qnnaireName) {
        super(activity, taskId, resultId, qnnaireName);
    }

    /**
     * Any result id of -1 or below starts a new training interview behind an OK or Cancel warning
     * dialog. Any other id resumes that paused training result.
     */
    @Override
    protected AbstractMQuestCommand getStartNewQningCommand() {
        if (resultId <= -1) {
            return new AbstractMQuestCommand(activity) {
                @Override
                public void runCmd() {
                    // The training only starts when the user confirms. Cancel runs nothing.
                    DialogFactory.displayOkOrCancelDialog(activity, I18NTexts
                        .getI18NText("TESTINTERVIEW_WARNING_TITLE"), I18NTexts
                        .getI18NText("TESTINTERVIEW_WARNING_MES"), 4,
                        new StartQningTrainingCommand(activity, taskId, qnnaireName), null);
                }
            };
        }
        else {
            return new StartPausedQningTrainingCommand(activity, resultId, qnnaireName);
        }
    }

    /**
     * Passes the task and result id to the custom action's training hook. For a new training the
     * result id is -1.
     */
    protected void executeAction(IPreQuestioningAction action) {
        action.trainingAction(activity, taskId, resultId);
    }

    @Override
    public String getCommandId() {
        return "start_training";
    }
}
