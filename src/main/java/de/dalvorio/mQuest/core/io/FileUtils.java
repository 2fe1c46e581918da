/*
 * Static file-system helpers for filtered recursive directory copies, single-file copies, unique
 * file path generation, recursive deletion, stream copying and a writability probe. copyDirectory
 * walks the tree and hands each file that passes matchPatterns to copyFile, which moves the bytes
 * through copy. deleteDirectory, cleanDirectory and forceDelete call one another to empty a tree
 * from the bottom up. The only shared state is the buffer size constant.
 */
package de.dalvorio.mQuest.core.io;

import de.dalvorio.core.mese.util.DateTimeUtilExt;
import de.dalvorio.mQuest.core.mese.util.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * Each read in copy moves at most 4096 bytes.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 4 * 1024;

	// ----- accepts an array of names or extensions

	public static void copyDirectory(File srcDir, File destDir, String[] patterns, boolean accept) throws IOException {

		if (srcDir.isDirectory()) {
			// create destDir if needed
			if (!destDir.exists()) {
				// mkdir creates only the last level, which is enough because the outer recursive
				// call has already created the parent.
				destDir.mkdir();
			}

			String files[] = srcDir.list();

			for (int i = 0; i < files.length; i++) {
				if ((new File(srcDir, files[i])).isDirectory()) {
					// Subdirectories are always descended into; patterns filter only the files.
					copyDirectory(new File(srcDir, files[i]), new File(destDir, files[i]), patterns, accept);
				} else if ((new File(srcDir, files[i])).isFile()) {
					// Files are filtered by a name prefix here, not by extension.
					if (matchPatterns(patterns, accept, files[i])) {
						copyFile(new File(srcDir, files[i]), new File(destDir, files[i]), true);
					}
				}

			}
		}
	}

	// ----- accepts an array of names or extensions

	public static boolean matchPatterns(String patterns[], boolean accept, String name) {

		// A null pattern array disables filtering, so every name passes whatever accept is.
		if(patterns == null) {
			return true;
		}
		
		for (int p = 0; p < patterns.length; p++) {
			// Example: patterns {"fcm_"} with accept true gives true for "FCM_log.txt" and false
			// for "data.txt"; with accept false both results flip.
			if (name.toLowerCase().startsWith(patterns[p].toLowerCase())) {
				return accept;
			}
		}
		return !accept;
	}

	// ----- accepts an array of names or extensions

	public static boolean matchFileExtPatterns(String patterns[], boolean accept, String name) {

		if(patterns == null) {
			return true;
		}
		
		for (int p = 0; p < patterns.length; p++) {
			// Example: patterns {".xml"} with accept false gives false for "a.XML" and true for
			// "a.txt".
			if (name.toLowerCase().endsWith(patterns[p].toLowerCase())) {
				return accept;
			}
		}
		return !accept;
	}

	public static void copyFile(File srcFile, File destFile, boolean autoCreateParentDir) throws IOException {
		copyFile(srcFile, destFile, autoCreateParentDir, false);
	}

	/**
	 * 
	 * @param srcFile
	 * @param destFile
	 * @param autoCreateParentDir
	 * @param onSuccessDeleteSrc
	 * @throws IOException
	 */
	public static void copyFile(File srcFile, File destFile, boolean autoCreateParentDir, boolean onSuccessDeleteSrc)
			throws IOException {
		if (!srcFile.exists()) {
			throw new FileNotFoundException("File " + srcFile + " does not exist");
		}

		// Destination Directory
		if (destFile.getParent() != null && !new File(destFile.getParent()).exists() && autoCreateParentDir)
			new File(destFile.getParent()).mkdirs();
		else if (destFile.getParent() != null && !new File(destFile.getParent()).exists() && !autoCreateParentDir)
			throw new IOException("Parent does not exist");

		if (destFile.exists() && !destFile.canWrite()) {
			throw new IOException("Unable to open file " + destFile + " for writing.");
		}

		// Canonical paths catch one file reached by two spellings, such as "./a.txt" and "a.txt",
		// which FileOutputStream would otherwise truncate before it is read.
		if (srcFile.getCanonicalPath().equals(destFile.getCanonicalPath())) {
			throw new IOException("Unable to write file " + srcFile
					+ " on itself.");
		}

		FileInputStream input = null;
		FileOutputStream output = null;
		try {
			input = new FileInputStream(srcFile);
			output = new FileOutputStream(destFile);
			copy(input, output);
		} finally {
			// Both streams are closed in finally, so they are released even when copy throws, and
			// before the lengths below are compared.
			IOUtils.closeQuietly(output);
			IOUtils.closeQuietly(input);
		}

		// Wenn die gesamte Datei kopiert wurde darf es keine unterschiede geben
		if (srcFile.length() != destFile.length()) {
			// Only byte counts are compared, not contents.
			throw new IOException("Failed to copy full contents from "
					+ srcFile + " to " + destFile);
		}
		
		if(onSuccessDeleteSrc) {
			// This is reached only after the length check passes, so the source is removed only
			// after a full-size copy.
			srcFile.delete();
		}
	}

	/**
	 * The total is an int, so for streams longer than Integer.MAX_VALUE bytes the returned count
	 * wraps.
	 */
	public static int copy(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
		int count = 0;
		int n = 0;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

	
	/**
	 * 
	 * @param prefix An useful prefix for the search file. E.g. FCM_
	 * @param ext The extension of the file 
	 * @param fsPath The directory where to search the file
	 * @param useDate If true then a date time string will be appended to the file prefix, with blanks replaced by '_' and colons by '-'
	 * @return the path of a file that does not exist yet
	 */
	public static String getUniqueFilename(String prefix, String ext, String fsPath, boolean useDate) {
		String dateString = null;
		if (useDate) {
			dateString = DateTimeUtilExt.date2String(System.currentTimeMillis());
			dateString = dateString.replace(' ', '_').replace(':', '-');
		}

		// ext is appended directly, so it must carry its own dot.
		StringBuffer sb = new StringBuffer();
		sb.append(fsPath);
		sb.append(File.separatorChar);
		sb.append(prefix);
		if(dateString != null) {
			sb.append(dateString);			
		}
		String filePathWithoutExt = sb.toString();
		String fileWithPathAndExt = filePathWithoutExt + ext;
		// Example: fsPath "/tmp", prefix "FCM_", ext ".log" and no date give "/tmp/FCM_.log". If
		// that file exists, "/tmp/FCM__1.log", "/tmp/FCM__2.log" and so on are tried until a free
		// name is found.
		if (new File(fileWithPathAndExt).exists()) {
			int sequence = 1;
			boolean found = false;
			do {
				fileWithPathAndExt = filePathWithoutExt + "_" + sequence + ext;
				if (!new File(fileWithPathAndExt).exists()) {
					found = true;
				} else {
					sequence++;
				}
			} while (!found);
		}
		else {
			fileWithPathAndExt = filePathWithoutExt + ext;
		}
		
		return fileWithPathAndExt;
	}

	public static void deleteDirectory(File directory) throws IOException {
		
		// A missing directory is ignored here, whereas cleanDirectory throws for one.
		if (!directory.exists()) {
			return;
		}

		// The contents go first because File.delete fails on a non-empty directory.
		cleanDirectory(directory);
		if (!directory.delete()) {
			throw new IOException("Unable to delete directory " + directory
					+ ".");
		}
	}
	
	public static void cleanDirectory(File directory) throws IOException {
		if (!directory.exists()) {
			String message = directory + " does not exist";
			throw new IllegalArgumentException(message);
		}

		if (!directory.isDirectory()) {
			String message = directory + " is not a directory";
			throw new IllegalArgumentException(message);
		}

		IOException exception = null;
		String[] files = directory.list();
		for (int i = 0; i < files.length; i++) {
			File file = new File(directory.getAbsolutePath() + System.getProperty("file.separator") + files[i]);

			try {
				forceDelete(file);
			} catch (IOException ioe) {
				// Deletion continues past failures; only the last IOException is rethrown after
				// all entries were tried.
				exception = ioe;
			}
		}

		if (null != exception) {
			throw exception;
		}
	}
	
	public static void forceDelete(File file) throws IOException {
		// Directories recurse through deleteDirectory; a plain file must exist, or
		// FileNotFoundException is thrown.
		if (file.isDirectory()) {
			deleteDirectory(file);
		} else {
			if (!file.exists()) {
				throw new FileNotFoundException("File does not exist: " + file);
			}
			boolean filePresent = file.delete();
			if (!filePresent) {
				throw new IOException("Unable to delete file: " + file);
			}
		}
	}
	
	/**
	 * Reads the input to its end, entirely into memory, and leaves it open.
	 */
	public static byte[] toByteArray(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		copy(input, output);

		return output.toByteArray();
	}
	
	
	
	
    public static boolean canWrite(File f) {
        boolean ret = false;
        // Returns false for null or a path that does not exist.
        if (f != null && f.exists()) {
        	if(!f.isDirectory()){
        		// A file counts as writable only when its parent directory also passes the probe.
        		return canWrite(new File(f.getParent())) && f.canWrite();
        	}
        	
            File temp = new File(f, "test.tmp");
            
            FileOutputStream out = null;	
            try {
            	// The directory probe succeeds when test.tmp can be opened for writing; any
            	// exception leaves the result false, and the temp file is deleted afterwards.
            	out = new FileOutputStream(temp);
                ret = true;
            } catch (Exception e) {
            } finally {
            	IOUtils.closeQuietly(out);
            	temp.delete();
            }
        }
        return ret;
    }
    
    public static String removeFileEnding(String fileName) {
        // Remove the extension.
        int extensionPos = fileName.lastIndexOf('.');
        // Requiring a position greater than 0 keeps names like ".profile" unchanged; "a.tar.gz"
        // becomes "a.tar".
        return extensionPos > 0 ? fileName.substring(0, extensionPos) : fileName;
    }
	
}
