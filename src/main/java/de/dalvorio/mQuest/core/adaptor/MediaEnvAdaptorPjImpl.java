/*
 * Manages media response files kept in the storage directory supplied by the device-specific
 * adapter, and keeps the task DAO's media-to-task mappings in step with them. Lookups, renames,
 * moves and deletes all work by parsing file names, which follow the pattern built in
 * getSingleFormatMediaFile: dash-separated parts, a numeric id after the last "-", an optional "!"
 * marker, an optional "+n" part and the extension. Processed files go into the "synchronized" or
 * "history" subdirectories of the storage root. Most operations treat a null storage path as
 * nothing to do and return success or an empty result.
 */
package de.dalvorio.mQuest.core.adaptor;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.businesslogic.impl.MediaFileNameResolver;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.core.mese.persist.MediaData;
import de.dalvorio.mQuest.media.MediaControl;
import de.dalvorio.mQuest.mese.types.MediaType;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MediaEnvAdaptorPjImpl implements MediaEnvAdaptorInterface {
  /**
   * Logger used only for error messages from file-name parsing and failed renames.
   */
  static IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory
      .getLoggingAdaptor("de.dalvorio.mQuest.custom.MediaEnvAdapterPjImpl");
  private static final String WINDOWS_IMAGE_VIEWER_TITLE = "Bilder & Videos";
  private static final String WINDOWS_MEDIA_TITLE = "Windows Media";


  /**
   * Name of the subdirectory beside the media files that moveSynchronizedMediaFiles fills and
   * deleteRenamedSynchronizedMediaDatas empties.
   */
  public static final String MEDIA_DIR_SYNCHRONIZED_APPENDIX = "synchronized";
  /**
   * Name of the subdirectory used by moveKeptMediaFiles and cleaned by
   * deleteHistoryMediaResponses.
   */
  public static final String MEDIA_DIR_HISTORY = "history";


  /**
   * Device adapter fetched once per instance; every storage path and the audio recorder come from
   * it.
   */
  private IMediaDeviceSpecificInterface mediaDeviceSpecific = AbstractEnvAdaptorFactory
      .getMediaDeviceSpecificAdapter();

  public MediaEnvAdaptorPjImpl() {
    super();
  }


  public void cleanAudioRecorder() {
    mediaDeviceSpecific.closeAudioRecorder();
  }


  /**
   * Decides support from the media type code and the factory's current environment code. Type 21
   * is supported everywhere. Types 12, 13, 14 and 33 are supported only in environments 1 and 7,
   * type 18 in 1, 2, 7 and 9, and types 29 and 30 only in 7. Any other type falls to the empty
   * default and yields false.
   */
  public boolean isMediaTypeSupported(int aMediaType) {
    boolean result = false;
    int environment = AbstractQuestioningBaseFactory.getInstance().getEnvironment();

    switch (aMediaType) {
      case 12:
      case 13:
      case 14:
      case 33:
        if (environment == 1 || environment == 7) {
          result = true;
        }
        break;
      case 18:
        if (environment == 1 || environment == 2 || environment == 7 || environment == 9) {
          result = true;
        }
        break;
      case 21:
        // supported in every environment
        result = true;
        break;
      case 29:
      case 30:
        if (environment == 7) {
          result = true;
        }
        break;

      default:
    }
    return result;
  }


  /**
   * Storage root for all media files; callers treat null as "no media storage available".
   */
  public String getMediaStorage() {
    return mediaDeviceSpecific.getMediaStorage();
  }


  public boolean deleteMediaDataFile(String qningName, String qElementName, long index, int type,
      long resultID) {

    boolean ok = false;

    String mediaPath = getMediaStorage();

    // Without storage, or when no matching file is found, there is nothing to delete, so the call
    // counts as success.
    if (mediaPath == null) {
      ok = true;
    } else {
      File file = MediaControl.getMultiFormatMediaFile(mediaPath, qningName, qElementName, index, type, resultID);
      if (file == null) {
        ok = true;
      } else {
        // The task mapping is removed before the delete is attempted, so it is gone even when
        // delete returns false.
        deleteMediaToTaskMapping(MediaType.getFileNameWithoutExtension(file.getName()));

        ok = file.delete();
      }
    }

    return ok;
  }


  public void linkMediaToTask(String mediaFileName, String serverQuestionnaireNumber) {
    AbstractQuestioningBaseFactory factory = AbstractQuestioningBaseFactory.getInstance();
    ITaskDAO taskDao = factory.getTaskDAO();
    taskDao.storeMediaTaskMapping(mediaFileName, serverQuestionnaireNumber);
  }


  public void deleteMediaToTaskMapping(String mediaFileName) {
    AbstractQuestioningBaseFactory factory = AbstractQuestioningBaseFactory.getInstance();
    ITaskDAO taskDao = factory.getTaskDAO();
    taskDao.deleteMappingForMediaFile(mediaFileName);
  }


  /**
   * Builds the exact file name and returns it only if it exists as a regular file, otherwise null.
   * For example, index 5, hasClientID true, rowAndColumn 3 and extension "jpg" give
   * "Q-A-5!+3.jpg". A rowAndColumn of 0 adds no "+" part.
   */
  private File getSingleFormatMediaFile(String mediaPath, String qningName, String questionName,
      long index, boolean hasClientID, String extension, long rowAndColumn) {
    File f = null;

    String clientIDStr = "";
    String rowAndColumnStr = "";

    if (hasClientID) clientIDStr = "!";
    if (rowAndColumn != 0) rowAndColumnStr = "+" + rowAndColumn;

    f = new File(mediaPath, qningName + "-" + questionName + "-" + index + clientIDStr
        + rowAndColumnStr + "." + extension);
    if (f.exists() && f.isFile()) {
      // ok
    } else {
      f = null;
    }

    return f;
  }


  /**
   * Deletes every file in the synchronized subdirectory whose name has no client-id marker. The
   * task mapping is dropped only after that file's delete succeeds. The result is false if any
   * delete failed.
   */
  public boolean deleteRenamedSynchronizedMediaDatas() {
    boolean ok = true;
    String mediaStorage = getMediaStorage();
    if (mediaStorage != null) {
      File mediaDir = new File(mediaStorage, MEDIA_DIR_SYNCHRONIZED_APPENDIX);
      if (mediaDir.exists() && mediaDir.isDirectory()) {
        String[] files = mediaDir.list();
        for (int i = 0; i < files.length; i++) {
          if (!MediaControl.hasMediaFileNameClientID(files[i])) {
            File file = new File(mediaDir, files[i]);
            if (file.exists() && file.isFile()) {
              if (!file.delete()) {
                ok = false;
              }
              else {
                deleteMediaToTaskMapping(MediaType.getFileNameWithoutExtension(file.getName()));
              }
            }
          }
        }

        // cleanup: remove dir if empty
        files = mediaDir.list();
        // Removes the subdirectory once it is empty. Files with a client id stay, and so does the
        // directory that holds them.
        if (files == null || files.length == 0) {
          mediaDir.delete();
        }
      }
    }
    return ok;
  }


  /**
   * Deletes the files in <code>mediaFilesDirectory</code> (specified as <code>directory</code> parameter) with given <code>fileNames</code>
   * (as <code>fileNames</code> parameter).
   * 
   * @param directory the directory where the files (specified by <code>fileNames</code>) are located.
   * @param fileNames the names of the files to be deleted
   * @return the number of deleted file names
   */
  public int deleteMediaResponsesOfDataSetsInDirectory(String directory, String[] fileNames) {
    int numberOfDeletedMedia = 0;

    for (int j = 0; j < fileNames.length; j++) {
      File file = new File(directory, fileNames[j]);
      // Files that are missing or cannot be deleted are not counted, and their mappings are left
      // alone.
      if (file.delete()) {
        numberOfDeletedMedia++;
        deleteMediaToTaskMapping(MediaType.getFileNameWithoutExtension(file.getName()));
      }
    }

    return numberOfDeletedMedia;
  }


  /**
   * Deletes the stored media files whose questionnaire and numeric id match one of resultIDs.
   * isSynchronized is passed as containsClientID, so it selects whether the id ends at "!" or at
   * "+" or the extension.
   */
  public boolean deleteMediaDataOfCorespondingResult(String qningName, final long[] resultIDs, final boolean isSynchronized) {
    final String questionnaire = qningName;

    final String filePath = getMediaStorage();
    if (filePath == null) {
      return true;
    }
    File directory = new File(filePath);
    String[] fileNames = directory.list(new FilenameFilter() {
      public boolean accept(File dir, String fileName) {
        return isMediaFileMemberOfQningResult(fileName, questionnaire, resultIDs, isSynchronized);
      }
    });

    boolean ok = true;

    // A directory that cannot be listed is treated as having nothing to delete.
    if (fileNames == null) {
      return ok;
    }

    int numberOfDeleted = deleteMediaResponsesOfDataSetsInDirectory(filePath, fileNames);

    if (numberOfDeleted > 0) {
      EventLog.log("Deleted " + numberOfDeleted + " media-responses of questionnaire: " + qningName);
    }

    // False means at least one matched file survived deletion.
    if (numberOfDeleted != fileNames.length) ok = false;

    return ok;
  }

  
  /**
   * Removes every history file of the questionnaire that MediaControl matches. The selection goes
   * by questionnaire name alone.
   */
  public boolean deleteHistoryMediaResponses(String qningName, long[] resultIDs) {
    final String filePath = getMediaStorage();
    final String questionnaireName = qningName;

    File mediaHistoryDir = new File(filePath, MEDIA_DIR_HISTORY);

    String[] fileNames = mediaHistoryDir.list(new FilenameFilter() {
      public boolean accept(File dir, String fileName) {
        return MediaControl.isMediaFileMemberOfQning(fileName, questionnaireName);
      }
    });

    boolean ok = true;

    if (fileNames == null) {
      return ok;
    }

    int numberOfDeleted = deleteMediaResponsesOfDataSetsInDirectory(mediaHistoryDir.getAbsolutePath(), fileNames);

    if (numberOfDeleted > 0) {
      EventLog.log("Deleted " + numberOfDeleted + " history media-responses of questionnaire: " + qningName);
    }

    if (numberOfDeleted != fileNames.length) ok = false;

    return ok;
  }
  

  /**
   * Extracts the id between the last "-" and the marker and compares it with each entry of
   * resultIDs. With containsClientID true, "Q-A-12!+3.jpg" yields "12" up to "!", and a name
   * without "!" gives x = -1 and false. With false, "Q-A-12+3.jpg" yields "12" up to the first "+"
   * after that dash, and "Q-A-12.jpg" yields "12" up to the last ".".
   */
  protected boolean isMediaFileMemberOfQningResult(String fileName, String qningName, final long[] resultIDs,
      boolean containsClientID) {
    boolean ok = false;
    if (MediaControl.isMediaFileMemberOfQning(fileName, qningName)) {
      // the result-id starts behind the last "-"
      int resultIdFrom = fileName.lastIndexOf("-");
      int x = fileName.lastIndexOf("!");
      if (!containsClientID) {
        // take the first non-client-id-possibility
        x = fileName.indexOf("+", resultIdFrom);
        if (x < 0) {// or the ending
          x = fileName.lastIndexOf(".");
        }
      }
      if (x > -1) {
        String resultIdStr = fileName.substring(resultIdFrom + 1, x);

        try {
          long resultID = Long.parseLong(resultIdStr);

          for (int j = 0; j < resultIDs.length; j++) {
            if (resultID == resultIDs[j]) {
              ok = true;
              break;
            }
          }
        } catch (NumberFormatException e) {
          cat.error("Found invalid filename while checking if mediafile (" + fileName
              + ") belongs to result-IDs!");
        }
      }
    }
    return ok;
  }


  /**
   * Renames questionnaire files whose client id, the number between the last "-" and "!", equals
   * oldIds[j] so they carry newIds[j] instead and lose the "!" marker. It updates the DAO and
   * returns the renamed files. oldIds and newIds are read as parallel arrays. It returns null if
   * any argument is null and an empty array if there is no storage.
   */
  public MediaData[] getRenamedMediaDataIDs(IQuestionnaire questionnaire, int[] oldIds, long[] newIds) {
    if (oldIds == null || newIds == null || questionnaire == null) return null;

    Vector vecRenamedMediaDatas = new Vector();

    String mediaPath = getMediaStorage();

    Map<String, Integer> mediaFileNameToMultiCntMap = new HashMap<String, Integer>();

    if (mediaPath != null) {

      final String questionnaireName = questionnaire.getQuestionnaireId();

      // all media files of given questionnaire
      File directory = new File(mediaPath);
      String[] fileNames = directory.list(new FilenameFilter() {
        public boolean accept(File dir, String fileName) {
          return MediaControl.isMediaFileMemberOfQning(fileName, questionnaireName);
        }
      });

      if (fileNames != null) {
        // Sorting makes the running counters built in
        // getFilenameSuffixAndCachMultipleMediaFileCount follow file-name order.
        Arrays.sort(fileNames);

        for (int i = 0; i < fileNames.length; i++) {
          for (int j = 0; j < oldIds.length; j++) {
            // Any exception for one file/id pair is logged and the loops continue with the next
            // pair.
            try {
              String fileName = fileNames[i];
              int resultIdFrom = fileName.lastIndexOf("-") + 1;
              int clientIdFrom = fileName.lastIndexOf("!");
              if (clientIdFrom != -1) {
                int clientId = Integer.parseInt(fileName.substring(resultIdFrom, clientIdFrom));
                // For example, "Q-A-7!.jpg" with oldIds {7} and newIds {501} becomes "Q-A-501"
                // plus the suffix. If the helper returns ".jpg", the new name is "Q-A-501.jpg".
                if (clientIdFrom > 1 && resultIdFrom > 1 && oldIds[j] == clientId) {
                  String filenameSuffix = null;

                  MediaFileNameResolver mediaFile = MediaFileNameResolver.resolve(fileName);
                  // For this resolver type the original "+rowAndColumn" part is kept. All other
                  // types get their suffix from the counter helper.
                  if (mediaFile.getType() == 103) {
                    filenameSuffix = "+" + mediaFile.getRowAndColumn() + "." + mediaFile.getExtension();
                  } else {
                    filenameSuffix = getFilenameSuffixAndCachMultipleMediaFileCount(mediaFileNameToMultiCntMap,
                        questionnaireName, fileName, clientIdFrom);
                  }

                  long newId = newIds[j];
                  String newFileName = fileName.substring(0, resultIdFrom) + newId + filenameSuffix;
                  File f_old = new File(mediaPath, fileName);
                  File f_new = new File(mediaPath, newFileName);
                  String old_filename = f_old.getName();
                  String new_filename = f_new.getName();

                  // The DAO is updated only after a successful rename, so the mapping, response
                  // status 202 and the server-side id all refer to the new name without its
                  // extension. The id is cast to int for the server-side id.
                  if (f_old.renameTo(f_new)) {
                    // now actualize the DB
                    ITaskDAO aTaskDAO = AbstractQuestioningBaseFactory.getInstance().getTaskDAO();
                    String new_filename_without_ext = MediaType.getFileNameWithoutExtension(new_filename);
                    aTaskDAO.updateMediaFileName(MediaType.getFileNameWithoutExtension(old_filename),
                        new_filename_without_ext);
                    // update the response status
                    aTaskDAO.updateMediaResponseStatus(new_filename_without_ext, 202);
                    aTaskDAO.setMediaResponseServerSideId(new_filename_without_ext, (int) newId);

                    MediaData mediaData = new MediaData();
                    mediaData.fileName = f_new.getAbsolutePath();

                    vecRenamedMediaDatas.addElement(mediaData);
                  } else {
                    cat.error("renaming of media file was not successful: " + f_old.getAbsolutePath() + " --> "
                        + f_new.getAbsolutePath());
                  }

                  // break inner loop
                  break;
                } // end if (clientIdFrom>1 ...
              }
            } catch (Exception e) {
              cat.error("Error during getting the renamed media datas", e);
            }
          }
        }
      }
    }

    MediaData[] mediaDatas = new MediaData[vecRenamedMediaDatas.size()];
    vecRenamedMediaDatas.copyInto(mediaDatas);

    return mediaDatas;
  }


  /**
   * Builds the part of the new file name that follows the client-id marker. For multiple media files the index
   * is replaced by a running counter per variable name, which is cached in the given map.
   */
  private String getFilenameSuffixAndCachMultipleMediaFileCount(Map mediaFileNameToMultiCntMap,
      String questionnaireName, String fileName, int clientIdFromIndex) {
    String filenameSuffix;
    
    // Everything after the "!" marker, for example "+4.jpg".
    String suffixMultimediaTemp = fileName.substring(clientIdFromIndex+1);
    
    Long multimediaCounter = MediaControl.extractIndex(fileName);
    Long zero = new Long(0);
    
    // An index of zero keeps only the extension. Otherwise the original "+n" is replaced by the
    // next count for this variable name, so the first file of a variable gets "+1.jpg" and the
    // second "+2.jpg". The map lives for one getRenamedMediaDataIDs call, so counts continue
    // across its files.
    if(multimediaCounter.equals(zero))
        filenameSuffix = suffixMultimediaTemp.substring(suffixMultimediaTemp.lastIndexOf("."));
    else{
        String varName = MediaControl.extractVarname(questionnaireName, fileName);
        Integer multiCnt = (Integer) mediaFileNameToMultiCntMap.get(varName);
        if(multiCnt==null) multiCnt = new Integer(0);
        multiCnt = new Integer(multiCnt.intValue()+1);
        mediaFileNameToMultiCntMap.put(varName, multiCnt);
        filenameSuffix = "+" + multiCnt + suffixMultimediaTemp.substring(suffixMultimediaTemp.lastIndexOf("."));
    }
    return filenameSuffix;
  }


  /**
   * Replaces the id segment of every file that carries the "!" marker and id oldResultID with
   * newResultID.
   */
  public void renameMediaDataFilesResultId(final String qningName, final long oldResultID, long newResultID) {

    String filePath = getMediaStorage();

    if (filePath != null) {
      File dir = new File(filePath);
      if (dir.exists() && dir.isDirectory()) {
        String[] files = dir.list(new FilenameFilter() {
          public boolean accept(File dir, String fileName) {
            return isMediaFileMemberOfQningResult(fileName, qningName, new long[] { oldResultID }, true);
          }
        });

        if (files != null) {
          for (int i = 0; i < files.length; i++) {
            File file = new File(dir, files[i]);
            if (file.exists() && file.isFile()) {

              String fileName = file.getName();

              // cut everything behind the varName part
              String firstPart = fileName.substring(0, fileName.lastIndexOf("-") + 1);
              String lastpart = fileName.substring(fileName.lastIndexOf("!"), fileName.length());
              
              Long multiMediaCnt = MediaControl.extractIndex(fileName);
              if(multiMediaCnt.equals(new Long(0)))
                lastpart = lastpart.substring(lastpart.lastIndexOf("."));

              fileName = firstPart + newResultID + lastpart;

              file.renameTo(new File(dir, fileName));
            }
          }
        }
      }
    }
  }


  /**
   * Collects absolute paths of the questionnaire's regular files that have no client-id marker. It
   * returns null when there is no storage or it is not a directory, and an empty array when
   * listing fails.
   */
  public MediaData[] getNotSyncedMediaDatas(String qningName) {
    String filePath = getMediaStorage();

    if (filePath != null) {
      File dir = new File(filePath);
      if (dir.exists() && dir.isDirectory()) {
        Vector mediaDatas = new Vector();
        String[] fileList = dir.list();
        
        // Compare the file name with the questionnaire name and filter the file 
        // with the corresponding questionnaireName & clientResultId.
        if (fileList == null) {
          return new MediaData[0];
        }
        
        for (int i = 0; i < fileList.length; i++) {
          if(MediaControl.isMediaFileMemberOfQning(fileList[i], qningName) && 
              !MediaControl.hasMediaFileNameClientID(fileList[i])) {
            File file = new File(dir, fileList[i]);
            if (file.exists() && file.isFile()) {
              MediaData mediaData = new MediaData();
              mediaData.fileName = file.getAbsolutePath();
              mediaDatas.addElement(mediaData);
            }
          }
        }
        
        MediaData[] retVal = new MediaData[mediaDatas.size()];
        mediaDatas.copyInto(retVal);
        return retVal;
      }
    }
    return null;
  }


  public boolean existsMediaFile(String qningName, String qElementName, int resultId, int mediaType,
      String fileName, long index) {
    String mediaPath = getMediaStorage();

    if (mediaPath != null) {
      File dir = new File(mediaPath);
      if (dir.exists() && dir.isDirectory()) {
        File file = null;
        // Type 29 is looked up as a single-format file. fileName supplies only the extension,
        // resultId fills the index slot, index fills the rowAndColumn slot and the client-id
        // marker is required. An empty fileName means no lookup and false.
        if (mediaType == 29) {
          if (fileName.length() > 0) {
            file = getSingleFormatMediaFile(mediaPath, qningName, qElementName, resultId, true,
                MediaType.getExtensionOfFileName(fileName), index);
          }
        } else {
          file = MediaControl.getMultiFormatMediaFile(mediaPath, qningName, qElementName, resultId, mediaType,
              index);
        }
        
        if (file != null) {
          return true;
        }
      }
    }
    return false;
  }


  /**
   * Each element must be a File. Its task mapping is dropped before the move, even when the file
   * no longer exists.
   */
  public void moveSynchronizedMediaFiles(Vector mediaFiles) {

    if (mediaFiles != null) {
      for (int i = 0; i < mediaFiles.size(); i++) {
        File file = (File) mediaFiles.elementAt(i);
        deleteMediaToTaskMapping(MediaType.getFileNameWithoutExtension(file.getName()));
        // The synchronized subdirectory is created beside each file's parent, so files from
        // different directories land in different subdirectories.
        File dir = new File(file.getParent(), MEDIA_DIR_SYNCHRONIZED_APPENDIX);
        if (!dir.exists()) {
          dir.mkdir();
        }
        if (file.exists() && file.isFile()) {
          file.renameTo(new File(dir, file.getName()));
        }
      }
    }
  }


  /**
   * Same move as moveSynchronizedMediaFiles but into the history subdirectory, and the task
   * mappings are kept.
   */
  public void moveKeptMediaFiles(Vector mediaFiles) {
    if (mediaFiles != null) {
      for (int i = 0; i < mediaFiles.size(); i++) {
        File file = (File) mediaFiles.elementAt(i);
        File dir = new File(file.getParent(), MEDIA_DIR_HISTORY);
        if (!dir.exists()) {
          dir.mkdir();
        }
        if (file.exists() && file.isFile()) {
          file.renameTo(new File(dir, file.getName()));
        }
      }
    }
  }


  /**
   * Passes the storage path straight through, including null, so MediaControl decides how a
   * missing storage is handled.
   */
  public List getAllMediaFileIndexes(String qningName, String qElementName, int resultID) {
    return MediaControl.getAllMediaFileIndexes(getMediaStorage(), qningName, qElementName, resultID);
  }


  public IMediaDeviceSpecificInterface getMediaDeviceSpecific() {
    return mediaDeviceSpecific;
  }


  /**
   * Returns bare file names, not paths, for the questionnaire's entries in the storage root. It
   * returns an empty array when there is no storage.
   */
  public String[] getAllMediaForQuestionnaire(String qningName) {
    String mediaPath = getMediaStorage();

    Vector mediaFileList = new Vector();
    if (mediaPath != null) {
      File mediaDir = new File(mediaPath);
      if (mediaDir.exists() && mediaDir.isDirectory()) {
        String[] fileList = mediaDir.list();
        for (int i = 0; i < fileList.length; i++) {
          if (MediaControl.isMediaFileMemberOfQning(fileList[i], qningName)) {
            mediaFileList.add(fileList[i]);

          }
        }
      }
    }

    String[] mediaFiles = new String[mediaFileList.size()];
    mediaFileList.toArray(mediaFiles);

    return mediaFiles;
  }


  /**
   * Looks up the stored values with index, cast to int, in the result-ID position. Each returned
   * Long then becomes the last argument of the five-argument delete, while index stays in the
   * index position. An empty list yields true.
   */
  public boolean deleteMediaDataFile(String qningName, String qElementName, long index, int type) {
    List indexList = this.getAllMediaFileIndexes(qningName, qElementName, (int)index);
    boolean ok = true;
    for (int i = 0; i < indexList.size(); i++) {
      // Once ok is false, the && short-circuits, so no further files are attempted and the result
      // stays false.
      if (ok && deleteMediaDataFile(qningName, qElementName, index, type, ((Long)indexList.get(i)).longValue())) {
        ok = true;
      }
      else {
        ok = false;
      }
    }
    return ok;
  }
  
  
 
}
