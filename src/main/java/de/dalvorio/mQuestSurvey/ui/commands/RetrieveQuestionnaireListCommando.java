/*
 * Fetches the questionnaires available on the server and opens LoadQuestionnaires so the user can
 * choose downloads. After the token refresh, login and connection checks, it asks
 * ManagementController for transfer objects. A non-empty array goes to the chooser, a null or
 * empty one gives a no-projects dialog, and a service exception gives an error dialog.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;
import android.content.Intent;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.model.QuestionnaireTransferObject;
import de.dalvorio.mQuestSurvey.ui.activities.LoadQuestionnaires;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

/**
 * Command to start the download a questionnaire
 */
public class RetrieveQuestionnaireListCommando extends AbstractMQuestConnectionCommand {
    /** {@link ManagementController} to get the serverside questionnaires. */
    private ManagementController managementController;

    /**
     * Create a new instance of RetrieveQuestionnaireListCommando.
     * 
     * @param activity
     *            related {@link Activity}
     */
    public RetrieveQuestionnaireListCommando(Activity activity) {
        super(activity);
        managementController = ManagementController.getInstance(activity);
    }

    @Override
    public void runCmd() {
        super.runCmd();
        if (super.refreshAuthToken(activity)) {
            return;
        }
        else if (super.isUserLoginRequired()) {
            // The login display gets this command and 213, the same number later used to start the
            // chooser.
            super.displayLogin(this, 213);
            return;
        }
        else if (!super.checkConnectionAndSummarizeWhenDisconnected(confirmCommand)) {
            // Unlike the result sync command, the connection check here always uses
            // confirmCommand.
            return;
        }
        try {
            QuestionnaireTransferObject[] qnnaireTransferObjects = managementController.getServersideQnnaireTOs();
            if (qnnaireTransferObjects != null && qnnaireTransferObjects.length > 0) {
                Intent startIntent = new Intent(activity, LoadQuestionnaires.class);
                // set the content for the chooser
                startIntent.putExtra("questionnaire_transfer_objects", qnnaireTransferObjects);
                activity.startActivityForResult(startIntent, 213);
            }
            else {
                DialogFactory.displayOkDialog(activity,
                    I18NTexts.getI18NText("GENERIC_NO_PROJECTS"),
                    I18NTexts.getI18NText("CHOICE_DIALOG_NO_PROJECTS_ON_SERVER_MSG"),
                    4, null);
            }
        }
        catch (MQuestServiceException mquestExc) {
            log.error("error during retrieve questionnaires from server", mquestExc);
            // The adaptor is disconnected here only on failure and only when autoDisconnect is
            // set; the success path leaves the connection as it is.
            if (MQuestConfiguration.autoDisconnect) {
                AbstractEnvAdaptorFactory.getInstance().disconnect();
            }
            if (mquestExc.isDetailsPossible()) {
                // confirmErrorCommand goes in the first command slot and confirmCommand in the
                // second; without details, only confirmErrorCommand is passed.
                DialogFactory.displayOkOrDetailsDialog(activity, mquestExc.getTitle(), mquestExc.getMessage(),
                    1, confirmErrorCommand, confirmCommand);
            }
            else {
                DialogFactory.displayOkDialog(activity, mquestExc.getTitle(), mquestExc.getMessage(),
                    1, confirmErrorCommand);
            }
        }
    }

    @Override
    public String getCommandId() {
        return "download";
    }
}
