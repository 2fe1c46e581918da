/*
 * Admin settings screen for the quest-server connection. It builds its preferences from an XML
 * resource, localizes their titles, and fills them from the properties DAO. A change listener on
 * each top-level preference writes edits back to the DAO, and editing any server value drops the
 * settings profile to "manual" unless the profile is "oidc". Choosing a named profile pushes that
 * profile's preset values into the DAO and the fields. A test button and a result code of 511 from
 * a started activity both run a connection test, and the back key finishes the screen with result
 * 510.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.config.QuestServerClientSettings;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor;
import de.dalvorio.mQuestSurvey._mq.control.ManagementControl;
import de.dalvorio.mQuestSurvey.branding.MQuestBrandingConfiguration;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.sync.SyncTestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class ShowAdminOptions extends AbstractMQuestPreferenceActivity implements IMQuestIntentCodes  {

    public static final int REQUESTCODE_LOGIN_CHECK = 1;

    /**
     * Every read and write of a setting goes through this DAO, so it must be assigned in onCreate
     * before the preference loop uses it.
     */
    private IMQuestPropertiesDAO propertiesDAO;

    /**
     * Runs a sync connection test. The confirm-error command has an empty body, so confirming a
     * failed test only closes the error and leaves this screen as it is.
     */
    private void startConnectionTest() {
        SyncTestCommand stc = new SyncTestCommand(ShowAdminOptions.this);
        stc.setConfirmErrorCommand(new AbstractMQuestCommand(ShowAdminOptions.this) {
            @Override
            public void runCmd() {

            }
        });
        stc.startCommand();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DAO is fetched before the preferences are inflated because the loop below needs it
        // to read the stored value of each preference.
        propertiesDAO = MQuest.getInstance(this).getBaseFactory().getMQuestPropertiesDAO();
        addPreferencesFromResource(R.xml.adminoptions);
        setTitle(I18NTexts.getI18NText("START_SCREEN_QUESTSERVER_CONFIG_DIALOG_COMMAND_LABEL"));
        setContentView(R.layout.mquest_admin_options);
        Button okButton = (Button) findViewById(R.id.admin_options_test);
        okButton.setText(I18NTexts.getI18NText("CONFIG_DIALOG_TEST_SETTINGS"));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startConnectionTest();
            }
        });

        // Only the direct children of the screen are visited. Each one gets its title, its stored
        // value and a change listener in a single pass.
        PreferenceScreen prefScreen = getPreferenceScreen();
        for (int i = 0; i < prefScreen.getPreferenceCount(); i++) {
            final Preference pref = prefScreen.getPreference(i);
            setI18NTexts(pref);
            if (pref instanceof ListPreference) {
                // The profile list is built from the same Hashtable for entries, entry values and
                // the index lookup, so a position means the same profile in all three.
                if (pref.getKey().equals((MQuestConfigurationKeys.SETTINGS_PROFILE))) {
                    Hashtable<String, String> profileModel = getSettingsProfileChooserModel();
                    ListPreference listpref = (ListPreference)pref;
                    listpref.setEntries(getSettingsProfileChooserEntries(profileModel));
                    listpref.setEntryValues(getSettingsProfileChooserValues(profileModel));
                    // A missing stored profile and a profile missing from the model both fall back
                    // to "manual". The index lookup below would fail on a key that is not in the
                    // model.
                    String profileKey = propertiesDAO.getUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, true, false);
                    if (profileKey == null) {
                        profileKey = "manual";
                    }
                    if (profileModel.get(profileKey) == null) {
                        // wrong profile value retrieved from config but better set to manual than leave it at normal configuration and let the user correct the preferences
                        profileKey = "manual";
                    }
                    listpref.setValue(profileModel.get(profileKey));
                    // setValueIndex selects by position in the key order and stores the key found
                    // at that position as the list value. For example, if "manual" iterates
                    // second, index 1 is chosen.
                    listpref.setValueIndex(getSettingProfileChooserKeyIndices(profileModel).get(profileKey).intValue());
                    listpref.setSummary(profileModel.get(profileKey));
                    if ("oidc".equals(profileKey)) {
                        // lock the server settings while an OIDC session is active
                        enableOptions(profileKey);
                    }
                } else if (pref.getKey().equals((MQuestConfigurationKeys.ANDROID_USB_CONNECTION_TYPE))) {
                    Hashtable<String, String> usbOptionsModel = getUsbOptionsChooserModel();
                    ListPreference listpref = (ListPreference)pref;
                    // The USB list reuses the profile helpers because they work on any
                    // key-to-label Hashtable.
                    listpref.setEntries(getSettingsProfileChooserEntries(usbOptionsModel));
                    listpref.setEntryValues(getSettingsProfileChooserValues(usbOptionsModel));
                    // A missing stored value is treated as "none", which leaves the server host
                    // editable. Any other stored key is looked up in the model as it stands.
                    String usbOptionKey = propertiesDAO.getUTF(MQuestConfigurationKeys.ANDROID_USB_CONNECTION_TYPE, true, false);
                    if (usbOptionKey == null) {
                        usbOptionKey = "none";
                    }
                    listpref.setValue(usbOptionsModel.get(usbOptionKey));
                    listpref.setValueIndex(getSettingProfileChooserKeyIndices(usbOptionsModel).get(usbOptionKey).intValue());
                    listpref.setSummary(usbOptionsModel.get(usbOptionKey));
                    // The gateway host can be edited only when no USB connection type is chosen.
                    // The sync tool and tethering options lock it.
                    if (usbOptionKey.equals("none")) {
                        setQuestServerHostEditState(true);
                    } else {
                        setQuestServerHostEditState(false);
                    }
                }
            }
            if (pref instanceof EditTextPreference) {
                final EditTextPreference editTextPref = (EditTextPreference)pref;
                // Lets Enter or the IME Done action commit the dialog text straight away. The text
                // is stored, the same change listener is run and the dialog is closed, so the
                // value is persisted as if OK had been pressed.
                editTextPref.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                            String newValue = textView.getText().toString();
                            editTextPref.setText(newValue);
                            // The change listener is set further down in this same loop iteration.
                            // Any editor action therefore finds it in place, because actions can
                            // only happen after onCreate has returned.
                            editTextPref.getOnPreferenceChangeListener().onPreferenceChange(editTextPref, newValue);
                            editTextPref.getDialog().dismiss();
                            return true;
                        }
                        return false;
                    }
                });

                // Showcase mode makes the mandator and host fields show the branding values
                // instead of what is stored.
                final boolean showcaseMode = "showcase".equals(propertiesDAO.getUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, true, true));
                String keyValue = propertiesDAO.getUTF(editTextPref.getKey(), true, false);
                // The stored password is never shown. Its field gets a masked summary and an empty
                // text.
                if (editTextPref.getKey().equals(MQuestConfigurationKeys.GATEWAY_PASSWORD)) {
                    fillPasswordPreference(keyValue, editTextPref);
                } else {
                    String value = getValueForMandatorOrGatewayHost(editTextPref, showcaseMode,
                            keyValue);
                    editTextPref.setSummary(value);
                    editTextPref.setText(value);
                }
            } else if (pref instanceof CheckBoxPreference) {
                if (pref.getKey().equals(MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING)) {
                    pref.setTitle(I18NTexts.getI18NText("ANDROID_SETTINGS_AUTO_SYNC_AFTER_QNING_TITLE"));
                    pref.setSummary(I18NTexts.getI18NText("ANDROID_SETTINGS_AUTO_SYNC_AFTER_QNING_MSG"));
                    boolean autoSyncAfterQning = Boolean.parseBoolean(propertiesDAO.getUTF(MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING, true, true));
                    ((CheckBoxPreference)pref).setChecked(autoSyncAfterQning);
                } else if (pref.getKey().equals("push_enabled")) {
                    pref.setTitle(I18NTexts.getI18NText("ANDROID_SETTINGS_PUSH_TITLE"));
                    boolean autoSyncAfterQning = Boolean.parseBoolean(propertiesDAO.getUTF("push_enabled", true, false));
                    ((CheckBoxPreference)pref).setChecked(autoSyncAfterQning);
                }
            }
            // One listener serves every preference type. Returning true lets the preference keep
            // the new value after the listener has persisted it.
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    if (preference instanceof ListPreference) {
                        String prefKey = preference.getKey();
                        CharSequence newSelectedValueStr = (CharSequence)o;
                        if (MQuestConfigurationKeys.SETTINGS_PROFILE.equals(prefKey)) {

                            // Selecting a profile first updates the summary label, then applies
                            // that profile's preset, and only then stores the profile key.
                            preference.setSummary(getSettingsProfileChooserModel().get(newSelectedValueStr));
                            applySettingsProfile(newSelectedValueStr.toString());
                            savePreference(MQuestConfigurationKeys.SETTINGS_PROFILE, newSelectedValueStr.toString());

                        } else if (MQuestConfigurationKeys.ANDROID_USB_CONNECTION_TYPE.equals(prefKey)) {

                            preference.setSummary(getUsbOptionsChooserModel().get(newSelectedValueStr));
                            // The profile switches to "manual" only when the new USB key differs
                            // from the stored one. Only "none" re-enables the host field here.
                            switchToManualProfile(true, prefKey, (String)newSelectedValueStr);
                            if (newSelectedValueStr.toString().equals("none")) {
                                setQuestServerHostEditState(true);
                            }
                            savePreference(MQuestConfigurationKeys.ANDROID_USB_CONNECTION_TYPE, newSelectedValueStr.toString());

                        }
                    } else if (preference instanceof EditTextPreference) {
                        EditTextPreference editTextPreference = (EditTextPreference)preference;
                        String prefKey = editTextPreference.getKey();
                        String prefValue = (String)o;
                        // In the "oidc" profile, editing a field leaves the profile unchanged. In
                        // any other profile, a changed value moves it to "manual".
                        if (!"oidc".equals(propertiesDAO.getUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, true, true))) {
                            switchToManualProfile(true, prefKey, prefValue);
                        }
                        if (editTextPreference.getKey().equals(MQuestConfigurationKeys.GATEWAY_PASSWORD)) {
                            // Passwords are stored encrypted and not trimmed. The field is then
                            // masked again so the typed text does not stay visible.
                            savePasswordPreference(prefKey, prefValue);
                            fillPasswordPreference(prefValue, editTextPreference);
                        } else {
                            // Other text values are trimmed before saving, so a value of " host "
                            // is stored and shown as "host".
                            prefValue = prefValue.trim();
                            savePreference(prefKey, prefValue);
                            editTextPreference.setSummary(prefValue);
                        }
                    } else if (preference instanceof CheckBoxPreference) {
                        CheckBoxPreference checkBoxPreference = (CheckBoxPreference)preference;
                        String prefKey = checkBoxPreference.getKey();
                        if (!"oidc".equals(propertiesDAO.getUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, true, true))) {
                            // A checkbox toggle always switches to "manual" outside "oidc",
                            // without comparing against the stored value.
                            switchToManualProfile(false, null, null);
                        }
                        if (pref.getKey().equals(MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING)) {
                            // This listener runs before the checkbox takes its new state, so
                            // isChecked() still returns the old value and its negation is the
                            // value being set. For example, an unchecked box being ticked stores
                            // "true". The outer pref is the same object as preference because the
                            // listener was attached to it.
                            savePreference(prefKey, String.valueOf(!checkBoxPreference.isChecked()));
                        } else if (pref.getKey().equals("push_enabled")) {
                            savePreference(prefKey, String.valueOf(!checkBoxPreference.isChecked()));
                        }
                    }
                    return true;
                }
            });
        }
        // The dialog appears only under OIDC authentication with a valid refresh token, which is
        // the same condition under which enableOptions locks the server fields.
        applyFontSize();
        // an active OIDC session prevents applying configuration changes
        if (ManagementControl.instance().authViaOidc(this)) {
            if (Authenticathor.getToken(this).hasValidRefreshToken()) {
                DialogFactory.displayOkDialog(this,
                            I18NTexts.getI18NText("GENERIC_INFORMATION"),
                            I18NTexts.getI18NText("CANNOT_APPLY_CONFIG_WITH_ACTIVE_SESSION"),
                            4, null);
            }
        }
    }

    /**
     * Returns the branding showcase value for the mandator or host key when showcase mode is on.
     * For every other key, and whenever showcase mode is off, keyValue is returned unchanged.
     */
    private String getValueForMandatorOrGatewayHost(EditTextPreference pref, boolean showcaseMode, String keyValue) {
        if (pref.getKey().equals(MQuestConfigurationKeys.MANDATOR_ID)) {
            keyValue = showcaseMode ? MQuestBrandingConfiguration.mQuestClientShowcaseMandator : keyValue;
        } else if (pref.getKey().equals(MQuestConfigurationKeys.GATEWAY_HOST)) {
            keyValue = showcaseMode ? MQuestBrandingConfiguration.mQuestClientShowcaseHost : keyValue;
        }
        return keyValue;
    }

    /**
     * Every plain setting is written through setUTF with true as the third argument, the same as
     * the other writes in this class.
     */
    private void savePreference(String key, String value) {
        this.propertiesDAO.setUTF(key, value, true);
    }

    /**
     * Null and empty passwords are both stored as an empty string. Any other value is encrypted by
     * the base factory's string encoder before it is stored.
     */
    private void savePasswordPreference(String key, String value) {
        if (value != null && value.length() > 0) {
            String encodedPassword = MQuest.getInstance(this).getBaseFactory().getCxStringEncoder().encrypt(value);
            this.propertiesDAO.setUTF(key, encodedPassword, true);
        } else {
            this.propertiesDAO.setUTF(key, "", true);
        }
    }

    @Override
    protected void onResume() {
        // Under the "oidc" profile, mandator and user are refreshed from the management config
        // each time the screen resumes. Only the edit texts change here, not the summaries or the
        // DAO.
        super.onResume();
        if ("oidc".equals(ManagementControl.instance().getProfileConfig(this))) {
            String mandatorId = ManagementControl.instance().getTenantConfig(this);
            String gatewayUsername = ManagementControl.instance().getUserConfig(this);
            reloadEditTextPreference(MQuestConfigurationKeys.MANDATOR_ID, mandatorId);
            reloadEditTextPreference(MQuestConfigurationKeys.GATEWAY_USER, gatewayUsername);
        }
    }

    /**
     * Sets the edit text only when a preference with this key exists. A missing key is ignored.
     */
    public void reloadEditTextPreference(String key, String value) {
        Preference preference = findPreference(key);
        if (preference != null) {
            ((EditTextPreference)preference).setText(value);
        }
    }

    /**
     * With checkPreviousValue set, the switch happens only when newValue differs from the stored
     * value. Without it, the switch is unconditional. For example, ("host", "a") with "a" already
     * stored changes nothing. When it does switch, both the list UI and the stored profile become
     * "manual".
     */
    private void switchToManualProfile(boolean checkPreviousValue, String changedPrefKey, String newValue) {
        boolean attributeChanged = checkPreviousValue ? hasPreferenceChanged(changedPrefKey, newValue) : false;
        if (attributeChanged || !checkPreviousValue) {
            ListPreference listPreference = (ListPreference)findPreference(MQuestConfigurationKeys.SETTINGS_PROFILE);
            Hashtable<String, String> profileModel = getSettingsProfileChooserModel();
            listPreference.setValue(profileModel.get("manual"));
            listPreference.setValueIndex(getSettingProfileChooserKeyIndices(profileModel).get("manual").intValue());
            listPreference.setSummary(profileModel.get("manual"));
            propertiesDAO.setUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, "manual", true);
        }
    }

    /**
     * A null newValue never counts as a change. A null stored value counts as a change for any
     * non-null newValue.
     */
    private boolean hasPreferenceChanged(String prefKey, Object newValue) {
        String prefValue = propertiesDAO.getUTF(prefKey, true, false);
        return newValue != null && !newValue.equals(prefValue);
    }

    /**
     * Enables or disables the gateway host field. Nothing happens when the screen has no host
     * preference.
     */
    private void setQuestServerHostEditState(boolean editable) {
        Preference pref = findPreference(MQuestConfigurationKeys.GATEWAY_HOST);
        if (pref != null) {
            ((EditTextPreference)pref).setEnabled(editable);
        }
    }

    /**
     * Sets the localized title for the six known keys. Any other key keeps its title from the
     * resource.
     */
    private void setI18NTexts(Preference pref) {
        if (pref.getKey().equals((MQuestConfigurationKeys.SETTINGS_PROFILE))) {
            pref.setTitle(I18NTexts.getI18NText("CONFIG_SETTINGS_PROFILE_TITLE"));
        } else if (pref.getKey().equals(MQuestConfigurationKeys.MANDATOR_ID)) {
            pref.setTitle(I18NTexts.getI18NText("CONFIG_DIALOG_MANDATOR_FIELD_LABEL"));
        } else if (pref.getKey().equals(MQuestConfigurationKeys.GATEWAY_HOST)) {
            pref.setTitle(I18NTexts.getI18NText("CONFIG_DIALOG_GATEWAY_HOST_FIELD_LABEL"));
        } else if (pref.getKey().equals(MQuestConfigurationKeys.GATEWAY_USER)) {
            pref.setTitle(I18NTexts.getI18NText("CONFIG_DIALOG_USER_FIELD_LABEL"));
        } else if (pref.getKey().equals(MQuestConfigurationKeys.GATEWAY_PASSWORD)) {
            pref.setTitle(I18NTexts.getI18NText("CONFIG_DIALOG_GW_PASSWORD_FIELD_LABEL"));
        } else if (pref.getKey().equals(MQuestConfigurationKeys.ANDROID_USB_CONNECTION_TYPE)) {
            pref.setTitle(I18NTexts.getI18NText("CONFIG_DIALOG_USB_CONNECTION_FIELD_LABEL"));
        }
    }

    /**
     * Back finishes the screen with result 510 and consumes the key, so the default back handling
     * never runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(510);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The matching back key-up is consumed as well. Every other key goes to the default handler.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK? true : super.onKeyUp(keyCode, event);
    }

    /**
     * Read configuration belonging to the given profile and apply the values read to the current screen
     */
    private void applySettingsProfile(String profileKey) {
        // "manual" applies no preset and only re-enables the credential fields. Any other key
        // loads that profile's stored settings.
        if (!"manual".equals(profileKey)) {
            QuestServerClientSettings questServerClientSettings = new QuestServerClientSettings(profileKey, propertiesDAO);
            // For "showcase", the host and mandator always come from branding. User and password
            // are replaced only when their branding values are non-empty, otherwise the profile's
            // stored values are kept.
            if ("showcase".equals(profileKey)) {
                questServerClientSettings.setHost(MQuestBrandingConfiguration.mQuestClientShowcaseHost);
                questServerClientSettings.setMandator(MQuestBrandingConfiguration.mQuestClientShowcaseMandator);
                if (!TextUtils.isEmpty(MQuestBrandingConfiguration.mQuestClientShowcaseUser)) {
                    questServerClientSettings.setQuestServerUser(MQuestBrandingConfiguration.mQuestClientShowcaseUser);
                }
                if (!TextUtils.isEmpty(MQuestBrandingConfiguration.mQuestClientShowcasePassword)) {
                    questServerClientSettings.setQuestServerPassword(MQuestBrandingConfiguration.mQuestClientShowcasePassword);
                }
            }
            fillSettingsWithPreset(questServerClientSettings, profileKey);
        } else {
            enableOptions(profileKey);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 511 reruns the connection test and then reloads the user, password mask and
        // mandator from the DAO into the fields.
        if (resultCode == 511) {
            startConnectionTest();
            updateAuthenticationData();
        }
    }

    private void updateAuthenticationData() {
        updateUserPWMandator();
    }

    /**
     * The user value is read from the DAO and written back along with the UI. The password field
     * is masked and cleared rather than filled.
     */
    private void updateUserPWMandator() {
        String usernameKey = MQuestConfigurationKeys.GATEWAY_USER;
        String newValue = propertiesDAO.getUTF(usernameKey, true, false);
        Preference pref = findPreference(usernameKey);
        setEditTextPreference(usernameKey, newValue, pref);
        fillPasswordPreference(newValue, (EditTextPreference)findPreference(MQuestConfigurationKeys.GATEWAY_PASSWORD));

        String mandatorKey = MQuestConfigurationKeys.MANDATOR_ID;
        newValue = propertiesDAO.getUTF(mandatorKey, true, false);
        // An empty or null mandator falls back to the profile's settings. A null or "manual"
        // profile uses the "localServer" settings, and the result is stored as the new mandator.
        if (StringUtil.isNullOrEmptyString(newValue)) {
            String settingsProfileKey = propertiesDAO.getUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, true, false);
            QuestServerClientSettings settings = settingsProfileKey == null || settingsProfileKey.equals("manual")
                    ? new QuestServerClientSettings("localServer", propertiesDAO)
                    : new QuestServerClientSettings(settingsProfileKey, propertiesDAO);
            newValue = settings.getMandator();
            setEditTextPreference(mandatorKey, newValue, findPreference(mandatorKey));
        } else {
            setEditTextPreference(mandatorKey, newValue, findPreference(mandatorKey));
        }
    }

    /**
     * Stores and shows mandator, host and user in that order, then stores the password encrypted
     * with only a mask shown. The oidc profile also turns push off.
     */
    private void fillSettingsWithPreset(QuestServerClientSettings questServerClientSettings, String profileKey) {
        String preferenceKey = MQuestConfigurationKeys.MANDATOR_ID;
        String value = questServerClientSettings.getMandator();
        Preference pref = findPreference(preferenceKey);
        setEditTextPreference(preferenceKey, value, pref);

        preferenceKey = MQuestConfigurationKeys.GATEWAY_HOST;
        value = questServerClientSettings.getHost();
        setEditTextPreference(preferenceKey, value, findPreference(preferenceKey));

        preferenceKey = MQuestConfigurationKeys.GATEWAY_USER;
        value = questServerClientSettings.getQuestServerUser();
        setEditTextPreference(preferenceKey, value, findPreference(preferenceKey));

        preferenceKey = MQuestConfigurationKeys.GATEWAY_PASSWORD;
        value = questServerClientSettings.getQuestServerPassword();

        savePasswordPreference(preferenceKey, value);
        fillPasswordPreference(value, findPreference(preferenceKey));

        if ("oidc".equals(profileKey)) {
            preferenceKey = "push_enabled";
            setCheckBoxPreference(preferenceKey, false, findPreference(preferenceKey));
        }

        // Enable states are set after the values are written and before the auto-sync flag is
        // applied.
        enableOptions(profileKey);

        preferenceKey = MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING;
        setCheckBoxPreference(preferenceKey, questServerClientSettings.isAutoSyncDataAfterQning(), findPreference(preferenceKey));
    }

    /**
     * Locks or unlocks fields by profile. "oidc" with a valid refresh token locks profile, host,
     * mandator, user and password. "oidc" without one unlocks mandator and user but keeps the
     * password locked. Any other profile unlocks all three credential fields. Host and profile are
     * not touched in those last two branches.
     */
    private void enableOptions(String profileKey) {
        if ("oidc".equals(profileKey)) {
            if (Authenticathor.getToken(this).hasValidRefreshToken()) {
                findPreference(MQuestConfigurationKeys.SETTINGS_PROFILE).setEnabled(false);
                findPreference(MQuestConfigurationKeys.GATEWAY_HOST).setEnabled(false);
                findPreference(MQuestConfigurationKeys.MANDATOR_ID).setEnabled(false);
                findPreference(MQuestConfigurationKeys.GATEWAY_USER).setEnabled(false);
                findPreference(MQuestConfigurationKeys.GATEWAY_PASSWORD).setEnabled(false);
            } else {
                findPreference(MQuestConfigurationKeys.MANDATOR_ID).setEnabled(true);
                findPreference(MQuestConfigurationKeys.GATEWAY_USER).setEnabled(true);
                findPreference(MQuestConfigurationKeys.GATEWAY_PASSWORD).setEnabled(false);
            }
        } else {
            findPreference(MQuestConfigurationKeys.MANDATOR_ID).setEnabled(true);
            findPreference(MQuestConfigurationKeys.GATEWAY_USER).setEnabled(true);
            findPreference(MQuestConfigurationKeys.GATEWAY_PASSWORD).setEnabled(true);
        }
    }

    /**
     * The password is never shown. The summary is always the fixed mask, and the edit text is
     * cleared so the dialog opens empty.
     */
    private void fillPasswordPreference(String value, Preference pref) {
        pref.setSummary("******");
        if (pref instanceof EditTextPreference) {
            ((EditTextPreference)pref).setText("");
        }
    }

    /**
     * Persists the value first, then updates the summary and, for edit texts, the dialog text.
     * pref must not be null.
     */
    private void setEditTextPreference(String preferenceKey, String value, Preference pref) {
        propertiesDAO.setUTF(preferenceKey, value, true);
        pref.setSummary(value);
        if (pref instanceof EditTextPreference) {
            ((EditTextPreference)pref).setText(value);
        }
    }

    /**
     * Stores the flag as "true" or "false" and sets the checkbox. pref must be a
     * CheckBoxPreference.
     */
    private void setCheckBoxPreference(String key, boolean value, Preference pref) {
        propertiesDAO.setUTF(key, String.valueOf(value), true);
        ((CheckBoxPreference)pref).setChecked(value);
    }

    /**
     * Maps each profile key to its localized label. The keys are what get stored, and the labels
     * are what the list shows.
     */
    private Hashtable<String, String> getSettingsProfileChooserModel() {
        Hashtable<String, String> chooserModel = new Hashtable<String, String>();
        chooserModel.put("showcase", I18NTexts.getI18NText("CONFIG_SETTINGS_PROFILE_SHOWCASE"));
        chooserModel.put("manual", I18NTexts.getI18NText("CONFIG_SETTINGS_PROFILE_MANUAL"));
        chooserModel.put("oidc", I18NTexts.getI18NText("CONFIG_SETTINGS_PROFILE_OPENID_CONNECT_KEY"));
        return chooserModel;
    }

    /**
     * Maps each USB connection key to its localized label. "none" is the key that keeps the host
     * editable.
     */
    private Hashtable<String, String> getUsbOptionsChooserModel() {
        Hashtable<String, String> chooserModel = new Hashtable<String, String>();
        chooserModel.put("none",      I18NTexts.getI18NText("ANDROID_SETTINGS_USB_SYNC_NONE"));
        chooserModel.put("sync_tool", I18NTexts.getI18NText("ANDROID_SETTINGS_USB_SYNC_VIA_ADB"));
        chooserModel.put("tethering", I18NTexts.getI18NText("ANDROID_SETTINGS_USB_SYNC_VIA_TETHERING"));
        return chooserModel;
    }

    /**
     * Copies the labels in the Hashtable's values() order. This lines up with the keySet() order
     * used by the next two methods because they all iterate the same unmodified table.
     */
    private CharSequence[] getSettingsProfileChooserEntries(Hashtable<String, String> profileModel) {
        Collection<String> entryValues = profileModel.values();
        CharSequence[] entries = new CharSequence[entryValues.size()];
        Iterator<String> iterator = entryValues.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            entries[i] = iterator.next();
            i++;
        }
        return entries;
    }

    /**
     * Copies the keys in keySet() order, giving the stored values that match the labels from the
     * method above position by position.
     */
    private CharSequence[] getSettingsProfileChooserValues(Hashtable<String, String> profileModel) {
        Set<String> keys = profileModel.keySet();
        CharSequence[] values = new CharSequence[keys.size()];
        int i = 0;
        for (String key : keys) {
            values[i] = key;
            i++;
        }
        return values;
    }

    /**
     * Maps each key to its position in keySet() order. For example, keys iterating as showcase,
     * oidc, manual map to 0, 1 and 2 for setValueIndex.
     */
    private Hashtable<String, Integer> getSettingProfileChooserKeyIndices(Hashtable<String, String> profileModel) {
        Hashtable<String, Integer> keyIndices = new Hashtable<String, Integer>();
        Set<String> keys = profileModel.keySet();
        int i = 0;
        for (String key : keys) {
            keyIndices.put(key, new Integer(i));
            i++;
        }
        return keyIndices;
    }
}
