/*
 * Recursively copies a directory tree, and a subclass's match decides for each entry whether a
 * file is copied or a subdirectory is entered. Files are copied through the environment adaptor's
 * native copy. Failures are reported as a FileCopyMasterIOException that carries a numeric code.
 */
package de.dalvorio.mQuest.mQuestMobileCore.filemaster;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.io.FileCopyMasterIOException;
import de.dalvorio.mQuest.core.io.FileCopyMasterInterface;

import java.io.File;

public abstract class AbstractFileCopyMaster implements FileCopyMasterInterface {
	private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory
			.getLoggingAdaptor(AbstractFileCopyMaster.class.getName());

	public void copyFiles(File fromRootDir, File toDestinationRootDir) throws FileCopyMasterIOException {
		if (!fromRootDir.exists()) {
			throw new FileCopyMasterIOException(103);
		}
		String[] list = fromRootDir.list();
		// File.list gives null when the source is not a readable directory; in that case nothing
		// is copied and no error is raised.
		if (list == null) {
			return;
		}
		try {
			boolean mkdirsOK = true;
			if (!toDestinationRootDir.exists()) {
				mkdirsOK = toDestinationRootDir.mkdirs();
				if (!mkdirsOK) {
					logger.error("Couldn't create destdir on memorycard");
					// The error code depends on whether the base storage path exists: 108 when it
					// is absent, and 19 when it is present but the directory still could not be
					// made.
					String destCard = AbstractEnvAdaptorFactory.getInstance().getMQuestBaseStoragePath();
					boolean destCardExists = new File(destCard).exists();
					if (!destCardExists) {
						// Kartenzugriffsproblem
						throw new FileCopyMasterIOException(108);
					} else {
						// Archivierungstechnisches Problem
						throw new FileCopyMasterIOException(19);
					}
				}
			}

			for (int i = 0; i < list.length; i++) {
				File file1 = new File(fromRootDir, list[i]);
				File file2 = new File(toDestinationRootDir, list[i]);
				// Subdirectories are entered only when match accepts them as well.
				boolean flag = match(file1, file2);
				if (flag) {
					if (file1.isDirectory()) {
						copyFiles(file1, file2);
					} else {
						int retCode = AbstractEnvAdaptorFactory.getInstance().copyFile(file1.getAbsolutePath(),
								file2.getAbsolutePath());
						if (retCode != 0) {
							logger.error("Native copy returned errorcode: " + retCode + "  on trying to copy file -> "
									+ file1.getAbsolutePath());
							throw new FileCopyMasterIOException(retCode);
						}
					}
				}
			}

		} catch (FileCopyMasterIOException e) {
			// Exceptions that already carry a code pass through unchanged; anything else is logged
			// and turned into code 99999.
			throw e;
		} catch (Exception ex2) {
			logger.error(ex2);
			throw new FileCopyMasterIOException(99999);
		}
	}

	public abstract boolean match(File fromFile, File toDestinationRootDir);
}
