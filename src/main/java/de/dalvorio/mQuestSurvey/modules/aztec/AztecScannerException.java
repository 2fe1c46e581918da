/*
 * Exception that carries an int type code next to its message; TYPE_LICENCE_ERROR is the single
 * code defined here.
 */
package de.dalvorio.mQuestSurvey.modules.aztec;

public class AztecScannerException extends Exception {

	public static final int TYPE_LICENCE_ERROR = 1001;
	private int type;

	public AztecScannerException(String string, int type) {
		super(string);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
