/*
 * Gathers the app's stored data into a new directory, can pack it into a plain or encrypted
 * archive, and gives access to an external properties configuration. copyMQuestData fills a
 * temporary directory with media files, two databases, logs and rolling backups, then renames it.
 * It can then pass the result to createZipFileFromDirInPath, which walks it with writeFolderToZip
 * and writeFileToZip. The shared static properties field is loaded at class initialisation, can be
 * replaced by setProperties or cleared by resetProperties, and is read by getStringValue and
 * getExternConfiguration; null means no configuration is available.
 */
package de.dalvorio.mQuest.mQuestMobileCore.io;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.io.FileCopyMasterIOException;
import de.dalvorio.mQuest.core.io.FileUtils;
import de.dalvorio.mQuest.core.mese.util.IOUtils;
import de.dalvorio.mQuest.mQuestMobileCore.filemaster.AbstractFileCopyMaster;
import de.dalvorio.mQuest.mQuestMobileCore.filemaster.MediaFileCopyMaster;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MQuestIOHelper {

	private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory
			.getLoggingAdaptor(MQuestIOHelper.class.getName());

	/**
	 * Also used as the separator inside zip entry names, so entries follow the platform separator.
	 */
	private static final String PATH_SEPERATOR = System.getProperty("file.separator");

	private final static String DATA_ZIP_SUFFIX = "_mQuestData.zip";

	private final static String ENCRYPTED_DATA_ZIP_SUFFIX = "_mQuestData.mqzip";

	public final static String ENCRYPTED_MQUEST_DATA_FILE_EXT = ".mqzip";

	public final static String MQUEST_DATA_FILE_EXT = ".zip";

	/**
	 * Set by the static initialiser below. This null initialiser must stay above that block, or it
	 * would overwrite the path after the block sets it.
	 */
	private static String EXTERN_MQUEST_CONFIG_FILE = null;
	/**
	 * Null when loading failed or resetProperties was called; readers then return null or an empty
	 * table.
	 */
	private static Properties properties;

	public static void resetProperties() {
		properties = null;
	}

	public static boolean setProperties(String propAsString) {
		// A fresh object is used, so keys from an earlier load do not survive.
		properties = new Properties();
		ByteArrayInputStream is = new ByteArrayInputStream(propAsString.getBytes());
		boolean result = loadExternProperties(is);
		IOUtils.closeQuietly(is);
		return result;
	}

	static {
		// A path given in the system property externalConfigFile.home takes precedence over the
		// adaptor's default path.
		String externConfigFileHome = System.getProperty("externalConfigFile.home");

		if (!StringUtil.isNullOrEmptyString(externConfigFileHome))
			EXTERN_MQUEST_CONFIG_FILE = externConfigFileHome;
		else
			EXTERN_MQUEST_CONFIG_FILE = AbstractEnvAdaptorFactory.getInstance().getExternConfigPropetiesPath();
		properties = new Properties();
		FileInputStream externalPropertiesfile = null;
		try {
			externalPropertiesfile = new FileInputStream(EXTERN_MQUEST_CONFIG_FILE);
			loadExternProperties(externalPropertiesfile);
		} catch (Exception ex) {
			// A missing or unreadable file leaves properties null, so no configuration is
			// reported.
			properties = null;
		} finally {
			IOUtils.closeQuietly(externalPropertiesfile);
		}
	}

	private static boolean loadExternProperties(InputStream is) {
		try {
			properties.load(is);
		} catch (IOException e) {
			properties = null;// by this, we notify that the stream has been
								// handled but nothing is found/offered
			return false;
		}
		return true;
	}

	/**
	 * Collects all data (media files, databases, log files, rolling backups) and copies them into a uniquely named
	 * directory below <b>targetBase</b>. If zipThemUp is true, the created directory is compressed and deleted
	 * afterwards.
	 * 
	 * Caution!: This approach of copy algorithm is not transactional, so on error conditions we will have inconsistency
	 * in copied files
	 * 
	 * @param targetBase
	 * @param prefix
	 * @param zipThemUp
	 * @param encrypt
	 * @return Where files copied (directory)
	 * @throws FileCopyMasterIOException
	 */
	public static String copyMQuestData(String targetBase, String prefix, boolean zipThemUp, boolean encrypt)
			throws FileCopyMasterIOException {
		if (targetBase == null) {
			throw new FileCopyMasterIOException(108);
		}
		// Both paths are built by plain concatenation, with no separator added here.
		String tempPath = targetBase + FileUtils.getUniqueFilename("INCOMPLETE_MOVE_", "", "", true);

		String targetPath = targetBase + FileUtils.getUniqueFilename(prefix + "_", "", "", true);
		File targetDir = new File(targetPath);
		File tempDir = new File(tempPath);

		try {
			// clear remains of last move
			FileUtils.deleteDirectory(tempDir);
		} catch (IOException e) {
			// A failed cleanup is only logged, and the copy still goes on.
			logger.error("Couldn't rollback action!");
		}

		// The three required copies run first. Each helper tries to delete the temporary directory
		// before it throws, so a failure here stops the whole operation.
		copyMediaFiles(tempDir, new MediaFileCopyMaster(null));
		copyMQuestDb(tempDir);
		copyTrafficDb(tempDir);

		// try to copy mQuest Logs
		try {
			// The log and rolling-backup copies are optional: any Throwable is logged and the copy
			// continues.
			AbstractEnvAdaptorFactory.getInstance().copyMQuestLog(tempDir);
		} catch (Throwable t) {
			logger.error("Error while creating mQuest-log backup! Ignored since it is not necessary for restore!", t);
		}
		// try to copy rolling-backups
		try {
			AbstractEnvAdaptorFactory.getInstance().copyRollingBackups(tempDir);
		} catch (Throwable t) {
			logger.error("Error while creating rolling-backup backup! Ignored since it is not necessary for restore!",
					t);
		}
		AbstractEnvAdaptorFactory.getInstance().createNoMediaFile(tempDir);

		// rename temp directory
		if (!tempDir.renameTo(targetDir)) {
			// Because the rename comes last, the prefixed directory appears only once all copies
			// are done. A failed rename throws code 101 and leaves the temporary directory in
			// place.
			throw new FileCopyMasterIOException(101);
		} else if (zipThemUp) {
			// after successful move -> zip processed data
			createZipFileFromDirInPath(targetDir, null, encrypt);
		}

		// The directory path is returned even when zipping ran; zipping deletes that directory and
		// writes the archive into its parent.
		return targetPath;
	}

	/**
	 * Copies the media storage to the "media" subdirectory of the given target directory
	 * 
	 * @param targetBasePath
	 * @param fileCopyMaster
	 * @throws FileCopyMasterIOException
	 */
	private static void copyMediaFiles(File targetBasePath, AbstractFileCopyMaster fileCopyMaster)
			throws FileCopyMasterIOException {
		// The source is the media adapter's storage directory, and the copy master decides which
		// of its files go into "media".
		File sourceDir = new File(AbstractEnvAdaptorFactory.getMediaAdapter().getMediaStorage());
		File targetDir = new File(targetBasePath, "media");
		try {
			fileCopyMaster.copyFiles(sourceDir, targetDir);
		} catch (FileCopyMasterIOException e) {
			try {
				// The whole target base is removed, not only its media subdirectory, before the
				// original exception is rethrown.
				FileUtils.deleteDirectory(targetBasePath);
			} catch (IOException e1) {
				logger.error("Error while deleting temp directory after failed to copy media-files.", e1);
			}
			throw e;
		}
	}

	/**
	 * Copies the database(s) from mobile device to the given target-directory
	 * 
	 * @param targetPath
	 * @throws FileCopyMasterIOException
	 */
	private static void copyMQuestDb(File targetPath) throws FileCopyMasterIOException {
		try {
			AbstractEnvAdaptorFactory.getInstance().copyMQuestDB(targetPath);
		} catch (IOException e) {
			try {
				FileUtils.deleteDirectory(targetPath);
			} catch (IOException e1) {
				logger.error("Error while deleting temp directory after failed to copy mQuest DB.", e1);
			}
			logger.error("Could not copy mQuest MR database", e);
			// The IOException is logged and replaced by code 107.
			throw new FileCopyMasterIOException(107);
		}
	}

	/**
	 * Follows the same pattern as copyMQuestDb for the traffic database, and also reports code
	 * 107.
	 */
	private static void copyTrafficDb(File targetPath) throws FileCopyMasterIOException {
		try {
			AbstractEnvAdaptorFactory.getInstance().copyTrafficDatabase(targetPath);
		} catch (IOException e) {
			try {
				FileUtils.deleteDirectory(targetPath);
			} catch (IOException e1) {
				logger.error("Error while deleting temp directory after failed to copy traffic DB.", e1);
			}
			logger.error("Could not copy mQuest traffic database", e);
			throw new FileCopyMasterIOException(107);
		}
	}

	/**
	 * @param temporaryDir
	 *            directory to create the archive from; it is deleted afterwards.
	 * @param zipSourcePath
	 *            directory the archive is written to, if null: the parent directory of the given directory
	 * @param encrypt
	 * @return path of the created archive
	 * @throws FileCopyMasterIOException
	 */
	public static String createZipFileFromDirInPath(File temporaryDir, String zipSourcePath, boolean encrypt)
			throws FileCopyMasterIOException {
		// With no zipSourcePath the archive goes next to the source directory. encrypt picks a
		// name ending in "_mQuestData.mqzip" instead of "_mQuestData.zip".
		String targetZipName = (zipSourcePath != null ? zipSourcePath : temporaryDir.getParent())
				+ FileUtils.getUniqueFilename("", encrypt ? ENCRYPTED_DATA_ZIP_SUFFIX : DATA_ZIP_SUFFIX, "", true);

		ZipOutputStream zipOut = null;

		try {
			File zipFile = new File(targetZipName);
			// The adaptor supplies the stream and encrypts when asked; a null stream is reported
			// as a zip creation error.
			OutputStream os = AbstractEnvAdaptorFactory.getInstance().getDataMoveOutputStream(zipFile, encrypt);
			if (os == null) {
				throw new FileCopyMasterIOException(FileCopyMasterIOException.ERROR_DURING_CREATING_ZIP_FILE);
			}
			zipOut = new ZipOutputStream(os);
			writeFolderToZip(temporaryDir, zipOut, false);
			zipOut.close();
		} catch (Exception ex) {
			logger.error("Error during adding file to the zip file", ex);
			// Every exception here, including code 104 from writeFolderToZip, is reported as
			// ERROR_DURING_CREATING_ZIP_FILE.
			throw new FileCopyMasterIOException(FileCopyMasterIOException.ERROR_DURING_CREATING_ZIP_FILE);
		} finally {
			IOUtils.closeQuietly(zipOut);
			try {
				// The source directory is deleted on both success and failure. If that deletion
				// fails, CANNOT_DELETE_COPY_DIR replaces any exception thrown above.
				FileUtils.deleteDirectory(temporaryDir);
			} catch (IOException e) {
				throw new FileCopyMasterIOException(FileCopyMasterIOException.CANNOT_DELETE_COPY_DIR);
			}
		}
		return targetZipName;
	}

	private static void writeFolderToZip(File sourceFile, ZipOutputStream zipOut, boolean directSubFile)
			throws FileCopyMasterIOException {
		// Empty or unreadable directories add no entries, so empty folders do not appear in the
		// archive.
		String[] list = sourceFile.list();
		if (list == null || list.length <= 0) {
			return;
		}

		for (int i = 0; i < list.length; i++) {
			try {
				File file2 = new File(sourceFile.getAbsolutePath() + PATH_SEPERATOR + list[i]);
				if (file2.isDirectory()) {
					writeFolderToZip(file2, zipOut, true);
				} else {
					// Only the immediate parent's name prefixes an entry. With "/" as separator,
					// dir/db, dir/media/p.jpg and dir/media/sub/q.jpg become "db", "media/p.jpg"
					// and "sub/q.jpg".
					writeFileToZip(file2, zipOut, directSubFile ? sourceFile.getName() : null);
				}
			} catch (IOException e2) {
				logger.error("Error during adding directory to zip file", e2);
				// A read error in any file stops the walk with code 104.
				throw new FileCopyMasterIOException(104);
			}
		}
	}

	private static void writeFileToZip(File dirFile, ZipOutputStream zipOut, String parentDirectoryName)
			throws IOException {
		// The whole file is buffered in memory, read 1024 bytes at a time, before its single entry
		// is written.
		byte[] data = new byte[1024];
		int count = 0;
		FileInputStream fi = null;
		ByteArrayOutputStream zippedFileData = null;
		try {
			zippedFileData = new ByteArrayOutputStream();
			fi = new FileInputStream(dirFile);
			while ((count = fi.read(data)) > 0) {
				zippedFileData.write(data, 0, count);
			}
			String zipEntryName = StringUtil.isNullOrEmptyString(parentDirectoryName) ? dirFile.getName()
					: parentDirectoryName + PATH_SEPERATOR + dirFile.getName();
			ZipEntry ze = new ZipEntry(zipEntryName);
			zipOut.putNextEntry(ze);
			zipOut.write(zippedFileData.toByteArray());
		} finally {
			IOUtils.closeQuietly(zippedFileData);
			zipOut.closeEntry();
			IOUtils.closeQuietly(fi);
		}
	}

	public static String getStringValue(String propertyName) {
		try {
			if (properties != null) {
				// Returns null when the key is absent or no configuration is loaded.
				return properties.getProperty(propertyName);
			}
		} catch (Exception ex) {
			// ignore
		}
		return null;
	}

	public static Hashtable<String, String> getExternConfiguration() {
		Hashtable<String, String> conf = new Hashtable<String, String>();
		if (properties == null) {
			return conf;
		}
		// Keys and their values are copied into a new table, so changes to the result do not touch
		// properties.
		for (String k : (Set<String>) (Set) properties.keySet()) {
			conf.put(k, properties.getProperty(k));
		}
		return conf;
	}

	public static void deleteExternConfiguration() {
		// Only the file is removed, and the delete result is not checked. Loaded properties stay
		// in memory until resetProperties or setProperties is called.
		new File(EXTERN_MQUEST_CONFIG_FILE).delete();
	}

	public static boolean existsExternConfiguration() {
		// Checks the file on disk, regardless of whether properties loaded.
		return new File(EXTERN_MQUEST_CONFIG_FILE).exists();
	}
}
