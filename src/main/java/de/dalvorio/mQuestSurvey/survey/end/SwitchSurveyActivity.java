/*
 * Routes a survey switch between a master questionnaire and its companion by reading questionnaire
 * names, data-set numbers and a direction code from the intent extras, then launching exactly one
 * command. Going to the companion, the stored results of both surveys decide whether it starts
 * alone, starts linked to the master, resumes a paused run or restarts. Going back to the master,
 * it needs a stored master result and then either runs the questionnaire's pre-questioning action
 * or resumes the master data set. An unknown direction, a missing master result or a missing
 * companion questionnaire falls back to the start screen.
 */
package de.dalvorio.mQuestSurvey.survey.end;

import android.os.Bundle;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.custom.AndroidModuleFactory;
import de.dalvorio.mQuestSurvey.custom.IPreQuestioningAction;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity;
import de.dalvorio.mQuestSurvey.ui.commands.RestartCompanionSurveyCommando;
import de.dalvorio.mQuestSurvey.ui.commands.ShowStartCommando;
import de.dalvorio.mQuestSurvey.ui.commands.StartCompanionSurveyCommando;
import de.dalvorio.mQuestSurvey.ui.commands.StartPausedQningCommando;
import de.dalvorio.mQuestSurvey.ui.commands.StartQningCommando;

public class SwitchSurveyActivity extends AbstractMQuestBaseActivity {

    public static final String EXTRA_MASTER_SURVEY_QUESTIONNAIRE = "EXTRA_MASTER_SURVEY_QUESTIONNAIRE";
    public static final String EXTRA_MASTER_SURVEY_DATA_SET = "EXTRA_MASTER_SURVEY_DATA_SET";
    public static final String EXTRA_COMPANION_SURVEY_QUESTIONNAIRE = "EXTRA_COMPANION_SURVEY_QUESTIONNAIRE";
    public static final String EXTRA_COMPANION_SURVEY_DATA_SET = "EXTRA_COMPANION_SURVEY_DATA_SET";
    public static final String EXTRA_SWITCH_INDICATOR = "EXTRA_SWITCH_INDICATOR";

    public static final int SWITCH_FROM_MASTER_TO_COMPANION = 1001;
    public static final int SWITCH_FROM_COMPANION_TO_MASTER = 1002;

    private static IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor("SwitchSurveyActivity");

    private IQuestionnaireDAO qnnaireDao;

    @Override
    protected void onMQuestCreate() {

        setContentView(R.layout.empty);
        // The wait screen covers the empty layout until the chosen command takes over.
        showWaitscreen("");

        // This must be assigned before the switch below, because startSurvey and
        // startCompanionSurvey read it.
        qnnaireDao = MQuest.getInstance(this).getBaseFactory().getQnnaireDAO();

        // obtain intent parameters
        Bundle extras = getIntent().getExtras();
        String masterSurveyQuestionnaireName = extras.getString(EXTRA_MASTER_SURVEY_QUESTIONNAIRE);
        // Bundle.getInt yields 0 for an absent key, so a missing data-set extra arrives as 0, not
        // -1.
        int masterSurveyDataSet = extras.getInt(EXTRA_MASTER_SURVEY_DATA_SET);
        String companionSurveyQnnaireName = extras.getString(EXTRA_COMPANION_SURVEY_QUESTIONNAIRE);
        int companionSurveyDataSet = extras.getInt(EXTRA_COMPANION_SURVEY_DATA_SET);
        // A missing direction extra also reads as 0 and falls into the default branch, which logs
        // it and leaves to the start screen.
        int switchDirection = extras.getInt(EXTRA_SWITCH_INDICATOR);

        // switch surveys - according to the switch-direction
        switch (switchDirection) {

            case SWITCH_FROM_MASTER_TO_COMPANION:
                switchToCompanionSurvey(masterSurveyQuestionnaireName, masterSurveyDataSet, companionSurveyQnnaireName, companionSurveyDataSet);
                break;

            case SWITCH_FROM_COMPANION_TO_MASTER:
                // The companion name and data set are read but not needed in this direction.
                switchToMasterSurvey(masterSurveyQuestionnaireName, masterSurveyDataSet);
                break;

            default:
                log.error("Cannot switch survey with unknown switch direction: " + switchDirection);
                leaveSurvey();
                break;
        }
    }


    private void leaveSurvey() {
        new ShowStartCommando(this).startCommand();
    }


    /**
     * Looks up the tasks of type 101 for the questionnaire and returns the first id, or null when
     * there are none; callers pass a null id on to the start commands unchecked.
     */
    private String getTaskId(String qnnaireName) {
        // 101: survey task type
        String[] surveyTasks = MQuest.getInstance(this).getBaseFactory().getTaskDAO().loadTaskForQuestionnaireWithTaskType(qnnaireName, 101);
        return surveyTasks.length > 0 ? surveyTasks[0] : null;
    }


