package de.dalvorio.mQuest.core.adaptor;

import de.dalvorio.mQuest.adaptor.IQuestioningMediaEnvAdaptor;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.core.mese.persist.MediaData;

import java.util.List;
import java.util.Vector;

/**
 * This class holds methods which are used to delete real Media files from the filesystem
 */
public interface MediaEnvAdaptorInterface
	extends IQuestioningMediaEnvAdaptor {
	
    /**
     * The codes are the distinct values 1 to 6, and a new code must use an unused number to stay
     * distinguishable.
     */
    public final static int MEDIA_TO_PLAY_DOES_NOT_EXIST = 1;
    public final static int MEDIA_CAPTURE_DEVICE_DOES_NOT_EXIST = 2;
    public final static int MEDIA_COULD_DELETED = 3;
    public final static int MEDIA_STORAGE_NOT_ACCESSABLE = 4;
    public final static int MEDIA_STORAGE_MEMORY_CARD_NOT_INSERTED = 5;
    public final static int MEDIA_STORAGE_MEMORY_CARD_WRITE_PROTECTED = 6;

    /**
     * Deletes all meadiadatafiles of the provided array.
     * @param questId
     * @param resultId
     */
    public boolean deleteHistoryMediaResponses(String questId, long[] resultId);

    /**
     * Loads all mediadata objects (name,type) which are to resultid renamed
     * @param dbQuestionire
     * @param mediaType
     * @param resultIds
     */
    public MediaData[] getRenamedMediaDataIDs(IQuestionnaire dbQuestionire, int[] mediaType, long[] resultIds);

    /**
     * Renames one medium which is defined by the triple questionid/mediaid/resultid
     * @param mediaName
     * @param oldResultId
     * @param resultId
     */
    public void renameMediaDataFilesResultId(String mediaName, long oldResultId, long resultId);

    /**
     * returns a file description of all media files per questionnaire
     * @param key
     */
    public String[] getAllMediaForQuestionnaire(String key);

    /**
     * Deletes a medidafile.
     * @param key
     * @param mediaContentReference
     * @param resultId
     * @param mediaType
     * @param deleteID
     */
    public boolean deleteMediaDataFile(String key, String mediaContentReference, long resultId, int mediaType, long deleteID);

	/**
	 * This is the counterpart of linkMediaToTask, and both are keyed by mediaContentReference.
	 */
	public void deleteMediaToTaskMapping(String mediaContentReference);

	/**
	 * This overload of the five-argument deleteMediaDataFile has no deleteID.
	 */
	public boolean deleteMediaDataFile(String key, String mediaContentReference, long resultId, int mediaType);
	
    public boolean deleteRenamedSynchronizedMediaDatas();

    /**
     * deletes all MediaDatas of the corresponding results and also kept media files if keptMediaData is true.
     * @param questionnaireId the dbQuestionnaires mqID
     * @param resultID the descending ID
     * @param keptMediaData
     * @return if everything was deleted
	 */
	public boolean deleteMediaDataOfCorespondingResult(String questionnaireId, long[] resultID, boolean keptMediaData);
	
	 public IMediaDeviceSpecificInterface getMediaDeviceSpecific();

	/**
	 * A raw Vector does not fix the element type, so callers and implementations must agree on
	 * what the list holds.
	 */
	public void moveSynchronizedMediaFiles(Vector fileList);

    public void moveKeptMediaFiles(Vector fileList);

	/**
	 * gets the synced mediadata objects and returns some of these
	 * @param filterString the filter (incl. only mediaContentReferenceValue)
	 */
	public MediaData[] getNotSyncedMediaDatas(String filterString);

	/**
	 * deliveres all mediandatas which can be found under a specific media-type at a questionnaire 
	 * @param dbQuestionnaire the dbQuestionnaire
	 * @param mediaType as int
	 * @return all mediaDatas found for that specific questionnaire/Mediatype
	 */
	public List getAllMediaFileIndexes(String dbQuestionnaire, String mediaContentReference, int mediaType);

	/**
	 * It matches IMediaDeviceSpecificInterface.getMediaStorage() in signature.
	 */
	public String getMediaStorage();

    public void linkMediaToTask(String mediaContentReference, String currentTaskId);

    /**
     * It matches IMediaDeviceSpecificInterface.cleanAudioRecorder() in signature.
     */
    public void cleanAudioRecorder();
    
	/**
	 * Interface members are implicitly public, so this method is public like the others without a
	 * modifier.
	 */
	boolean isMediaTypeSupported(int type);
}
