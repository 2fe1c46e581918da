/*
 * Runs a login with a username and password dialog. showLogin reads the saved user, stops any wait
 * screen and builds the dialog on the UI thread. Confirming stores the input; when both fields are
 * filled it starts the wait screen and runs a connection check before the login command. Empty
 * input shows a toast and reopens the dialog, cancel goes through the base-class cancel wrapper,
 * and a failed connection check clears the stored password.
 */
package de.dalvorio.mQuestSurvey.ui.activities.logins;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestConnectionCommand;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

public class MQuestUserLogin extends AbstractMQuestLogin {

    public MQuestUserLogin(final Activity context, final AbstractMQuestCommand loginCmd, final AbstractMQuestCommand cancelLoginCmd) {
        super(context, loginCmd, cancelLoginCmd);
    }

    @Override
    public void showLogin() {
        // Read before posting to the UI thread and captured as final for the Runnable.
        final String existingUser = getExistingUser();
        LocalBroadcastUtils.stopWaitScreen(context);
        // The dialog inflates and changes views, so it is posted to the UI thread; showLogin is
        // also called again from the login action and from getShowLoginDialogCmd.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View v = getLoginDialogContent(existingUser);
                // The confirm command gets the same view v, so it reads the values typed into this
                // dialog.
                DialogFactory.displayDialogWithView(
                        context,
                        null,
                        6,
                        v,
                        getLoginAction(v),
                        getCancelLoginCmd(), false);
            }
        });
    }

    @Override
    public AbstractMQuestCommand getShowLoginDialogCmd() {
        // Passed to checkConnectionAndSummarizeWhenDisconnected in checkConnectionAndLoginCmd.
        return new AbstractMQuestCommand(context) {
            @Override
            public void runCmd() {
                showLogin();
            }
        };
    }

    private View getLoginDialogContent(final String existingUser) {
        View v = context.getLayoutInflater().inflate(R.layout.mquest_login_dialog, null);

        ((TextView) v.findViewById(R.id.login_dialog_msg)).setText(I18NTexts.getI18NText("USER_LOGIN_MESSAGE"));
        ((TextView) v.findViewById(R.id.login_dialog_user_label)).setText(I18NTexts.getI18NText("USER_LOGIN_USERNAME"));
        // Focus starts on the user field; if a user such as "u1" is saved, it is filled in and
        // focus moves to the password field.
        EditText input = (EditText) v.findViewById(R.id.login_dialog_user_input);
        input.requestFocus();
        if (existingUser != null && existingUser.length() > 0) {
            input.setText(existingUser);
            ((EditText) v.findViewById(R.id.login_dialog_password_input)).requestFocus();
        }
        ((TextView) v.findViewById(R.id.login_dialog_password_label)).setText(I18NTexts.getI18NText("USER_LOGIN_PASSWORD"));
        return v;
    }

    private AbstractMQuestCommand getLoginAction(final View loginDialogContent) {
        return new AbstractMQuestCommand(context) {
            @Override
            public void runCmd() {
                EditText user = (EditText) loginDialogContent.findViewById(R.id.login_dialog_user_input);
                EditText pswd = (EditText) loginDialogContent.findViewById(R.id.login_dialog_password_input);
                // Only the user name is trimmed, so a user made of spaces counts as empty, while
                // spaces in a password are kept.
                String userString = user.getText().toString().trim();
                String passwordString = pswd.getText().toString();
                // Stored before validation, so even empty input overwrites the saved user and
                // password.
                storeLogin(userString, passwordString);

                // Both fields must be non-empty. Example: user "u1" with an empty password shows a
                // toast, and showLogin reopens the dialog with "u1" prefilled, because it was just
                // stored.
                if (userString.length() > 0 && passwordString.length() > 0) {
                    LocalBroadcastUtils.startWaitScreen(context, waitScreenText);
                    checkConnectionAndLoginCmd().execute();
                } else {
                    LocalBroadcastUtils.showToast(context, I18NTexts.getI18NText("USER_LOGIN_INPUT_REQUIRED"));
                    showLogin();
                }
            }
        };
    }

    private AbstractMQuestCommand checkConnectionAndLoginCmd() {
        return new AbstractMQuestConnectionCommand(context) {
            @Override
            public void runCmd() {
                // If refreshAuthToken returns true, the command stops here and neither loginCmd
                // nor the password reset runs.
                super.runCmd();
                if(super.refreshAuthToken(activity)){
                    return;
                }

                // When this returns false, the password that storeLogin just saved is cleared
                // again instead of running loginCmd.
                if (super.checkConnectionAndSummarizeWhenDisconnected(getShowLoginDialogCmd())) {
                    loginCmd.execute();
                } else {
                    resetLoginPassword();
                }
            }
        };
    }

    private void storeLogin(final String user, final String password) {
        IMQuestPropertiesDAO propertiesDAO = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();
        propertiesDAO.setUTF(MQuestConfigurationKeys.GATEWAY_USER, user, true);
        // The password goes through the base factory's CxStringEncoder before storage, but the
        // user name is stored as entered. The timestamp is epoch milliseconds written as a decimal
        // string.
        String encryptedPassword = MQuest.getInstance(context).getBaseFactory().getCxStringEncoder().encrypt(password);
        propertiesDAO.setUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, encryptedPassword, true);
        propertiesDAO.setUTF(MQuestConfigurationKeys.LAST_LOGIN_ATTEMPT_TIMESTAMP, String.valueOf(System.currentTimeMillis()), true);
    }

}
