package de.dalvorio.mQuestSurvey.utils.fileexplorer;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Formatter;

import java.io.File;
import java.util.Date;

/**
 * One row of the file explorer: a file (or directory) and its type
 * ({@code FilePersistence.FILE_TYPE_*}). Sorted with directories first, then by name
 * (case-insensitive).
 */
public class FileListEntry implements Comparable<FileListEntry> {

	private final File file;

	private final short fileType;

	public FileListEntry(File file, short fileType) {
		this.file = file;
		this.fileType = fileType;
	}

	public File getFile() {
		return file;
	}

	public short getFileType() {
		return fileType;
	}

	public boolean isDirectory() {
		return fileType == FilePersistence.FILE_TYPE_DIRECTORY;
	}

	/**
	 * @return date and time of the last modification in the device's format, "" if unknown
	 */
	public String getFormattedModificationDate(Context context) {
		long modified = file.lastModified();
		if (modified <= 0) {
			return "";
		}
		Date date = new Date(modified);
		return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
	}

	/**
	 * @return the file size (e.g. "1.2 MB"), "" for directories
	 */
	public String getFormattedSize(Context context) {
		if (isDirectory() || file.isDirectory()) {
			return "";
		}
		return Formatter.formatShortFileSize(context, file.length());
	}

	@Override
	public int compareTo(FileListEntry other) {
		boolean thisDir = isDirectory();
		boolean otherDir = other.isDirectory();
		if (thisDir != otherDir) {
			return thisDir ? -1 : 1;
		}
		int byName = file.getName().compareToIgnoreCase(other.file.getName());
		return byName != 0 ? byName : file.getName().compareTo(other.file.getName());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof FileListEntry)) {
			return false;
		}
		FileListEntry other = (FileListEntry) o;
		return fileType == other.fileType && file.equals(other.file);
	}

	@Override
	public int hashCode() {
		return file.hashCode() * 31 + fileType;
	}

	@Override
	public String toString() {
		return file.getName();
	}
}
