package de.dalvorio.mQuest.mQuestMobileCore.filemaster;

import de.dalvorio.mQuest.core.io.FileUtils;

import java.io.File;

public class MediaFileCopyMaster extends AbstractFileCopyMaster {
	private String[] fileExtPattern = null;

	public MediaFileCopyMaster(String[] filepatterns) {
		this.fileExtPattern = filepatterns;
	}

	/**
	 * Files are copied only when their extension matches and no file exists at the destination, so
	 * existing files are never overwritten. Directories always match, so nested media is reached.
	 */
	public boolean match(File srcFile, File destFile) {
		if (srcFile == null || destFile == null)
			return false;
		if (srcFile.isFile()) {
			if (FileUtils.matchFileExtPatterns(fileExtPattern, true, srcFile.getName())) {
				if (destFile.exists()) {
					// file matches pattern but destination already exists
					return false;
				}
				// file is conform to pattern, and destination does not exist
				return true;
			} else {
				return false;
			}
		} else if (srcFile.isDirectory()) {
			// directory, no further check
			return true;
		}
		return false;
	}
}
