package de.dalvorio.mQuest.core.io;

import java.io.File;

/**
 * Contract for copying between two directories. Failures arrive as FileCopyMasterIOException
 * carrying a reason code, so callers can branch on the code instead of parsing messages.
 */
public interface FileCopyMasterInterface {

	// +++++ Abstract Methods +++++

	/**
	 * Copies file(s) from source to destination. If copy fails at any point, the operation throws 
	 * an FileCopyMasterIOException. In order to determine the reason why the copy operation failed,
	 * the FileCopyMasterIOException provides specific reason codes for every message that occurs.
	 * If source directory does not exists an SRC_DOES_NOT_EXIST will be thrown
	 * If destination directory does not exists an DEST_DOES_NOT_EXIST will be thrown
	 * 
	 * @param source Source directory
	 * @param to Destination directory
	 * @throws FileCopyMasterIOException Checked exception that wraps all IO related exeptions
	 */
	public abstract void copyFiles(File source, File to) throws FileCopyMasterIOException;

	
	/**
	 * matches source an destination if copy target is already available at destination
	 * @param source
	 * @param destination
	 * @return true if source and destination match otherwise false
	 */
	public abstract boolean match(File source, File destination); 

}
