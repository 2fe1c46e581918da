/*
 * Interface for an Aztec scanner: it reports availability, takes configuration, names the Activity
 * that scans, parses raw bytes into an AztecTicket and converts tickets to and from a response
 * string.
 */
package de.dalvorio.mQuestSurvey.modules.aztec;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

/**
 * Abstraction of the Aztec scanner system.
 */
public interface AztecScanner {

	public final static String SCANNER_RESULT_DATA_KEY = "scanned_raw_data";
	/**
	 * Request and result codes are bytes, so they stay in the 0 to 127 range.
	 */
	public final static byte START_SCANNER_REQUEST_CODE = 8;
	public final static byte DID_SCAN_DATA_RESULT_CODE = 32;
	public static final String SCANNER_LICENCE_KEY = "licence_key";

	/**
	 * May throw AztecScannerException, whose type code tells callers the reason, such as a licence
	 * error.
	 */
	public boolean canScan() throws AztecScannerException;
	public void setup(HashMap<String, String> moduleConfig);
	public Class<? extends Activity> getScannerActivityClass();
	public AztecTicket parseAztecData(byte[] ticketData, Context context);
	public String responseStringFromTicket(AztecTicket ticket);
	public AztecTicket ticketFromResponseString(String ticketResponse);
	
}
