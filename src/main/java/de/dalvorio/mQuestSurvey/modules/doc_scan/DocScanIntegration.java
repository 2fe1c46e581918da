package de.dalvorio.mQuestSurvey.modules.doc_scan;

import android.app.Activity;
import android.content.Intent;

/**
 * Access to the document scanner module (custom flavour). The proprietary scanner is not part of
 * this build: {@link #getScannerIntent} answers null (= scanner not available) unless a scanner
 * activity has been registered with {@link #setScannerActivity}.
 * <p>
 * Contract of the scanner activity: extra in {@value #EXTRA_FILE_SINK} (directory the scans are
 * written to); result RESULT_OK with {@value #EXTRA_FILE_PATHS} (String[] of the written files),
 * or RESULT_CANCELED, optionally with an int {@value #EXTRA_ERROR} (0 = no error).
 */
public class DocScanIntegration {

	public static final String EXTRA_FILE_SINK = "filesink";
	public static final String EXTRA_FILE_PATHS = "filepaths";
	public static final String EXTRA_ERROR = "error";

	private static Class<? extends Activity> scannerActivity;

	private DocScanIntegration() {
	}

	/**
	 * @return the intent starting the document scanner, null if there is none
	 */
	public static synchronized Intent getScannerIntent(Activity activity) {
		if (scannerActivity == null) {
			return null;
		}
		return new Intent(activity, scannerActivity);
	}

	/**
	 * Registers the scanner activity of a flavour (or a test stand-in); null = none.
	 */
	public static synchronized void setScannerActivity(Class<? extends Activity> activityClass) {
		scannerActivity = activityClass;
	}
}
