package de.dalvorio.mQuestSurvey.adaptor;

import de.dalvorio.mQuest.core.adaptor.IMediaDeviceSpecificInterface;
import de.dalvorio.mQuestSurvey.adaptor.audio.AudioIOController;
import de.dalvorio.mQuestSurvey.context.MQuestApplicationContext;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

public class MediaDeviceAndroidImpl implements IMediaDeviceSpecificInterface {

    /**
     * Request codes for the media activities. The values must stay distinct so results can be told
     * apart when they come back.
     */
    public final static int CAPTURE_PICTURE_ACTIVITY_REQUEST_CODE = 1;
    public final static int PLAYBACK_MEDIA_ACTIVITY_REQUEST_CODE = 2;
    public final static int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 3;

    @Override
    public String getMediaStorage() {
        // The media directory is taken from the application context, so this works without an
        // activity.
        return FilePersistence.getMediaDirectory(MQuestApplicationContext.getContext());
    }

    // - - - AUDIO - - -

    @Override
    @Deprecated
    //The old version of the audio handling.
    public void initAudioRecorder() {
    }

    @Override
    @Deprecated
    //The old version of the audio handling.
    public int playAudio(String filePath) {
        // Delegates to the shared AudioIOController with a null second argument. It always returns
        // 0, whether or not playback starts.
        AudioIOController.getInstance().play(filePath, null);
        return 0;
    }

    @Override
    @Deprecated
    //The old version of the audio handling.
    public int playCompressedAudio(String filePath) {
        // No-op that always reports 0. The same holds for the other compressed-audio stubs.
        return 0;
    }

    @Override
    @Deprecated
    //The old version of the audio handling.
    public void cleanAudioRecorder() {
    }

    @Override
    @Deprecated
    //The old version of the audio handling.
    public int stopRecordCompressedAudio() {
        return 0;
    }

    @Override
    @Deprecated
    //The old version of the audio handling.
    public int stopRecordAudio() {
        // Stops the shared controller's recording, no matter which caller started it.
        AudioIOController.getInstance().stopRecording();
        return 0;
    }

    @Override
    @Deprecated
    //The old version of the audio handling.
    public int stopPlayAudio() {
        AudioIOController.getInstance().stopPlayback();
        return 0;
    }

    @Override
    @Deprecated
    //The old version of the audio handling.
    public int recordCompressedAudio(String filePath, String audioFormat, int audioDuration) {
        // audioFormat is ignored. Compressed recording goes through the same path as recordAudio.
        return recordAudio(filePath, audioDuration);
    }

    @Override
    @Deprecated
    //The old version of the audio handling.
    public int recordAudio(String filePath, int audioDuration) {
        // Always returns 0. Failures are not reported through the return value.
        AudioIOController.getInstance().record(filePath, audioDuration, null);
        return 0;
    }

    @Override
    @Deprecated
    public boolean isRecording() {
        return AudioIOController.getInstance().isRecording();
    }

    @Override
    @Deprecated
    //The old version of the audio handling.
    public void closeAudioRecorder() {
    }

    @Override
    @Deprecated
    //The old version of the audio handling.
    public int stopPlayCompressedAudio() {
        return 0;
    }

    @Override
    @Deprecated
    public int recordPicture(String pictureId, String resultId) {
        // Picture and video operations are not performed here. They always return -1.
        return -1;
    }

    @Override
    @Deprecated
    public long playVideo(String filename) {
        return -1;
    }

    @Override
    @Deprecated
    public int recordVideo(String videoId, String resultId, int durationSecond) {
        return -1;
    }

    @Override
    @Deprecated
    public long playPicture(String filename) {
        return -1;
    }

    /**
     * Intentionally empty, like systemTerminateProcess below.
     */
    @Override
    public void initNotePad(String filename) {
    }

    @Override
    public void systemTerminateProcess(long key, String resultId) {
    }
}
