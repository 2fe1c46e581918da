/*
 * Runs an audio-recording question whose response is the absolute path of its media file, built
 * once in initResponseSectionModel. Every record, play, stop and delete request goes to the shared
 * AudioIOController singleton, keyed by that path. The response section has two rows: an info row
 * showing a duration and a control row whose state mirrors the controller. Recording starts only
 * after the RECORD_AUDIO permission check reports success. Recorder and playback callbacks redraw
 * the rows and refresh navigation. On save, only the file's extension, or empty text when no
 * recording exists, goes into the survey element's response.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.Manifest;
import android.view.View;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.IQuestioningBD;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.media.MediaControl;
import de.dalvorio.mQuest.mese.types.MediaType;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.adaptor.audio.AudioIOController;
import de.dalvorio.mQuestSurvey.adaptor.audio.AudioIOEventListener;
import de.dalvorio.mQuestSurvey.adaptor.audio.RecorderStateListener;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.MediaAudioViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.MediaAudioViewHolder.MediaAudioState;
import de.dalvorio.mQuestSurvey.survey.viewholder.MediaInfoViewHolder;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * SurveyElementContentProvider that provides the logic for the audio input
 * question type. Records and plays audio input, using the AudioIOController for
 * this task.
 *
 */
public class AudioInputContentProvider extends AbstractSurveyElementContentProvider<String> implements AudioIOEventListener, RecorderStateListener {

    /** Number of views in the media info section. */
    private static final int AUDIO_INFO_VIEW_COUNT = 1;

    /** Index of the first media info view. */
    private static final int AUDIO_INFO_START_INDEX = 0;

    /**
     * Used only to log a failure to build the recording's file name.
     */
    private IMQuestLoggingAdaptor log =  AbstractLoggingAdaptorFactory.getLoggingAdaptor(AudioInputContentProvider.class.getName());

    public AudioInputContentProvider(ISurveyElement surveyElement) {
        super(surveyElement);
    }

    @Override
    public void onStart() {
        // Registration here pairs with the removal in onStop, so recorder callbacks reach this
        // provider only between start and stop.
        AudioIOController.getInstance().addRecorderStateListener(this);
        notifyUpdateContentExceptText();
        notifyNavigableStateChanged();
    }

    @Override
    public List<String> requiredPermissions() {
        // Builds a one-element list through an anonymous ArrayList subclass; RECORD_AUDIO is the
        // only permission requested.
        return new ArrayList<String>() {{ add(Manifest.permission.RECORD_AUDIO); }};
    }

    @Override
    public byte permissionRequestCode() {
        // This code must equal the value tested in permissionsChecked, otherwise a granted
        // permission would never start a recording.
        return 1;
    }

    @Override
    public void permissionsChecked(byte requestCode, String[] permissions, boolean success) {
        // Nothing happens on denial or on another request code, so the control row keeps its
        // previous state.
        if (requestCode == 1 && success) {
            // The question's maxchoice goes to the controller with the record call and is also
            // what bindMediaInfo shows as the maximum recording duration before anything is
            // recorded.
            AudioIOController.getInstance().record(data.getResponse(), ((IQuestion) data.getSurveyElement()).getMaxchoice(), this);
            // While this path is recording, isNavigable returns false, so the host must re-read it
            // now.
            notifyNavigableStateChanged();
        }
    }

    @Override
    public void onStop() {
        // Stops this file's audio before dropping the listener, so nothing keeps running for a
        // provider that is no longer shown.
        AudioIOController.getInstance().stop(data.getResponse());
        AudioIOController.getInstance().removeRecorderStateListener(this);
    }

    @Override
    protected void initResponseSectionModel(){
        try{

            IQuestioningBD questioningBD = AbstractQuestioningBaseFactory.getInstance().getQuestioningBD();

            // The file name combines the questionnaire name, the question's media variable name
            // and the record result ID; the remaining arguments are fixed.
            String mediaFilename = MediaControl.getMediaResponseFilename(getQuestionTypeController().getQnnaireName(),questioningBD.getMediaVarname(getQuestionTypeController().getQningId(), data.getSurveyElement()),
                    getQuestionTypeController().getRecordResultID(), 12, 0, 0L);
            // On a business exception this line is skipped and the response keeps its earlier
            // value; the failure is only logged.
            String filePath = FilePersistence.getMediaDirectory(getContext()) + File.separator + mediaFilename;
            data.setResponse(filePath);

        } catch (MQuestBusinessException ex) {
            log.error("could not initialize file-name for audio-recording", ex);
        }
    }

    /**
     * The two rows are the info row at index 0 and the control row at index 1.
     */
    @Override
    protected int getResponseSectionViewCount() {
        // media info view plus audio control view
        return AUDIO_INFO_VIEW_COUNT + 1;
    }

    @Override
    protected int getResponseViewType(int responseIndex) {
        // With a start index of 0 and a count of 1, index 0 falls in [0, 1) and yields type 701
        // (info); index 1 yields 702 (controls).
        if (responseIndex >= AUDIO_INFO_START_INDEX && responseIndex < AUDIO_INFO_VIEW_COUNT)
            return 701;
        else
            return 702;
    }

    @Override
    protected void bindViewInResponseSectionAt(int responseIndex, AbstractViewHolder holder) {
        final int viewType = getResponseViewType(responseIndex);
        // The casts rely on the holder for each view type being of the matching class; any other
        // type binds nothing.
        if (viewType == 701)
            bindMediaInfo((MediaInfoViewHolder)holder);
        else if (viewType == 702)
            bindMediaAudio((MediaAudioViewHolder)holder);
    }

