/*
 * Runs a text-input question whose answer is filled in by scanning an optical code rather than
 * typed. The capture button shows a wait screen and starts one of three scanners, chosen by
 * configuration: the external ZXing app, the external app addressed by ACTION_SCAN, or the
 * built-in scanner once camera permission is granted. Each scanner replies through
 * onActivityResult with its request code. The matching handler extracts the code text, and
 * applyScannerResult stores it, refreshes the row and triggers the reaction. The delete button
 * clears the answer the same way.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.zxing.ExternScannerAppCallback;
import de.dalvorio.mQuestSurvey.zxing.Zxing;

import java.util.ArrayList;
import java.util.List;

public class OpticalCodeContentProvider extends TextInputContentProvider {
    
    /**
     * The three request codes let onActivityResult tell which scanner replied; each has its own
     * way of reading the result.
     */
    private static final byte REQ_SHOW_INTERNAL_SCANNER = 0;
    private static final byte REQ_SHOW_EXT_PIC2SHOP_SCANNER = 1;
    private static final byte REQ_SHOW_EXT_SCANNER = 2;

    public final String ACTION_SCAN = "com.visionsmarts.pic2shop.SCAN";
    
    public OpticalCodeContentProvider(ISurveyElement surveyElement) {
        super(surveyElement);
    }

    @Override
    protected void onResponseItemClicked(int index, View item) {
        int resId = item.getId();
        if (resId == R.id.optical_code_capture_btn)
            initOpticalCodeInput();
        else if (resId == R.id.input_delete_button) {
            // Clearing follows the same store, refresh, react order as applyScannerResult, so
            // dependent logic sees the empty answer.
            data.setResponse(null);
            notifyResponseItemChanged(0);
            triggerReaction();
        }
    }

    @Override
    public void onActivityResult(byte requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_SHOW_EXT_PIC2SHOP_SCANNER:
                onPic2ShopScannerResult(resultCode, data);
                break;
            case REQ_SHOW_EXT_SCANNER:
                onExternScannerAppResult(resultCode, data);
                break;
            // Any code other than 1 or 2 is treated as a built-in scanner reply, including 0.
            default: // REQ_SHOW_INTERNAL_SCANNER:
                onBuildInScannerAppResult(resultCode, data);
        }
        // Runs after every reply, including cancelled scans, so the wait screen opened in
        // initOpticalCodeInput closes whichever scanner answered.
        stopWaitScreen();
    }

    @Override
    protected int getMaxInputLength()  {
        return -1;
    }
    
    // --------------------------- begin start scanner ----------------------------------
    
    private void initOpticalCodeInput() {
        showWaitScreen("");
        IMQuestPropertiesDAO propsDao = MQuest.getInstance(this.activity).getBaseFactory().getMQuestPropertiesDAO();
        // The checks are ordered: the external ZXing app wins if enabled, the ACTION_SCAN app is
        // tried only when it is not, and the built-in scanner is the last fallback.
        if (propsDao.getBoolean(MQuestConfigurationKeys.ANDROID_USE_EXTERN_ZXING_SCANNER_APP, true, true)) {
            Zxing.getInstance().startExternScanner(this.activity, REQ_SHOW_EXT_SCANNER, new ExternScannerAppCallback() {
                // When no external scanner app is found, no result will come back, so the wait
                // screen is closed here.
                @Override
                public void foundNoExternScannerApp() {stopWaitScreen();}});
        }
        else if (propsDao.getBoolean(MQuestConfigurationKeys.ANDROID_USE_EXTERN_PIC2SHOP_SCANNER_APP, true, true)) {
            try {
                Intent intent = new Intent(ACTION_SCAN);
                intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                // Throws ActivityNotFoundException when no installed app handles ACTION_SCAN,
                // which leads to the download prompt below.
                startActivityForResult(intent, REQ_SHOW_EXT_PIC2SHOP_SCANNER);
            } catch (ActivityNotFoundException anfe) {
                // Asks whether to open the app store; the YES button runs marketLinkAction.
                DialogFactory.showConfirm(this.activity, I18NTexts.getI18NText("OPTICAL_CODE_SCANNER_NOT_FOUND"),
                        I18NTexts.getI18NText("OPTICAL_CODE_ASK_TO_DOWNLOAD"),
                        I18NTexts.getI18NText("YES_COMMAND_LABEL"), marketLinkAction(this.activity), true);
            }
        }
        else {
            // The built-in scanner needs the camera permission; the flow continues in
            // permissionsChecked.
            checkPermission();
        }
    }
    
    @Override
    public byte permissionRequestCode() {
        // 3 differs from the request codes 0, 1 and 2, so permission replies cannot be confused
        // with scanner replies.
        return 3;
    }
    
    @Override
    public List<String> requiredPermissions() {
        return new ArrayList<String>() {{add(Manifest.permission.CAMERA);}};
    }
    
    @Override
    public void permissionsChecked(byte requestCode, String[] permissions, boolean allGranted) {
        // Replies for any other permission request are ignored.
        if (requestCode == permissionRequestCode()) {
            // On grant, the built-in scanner starts with request code 0; on refusal, nothing will
            // reply, so the wait screen is closed at once.
            if (allGranted)
                startActivityForResult(Zxing.getInstance().getStartScannerIntent(activity, null), REQ_SHOW_INTERNAL_SCANNER);
            else
                stopWaitScreen();
        }
    }
    
    private static DialogInterface.OnClickListener marketLinkAction(final Activity activity) {
        return new DialogInterface.OnClickListener() {
            @Override 
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://search?q=pname:com.visionsmarts.pic2shop");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // If no app can open the store link, the exception is swallowed and the tap simply
                // does nothing.
                try {activity.startActivity(intent);}
                catch (ActivityNotFoundException anfe) {}
            }
        };
    }
    // --------------------------- end start scanner ----------------------------------
    
    // --------------------------- begin scanner results --------------------------    
    private void onPic2ShopScannerResult(int resultCode, Intent data) {
        // The code is read from the BARCODE extra only on RESULT_OK; a cancelled scan leaves the
        // answer unchanged.
        if (resultCode == Activity.RESULT_OK)
            applyScannerResult(data.getStringExtra("BARCODE"));
    }
    
    private void onExternScannerAppResult(int resultCode, Intent data) {
        // The result code is not checked here; the result is passed on as is, and a null result is
        // dropped by applyScannerResult.
        applyScannerResult(Zxing.getInstance().getExternScannerResult(resultCode, data));
    }
    
    private void onBuildInScannerAppResult(int resultCode, Intent data) {
        // Both a null intent and a non-OK result are ignored before the result is read.
        if (data != null && resultCode == Activity.RESULT_OK)
            applyScannerResult(Zxing.getInstance().getScanResult(resultCode, data));
    }
    
    private void applyScannerResult(String code) {
        // A null code means no scan result, so the previous answer is kept rather than cleared.
        if (code == null)
            return;
        data.setResponse(code);
        notifyResponseItemChanged(0);
        triggerReaction();
    }
    // --------------------------- end scanner results --------------------------

    @Override
    protected int getResponseViewType(int index) {
        return 202;
    }

}
