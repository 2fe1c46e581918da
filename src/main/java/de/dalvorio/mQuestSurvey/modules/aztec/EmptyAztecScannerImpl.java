/*
 * AztecScanner that scans nothing: canScan gives false, the activity class and parsed tickets are
 * null, the response string is empty and setup ignores its input.
 */
package de.dalvorio.mQuestSurvey.modules.aztec;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

public class EmptyAztecScannerImpl implements AztecScanner {

	@Override
	public void setup(HashMap<String, String> moduleConfig) {
	}

	@Override
	public boolean canScan() throws AztecScannerException {
		return false;
	}

	@Override
	public Class<? extends Activity> getScannerActivityClass() {
		// Callers that start the scanner Activity get no class from this implementation.
		return null;
	}

	@Override
	public AztecTicket parseAztecData(byte[] stringToBytes, Context context) {
		return null;
	}

	@Override
	public AztecTicket ticketFromResponseString(String responseString) {
		return null;
	}

	@Override
	public String responseStringFromTicket(AztecTicket ticket) {
		// Returns an empty string rather than null, whatever ticket is passed.
		return "";
	}

}
