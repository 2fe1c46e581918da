/*
 * Opens an optical code scanner for an activity and request code. The configured property chooses
 * between an external scanner app and the built-in scanner intent built for the given code types.
 * Either way the scan returns to the activity's onActivityResult with this request code.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

import java.util.Collection;

import android.app.Activity;

import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;
import de.dalvorio.mQuestSurvey.zxing.ExternScannerAppCallback;
import de.dalvorio.mQuestSurvey.zxing.Zxing;

/**
 * Starts the optical code scanner for the given code types; the scan comes back to the
 * activity's onActivityResult with the request code (read by StartTools.applyConfigScanResult).
 */
public class ShowOpticalCodeReaderCommand extends AbstractMQuestCommand<Void, Void> {

	public static final Collection<String> QR_CODE_TYPES = Zxing.QR_CODE_TYPES;

	private final int requestCode;
	private final Collection<String> codeTypes;

	public ShowOpticalCodeReaderCommand(Activity activity, int requestCode, Collection<String> codeTypes) {
		super(activity);
		this.requestCode = requestCode;
		this.codeTypes = codeTypes;
	}

	@Override
	public void runCmd() {
		// When the property is true, the external scanner app is used, and the code types are not
		// passed to it. Only the built-in intent receives them.
		if (MQuest.getInstance(activity).getBaseFactory().getMQuestPropertiesDAO()
				.getBoolean(MQuestConfigurationKeys.ANDROID_USE_EXTERN_ZXING_SCANNER_APP, true, true)) {
			Zxing.getInstance().startExternScanner(activity, requestCode, new ExternScannerAppCallback() {
				@Override
				public void foundNoExternScannerApp() {
					// No scanner app was found, so the wait screen the caller may have started is
					// stopped.
					LocalBroadcastUtils.stopWaitScreen(activity);
				}
			});
		} else {
			activity.startActivityForResult(Zxing.getInstance().getStartScannerIntent(activity, codeTypes), requestCode);
		}
	}

	@Override
	public String getCommandId() {
		// Command id of this command: "qr_configuration".
		return "qr_configuration";
	}
}
