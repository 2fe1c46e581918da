package de.dalvorio.mQuestSurvey.zxing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import de.dalvorio.mQuest.base.I18NTexts;

import java.util.Collection;
import java.util.Collections;

/**
 * Barcode / QR code scanning through the ZXing "Barcode Scanner" app (or any app answering its
 * scan intent {@value #ACTION_SCAN}); the app contains no scanner of its own, the camera is the
 * scanner app's business.
 * <p>
 * Contract of the scan intent: extras in {@value #EXTRA_SCAN_FORMATS} (comma separated format
 * names, e.g. "QR_CODE"; missing = all) and {@value #EXTRA_SCAN_MODE}; result RESULT_OK with the
 * decoded text in {@value #EXTRA_SCAN_RESULT} and its format in {@value #EXTRA_SCAN_RESULT_FORMAT}.
 */
public class Zxing {

	public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
	public static final String SCANNER_APP_PACKAGE = "com.google.zxing.client.android";
	public static final String EXTRA_SCAN_FORMATS = "SCAN_FORMATS";
	public static final String EXTRA_SCAN_MODE = "SCAN_MODE";
	public static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";
	public static final String EXTRA_SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";

	/** format names of QR codes */
	public static final Collection<String> QR_CODE_TYPES = Collections.singletonList("QR_CODE");

	private static Zxing instance;

	private Zxing() {
	}

	public static synchronized Zxing getInstance() {
		if (instance == null) {
			instance = new Zxing();
		}
		return instance;
	}

	/**
	 * @param desiredBarcodeFormats format names (e.g. {@link #QR_CODE_TYPES}); null = all formats
	 * @return the intent that starts a scan; its result is read with {@link #getScanResult}
	 */
	public Intent getStartScannerIntent(Activity activity, Collection<String> desiredBarcodeFormats) {
		Intent intent = new Intent(ACTION_SCAN);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (desiredBarcodeFormats != null && !desiredBarcodeFormats.isEmpty()) {
			intent.putExtra(EXTRA_SCAN_FORMATS, TextUtils.join(",", desiredBarcodeFormats));
		}
		// keep the scanner app out of the recents and return to the caller
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		return intent;
	}

	/**
	 * Starts the external scanner app for all formats. When no app answers, the callback is told
	 * and the user is offered to install the ZXing Barcode Scanner.
	 */
	public void startExternScanner(final Activity activity, int requestCode, ExternScannerAppCallback callback) {
		Intent intent = getStartScannerIntent(activity, null);
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			if (callback != null) {
				callback.foundNoExternScannerApp();
			}
			offerScannerAppDownload(activity);
		}
	}

	/**
	 * @return the scanned text of a result of the external scanner app, null if cancelled or empty
	 */
	public String getExternScannerResult(int resultCode, Intent data) {
		return readResult(resultCode, data);
	}

	/**
	 * @return the scanned text of a result of {@link #getStartScannerIntent}, null if cancelled or empty
	 */
	public String getScanResult(int resultCode, Intent data) {
		return readResult(resultCode, data);
	}

	/**
	 * @return the barcode format of a scan result ("QR_CODE", …), null if unknown
	 */
	public String getScanResultFormat(int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null) {
			return null;
		}
		return data.getStringExtra(EXTRA_SCAN_RESULT_FORMAT);
	}

	private static String readResult(int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null) {
			return null;
		}
		String content = data.getStringExtra(EXTRA_SCAN_RESULT);
		return TextUtils.isEmpty(content) ? null : content;
	}

	private static void offerScannerAppDownload(final Activity activity) {
		if (activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(I18NTexts.getI18NText("OPTICAL_CODE_SCANNER_NOT_FOUND"))
				.setMessage(I18NTexts.getI18NText("OPTICAL_CODE_ASK_TO_DOWNLOAD"))
				.setPositiveButton(I18NTexts.getI18NText("YES_COMMAND_LABEL"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + SCANNER_APP_PACKAGE)));
						} catch (ActivityNotFoundException e) {
							// no store on the device
						}
					}
				})
				.setNegativeButton(I18NTexts.getI18NText("NO_COMMAND_LABEL"), null)
				.show();
	}
}
