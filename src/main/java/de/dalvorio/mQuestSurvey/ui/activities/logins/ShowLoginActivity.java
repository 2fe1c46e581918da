/*
 * Hosts a login flow on an empty layout and reports its outcome as this activity's result.
 * onMQuestCreate picks OpenIdConnectLogin when the "settingsProfile" extra is "oidc" and
 * MQuestUserLogin otherwise, then shows either the dialog or the external flow with request code
 * 512. The login command finishes with result 511 and the cancel command with 0. On the OpenID
 * path, onActivityResult exchanges the returned code for a token, and didGetToken finishes with
 * 511.
 */
package de.dalvorio.mQuestSurvey.ui.activities.logins;

import android.content.Intent;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity;
import de.dalvorio.mQuestSurvey.ui.activities.IMQuestIntentCodes;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

public class ShowLoginActivity extends AbstractMQuestBaseActivity implements IMQuestIntentCodes {

    /**
     * Set once in onMQuestCreate.
     */
    AbstractMQuestLogin mQuestLogin;

    @Override
    protected void onMQuestCreate() {
        this.setContentView(R.layout.empty);
        // Any other value, including null, selects MQuestUserLogin; calling equals on the literal
        // avoids a null dereference.
        String settingsProfile = getIntent().getExtras().getString("settingsProfile");
        final AbstractMQuestCommand loginResultCmd = didFinishAuthenticationInput(511);
        final AbstractMQuestCommand cancelResultCmd = didFinishAuthenticationInput(0);

        if ("oidc".equals(settingsProfile)) {
            // No login command is given here; on this path success is reported from didGetToken.
            mQuestLogin = new OpenIdConnectLogin(this, null, cancelResultCmd);
        } else {
            mQuestLogin = new MQuestUserLogin(this, loginResultCmd, cancelResultCmd);
        }

        if (mQuestLogin.useLoginDialog()) {
            mQuestLogin.showLogin();
        } else {
            mQuestLogin.showLoginActivity(512);
        }

    }

    /**
     * setResult and finish are posted to the UI thread, so the command may be executed from any
     * thread.
     */
    private AbstractMQuestCommand didFinishAuthenticationInput(int resultCode) {
        return new AbstractMQuestCommand(this) {
            @Override
            public void runCmd() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.setResult(resultCode);
                        activity.finish();
                    }
                });
            }
        };

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For 522, the "code" extra is passed to tokenRequest together with the original request
        // code. For 517, any QuestioningController is cleaned up and the activity finishes without
        // setting a result. Other result codes do nothing.
        if (resultCode == 522) {
            Authenticathor.tokenRequest(this, this, requestCode, data.getExtras().getString("code"));
        } else if (resultCode == 517) {
            if (QuestioningController.getInstance() != null) {
                QuestioningController.cleanQuestioningController();
            }
            finish();
        }
    }

    @Override
    public void didGetToken(int requestCode, int resultCode, String token) {
        // Finishes with 511 whatever resultCode and token are passed in.
        super.didGetToken(requestCode, resultCode, token);
        setResult(511);
        finish();
    }
}
