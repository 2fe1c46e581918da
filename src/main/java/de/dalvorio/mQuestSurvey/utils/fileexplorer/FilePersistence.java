/*
 * Helper for the file explorer and for media storage. It names app-private media directories,
 * checks external storage, and builds the sorted FileListEntry list for a directory, classifying
 * each entry through getFileType. It also copies files and reads JSON text from a file, an asset
 * or a stream, logging read failures under the tag CX and turning them into IllegalStateException.
 * The file type codes defined here are shared with FileListAdapter, which maps them to icons.
 */
package de.dalvorio.mQuestSurvey.utils.fileexplorer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import de.dalvorio.mQuest.core.mese.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilePersistence {
	
	/**
	 * Type codes stored in FileListEntry. FILE_TYPE_UNKNOWN is also returned for a null file and
	 * used for listed names that no longer exist.
	 */
	public static final short FILE_TYPE_UNKNOWN   = 100;
	public static final short FILE_TYPE_DIRECTORY = 101;
	public static final short FILE_TYPE_PICTURE   = 102;
	public static final short FILE_TYPE_AUDIO     = 103;
	public static final short FILE_TYPE_PDF       = 104;
	public static final short FILE_TYPE_VIDEO     = 105;
	public static final short FILE_TYPE_OTHER     = 199;
	
    public static final String EXTERNAL_STORAGE_DOCUMENTS = "Documents";
	public static final String FILE_URI_PREFIX = "file://";
	
    public static String getMediaDirectory(Context context) {
    	File mdir = new File(context.getFilesDir(), "media"); 
		mdir.mkdirs(); // a fresh install has none; the camera app writes into it through the FileProvider
		return mdir.getAbsolutePath();
    }

    public static String getMediaHistoryDirectory(Context context) {
        // Unlike getMediaDirectory, this does not create the directory, so callers cannot assume
        // it exists.
        File mdir = new File(context.getFilesDir(), "media" + File.separator + "history"); 
        return mdir.getAbsolutePath();
    }
    
    public static boolean isExternalStorageAvailable() {
    	
		boolean external = false;
		String state = Environment.getExternalStorageState();

		// Only a read-write mount counts as available, so a read-only mount returns false just as
		// a missing card does.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			external = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			external = false;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need
			//  to know is we can neither read nor write
			external = false;
		}

    	return external;
    }
    
    /**
     * Returns the root of the external (SD card) storage directory.
     * 
     * @return the external storage root directory.
     */
    public static File getExternalStorageRoot() {
    
    	return Environment.getExternalStorageDirectory();		
    }

    /**
     * Determines if a certain directory is the root of the external (SD card) storage directory. 
     * 
     * @param currentSelectedDirectory the directory to check.
     * @return true if the given directory is the external storage root directory,
     *         else false.
     */
    public boolean isExternalStorageDirectoryRoot(File currentSelectedDirectory) {
    	
    	File externalStorage = FilePersistence.getExternalStorageRoot();
    	
    	// The null check comes first, so a null argument returns false instead of throwing.
    	return  currentSelectedDirectory != null &&
    			currentSelectedDirectory.isDirectory() &&
    	     	currentSelectedDirectory.equals(externalStorage);
    }
    
    public List<FileListEntry> getFileListModel(File directory) {
    	
    	List<FileListEntry> files = new ArrayList<FileListEntry>();
    	
    	// File.list returns null when the path is not a readable directory, and the result then
    	// stays empty instead of failing.
    	final String[] fileNamesInSelectedDirectory = directory.list(getEverythingButSystemFilesFileFilter());
    	if(fileNamesInSelectedDirectory != null) {
    		
    		for (String fileName : fileNamesInSelectedDirectory) {
    			
    			final File file = new File(directory, fileName);
    			
    			short fileType = file.exists() 
    					         ? getFileType(file)
    					         : FILE_TYPE_UNKNOWN; 
    			files.add(new FileListEntry(file, fileType));
    		}	
    	}
    	
    	// The order comes from FileListEntry's own comparison, and the adapter shows entries in
    	// this order.
    	Collections.sort(files);
    	
    	return files;
    }
    
    public short getFileType(File file) {
    	
    	if(file == null) {
    		return FILE_TYPE_UNKNOWN;
    	}
    	
    	// Checks run in this order and the first match wins. Extension tests lower-case the name
    	// except the PDF test, so "report.PDF" falls through to FILE_TYPE_OTHER while "photo.JPG"
    	// counts as a picture.
    	if(file.isDirectory()) {
    		return FILE_TYPE_DIRECTORY;
    	}
    	
    	if(isPictureFile(file.getName())) {
    		return FILE_TYPE_PICTURE;
    	}
    	
    	if(isAudioFile(file.getName())) {
    		return FILE_TYPE_AUDIO;
    	}
    	
    	if(file.getName().endsWith(".pdf")) {
    		return FILE_TYPE_PDF;
    	}
    	
    	if(isVideoFile(file.getName())) {
    		return FILE_TYPE_VIDEO;
    	}
    	
    	return FILE_TYPE_OTHER;
    }
    
    private boolean isPictureFile(String fileName) {
    	
    	final String fileNameToLowerCase = fileName.toLowerCase();
    	
    	return  fileNameToLowerCase.endsWith(".png") ||
    			fileNameToLowerCase.endsWith(".jpg") ||
    			fileNameToLowerCase.endsWith(".jpeg");
    			
    }
    
    private boolean isAudioFile(String fileName) {
    
    	final String fileNameToLowerCase = fileName.toLowerCase();
    	
    	return  fileNameToLowerCase.endsWith(".mp3") ||
    			fileNameToLowerCase.endsWith(".wav") ||
    			fileNameToLowerCase.endsWith(".m4a");
    }
    
    private boolean isVideoFile(String fileName) {
    
    	final String fileNameToLowerCase = fileName.toLowerCase();
    	
    	return  fileNameToLowerCase.endsWith(".avi") ||
    			fileNameToLowerCase.endsWith(".mpg") ||
    			fileNameToLowerCase.endsWith(".3gp") ||
    			fileNameToLowerCase.endsWith(".mp4");
    }

	private FilenameFilter getEverythingButSystemFilesFileFilter() {
		
		final FilenameFilter filenameFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				
				// Hides any name starting with a dot, such as ".nomedia", from the listing.
				return !filename.startsWith(".");
			}
		};
		
		return filenameFilter;
	}
    
    public static void copyFile(Context ctx, File source, File dest) throws IOException {
		FileInputStream srcStr = null;
    	FileOutputStream dstStr = null;
    	try {
	    	// The source is opened through the content resolver with a file Uri, and dest is
	    	// created or overwritten by FileOutputStream. Both streams are closed in finally even
	    	// when opening or copying throws.
	    	AssetFileDescriptor srcFileDescr = ctx.getContentResolver().openAssetFileDescriptor(Uri.fromFile(source), "r");
	    	srcStr = srcFileDescr.createInputStream();
	    	dstStr = new FileOutputStream(dest);
	    	IOUtils.copy(srcStr, dstStr);
    	} finally {
    		IOUtils.closeQuietly(srcStr);
    		IOUtils.closeQuietly(dstStr);
    	}
    }
    
    /**
     * Reads JSON from the file system. A missing file is logged and rethrown as
     * IllegalStateException naming its absolute path.
     */
    public static String jsonStringFromFile(Context ctx, File json) {
        
        FileInputStream str = null;
        try {
	        try {
	            str = new FileInputStream(json);
	            return jsonStringFrom(str); 
	        } catch (FileNotFoundException e) {
	            String msg = "Error while reading json file: " + json.getAbsolutePath() + " - " + e.getMessage();
	            Log.e("CX", msg);
	            throw new IllegalStateException(msg); 
	        }
        } finally {
        	IOUtils.closeQuietly(str);
        }
    }
    
    /**
     * Same as the File variant, but opens fileName from the app's assets, so the name is an asset
     * path and not a file system path.
     */
    public static String jsonStringFromFile(Context ctx, String fileName) {
        InputStream str = null;
        try {
	        str = ctx.getAssets().open(fileName);
	        return jsonStringFrom(str);
        } catch (IOException e) {
	            String msg = "Error while reading json file: " + fileName + " - " + e.getMessage();
	            Log.e("CX", msg);
	            throw new IllegalStateException(msg); 
        } finally {
        	IOUtils.closeQuietly(str);
        }
    }

	/**
	 * Sizes the buffer from available(), fills it with a single read and decodes the bytes as
	 * UTF-8. The caller owns the stream and closes it.
	 */
	public static String jsonStringFrom(InputStream str) {
		try {
		    int size = str.available();
		    byte[] buffer = new byte[size];
		    str.read(buffer);
		    String json = new String(buffer, "UTF-8");
		    return json;
		} catch (IOException e) {
		    String msg = "Error while reading json from stream: " + e.getMessage();
		    Log.e("CX", msg);
		    throw new IllegalStateException(msg); 
		}
	}
}
