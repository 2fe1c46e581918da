package de.dalvorio.mQuest.core.io;

import java.io.File;

/**
 * Supplies the name a file gets back when a copy is rolled back.
 */
public interface FileRenameInterface {

	// +++++ Abstract Methods +++++
	
	/**
	 * rename methode to implement if file copy master does a rollback caused by a copy error.
	 * Remove all properties if they are contained in given name
	 * 
	 * @param srcFile
	 * @return the new name
	 */
	public abstract String rename( File srcFile );

	
}
