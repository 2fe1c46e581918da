/*
 * Resolves content URIs of one authority to files below the app's media, media history and
 * questionnaire attachment directories, and hands them out read-only. getMediaResponseFileFromUri
 * dispatches on the first path segment and the segment count, and builds every file through
 * below(). below() rejects names with separators or dot names and compares canonical paths, so a
 * name that resolves outside its directory gives null. openFile and query both resolve through
 * that method and fail or return null unless the result is an existing regular file. getType only
 * looks at the extension of the last segment, and the write operations always throw.
 */
package de.dalvorio.mQuestSurvey.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import de.dalvorio.mQuest.base.businesslogic.impl.MQuestTaskBL;
import de.dalvorio.mQuestSurvey.ui.controller.MediaAttachmentController;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Read-only access to media files referenced from survey texts (see {@code survey.text.SurveyText}):
 * <ul>
 * <li>{@code content://com.bonsai.research.mediarefprovider/media/<file>}: a media response file
 * (FilePersistence.getMediaDirectory)</li>
 * <li>{@code …/history/<file>}: a media file of a result in the history
 * (FilePersistence.getMediaHistoryDirectory)</li>
 * <li>{@code …/mq-attachment/<image|audio|video|file>/<taskId>/<questionnaire>/<file>}: an attachment
 * of the questionnaire, taken from the task's directory if it is there, else from the questionnaire's
 * (as MediaAttachmentController.getAttachmentFile); the task id may be empty.</li>
 * </ul>
 * Files are only handed out from below these directories.
 */
public class MediaRefProvider extends ContentProvider {

	/**
	 * getMediaResponseFileFromUri returns null for every URI whose authority differs from this
	 * one.
	 */
	public static final String AUTHORITY = "com.bonsai.research.mediarefprovider";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	public static final String PATH_MEDIA = "media";
	public static final String PATH_HISTORY = "history";
	public static final String PATH_ATTACHMENT = "mq-attachment";

	/**
	 * Columns reported by query when the caller passes a null projection.
	 */
	private static final String[] DEFAULT_PROJECTION = { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };

	@Override
	public boolean onCreate() {
		// Nothing to set up here: each call resolves its paths from the context it is given.
		return true;
	}

	/**
	 * @return the file a media reference URI points to, null if the URI is no media reference (the
	 *         file need not exist)
	 */
	public static File getMediaResponseFileFromUri(Context context, Uri uri) {
		if (context == null || uri == null || !AUTHORITY.equals(uri.getAuthority())) {
			return null;
		}
		List<String> segments = uri.getPathSegments();
		if (segments.isEmpty()) {
			return null;
		}
		String kind = segments.get(0);
		// Exactly two segments: media/sub/a.jpg has three and falls through to null.
		if (PATH_MEDIA.equals(kind) && segments.size() == 2) {
			return below(new File(FilePersistence.getMediaDirectory(context)), segments.get(1));
		}
		if (PATH_HISTORY.equals(kind) && segments.size() == 2) {
			return below(new File(FilePersistence.getMediaHistoryDirectory(context)), segments.get(1));
		}
		if (PATH_ATTACHMENT.equals(kind)) {
			// mq-attachment/<type>/<taskId>/<qnnaire>/<file>; an empty task id drops its segment
			String taskId;
			String qnnaireName;
			String fileName;
			// The type segment at index 1 is never read. For mq-attachment/image/42/q1/a.png this
			// gives taskId "42", questionnaire "q1" and file "a.png"; with four segments the task
			// id is empty.
			if (segments.size() == 5) {
				taskId = segments.get(2);
				qnnaireName = segments.get(3);
				fileName = segments.get(4);
			} else if (segments.size() == 4) {
				taskId = "";
				qnnaireName = segments.get(2);
				fileName = segments.get(3);
			} else {
				return null;
			}
			return attachmentFile(context, taskId, qnnaireName, fileName);
		}
		return null;
	}

	private static File attachmentFile(Context context, String taskId, String qnnaireName, String fileName) {
		File attachmentRoot = new File(FilePersistence.getMediaDirectory(context), MediaAttachmentController.MQ_ATTACH_SUB_DIR);
		File qnnaireDir = below(attachmentRoot, qnnaireName);
		if (qnnaireDir == null) {
			return null;
		}
		// An empty result skips the task directory and goes straight to the questionnaire
		// directory.
		String taskDirName = MQuestTaskBL.replaced_taskId(taskId);
		if (taskDirName.length() > 0) {
			File taskDir = below(qnnaireDir, taskDirName);
			File taskFile = taskDir == null ? null : below(taskDir, fileName);
			// The task copy is only used if it exists; otherwise the questionnaire file is
			// returned whether it exists or not, and callers check isFile().
			if (taskFile != null && taskFile.exists()) {
				return taskFile;
			}
		}
		return below(qnnaireDir, fileName);
	}

	/**
	 * @return the child of the directory with the name, null if it would lie outside the directory
	 */
	private static File below(File directory, String name) {
		// Only a single, real name component is accepted, so the child is always one level below
		// the directory.
		if (name == null || name.length() == 0 || name.equals(".") || name.equals("..") || name.contains("/")
				|| name.contains(File.separator)) {
			return null;
		}
		File file = new File(directory, name);
		try {
			// Canonical paths resolve "..", symlinks and duplicate separators. The separator is
			// appended before the prefix test so that /data/media2/x does not pass as a child of
			// /data/media.
			String dirPath = directory.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			if (!filePath.startsWith(dirPath + File.separator)) {
				return null;
			}
		} catch (IOException e) {
			// A path that cannot be canonicalized is treated as lying outside the directory.
			return null;
		}
		return file;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// A null mode counts as read-only; any other mode, such as "w" or "rw", is refused.
		if (mode != null && !"r".equals(mode)) {
			throw new FileNotFoundException("Media references are read-only: " + uri);
		}
		File file = getMediaResponseFileFromUri(getContext(), uri);
		// Missing files, directories and URIs that don't resolve all surface as
		// FileNotFoundException.
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException("No media file for " + uri);
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// The authority and the path are not checked here; the answer depends only on the last
		// segment's name.
		String name = uri.getLastPathSegment();
		if (name == null) {
			return null;
		}
		int dot = name.lastIndexOf('.');
		// "notes" and "notes." have no usable extension.
		if (dot < 0 || dot == name.length() - 1) {
			return "application/octet-stream";
		}
		// Locale.ROOT keeps lowercasing independent of the device language, so "JPG" always
		// becomes "jpg".
		String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		// Used only when the platform map has no entry for the extension.
		if (type == null) {
			type = fallbackMimeType(extension);
		}
		return type;
	}

	private static String fallbackMimeType(String extension) {
		switch (extension) {
		case "jpg":
		case "jpeg":
			return "image/jpeg";
		case "png":
			return "image/png";
		case "gif":
			return "image/gif";
		case "pdf":
			return "application/pdf";
		case "mp3":
			return "audio/mpeg";
		case "m4a":
			return "audio/mp4";
		case "wav":
			return "audio/x-wav";
		case "3gp":
			return "video/3gpp";
		case "mp4":
			return "video/mp4";
		default:
			return "application/octet-stream";
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file = getMediaResponseFileFromUri(getContext(), uri);
		if (file == null || !file.isFile()) {
			return null;
		}
		// Requested columns other than the two known ones stay null in the row.
		String[] columns = projection == null ? DEFAULT_PROJECTION : projection;
		Object[] row = new Object[columns.length];
		for (int i = 0; i < columns.length; i++) {
			if (OpenableColumns.DISPLAY_NAME.equals(columns[i])) {
				row[i] = file.getName();
			} else if (OpenableColumns.SIZE.equals(columns[i])) {
				row[i] = file.length();
			}
		}
		// The cursor always holds exactly one row for the resolved file.
		MatrixCursor cursor = new MatrixCursor(columns, 1);
		cursor.addRow(row);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// All three write operations are refused, so the provider can only be read.
		throw new UnsupportedOperationException("Media references are read-only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Media references are read-only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Media references are read-only");
	}
}
