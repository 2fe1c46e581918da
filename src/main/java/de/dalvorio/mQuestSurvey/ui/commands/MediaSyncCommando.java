/*
 * Uploads media files that are not yet synchronised for each entry of the action list, then
 * reports the overall outcome in one OK dialog. For each action it updates the wait label, asks
 * the controller for the unversioned questionnaire ids, and syncs their media; progress goes to
 * the activity, which must implement IProgressCallbackClient. A service exception either ends the
 * loop or adds the concerned questionnaire to a list that is appended to the error message.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuestSurvey.ui.controller.ManagementController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

public class MediaSyncCommando extends AbstractMQuestCommand {

    private ManagementController controller;

    private String[] actionList;

    public MediaSyncCommando(Activity activity, String[] actionList) {
        super(activity);
        this.actionList = actionList;
        this.controller = ManagementController.getInstance(activity);
    }

    @Override
    public void runCmd() {

        AbstractEnvAdaptorFactory.getInstance().connect();

        String title = null;
        String msg = null;

        boolean error = false;

        // Collects one "- [questionnaire]" line per failure that lets the loop continue; it is set
        // back to null when an exception stops the loop.
        StringBuffer concernedQuest = null;

        for (int i = 0; i < actionList.length; i++) {
            try {

                LocalBroadcastUtils.setWaitLabel(activity, I18NTexts.getI18NText("CHOICE_DIALOG_UPLOADING_ACTION_STRING") + ": " + actionList[i]);

                String uuids = controller.getUnversionedQnnaires(actionList[i]);

                controller.syncNotSynchronizedMediaFiles(uuids, (IProgressCallbackClient) activity);

            } catch (final MQuestServiceException authException) {

                error = true;

                title = authException.getTitle();
                msg = authException.getMessage();

                // Example: with actions A and B, if A fails without stopping and B succeeds, the
                // dialog shows A's title and message followed by A's questionnaire. If a stopping
                // exception occurs, earlier entries are dropped and only that exception's text is
                // shown.
                if (authException.isStopMultipleServiceCall()) {
                    concernedQuest = null;
                    break;
                } else {
                    if (concernedQuest == null) {
                        concernedQuest = new StringBuffer();
                    }
                    concernedQuest.append("\n- [");
                    concernedQuest.append(authException.getConcearnedQuestionnaire());
                    concernedQuest.append("]");
                }

            }

        }

        int type;

        // The title and message come from the last exception caught, while the questionnaire lines
        // cover every failure that did not stop the loop.
        if (error) {

            type = 1;

            if (concernedQuest != null) {
                msg += concernedQuest.toString();
            }

        } else {

            type = 4;
            title = I18NTexts.getI18NText("CHOICE_DIALOG_RESULTS_UPLOADED_TITLE");
            msg = I18NTexts.getI18NText("MEDIA_UPLOADED_MSG");

        }

        DialogFactory.displayOkDialog(activity, title, msg, type, null);

    }

}
