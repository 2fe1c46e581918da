/*
 * Builds and shows alert dialogs for the survey app, mostly through the nested
 * MQuestDialogBuilder. Each display method prepares a builder with title, message and icon, swaps
 * in button commands and an optional custom view, then hands it to runDialogOnUIThread. That
 * method builds, shows and font-sizes the dialog on the UI thread and records it as the current
 * active dialog. The show... methods build plain AlertDialogs directly and show them on the
 * calling thread instead. Builder dialogs are not cancelable, and a positive or negative button
 * given a null command only stops the wait screen.
 */
package de.dalvorio.mQuestSurvey.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.DetailsDialogRunnable;
import de.dalvorio.mQuestSurvey.utils.PermissionsHandler;
import de.dalvorio.mQuestSurvey.utils.SurveyClickIntercepter;

public class DialogFactory {
    /**
     * Written only inside the UI-thread runnable after show(), so right after a display call
     * returns it can still refer to the previous dialog until the posted runnable has run.
     */
    private static AlertDialog currentActiveDialog;

    public static AlertDialog getCurrentActiveDialog() {
        return currentActiveDialog;
    }

    /**
     * Does nothing for a null or finishing activity, so callers get no dialog and no error in that
     * case.
     */
    private static void runDialogOnUIThread(final Activity activity, final MQuestDialogBuilder mQuestDialogBuilder) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            // run on ui thread ensures, that the dialog is displayed
            // (so the dialog cant be started from non ui threads (like background threads) without a crash)
            @Override public void run() {
                AlertDialog dialog = mQuestDialogBuilder.build();
                dialog.show();

                // Under Espresso the positive button is clicked at once, which fires its command
                // so tests do not block on the dialog.
                if (activity instanceof AppCompatActivity && GlobalTestInformation.Companion.isEspressoTestRunning()) {
                    // if we are currently executing espresso tests simply press the allow button
                    final Button allow = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    allow.performClick();
                }

                // apply selected font size to the message
                FontUtils.applyFontSize(((TextView) dialog.findViewById(android.R.id.message)));
                // apply selected font size to buttons placed under the text
                FontUtils.applyFontSizeToDialog(dialog);

                currentActiveDialog = dialog;
            }
        });
    }

    /**
     * Two-button dialog with caller-chosen labels; a null command for either side falls back to a
     * button that only stops the wait screen.
     */
    public static void displayDialog(Activity currentActivity, String title, String msg, int icon, String positiveCommandLabel, String negativeCommandLabel, AbstractMQuestCommand positiveCommand, AbstractMQuestCommand negativeCommand) {
        MQuestDialogBuilder mQuestDialogBuilder = MQuestDialogBuilder.prepareDialog(currentActivity, title, msg, icon);
        mQuestDialogBuilder.setPositiveCommand(positiveCommandLabel, positiveCommand).setNegativeCommand(negativeCommandLabel, negativeCommand);
        runDialogOnUIThread(currentActivity, mQuestDialogBuilder);
    }

    public static void displayOkDialog(Activity currentActivity, String title, String msg, int icon, AbstractMQuestCommand positiveCommand) {
        MQuestDialogBuilder mQuestDialogBuilder = MQuestDialogBuilder.prepareDialog(currentActivity, title, msg, icon);
        mQuestDialogBuilder.setPositiveCommand(I18NTexts.getI18NText("OK_COMMAND_LABEL"), positiveCommand);
        runDialogOnUIThread(currentActivity, mQuestDialogBuilder);
    }

    public static void displayOkDialogWithCustomIcon(Activity currentActivity, String title, String msg, int icon, AbstractMQuestCommand positiveCommand) {
        // The icon argument does not go through prepareDialog's ResourceUtils lookup; it is set on
        // the builder afterwards and so overrides the icon prepared from the fixed value passed
        // here.
        MQuestDialogBuilder mQuestDialogBuilder = MQuestDialogBuilder.prepareDialog(currentActivity, title, msg, 4);
        mQuestDialogBuilder.builder.setIcon(icon);
        mQuestDialogBuilder.setPositiveCommand(I18NTexts.getI18NText("OK_COMMAND_LABEL"), positiveCommand);
        runDialogOnUIThread(currentActivity, mQuestDialogBuilder);
    }

    public static void displayCancelDialog(Activity currentActivity, String title, String msg, int icon, AbstractMQuestCommand positiveCommand) {
        MQuestDialogBuilder mQuestDialogBuilder = MQuestDialogBuilder.prepareDialog(currentActivity, title, msg, icon);
        mQuestDialogBuilder.setPositiveCommand(I18NTexts.getI18NText("CANCEL_COMMAND_LABEL"), positiveCommand);
        runDialogOnUIThread(currentActivity, mQuestDialogBuilder);
    }

    /**
     * Delegates with OKInsteadOfNo false, so the negative button shows the No text.
     */
    public static void displayYesOrNoDialog(Activity currentActivity, String title, String msg, int icon, AbstractMQuestCommand positiveCommand, AbstractMQuestCommand negativeCommand) {
        displayYesOrNoDialog(currentActivity, title, msg, icon, positiveCommand, negativeCommand, false);
    }

    /**
     * Same dialog as yes/no but with OKInsteadOfNo true; the positive label stays the Yes text and
     * only the negative becomes Cancel.
     */
    public static void displayOkOrCancelDialog(Activity currentActivity, String title, String msg, int icon, AbstractMQuestCommand positiveCommand, AbstractMQuestCommand negativeCommand) {
        displayYesOrNoDialog(currentActivity, title, msg, icon, positiveCommand, negativeCommand, true);
    }

    public static void displayYesOrNoDialog(Activity currentActivity, String title, String msg, int icon, AbstractMQuestCommand positiveCommand, AbstractMQuestCommand negativeCommand, boolean OKInsteadOfNo) {
        // Only the negative label depends on the flag, e.g. true looks up CANCEL_COMMAND_LABEL and
        // false looks up NO_COMMAND_LABEL.
        String negativeButtonLabel = I18NTexts.getI18NText(OKInsteadOfNo ? "CANCEL_COMMAND_LABEL" : "NO_COMMAND_LABEL");
        MQuestDialogBuilder mQuestDialogBuilder = MQuestDialogBuilder.prepareDialog(currentActivity, title, msg, icon);
        mQuestDialogBuilder.setPositiveCommand(I18NTexts.getI18NText("YES_COMMAND_LABEL"), positiveCommand).setNegativeCommand(negativeButtonLabel, negativeCommand);
        runDialogOnUIThread(currentActivity, mQuestDialogBuilder);
    }

    /**
     * Displays a password-check dialog. If the positive command is pressed it will check if the entered password matches the given pwToCheck otherwise it will display the given incorrectMessage
     *
     * @param currentActivity    the current activity - used to display a toast if the password was incorrect
     * @param title              the title of the dialog
     * @param icon               the icon of the dialog
     * @param labelText          the label of the "enter password" field
     * @param incorrectMessage   message that is shown if the password is incorrect
     * @param pwToCheck          the password to check against
     * @param positiveCommand    the positive command of the dialog - executed only if a correct password is entered
     * @param negativeCommand    the negative command of the dialog - always pressable
     */
    public static void displayOkOrCancelPwCheckDialog(final Activity currentActivity, final String title, final int icon, String labelText, final String incorrectMessage, final String pwToCheck, final AbstractMQuestCommand positiveCommand, final AbstractMQuestCommand negativeCommand) {
        // Inflated on the calling thread with a null root; the view is attached to the dialog
        // later through setView in build().
        LayoutInflater li = currentActivity.getLayoutInflater();
        View view = li.inflate(R.layout.mquest_password_check, null);

        TextView pwLabel = (TextView) view.findViewById(R.id.pwLabel);
        pwLabel.setText(labelText);
        final EditText pwField = (EditText) view.findViewById(R.id.pwText);

        // Uses the seven-argument displayDialogWithView with showKeyboard true, so the soft
        // keyboard is requested for the password field.
        displayDialogWithView(currentActivity, title, icon, view, new AbstractMQuestCommand(currentActivity) {
            @Override public void runCmd() {
                String pwText = pwField.getText().toString();

                // The check is an exact, case-sensitive String.equals on the typed text, e.g.
                // pwToCheck "abc" rejects "ABC"; a null pwToCheck makes every entry fail.
                if (pwToCheck != null && pwToCheck.equals(pwText)) {
                    positiveCommand.execute();
                } else {
                    // On a wrong password the wait screen is stopped and the positive command is
                    // not run; the long, vertically centred toast is posted through runOnUiThread
                    // so it shows on the UI thread whichever thread runs runCmd.
                    LocalBroadcastUtils.stopWaitScreen(currentActivity);
                    currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast errorToast = Toast.makeText(currentActivity, incorrectMessage, Toast.LENGTH_LONG);
							errorToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							errorToast.show();
						}
					});
                }
            }
        }, negativeCommand, true);
    }

    /**
     * Creates a dialog with option "OK" and "Details". The "Details"-option opens another dialog with the given <code>detailsCommand</code>
     *
     * @param currentActivity the current activity
     * @param title           the title of the dialog
     * @param msg             the message of the dialog
     * @param icon            the icon of the dialog
     * @param okCommand       the ok command of the dialog
     * @param detailsCommand  the details command - typically another dialog with more detailed information
     */
    public static void displayOkOrDetailsDialog(final Activity currentActivity, String title, String msg, int icon, AbstractMQuestCommand okCommand, final AbstractMQuestCommand detailsCommand) {
        MQuestDialogBuilder mQuestDialogBuilder = MQuestDialogBuilder.prepareDialog(currentActivity, title, msg, icon);
        // The neutral Details button wraps detailsCommand in a DetailsDialogRunnable and runs it
        // directly inside the click handling rather than posting it.
        mQuestDialogBuilder.setPositiveCommand(I18NTexts.getI18NText("OK_COMMAND_LABEL"), okCommand).setNeutralCommand(I18NTexts.getI18NText("DETAILS_COMMAND_LABEL"), new AbstractMQuestCommand(currentActivity) {
            @Override public void runCmd() {
                Runnable r = new DetailsDialogRunnable(currentActivity, detailsCommand);
                r.run();
            }
        });
        runDialogOnUIThread(currentActivity, mQuestDialogBuilder);
    }

    /**
     * Displays a dialog with custom view.
     */
    public static void displayDialogWithView(final Activity currentActivity, String title, int icon, View view, AbstractMQuestCommand positiveCommand) {
        // The message is null, so only the custom view shows; no negative command is set, so this
        // variant has just the OK button.
        MQuestDialogBuilder mQuestDialogBuilder = MQuestDialogBuilder.prepareDialog(currentActivity, title, null, icon);
        mQuestDialogBuilder.setView(view).setPositiveCommand(I18NTexts.getI18NText("OK_COMMAND_LABEL"), positiveCommand);
        // update font size
        FontUtils.applyFontSize(view);
        runDialogOnUIThread(currentActivity, mQuestDialogBuilder);
    }

    /**
     * Displays a dialog with custom view.
     */
    public static void displayDialogWithView(final Activity currentActivity, String title, int icon, View view, AbstractMQuestCommand positiveCommand, AbstractMQuestCommand negativeCommand) {
        // Keeps the keyboard hidden by passing showKeyboard false.
        displayDialogWithView(currentActivity, title, icon, view, positiveCommand, negativeCommand, false);
    }

    /**
     * Displays a dialog with custom view.
     */
    public static void displayDialogWithView(final Activity currentActivity, String title, int icon, View view, AbstractMQuestCommand positiveCommand, AbstractMQuestCommand negativeCommand, boolean showKeyboard) {
        // Adds an OK and a Cancel button; a null command on either falls back to the default that
        // only stops the wait screen.
        MQuestDialogBuilder mQuestDialogBuilder = MQuestDialogBuilder.prepareDialog(currentActivity, title, null, icon);
        mQuestDialogBuilder.setView(view).setShowkeyboard(showKeyboard).setPositiveCommand(I18NTexts.getI18NText("OK_COMMAND_LABEL"), positiveCommand).setNegativeCommand(I18NTexts.getI18NText("CANCEL_COMMAND_LABEL"), negativeCommand);
        // update font size
        FontUtils.applyFontSize(view);
        runDialogOnUIThread(currentActivity, mQuestDialogBuilder);
    }


    /**
     * Built directly on AlertDialog.Builder, bypassing MQuestDialogBuilder, so it stays cancelable
     * by default, gets no font sizing, is not recorded as the current active dialog, and nothing
     * here moves the work to the UI thread.
     */
    public static AlertDialog showConfirm(Activity ctx, CharSequence title, CharSequence msg,
                                          CharSequence btnLabel, DialogInterface.OnClickListener action, boolean cancelButton) {
        final AlertDialog.Builder ab = new AlertDialog.Builder(ctx);
        ab.setTitle(title);
        ab.setMessage(msg);
        // A null action is swapped for the no-op listener, so the button still appears and only
        // closes the dialog.
        ab.setPositiveButton(btnLabel, action != null ? action : emptyAction());
        if (cancelButton) {
             // The optional second button is labelled with the No text and does nothing beyond
             // closing.
             ab.setNegativeButton(I18NTexts.getI18NText("NO_COMMAND_LABEL"), emptyAction());
        }
        return ab.show();
    }

    /**
     * Returns a fresh listener that ignores the click; AlertDialog still dismisses itself on a
     * button press, so this yields a plain close button.
     */
    public static android.content.DialogInterface.OnClickListener emptyAction() {
        return new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
            }
        };
    }

    public static AlertDialog showDialogMissingFollowingPermissions(final Context context, String[] missingPermissions) {
        // Joins the localized permission names with ", ", e.g. two entries become "A, B", and
        // appends the result directly after the message text without a separator.
        String permissions = TextUtils.join(", ", PermissionsHandler.resolvePermissionToLocalizedStrings(context, missingPermissions));

        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setTitle(I18NTexts.getI18NText("PERMISSIONS_LABEL"));
        ab.setMessage(I18NTexts.getI18NText("PERMISSIONS_ENABLE_MISSING_PERMISSIONS") + permissions);
        ab.setCancelable(true);
        ab.setPositiveButton(I18NTexts.getI18NText("OK_COMMAND_LABEL"), emptyAction());
        // The negative button opens the system application settings list; FLAG_ACTIVITY_NEW_TASK
        // allows starting it from a context that is not an activity.
        ab.setNegativeButton(I18NTexts.getI18NText("APP_SETTINGS"), new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
                myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(myAppSettings);
            }
        });
        return ab.show();
    }

    public static AlertDialog showDialogRequiredForInitializationFollowingPermissions(final Context context, String[] missingPermissions) {
        // Unlike the dialog above, title, message and button text come from Android string
        // resources, and there is only one button.
        String permissions = TextUtils.join(", ", PermissionsHandler.resolvePermissionToLocalizedStrings(context, missingPermissions));

        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setTitle(R.string.app_name);
        ab.setMessage(context.getResources().getString(R.string.mquest_boot_permission_missing) + " " + permissions);
        ab.setCancelable(true);
        ab.setPositiveButton(R.string.mquest_boot_go_to_app_settings, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
                myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(myAppSettings);

                // The whole process ends right after the settings activity is started, so any
                // in-memory state of the app is lost at this point.
                System.exit(0);
            }
        });
        return ab.show();
    }

    /**
     * Goes through displayOkDialog with a null command, so its OK button only stops the wait
     * screen; the raw permission strings are listed in brackets, e.g. [a, b].
     */
    public static void showPermissionNotSupported(final Activity currentActivity, String... blackListedPermissions) {
        String permissions = TextUtils.join(", ", blackListedPermissions);
        displayOkDialog(
                currentActivity,
                I18NTexts.getI18NText("PERMISSIONS_LABEL"),
                I18NTexts.getI18NText("PERMISSIONS_BLACKLISTED") + " " + "[" + permissions + "]",
                4,
                null);
    }

    /**
     * Builder that eases the custom creation of a dialog.
     */
    public static class MQuestDialogBuilder {
        /**
         * Kept separately from the AlertDialog.Builder and applied only in build(), after
         * create().
         */
        private View view;
        private boolean showKeyboard;

        private Activity activity;
        /**
         * Accumulates title, message, icon and buttons; each set...Command call replaces any
         * earlier button of the same kind.
         */
        private AlertDialog.Builder builder;

        private static MQuestDialogBuilder prepareDialog(Activity activity, String title, String msg, int icon) {
            MQuestDialogBuilder mQuestDialogBuilder = new MQuestDialogBuilder(activity, title, msg, icon);
            return mQuestDialogBuilder;
        }

        private MQuestDialogBuilder(Activity activity, String title, String msg, int icon) {
            this.activity = activity;
            // Every dialog starts non-cancelable, so back presses and outside taps do not close
            // it, and starts with an OK button that only stops the wait screen.
            this.builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setIcon(ResourceUtils.getResourceId(icon)).setCancelable(false);
            setupDefaultPositiveCommand(I18NTexts.getI18NText("OK_COMMAND_LABEL"));

        }

        /**
         * Default handler for a button without a command; it only calls
         * LocalBroadcastUtils.stopWaitScreen for the owning activity.
         */
        private void setupDefaultPositiveCommand(String buttonLabel) {
            this.builder.setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    LocalBroadcastUtils.stopWaitScreen(MQuestDialogBuilder.this.activity);
                }
            });
        }

        private void setupDefaultNegativeCommand(String buttonLabel) {
            this.builder.setNegativeButton(buttonLabel, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    LocalBroadcastUtils.stopWaitScreen(MQuestDialogBuilder.this.activity);
                }
            });
        }

        /**
         * A non-null command replaces the button with one that calls startCommand; null keeps a
         * button with this label whose click only stops the wait screen.
         */
        private MQuestDialogBuilder setPositiveCommand(String buttonLabel, final AbstractMQuestCommand command) {
            if (command != null) {
                this.builder.setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        command.startCommand();
                    }
                });
            } else {
                setupDefaultPositiveCommand(buttonLabel);
            }
            return this;
        }

        private MQuestDialogBuilder setNegativeCommand(String buttonLabel, final AbstractMQuestCommand command) {
            if (command != null) {
                this.builder.setNegativeButton(buttonLabel, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        command.startCommand();
                    }
                });
            } else {
                setupDefaultNegativeCommand(buttonLabel);
            }
            return this;
        }

        /**
         * Unlike the positive and negative setters, a null command adds no neutral button at all.
         */
        private MQuestDialogBuilder setNeutralCommand(String buttonLabel, final AbstractMQuestCommand command) {
            if (command != null) {
                this.builder.setNeutralButton(buttonLabel, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        command.startCommand();
                    }
                });
            }
            return this;
        }

        private MQuestDialogBuilder setShowkeyboard(boolean showKeyboard) {
            this.showKeyboard = showKeyboard;
            return this;
        }

        private MQuestDialogBuilder setView(View view) {
            this.view = view;
            return this;
        }

        private AlertDialog build() {
            // create() takes the builder settings as they are now, so later changes to builder do
            // not reach this dialog.
            AlertDialog dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(final DialogInterface di) {
                    // Every dismissal, by any button, calls intercept() on the
                    // SurveyClickIntercepter instance.
                    SurveyClickIntercepter.getInstance().intercept();
                }
            });
            if (this.showKeyboard) {
                // SOFT_INPUT_STATE_VISIBLE asks the window to show the soft keyboard when the
                // dialog gets focus; the password dialog turns this on.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
            if (view != null) {
                // The custom view is set on the created dialog rather than on the builder.
                dialog.setView(view);
            }

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true; // We have to disable the search key on android.
					} else {
						return false; // else do nothing
					}
				}

			});

            return dialog;
        }
    }
}
