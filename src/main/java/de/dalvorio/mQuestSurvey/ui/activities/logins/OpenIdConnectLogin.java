/*
 * Runs an OpenID Connect login with no in-app credential dialog: useLoginDialog returns false, so
 * callers go through showLoginActivity. If a tenant config is already saved, the Authenticathor
 * login starts at once; otherwise a text-input dialog asks for the tenant first. A non-empty
 * tenant is saved and the same login starts, while an empty one runs the cancel wrapper and posts
 * an invalid-input result that shows a toast.
 */
package de.dalvorio.mQuestSurvey.ui.activities.logins;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor;
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.result.MQuestCommandResult;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

public class OpenIdConnectLogin extends AbstractMQuestLogin {

    public OpenIdConnectLogin(final Activity context, final AbstractMQuestCommand loginCmd, final AbstractMQuestCommand cancelLoginCmd) {
        super(context, loginCmd, cancelLoginCmd);
    }

    @Override
    public boolean useLoginDialog() {
        return false;
    }

    @Override
    public void showLoginActivity(int requestCode) {
        // TextUtils.isEmpty is true for both null and "", so either case counts as having no
        // tenant.
        if (TextUtils.isEmpty(ManagementControl.instance().getTenantConfig(context))) {
            this.showTenantInput(requestCode);
        } else {
            // The raw cancelLoginCmd is handed over here, not the wrapper from getCancelLoginCmd.
            Authenticathor.instance().login(context, requestCode, cancelLoginCmd);
        }
    }

    private void showTenantInput(final int requestCode) {

        final LayoutInflater inflater = context.getLayoutInflater();
        final View view = inflater.inflate(R.layout.mq_generic_dialog_text_input, null);

        TextView message = view.findViewById(R.id.mq_dialog_text_input_message);
        message.setText(I18NTexts.getI18NText("GENERIC_ENTER_LOGIN_DETAILS"));

        EditText input = view.findViewById(R.id.mq_dialog_text_input_field);
        input.setHint(I18NTexts.getI18NText("CONFIG_DIALOG_MANDATOR_FIELD_LABEL"));

        // No cancel command is given. The confirm command holds the input field and reads its text
        // when it runs, not when the dialog is built.
        DialogFactory.displayDialogWithView(context,
                "",
                -1,
                view,
                storeTenantAndLogin(input, context, requestCode),
                null, true);
    }

    private AbstractMQuestCommand storeTenantAndLogin(EditText tenantInput, Activity context, int requestCode) {
        return new AbstractMQuestCommand<Integer, Integer>(context) {
            // Marker posted by runCmd and compared in onPostExecute.
            private static final int INVALID_INPUT = 99;

            @Override
            protected void onPostExecute(MQuestCommandResult<Integer> result) {
                super.onPostExecute(result);
                final Integer data = result.getResult();
                // The null check comes first because comparing an Integer to an int unboxes it,
                // and a null result would throw.
                if (data != null && data == INVALID_INPUT) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, I18NTexts.getI18NText("GENERIC_INVALID_INPUT"), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void runCmd() {
                // Not trimmed, so input made only of spaces is saved as the tenant.
                String tenantInputTxtToSave = tenantInput.getText().toString();
                if (TextUtils.isEmpty(tenantInputTxtToSave)) {
                    // Runs the base-class cancel wrapper, which clears the stored password, runs
                    // cancelLoginCmd if set and stops the wait screen, before the invalid result
                    // is posted.
                    OpenIdConnectLogin.super.getCancelLoginCmd().run();
                    postResult(INVALID_INPUT);
                } else {
                    ManagementControl.instance().saveTenantConfig(context, tenantInputTxtToSave);
                    Authenticathor.instance().login(context, requestCode, OpenIdConnectLogin.this.cancelLoginCmd);
                }
            }
        };
    }

    @Override
    public AbstractMQuestCommand getShowLoginDialogCmd() {
        // Returns null because there is no dialog, so any caller must check before executing the
        // result.
        return null;
    }

    @Override
    public void showLogin() {

    }
}