    /**
     * Decision table: with companionDataSet -1, a missing master result or master status 1 or 8
     * starts the companion alone, and any other master status, e.g. 3, starts it linked to the
     * master. With a set data set, a missing companion result starts a linked companion, status 4
     * resumes it, and any other status restarts it.
     */
    private void switchToCompanionSurvey(String masterQnnaireName, int masterDataSet, String companionQnnaireName, int companionDataSet) {

        IResultsDAO resultsDao = MQuest.getInstance(this).getBaseFactory().getResultsDAO();

        String companionQnnaireTaskId = getTaskId(companionQnnaireName);
        // A missing master result does not end the method: the relations are deleted and the
        // companion branches below still run.
        IBResult masterResult = resultsDao.getResult(masterQnnaireName, masterDataSet);

        // this must be handled - if no master-result exists, the existing relations to the companion-surveys must be deleted
        if (masterResult == null) {
            AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().deleteCompanionSurveyRelations(masterDataSet);
        }

        // case companion-dataSet not set
        if (companionDataSet == -1) {

            // no master-result, or master-result with status 1 or 8: start the companion survey on its own
            if (masterResult == null || masterResult.getStatus() == 1 || masterResult.getStatus() == 8) {
                startSurvey(companionQnnaireTaskId, companionQnnaireName);

                // any other master-result status: start it as companion of the master survey
            } else {
                startCompanionSurvey(companionQnnaireTaskId, companionQnnaireName, masterQnnaireName, masterDataSet);
            }

        } else { // case the companion-dataSet is set

            // The companion result is looked up by the companion's own data set, not by the
            // master's.
            IBResult companionSurveyResult = resultsDao.getResult(companionQnnaireName, companionDataSet);

            if (companionSurveyResult == null) {
                // Nothing is stored for that data set, so a fresh companion run is started and
                // tied to the master data set.
                startCompanionSurvey(companionQnnaireTaskId, companionQnnaireName, masterQnnaireName, masterDataSet);
            } else {
                // status 4: paused
                if (companionSurveyResult.getStatus() == 4) {
                    resumePauseSurvey(companionQnnaireName, companionDataSet);
                } else {
                    // Any status other than 4 reopens the existing companion data set and keeps
                    // its link to the master.
                    restartCompanionSurvey(companionQnnaireName, companionDataSet, masterQnnaireName, masterDataSet);
                }
            }
        }
    }


    private void switchToMasterSurvey(String masterQnnaireName, int masterDataSet) {

        IResultsDAO resultsDao = MQuest.getInstance(this).getBaseFactory().getResultsDAO();
        IBResult masterResult = resultsDao.getResult(masterQnnaireName, masterDataSet);
        // Without a stored master result there is nothing to return to; the return keeps the task
        // lookup and the commands below from running after leaving.
        if (masterResult == null) {
            log.info("Cannot switch to master-survey - the referenced data-set is not available for the questionnaire: " + masterQnnaireName);
            leaveSurvey();
            return;
        }

        String qnnaireTaskId = getTaskId(masterQnnaireName);
        // The master questionnaire decides whether a pre-questioning action exists; if it does,
        // the action receives the task id and data set and runs instead of the plain resume.
        IPreQuestioningAction preQnningAction = AndroidModuleFactory.getPreQuestioningAction(MQuest.getInstance(this).getBaseFactory().getQnnaireDAO().getQuestionnaire(masterQnnaireName, ""));
        if (preQnningAction != null) {
            preQnningAction.action(this, qnnaireTaskId, masterDataSet);
        } else {
            resumePauseSurvey(masterQnnaireName, masterDataSet);
        }

    }


    /**
     * Only questionnaires that exist locally are started; otherwise the user is sent to the start
     * screen.
     */
    private void startSurvey(String qnnaireTaskId, String qnnaireName) {
        if (qnnaireDao.existsQuestionnaire(qnnaireName)) {
            new StartQningCommando(this, qnnaireTaskId, qnnaireName).startCommand();
        } else {
            leaveSurvey();
        }
    }

    private void startCompanionSurvey(String qnnaireTaskId, String qnnaireName, String masterQnnaireName, int masterDataSet) {

        if (qnnaireDao.existsQuestionnaire(qnnaireName)) {
            new StartCompanionSurveyCommando(this, qnnaireTaskId, qnnaireName, masterDataSet, masterQnnaireName).startCommand();
        } else {
            leaveSurvey();
        }
    }

    /**
     * Unlike the two start methods, this does not check that the questionnaire exists.
     */
    private void resumePauseSurvey(String qnnaireName, int dataSet) {
        new StartPausedQningCommando(this, dataSet, qnnaireName).startCommand();
    }

    private void restartCompanionSurvey(String qnnaireName, int dataSet, String masterQnnaireName, int masterDataSet) {
        new RestartCompanionSurveyCommando(this, qnnaireName, dataSet, masterQnnaireName, masterDataSet).startCommand();
    }
}
