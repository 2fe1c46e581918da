/*
 * Sets up the shared root layout and gives subclasses common UI services: a floating action button
 * tinted with the branding colors, a fading progress overlay with a label, toasts, an
 * authentication error dialog and an action bar with up navigation. While resumed, it points the
 * shared AppCompatLocalReceiver at itself and registers it for local UI update broadcasts, so
 * other code can drive the overlay and toasts. Authentication runs from onActivityResult through
 * Authenticathor to the token callbacks, and permission results run through PermissionsHandler.
 * Both paths end in hook methods that subclasses override.
 */
package de.dalvorio.mQuestSurvey._mq.ui.base;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.auth.AuthRequest;
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor;
import de.dalvorio.mQuestSurvey._mq.sync.response.SyncResponse;
import de.dalvorio.mQuestSurvey._mq.tools.Resources;
import de.dalvorio.mQuestSurvey._mq.tools.StartTools;
import de.dalvorio.mQuestSurvey._mq.ui.generic.MQuestFloatingActionButton;
import de.dalvorio.mQuestSurvey.branding.MQuestBrandingConfiguration;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.AdminCommandProtection;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.utils.AnimationProvider;
import de.dalvorio.mQuestSurvey.utils.PermissionsHandler;

public abstract class AbstractAppCompatActivity extends AppCompatActivity
                                                implements Resources,
                                                           ActivityCompat.OnRequestPermissionsResultCallback,
                                                           PermissionsHandler.PermissionCheckCallback,
                                                           AuthRequest.GetTokenCallback {

    /**
     * Sentinel a subclass returns from getFabDrawableId to keep the button icon the layout
     * defines; applyFabIcon then sets no drawable.
     */
    protected final int NO_FAB = -123;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // make sure the MQuest context is initialized
        MQuest.getInstance(this);
        // The layout must be set before initializeFab, because getFab looks the button up in this
        // layout and would get null before it exists.
        setContentView(R.layout.mq_root_layout);

        initializeFab();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One receiver is shared by all activities, and setup re-targets it to whichever activity
        // resumed last, so broadcasts reach the one in the foreground.
        AppCompatLocalReceiver receiver = AppCompatLocalReceiver.instance();
        receiver.setup(this);
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(receiver, new IntentFilter("local_ui_update_broadcast"));
    }

    @Override
    protected void onPause() {
        AppCompatLocalReceiver receiver = AppCompatLocalReceiver.instance();
        // Pairs with the registration in onResume, so the shared receiver is not registered for
        // this activity while it is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result code of the authentication activity: an auth code was received
        if (resultCode == 522) {
            showProgress(I18NTexts.getI18NText("SYNC_AUTHENTICATION_PROGRESS"));
            String authCode = data.getExtras().getString("code");
            // This activity is passed as the token callback, so the outcome arrives in didGetToken
            // or didGetTokenFailed.
            Authenticathor.tokenRequest(this, this, requestCode, authCode);
        }
    }

    protected MQuestFloatingActionButton getFab() {
        return (MQuestFloatingActionButton) findViewById(R.id.mq_root_fab);
    }

    private void initializeFab() {
        MQuestFloatingActionButton fab = getFab();
        applyFabIcon(fab);
        // Branding colors are color strings, and Color.parseColor throws IllegalArgumentException
        // on one it cannot parse. The primary color tints the button background and the secondary
        // color its ripple.
        int primaryColor   = Color.parseColor(MQuestBrandingConfiguration.primaryColor);
        int secondaryColor = Color.parseColor(MQuestBrandingConfiguration.secondaryColor);
        fab.setBackgroundTintList(ColorStateList.valueOf(primaryColor));
        fab.setRippleColor(secondaryColor);
    }

    /**
     * Subclasses return a drawable resource id for the button icon, or NO_FAB.
     */
    protected abstract int getFabDrawableId();

    protected void applyFabIcon(MQuestFloatingActionButton fab) {
        int fabDrawableId = getFabDrawableId();
        if (fabDrawableId != NO_FAB) {
            fab.setImageDrawable(ContextCompat.getDrawable(this, fabDrawableId));
        }
    }

    protected void setFabVisibilty(boolean visible) {
        setFabVisibility(findViewById(R.id.mq_root_fab), visible);
    }

    /**
     * Fades only between VISIBLE and INVISIBLE, and fading out leaves the button INVISIBLE so a
     * later fade in finds that state. A button in any other state, such as GONE, is left as it is.
     */
    private void setFabVisibility(View fab, boolean visible) {
        if (visible && fab.getVisibility() == View.INVISIBLE) {
            AnimationProvider.fadeIn(fab);
        } else if (!visible && fab.getVisibility() == View.VISIBLE) {
            AnimationProvider.fadeOut(fab, View.INVISIBLE);
        }
    }

    /**
     * Fades the overlay in only when it is GONE, and sets the label only then and only for a
     * non-empty message. While the overlay is showing, nothing changes, so setProgressLabel is
     * needed to change its text. For example, showProgress("") on a hidden overlay shows it with
     * whatever label it had before.
     */
    public void showProgress(String message) {
        View progress = findViewById(R.id.mq_root_progress_holder);
        if (progress.getVisibility() == View.GONE) {
            AnimationProvider.fadeIn(progress);
            if (!TextUtils.isEmpty(message)) {
                setProgressLabelText(progress, message);
            }
        }
    }

    /**
     * Fades out to GONE, the state showProgress checks for, so showing and hiding can alternate.
     */
    public void hideWaitScreen() {
        View progress = findViewById(R.id.mq_root_progress_holder);
        if (progress.getVisibility() == View.VISIBLE) {
            AnimationProvider.fadeOut(progress, View.GONE);
        }
    }

    public void setProgressLabel(String message) {
        View progress = findViewById(R.id.mq_root_progress_holder);
        setProgressLabelText(progress, message);
    }

    private void setProgressLabelText(View progress, String message) {
        ((TextView) progress.findViewById(R.id.mq_root_progress_label)).setText(message);
    }

    @Override
    public String i18n(String i18nTag) {
        return I18NTexts.getI18NText(i18nTag);
    }

    @Override
    public Drawable drawable(int resId) {
        return ContextCompat.getDrawable(this, resId);
    }

    protected void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected void startPwProtected(final AbstractMQuestCommand mQuestCommand, final boolean finish) {
        AdminCommandProtection.startPwProtected(mQuestCommand, finish, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Blacklisted permissions are handled first. Then the result goes back to this activity as
        // the callback, ending in delegatePermissionsChecked.
        PermissionsHandler.handleBlackListedPermissions(this, permissions);
        PermissionsHandler.handlePermissionRequestResult(requestCode, permissions, grantResults, this, this);
    }

    @Override
    public void delegatePermissionsChecked(int eventCode, String[] permissions, boolean granted) {
        // Subclasses react through onPermissionsChecked, whose third parameter receives this
        // granted flag.
        onPermissionsChecked(eventCode, permissions, granted);
    }

    @Override
    public void onOpticalCodeScannerCameraPermissionGranted() {
        StartTools.startOpticalCodeScanner(this);
    }

    @Override
    public void onOpticalCodeScannerCameraPermissionDenied() {
        // Hides the overlay when the camera permission for the scanner is refused.
        hideWaitScreen();
    }

    @Override
    public void didGetToken(int eventToken, int eventValue, String authToken) {
        // The token is stored before the hook runs, so onAuthentication overrides find it saved.
        // eventValue is passed on as the result.
        Authenticathor.storeToken(this, authToken);
        onAuthentication(eventValue);
    }

    @Override
    public void didGetTokenFailed(int eventToken, String errorMessage) {
        // The text shown is looked up from the event token through
        // SyncResponse.Error.messageForCode, and it replaces the message passed in.
        errorMessage = SyncResponse.Error.messageForCode(eventToken);
        DialogFactory.displayOkDialog(this, I18NTexts.getI18NText("SYNC_AUTHENTICATION_TITLE"), errorMessage, 1, null);
    }

    public void initNavigationBar(String title) {
        ActionBar actionBar = getSupportActionBar();
        // There is no support action bar when the theme provides none, and then no title or up
        // arrow is set.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }
    }

    /**
     * Hook called after a token has been stored; empty by default.
     */
    protected void onAuthentication(int authResult) {
    }

    /**
     * Hook for permission outcomes; empty by default.
     */
    protected void onPermissionsChecked(int permissionEventCode, String[] grantedPermissions, boolean permissionDenied) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes this activity. The item still goes to the superclass, whose
            // result is returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
