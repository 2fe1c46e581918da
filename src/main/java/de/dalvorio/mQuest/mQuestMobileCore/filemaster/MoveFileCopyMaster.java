package de.dalvorio.mQuest.mQuestMobileCore.filemaster;

import de.dalvorio.mQuest.core.io.FileUtils;

import java.io.File;

public class MoveFileCopyMaster extends AbstractFileCopyMaster {
	private String[] fileNamePattern = null;

	public MoveFileCopyMaster(String[] filepatterns) {
		this.fileNamePattern = filepatterns;
	}

	/**
	 * Only files whose names match and whose destination does not exist are copied. Directories
	 * never match, so copyFiles does not descend into subdirectories.
	 */
	public boolean match(File srcFile, File destFile) {
		if (srcFile == null || destFile == null)
			return false;
		if (srcFile.isFile()) {
			if (FileUtils.matchPatterns(fileNamePattern, true, srcFile.getName())) {
				if (destFile.exists()) {
					// file matches pattern but destination already exists
					return false;
				}
				// file is conform to pattern, and destination does not exist
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
}
