/*
 * Supplies one AztecScanner for the whole process, created by class name through reflection and
 * then cached in a static field.
 */
package de.dalvorio.mQuestSurvey.modules.aztec;

import android.util.Log;

public class AztecIntegration {

	private static final String EMPTY_AZTEC_SCANNER_INTEGRATION = "de.dalvorio.mQuestSurvey.modules.aztec.EmptyAztecScannerImpl";
	private static final String SCANDIT_SCANNER_INTEGRATION = "de.dalvorio.mQuestSurvey.aztec.scandit.ScanditScannerImpl";
	private static AztecScanner scanner;

	/**
	 * Later calls return the cached instance. A failed load logs the error and throws
	 * IllegalStateException instead of returning null.
	 */
	public static AztecScanner getScanner() {
		try {
			if (scanner != null) return scanner;
			
			// load the implementation by its class name
			scanner = (AztecScanner)Class.forName(EMPTY_AZTEC_SCANNER_INTEGRATION).newInstance();
			
			return scanner;
		}
		catch (Exception ex) {
			Log.e("MQuest", "Error while loading flavor-specific aztec-scanner-integration class!");
		}
		throw new IllegalStateException("Please define the sourceSets in the build.gradle for the current build-variant (flavor)!");
	}

	
}
