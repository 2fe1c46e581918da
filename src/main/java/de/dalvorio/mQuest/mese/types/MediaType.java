package de.dalvorio.mQuest.mese.types;

/**
 * Media file helpers: file name/extension handling and the file extensions
 * used for the media choice types ({@link ChoiceType}).
 * <p>
 * Not to be confused with okhttp3.MediaType.
 */
public class MediaType {

  /**
   * Audio recordings: the app records AMR-NB in a 3GPP container (".3gp"); m4a and wav are other audio formats
   * handled by the app.
   */
  private final static String[] AUDIO_EXTENSIONS = { "3gp", "m4a", "wav" };

  /** Photos are written as JPEG; png and jpeg are the other picture formats handled by the app. */
  private final static String[] PICTURE_EXTENSIONS = { "jpg", "png", "jpeg" };

  /** Videos from the camera app (mp4, older devices 3gp). */
  private final static String[] VIDEO_EXTENSIONS = { "mp4", "3gp" };

  /** Notes are drawn on the device and stored as PNG; mne is the note format of the other mQuest clients. */
  private final static String[] NOTE_EXTENSIONS = { "png", "mne" };

  /** Any file can be chosen; these are the file types the app knows. */
  private final static String[] FILE_CHOOSER_EXTENSIONS = { "pdf", "jpg", "jpeg", "png", "mp3", "wav", "m4a", "mp4",
      "3gp", "avi", "mpg" };

  /**
   * Returns the file extensions of the media files of a choice type. The first extension is the one used for new
   * files, the others are recognized when looking for an existing file.
   * 
   * @param choiceType
   *          the choice type of the media question (e.g. {@link ChoiceType#AUDIO})
   * @return the extensions without dot; an empty array if the choice type has no media files
   */
  public static String[] getSupportedMediaFileExtensionsForChoiceType(int choiceType)
  {
    switch (choiceType)
    {
        case ChoiceType.AUDIO:
          return AUDIO_EXTENSIONS.clone();
        case ChoiceType.PICTURE:
        case ChoiceType.MULTIPICTURE:
        case ChoiceType.MARKING_PICTURE:
          return PICTURE_EXTENSIONS.clone();
        case ChoiceType.VIDEO:
          return VIDEO_EXTENSIONS.clone();
        case ChoiceType.NOTE:
          return NOTE_EXTENSIONS.clone();
        case ChoiceType.FILE_CHOOSER:
          return FILE_CHOOSER_EXTENSIONS.clone();
        default:
          return new String[0];
    }
  }

  /**
   * @param fileName
   *          a file name or path, e.g. "qn-P1-4!.jpg"
   * @return the part after the last dot of the file name without the dot ("jpg"); "" if the file name has no
   *         extension, null if fileName is null
   */
  public static String getExtensionOfFileName(String fileName)
  {
    if (fileName == null)
      return null;

    int dot = indexOfExtensionDot(fileName);
    return dot < 0 ? "" : fileName.substring(dot + 1);
  }

  /**
   * @param fileName
   *          a file name or path, e.g. "qn-P1-4!.jpg"
   * @return the file name without the last dot and extension ("qn-P1-4!"); unchanged if it has no extension, null if
   *         fileName is null
   */
  public static String getFileNameWithoutExtension(String fileName)
  {
    if (fileName == null)
      return null;

    int dot = indexOfExtensionDot(fileName);
    return dot < 0 ? fileName : fileName.substring(0, dot);
  }

  /**
   * @param fileName
   *          a file name, may be null
   * @return true if the file name ends with ".pdf" (ignoring case)
   */
  public static boolean isPdfFile(String fileName)
  {
    return fileName != null && "pdf".equalsIgnoreCase(getExtensionOfFileName(fileName.trim()));
  }

  /**
   * @return the index of the dot that starts the extension of the last path segment, -1 if there is none
   */
  private static int indexOfExtensionDot(String fileName)
  {
    int separator = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
    int dot = fileName.lastIndexOf('.');
    return dot > separator ? dot : -1;
  }
}
