/*
 * Uploads the selected results questionnaire by questionnaire. After the token, login and
 * connection checks, it connects the environment adaptor, syncs each item through
 * ManagementController and collects failures. One summary dialog follows, built from the last
 * exception on failure or from fixed texts on success, with a backup step when at least one sync
 * went through.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.adaptor.EnvAdapterInterface;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

/**
 * Command to sync the selected results to the data server.
 */
public class ResultSyncCommando extends AbstractMQuestConnectionCommand {

    /** Array of results for synchronisation. */
    private String[] selectedResults;

    private ManagementController managementController;

    public ResultSyncCommando(Activity activity, String[] qnSelectItems) {
        super(activity);
        selectedResults = qnSelectItems;
        managementController = ManagementController.getInstance(activity);
    }

    @Override
    public void runCmd() {
        super.runCmd();
        if (super.refreshAuthToken(activity)) {
            return;
        }
        else if (super.isUserLoginRequired()) {
            // Hands this command and 516 to the login display and stops; the sync does not run in
            // this call.
            super.displayLogin(this, 516);
            return;
        }

        // The connection check prefers the error follow-up and falls back to the normal one when
        // none is set.
        AbstractMQuestCommand confirmCom = confirmErrorCommand == null ? confirmCommand : confirmErrorCommand;

        if (!super.checkConnectionAndSummarizeWhenDisconnected(confirmCom)) {
            return;
        }
        EnvAdapterInterface adaptorFactory = AbstractEnvAdaptorFactory.getInstance();
        adaptorFactory.connect();

        boolean fail = false;
        boolean syncSuccess = false;
        MQuestServiceException mquestExec = null;
        StringBuffer questionnairesNames = null;

        // An empty selection skips the loop and ends in the success dialog without a backup call.
        for (int i = 0; i < selectedResults.length; i++) {
            final String item = selectedResults[i];
            try {

                // The wait label update is posted to the UI thread while the sync itself runs on
                // the calling thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        LocalBroadcastUtils.setWaitLabel(activity, I18NTexts
                            .getI18NText("CHOICE_DIALOG_UPLOADING_ACTION_STRING")
                            + ": " + item);
                    }
                });

                // convert the passed questionnaire name to the valid questionnaire name
                String questionnaire = managementController.getUnversionedQnnaires(item);
                managementController.syncResults(questionnaire);
                syncSuccess = true;
            }
            catch (MQuestServiceException mQuestBusinessException) {
                log.error("Error during sync results: ", mQuestBusinessException);
                fail = true;
                mquestExec = mQuestBusinessException;
                // Example: with A, B and C selected and B failing without a stop, A and C still
                // sync and the message ends with a new line, "- " and B's concerned questionnaire.
                // A stopping error ends the loop at once.
                if (mQuestBusinessException.isStopMultipleServiceCall()) {
                    // on a stopping error the collected questionnaire names are not shown
                    questionnairesNames = null;
                    break;
                }
                if (questionnairesNames == null) {
                    questionnairesNames = new StringBuffer();
                }
                questionnairesNames.append("\n- ");
                questionnairesNames.append(mQuestBusinessException.getConcearnedQuestionnaire());
            }
        }
        String title;
        String msg;
        int dialogType;

        if (fail) {
            // Title and message come from the last caught exception, so earlier failures
            // contribute only their questionnaire names.
            title = mquestExec.getTitle();
            msg = mquestExec.getMessage();
            if (questionnairesNames != null) {
                msg += questionnairesNames.toString();
            }
            dialogType = 1;
        }
        else {
            title = I18NTexts.getI18NText("CHOICE_DIALOG_RESULTS_UPLOADED_TITLE");
            msg = I18NTexts.getI18NText("CHOICE_DIALOG_RESULTS_UPLOADED_MSG");
            dialogType = 4;
        }

        if (MQuestConfiguration.autoDisconnect) {
            adaptorFactory.disconnect();
        }

        if (syncSuccess) {
            // Runs even when some items failed, as long as one succeeded, and its return value
            // becomes the dialog message.
            msg = managementController.syncBackup(activity, msg);
        }

        AbstractMQuestCommand con = confirmCommand;
        // Failures use confirmErrorCommand when one is set; success always uses confirmCommand.
        if (dialogType == 1 && confirmErrorCommand != null) {
            con = confirmErrorCommand;
        }

        if (mquestExec != null && mquestExec.isDetailsPossible()) {
            // Passes the same follow-up command in both command slots.
            DialogFactory.displayOkOrDetailsDialog(activity, title, msg, dialogType, con, con);
        }
        else {
            DialogFactory.displayOkDialog(activity, title, msg, dialogType, con);
        }
    }

}
