package de.dalvorio.mQuest.core.io;

public class FileCopyMasterIOException extends Exception {

	// +++++ Exception Codes +++++

	public static final int CANNOT_CREATE_DEST_DIR = 101;
	public static final int CANNOT_CREATE_DEST_FILE = 104;
	public static final int CANNOT_DELETE_COPY_DIR = 114;
	public static final int CANNOT_ROLLBACK_ACTION_ON_ERROR = 105;
	public static final int DEST_DOES_NOT_EXIST = 108;
	public static final int DEST_IS_LOCKED = 19;
	public static final int DEST_NOT_ENOUGH_SPACE_LEFT = 112;
	public static final int ERROR_DURING_CREATING_ZIP_FILE = 113;
	public static final int ERROR_DURING_NATIVE_COPY = 107;
	public static final int NOT_CLASSIFIED_ERROR = 99999;
	public static final int PATH_NOT_FOUND = 3;
	public static final int REMOVED_CARD_DURING_COPY_PROCESS = 4319;
	public static final int REMOVED_CARD_DURING_COPY_PROCESS2 = 1617;
	public static final int SRC_DOES_NOT_EXIST = 103;
	public static final int[] ALL_CODES = new int[] { CANNOT_CREATE_DEST_DIR, DEST_NOT_ENOUGH_SPACE_LEFT,
			SRC_DOES_NOT_EXIST, CANNOT_CREATE_DEST_FILE, CANNOT_ROLLBACK_ACTION_ON_ERROR, DEST_IS_LOCKED,
			ERROR_DURING_NATIVE_COPY, DEST_DOES_NOT_EXIST, NOT_CLASSIFIED_ERROR, REMOVED_CARD_DURING_COPY_PROCESS,
			REMOVED_CARD_DURING_COPY_PROCESS2 };

	private int code = -1;

	public FileCopyMasterIOException(int code) {

		boolean found = false;
		for (int i = 0; i < ALL_CODES.length; i++) {
			if (code == ALL_CODES[i]) {
				found = true;
				break;
			}
		}

		if (found) {
			this.code = code;
		} else {
			this.code = NOT_CLASSIFIED_ERROR;
		}

	}

	public int getCode() {
		return code;
	}

}