    /**
     * Checks are ordered by priority: playback position, then a running recording's length, then a
     * finished recording's length, and otherwise the maximum allowed duration.
     */
    private void bindMediaInfo(MediaInfoViewHolder holder)
    {
        if (AudioIOController.getInstance().isPlaying(data.getResponse())) {
            // Divides by 1000 and rounds, so 2499 becomes 2 and 2500 becomes 3.
            double position = AudioIOController.getInstance().getPosition(data.getResponse()) / 1000.0;
            holder.setPlaybackDuration((int) Math.round(position));
        }
        else if (AudioIOController.getInstance().isRecording(data.getResponse())) {
            double duration = AudioIOController.getInstance().getDuration(data.getResponse()) / 1000.0;
            holder.setRecordingDuration((int) Math.round(duration));
        }
        else if (AudioIOController.getInstance().hasRecord(data.getResponse())) {
            long duration = AudioIOController.getInstance().getDuration(data.getResponse());
            // A duration of zero or less is shown as 0 rather than being rounded.
            holder.setPlaybackDuration((int) (duration > 0 ? Math.round(duration / 1000.0) : 0L));
        }
        else {
            holder.setMaxRecordingDuration(((IQuestion) data.getSurveyElement()).getMaxchoice());
        }
    }

    /**
     * The order matters: a file that is playing or recording never shows as waiting for playback,
     * even though it may already hold a recording.
     */
    private void bindMediaAudio(MediaAudioViewHolder holder) {
        if (AudioIOController.getInstance().isPlaying(data.getResponse())) {
            holder.setState(MediaAudioState.PLAYING);
        }
        else if (AudioIOController.getInstance().isRecording(data.getResponse()))  {
            holder.setState(MediaAudioState.RECORDING);
        }
        else if (AudioIOController.getInstance().hasRecord(data.getResponse())) {
            holder.setState(MediaAudioState.WAIT_FOR_PLAYBACK);
        }
        else if (AudioIOController.getInstance().isRecording()) {
            holder.setState(MediaAudioState.RECORDING_DISABLED);
        }
        else {
            holder.setState(MediaAudioState.WAIT_FOR_RECORDING);
        }

        // Applied after any state, so a disabled response section also disables playback and
        // delete.
        holder.setEnabled(!super.disableResponseSection());
    }

    @Override
    protected void prepareSurveyElementResponse() {
        // Save the file extension of the recording as response.
        if (AudioIOController.getInstance().hasRecord(data.getResponse())) {
            String name = MediaType.getExtensionOfFileName(data.getResponse());
            data.getSurveyElement().getResponse().setResponseText(name);
        }
        else {
            data.getSurveyElement().getResponse().setResponseText("");
        }
    }

    @Override
    protected void onResponseItemClicked(int index, View item) {
        switch(item.getId()) {
            // Recording goes through the permission check, whose result arrives in
            // permissionsChecked.
            case R.id.record_button:
                checkPermission();
                break;
            case R.id.play_button:
                AudioIOController.getInstance().play(data.getResponse(), this);
                break;
            case R.id.delete_button:
                showConfirmDelete();
                break;
            case R.id.media_stop:
                // Stopping may end a recording, which makes isNavigable true again, hence the
                // notification.
                AudioIOController.getInstance().stop(data.getResponse());
                notifyNavigableStateChanged();
                break;
        }

        // Runs after every click, including ids not handled above.
        notifyUpdateContentExceptText();
    }

    /**
     * The delete runs only if the command is chosen in the yes/no dialog; it then redraws the rows
     * and triggers a reaction, since the response has changed.
     */
    private void showConfirmDelete()
    {
        AbstractMQuestCommand command = new AbstractMQuestCommand(getContext()) {

            @Override
            public void runCmd() {
                AudioIOController.getInstance().delete(AudioInputContentProvider.this.data.getResponse());
                AudioInputContentProvider.this.notifyUpdateContentExceptText();
                AudioInputContentProvider.this.triggerReaction();
            }
        };

        DialogFactory.displayYesOrNoDialog(getContext(),
                I18NTexts.getI18NText("MEDIA_DELETE_TITLE"),
                I18NTexts.getI18NText("MEDIA_DELETE_MES"),
                3,
                command, null);
    }

    @Override
    protected void resetChoiceForCoding(boolean bResetOnlyThisNode) {
        // not expected to be implemented.
    }

    @Override
    public boolean isNavigable() {
        // Only a recording of this path blocks navigation; playback does not.
        return !AudioIOController.getInstance().isRecording(data.getResponse());
    }

    /**
     * The controller calls this for playback started through play with this provider as listener,
     * so the rows and the navigation state are refreshed.
     */
    @Override
    public void onCompletion() {
        notifyUpdateContentExceptText();
        notifyNavigableStateChanged();
    }

    @Override
    public void onUpdate(long currentPosition, long duration) {
        // Only the info row is refreshed; the supplied position and duration are ignored because
        // bindMediaInfo reads them again from the controller.
        notifyResponseItemChanged(AUDIO_INFO_START_INDEX);
    }

    @Override
    public void onRecordingStarted() {
        notifyUpdateContentExceptText();
    }

    @Override
    public void onRecordingStopped() {
        // After a recording ends, hasRecord may now hold, so the rows are redrawn and a reaction
        // is triggered.
        notifyUpdateContentExceptText();
        triggerReaction();
    }
}
