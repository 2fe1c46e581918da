package de.dalvorio.mQuestSurvey.zxing;

/**
 * Told by {@link Zxing#startExternScanner} when no barcode scanner app answers the scan intent.
 */
public interface ExternScannerAppCallback {
	void foundNoExternScannerApp();
}
