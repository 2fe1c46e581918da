/*
 * Holds the state and helpers shared by the login flows of one Activity: a login command, a cancel
 * command and the text for the wait screen. Callers check useLoginDialog and then call either
 * showLogin for an in-app dialog or showLoginActivity for an external flow. getCancelLoginCmd
 * wraps the stored cancel command so that a cancel clears the stored gateway password and stops
 * the wait screen. Credentials are read and written through the properties DAO under the gateway
 * user and password keys.
 */
package de.dalvorio.mQuestSurvey.ui.activities.logins;

import android.app.Activity;

import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

public abstract class AbstractMQuestLogin {

    /**
     * May be null; the wrapper built in getCancelLoginCmd checks for this before executing it.
     */
    protected AbstractMQuestCommand cancelLoginCmd;

    /**
     * ShowLoginActivity passes null here for the OpenID Connect path.
     */
    protected AbstractMQuestCommand loginCmd;

    protected final Activity context;

    /**
     * MQuestUserLogin uses this when it starts the wait screen; it stays empty unless
     * setWaitScreenText is called.
     */
    protected String waitScreenText = "";

    public AbstractMQuestLogin(final Activity context, final AbstractMQuestCommand loginCmd, final AbstractMQuestCommand cancelLoginCmd) {
        this.context = context;
        this.loginCmd = loginCmd;
        this.cancelLoginCmd = cancelLoginCmd;
    }

    public abstract void showLogin();

    public void showLoginActivity(int requestCode) {
        // nothing by default
    }

    public boolean useLoginDialog() {
        return true;
    }

    public abstract AbstractMQuestCommand getShowLoginDialogCmd();

    public void setLoginCmd(final AbstractMQuestCommand loginCmd) {
        this.loginCmd = loginCmd;
    }

    public void setCancelCmd(final AbstractMQuestCommand cancelLoginCmd) {
        this.cancelLoginCmd = cancelLoginCmd;
    }

    public void setWaitScreenText(final String waitScreenText) {
        this.waitScreenText = waitScreenText;
    }

    protected AbstractMQuestCommand getCancelLoginCmd() {
        // A new wrapper is built on each call and reads cancelLoginCmd when it runs, so a later
        // setCancelCmd still takes effect. The password is cleared first, and the wait screen is
        // stopped even when no cancel command is set.
        return new AbstractMQuestCommand(context) {
            @Override
            public void runCmd() {
                resetLoginPassword();
                if (AbstractMQuestLogin.this.cancelLoginCmd != null) {
                    AbstractMQuestLogin.this.cancelLoginCmd.execute();
                }
                LocalBroadcastUtils.stopWaitScreen(AbstractMQuestLogin.this.context);
            }
        };
    }

    protected void resetLoginPassword() {
        // Overwrites the stored password with an empty string instead of removing the key.
        MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO().setUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, "", true);
    }

    protected String getExistingUser() {
        // Can come back null or empty; MQuestUserLogin checks for both before it prefills the user
        // field.
        return MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO().getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, false);
    }

}
