/*
 * Sends push registration data to the server. After the base run, it stops if refreshing the auth
 * token took over or if the connection check fails. Otherwise it runs the sync with a progress
 * callback, shows the returned message and stops the wait screen.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import android.app.Activity;

import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.core.config.MQuestAdminBaseFactory;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;
import de.dalvorio.mQuestSurvey.ui.utils.ReflectionUtils;

public class PushRegistrationCommand extends AbstractMQuestConnectionCommand {

    public PushRegistrationCommand(Activity activity) {
        super(activity);
    }

    @Override
    public void runCmd() {
        super.runCmd();
        if (super.refreshAuthToken(activity)) {
            return;
        }
        else if (!super.checkConnectionAndSummarizeWhenDisconnected(confirmErrorCommand)) {
            return;
        }

        IMessage resultMessage = (MQuestAdminBaseFactory.getInstance().getMQuestClientSyncBD()
            .syncPushRegistrationData(new IProgressCallbackClient() {

                @Override
                public void setWaitLabel(String waitLabel) {
                    LocalBroadcastUtils.setWaitLabel(activity, waitLabel);
                }

                @Override
                public void setProgressValue(int progressValue) {
                    // do nothing
                }

                // Reads the activity's waitScreenLabel field by reflection, with an empty string
                // as the fallback value; progress values are ignored and only labels are
                // forwarded.
                @Override
                public String getWaitLabel() {
                    return ReflectionUtils.getFieldValue(activity, "waitScreenLabel", "");
                }
            }));

        showResultMessage(resultMessage);
        // The wait screen is stopped after the result message is shown, on the same path whatever
        // the sync returned.
        LocalBroadcastUtils.stopWaitScreen(activity);
    }

    @Override
    protected AbstractMQuestCommand getCancelLoginDialogCmd() {
        return null;
    }

}
