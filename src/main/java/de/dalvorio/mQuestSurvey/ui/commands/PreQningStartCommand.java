/*
 * Decides how a questioning starts for a named questionnaire. runCmd loads the questionnaire and
 * checks whether users may start it. If the start is allowed, it either runs the questionnaire's
 * pre-questioning action from the module factory or starts the questioning directly, as a new one
 * or a paused one depending on resultId. Otherwise it shows an information dialog with
 * ShowStartCommando as its follow-up command.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.custom.AndroidModuleFactory;
import de.dalvorio.mQuestSurvey.custom.IPreQuestioningAction;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public class PreQningStartCommand extends AbstractMQuestCommand {

    protected String taskId;
    /**
     * A value above -1 names a paused result to resume; -1 or less means a new questioning.
     */
    protected int resultId;
    protected String qnnaireName;

    public PreQningStartCommand(Activity activity, String taskId, int resultId, String qnnaireName) {
        super(activity);
        this.taskId = taskId;
        this.resultId = resultId;
        this.qnnaireName = qnnaireName;
    }

    @Override
    public void runCmd() {

        IBQuestionnaire bQnnaire = MQuest.getInstance(activity).getBaseFactory().getQnnaireDAO().getQuestionnaire(qnnaireName, "");
        MQuest.getInstance(activity).getBaseFactory().getQnnaireDAO().cleanUp();

        // A paused result can be resumed even when user start is disabled. Example: resultId 5
        // with user start off still proceeds, while resultId -1 with user start off shows the
        // dialog.
        if (isUserStartEnabled(bQnnaire) || resultId > -1) {

            // A non-null extension replaces the direct start, so that action decides how the
            // questioning begins.
            IPreQuestioningAction extension = AndroidModuleFactory.getPreQuestioningAction(bQnnaire);

            if (extension != null) {
                executeAction(extension);
            } else {
                AbstractMQuestCommand newQning = getStartNewQningCommand();
                newQning.run();
            }

        } else {
            DialogFactory.displayOkDialog(activity, I18NTexts.getI18NText("GENERIC_INFORMATION"), I18NTexts.getI18NText("NO_USER_START_MSG"), 4, new ShowStartCommando(activity));
        }
    }

    private boolean isUserStartEnabled(IBQuestionnaire tempBQnnaire) {

        ElementPropertiesReader elemPropReader = new ElementPropertiesReader(tempBQnnaire.getElementproperties());
        return elemPropReader.getElementProperty("questioning_user_start_enabled", true);
    }

    /**
     * Runs the pre-questioning action of the questionnaire; the training start overrides this to run its training
     * action.
     */
    protected void executeAction(IPreQuestioningAction action) {
        action.action(activity, taskId, resultId);
    }

    /**
     * Example: resultId -1 gives StartQningCommando with the task id; resultId 3 gives
     * StartPausedQningCommando for result 3.
     */
    protected AbstractMQuestCommand getStartNewQningCommand() {
        return resultId <= -1 ? new StartQningCommando(activity, taskId, qnnaireName) : new StartPausedQningCommando(activity, resultId, qnnaireName);
    }

    @Override
    public String getCommandId() {
        return "start";
    }

}
