/*
 * Records a video answer through the device's camera app and keeps it as one file in the media
 * directory. The target path is built once at init from the questionnaire name, media variable
 * name, record result id and choice type. Whether that file exists decides if the view offers
 * playback or recording. Recording checks camera and audio permissions, launches the capture
 * intent, and copies the returned content into the target file; delete removes the file and its
 * task mapping after the user confirms. Between onStart and onStop the provider listens to
 * AudioIOController, so the view refreshes and is disabled while audio is being recorded.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import de.dalvorio.mQuest.adaptor.MediaException;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.core.mese.util.IOUtils;
import de.dalvorio.mQuest.media.MediaControl;
import de.dalvorio.mQuest.mese.types.MediaType;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.adaptor.audio.AudioIOController;
import de.dalvorio.mQuestSurvey.adaptor.audio.RecorderStateListener;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.attachment.AttachmentController;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.VideoInputViewHolder;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.utils.exception.MQuestBusinessExceptionHandler;
import de.dalvorio.mQuestSurvey.utils.exception.MediaExceptionHandler;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class VideoInputContentProvider extends AbstractSurveyElementContentProvider<File> implements RecorderStateListener {

    public VideoInputContentProvider(ISurveyElement element) {
        super(element);
    }

    @Override
    public void onStart() {
        // This registration is undone in onStop, so recorder callbacks reach this provider only
        // between the two. The immediate refresh rebinds item 0 so the view shows the current file
        // and recorder state.
        AudioIOController.getInstance().addRecorderStateListener(this);
        notifyResponseItemChanged(0);
    }

    @Override
    public void onStop() {
        AudioIOController.getInstance().removeRecorderStateListener(this);
    }

    @Override
    public List<String> requiredPermissions() {
        return new ArrayList<String>() {{
            add(android.Manifest.permission.CAMERA);
            add(android.Manifest.permission.RECORD_AUDIO);
        }};
    }

    @Override
    public void permissionsChecked(byte requestCode, String[] permissions, boolean grantResult) {
        // Capture starts only when the result carries this provider's request code, 5, and the
        // grant succeeded.
        if (requestCode == permissionRequestCode() && grantResult) {
            startVideoCapture();
        }
    }

    @Override
    protected void initResponseSectionModel() {
        try {
            // The File is only a path; the file itself may not exist yet, and its absence is what
            // marks the answer as empty.
            data.setResponse(getMediaResponseFile());
        } catch (MQuestBusinessException e) {
            MQuestBusinessExceptionHandler.handle(getContext(), e);
        }
    }

    @Override
    protected void bindViewInResponseSectionAt(int position, AbstractViewHolder abstractViewHolder) {
        final VideoInputViewHolder viewHolder = (VideoInputViewHolder)abstractViewHolder;

        // File existence alone decides the state, so after a delete the view switches back to
        // recording.
        if (data.getResponse().exists()) {
            viewHolder.setState(VideoInputViewHolder.VideoInputState.READY_FOR_PLAYBACK);
        } else {
            viewHolder.setState(VideoInputViewHolder.VideoInputState.READY_FOR_RECORDING);
        }

        // While AudioIOController reports a recording in progress, the whole view is disabled
        // regardless of disableResponseSection.
        if (AudioIOController.getInstance().isRecording()) {
            viewHolder.setEnabled(false);
        } else {
            viewHolder.setEnabled(!disableResponseSection());
        }
    }

    @Override
    protected void prepareSurveyElementResponse() {
        // The response text holds only what MediaType extracts as the extension of the file name,
        // not the path. With no file on disk it is set to empty text.
        if (data.getResponse().exists()) {
            String videoException = MediaType.getExtensionOfFileName(data.getResponse().getName());
            data.getSurveyElement().getResponse().setResponseText(videoException);
        } else {
            data.getSurveyElement().getResponse().setResponseText("");
        }
    }

    @Override
    protected void onResponseItemClicked(int position, View view) {
        int id = view.getId();
        if (id == R.id.play_button) {
            showVideo();
        } else if (id == R.id.record_button) {
            checkPermission();
        } else if (id == R.id.delete_button) {
            confirmDelete();
        }
    }

    public void startVideoCapture() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Quality value 0 asks the camera app for low-quality video.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        // Request code 3 is the one onActivityResult checks before storing. Playback uses 2, whose
        // result only refreshes the view.
        startActivityForResult(intent, (byte) 3);
    }

    @Override
    public void onActivityResult(byte requestCode, int resultCode, Intent data) {
        // Here data is the Intent parameter, which shadows the provider's data field. Only a
        // successful result with code 3 copies the video, but every result, including a cancel or
        // a return from playback, refreshes item 0 and triggers the reaction.
        if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            Uri uri = data.getData();
            storeVideoResponse(uri);
        }
        notifyResponseItemChanged(0);
        triggerReaction();
    }

    /**
     * Copies the content behind the capture URI into the response file. On IOException, a partly
     * written file is closed and deleted so its existence cannot mark the answer as recorded, and
     * a MediaException with code 103 is reported. After a successful copy, the file at the URI's
     * path is deleted if one exists there.
     */
    private void storeVideoResponse(Uri uri) {
        InputStream in = null;
        FileOutputStream out = null;
        boolean copied = false;

        try {
            in = getContext().getContentResolver().openInputStream(uri);
            // FileOutputStream truncates an existing file, so re-recording replaces the previous
            // video at the same path.
            out = new FileOutputStream(data.getResponse());
            IOUtils.copy(in, out);
            copied = true;
        } catch (IOException e) {
            if (out != null) {
                IOUtils.closeQuietly(out);
                data.getResponse().delete();
            }
            this.handleException(new MediaException(103));
        } finally {
            // For a content URI the path part may not name a real file; the exists check means
            // nothing is deleted in that case.
            File fileToBeDeleted = new File(uri.getPath());
            if (copied && fileToBeDeleted.exists()) {
                fileToBeDeleted.delete();
            }
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    private void showVideo() {
        // The file is passed to the player through AttachmentController's URI together with the
        // read-permission grant flag, so the external player can open a file in the app's media
        // directory.
        Uri uri = AttachmentController.getInstance().uriForFile(getContext(), data.getResponse());

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "video/*");
            startActivityForResult(intent, (byte) 2);
        } catch (ActivityNotFoundException e) {
            DialogFactory.showConfirm(getContext(), I18NTexts.getI18NText("CONDTION_VALIDATION_TITLE"), I18NTexts.getI18NText("MEDIA_QUESTION_VIDEO_NO_VIDEO_PLAYER_MESSAGE"), I18NTexts.getI18NText("OK_COMMAND_LABEL"), null, false);
        }
    }

    private void confirmDelete() {
        // The command runs only if the user confirms. It first removes the task DAO mapping keyed
        // by the file name without its extension, then deletes the file, refreshes the view and
        // triggers the reaction.
        AbstractMQuestCommand deleteFileCommand = new AbstractMQuestCommand(getContext()) {
            @Override
            public void runCmd() {
                String baseFileName = MediaType.getFileNameWithoutExtension(data.getResponse().getName());
                AbstractQuestioningBaseFactory
                        .getInstance()
                        .getTaskDAO().deleteMappingForMediaFile(baseFileName);

                data.getResponse().delete();
                notifyResponseItemChanged(0);
                triggerReaction();
            }
        };

        DialogFactory.displayYesOrNoDialog(getContext(),
                I18NTexts.getI18NText("MEDIA_DELETE_TITLE"),
                I18NTexts.getI18NText("MEDIA_DELETE_MES"),
                3, deleteFileCommand, null);

    }

    /**
     * Recorder callbacks only rebind item 0, so the enabled state follows
     * AudioIOController.isRecording.
     */
    @Override
    public void onRecordingStarted() {
        notifyResponseItemChanged(0);
    }

    @Override
    public void onRecordingStopped() {
        notifyResponseItemChanged(0);
    }

    private File getMediaResponseFile() throws MQuestBusinessException {
        // The path is the media directory plus the separator plus the generated name. Both parts
        // may throw MQuestBusinessException, which initResponseSectionModel handles.
        return new File(FilePersistence.getMediaDirectory(getContext()) + File.separator + getMediaResponseFileName());
    }

    private String getMediaResponseFileName() throws MQuestBusinessException {
        String mediaVarname = AbstractQuestioningBaseFactory
                .getInstance()
                .getQuestioningBD()
                .getMediaVarname(getQuestionTypeController().getQningId(), data.getSurveyElement());

        // The trailing arguments 0 and 0L are fixed; the name varies only with questionnaire,
        // media variable, record result id and choice type.
        return MediaControl
                .getMediaResponseFilename(getQuestionTypeController().getQnnaireName(),
                        mediaVarname,
                        getQuestionTypeController().getRecordResultID(),
                        data.getSurveyElement().getChoiceType(), 0, 0L);
    }

    /**
     * Only the two listed exception kinds lead to a handler call; any other exception passed in
     * produces no action.
     */
    private void handleException(Exception exception) {
        if (exception instanceof MQuestBusinessException) {
            MQuestBusinessExceptionHandler.handle(getContext(), (MQuestBusinessException)exception);
        } else if (exception instanceof MediaException) {
            MediaExceptionHandler.handleMediaException(getContext(), (MediaException)exception);
        }
    }

    @Override
    protected int getResponseSectionViewCount() {
        return 1;
    }

    @Override
    protected int getResponseViewType(int position) {
        return 708;
    }

    @Override
    public byte permissionRequestCode() {
        return 5;
    }

    @Override
    protected void resetChoiceForCoding(boolean canCodeResults) {

    }

}
