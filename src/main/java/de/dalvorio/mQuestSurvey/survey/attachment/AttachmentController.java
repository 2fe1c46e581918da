package de.dalvorio.mQuestSurvey.survey.attachment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.generic.ImageWebviewActivity;
import de.dalvorio.mQuestSurvey.adaptor.audio.AudioIOController;
import de.dalvorio.mQuestSurvey.adaptor.audio.AudioIOEventListener;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

import java.io.File;

/**
 * The AttachmentController offers methods for the display of
 * photos, PDF, videos or audio files.
 *
 */
public class AttachmentController {

    // ------------------------------------------------------------------------
    // --- MEMBERS
    // ------------------------------------------------------------------------

    private static AttachmentController instance;

    /**
     * Authority suffix: uriForFile appends it to the package name, so the result must equal the
     * provider authority declared in the manifest.
     */
    private static final String FILE_PROVIDER_NAME = "fileprovider";


    // ------------------------------------------------------------------------
    // --- CONSTRUCTORS
    // ------------------------------------------------------------------------

    private AttachmentController() {
        super();
    }


    // ------------------------------------------------------------------------
    // --- METHODS
    // ------------------------------------------------------------------------


    /**
     * Get an instance of this singleton.
     * @return              The singleton instance.
     */
    public static AttachmentController getInstance() {
        // Lazy singleton without synchronization; the class has no instance state, so a second
        // instance from concurrent calls would behave identically.
        if(instance==null) {
            instance = new AttachmentController();
        }
        return instance;
    }


    /**
     * Get a content URI for the given file. The name of the FileProvider
     * must match the name set in the app manifest.
     * @param context       The context.
     * @param file          The file.
     * @return              The URI.
     */
    public Uri uriForFile(final Context context, final File file) {
        // FileProvider throws IllegalArgumentException if the file lies outside the paths
        // configured for this provider.
        return FileProvider.getUriForFile(context,
                context.getPackageName() + "." + FILE_PROVIDER_NAME, file);
    }


    /**
     * Request the display of a picture.
     * The picture will be displayed in an mQuest Activity.
     *
     * @param imageFile       The picture file.
     *
     * @param context         The calling activity.
     */
    public void presentPicture(File imageFile, Activity context) {
        if (!imageFile.exists()) {
            // maybe the file is missing completely or we lack permission
            final String message = I18NTexts.getI18NText("GENERIC_NOT_AVAILABLE");
            Toast.makeText(context, imageFile.getName() + " " + message, Toast.LENGTH_SHORT).show();
            return;
        }

        // Attempt to display the file in a local view.
        Intent launchIntent = new Intent(context, ImageWebviewActivity.class);
        launchIntent.putExtra("screen-title", "");
        launchIntent.putExtra("image-uri", uriForFile(context, imageFile));
        launchIntent.putExtra("optimal-zoom", true);
        context.startActivity(launchIntent);
    }


    /**
     * Request the display of a PDF file.
     *
     * @param pdfFile           The PDF file.
     * @param context           The calling activity.
     */
    public void presentPdf(File pdfFile, Activity context) {

        if (!pdfFile.exists()) {
            // maybe the file is missing completely or we lack permission
            final String message = I18NTexts.getI18NText("GENERIC_NOT_AVAILABLE");
            Toast.makeText(context, pdfFile.getName() + " " + message, Toast.LENGTH_SHORT).show();
            return;
        }

        final Uri pdfUri = AttachmentController.getInstance().uriForFile(context, pdfFile);

        // try to display file with an external viewer
        Intent launchIntent = new Intent(Intent.ACTION_VIEW);
        launchIntent.setDataAndType(pdfUri, "application/pdf");
        // setFlags replaces all flags, so it must come before addFlags or the read grant would be
        // wiped.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Without this grant the external viewer cannot open the content URI.
        launchIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // Request code 210 identifies this launch in the calling activity's result handling.
            context.startActivityForResult(launchIntent, 210);
        } catch(ActivityNotFoundException anfe) {

            // Reached only when no installed app handles "application/pdf".
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The dialog is not cancelable, so only OK closes it. OK then tries to open an app
            // store page for a PDF reader.
            builder.setMessage(I18NTexts.getI18NText("PDF_READER_NEEDED_MESSAGE"))
                    .setTitle(I18NTexts.getI18NText("PDF_READER_NEEDED_TITLE"))
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_outline_info_24)
                    .setPositiveButton(I18NTexts.getI18NText("OK_COMMAND_LABEL"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                            "market://details?id=com.adobe.reader"));
                                    try {
                                        context.startActivity(intent);
                                    } catch (ActivityNotFoundException ex) {
                                        // no app store available, nothing more to offer
                                    }
                                }
                            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }


    /**
     * Request the display of a video file.
     *
     * Try to play the attached video with an external video player.
     *
     * @param videoFile         The video file.
     * @param context           The calling activity.
     */
    public void presentVideo(File videoFile, Activity context) {

        if(!videoFile.exists()) {
            // maybe the file is missing completely or we lack permission
            final String message = I18NTexts.getI18NText("GENERIC_NOT_AVAILABLE");
            Toast.makeText(context, videoFile.getName() + " " + message, Toast.LENGTH_SHORT).show();
            return;
        }

        // try to play the attached video with an external video player
        try {

            final Intent videoIntent = new Intent(Intent.ACTION_VIEW);
            // Same flag order as in presentPdf: setFlags first, then addFlags.
            videoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The Uri is built inside the try, so only ActivityNotFoundException is handled; a
            // FileProvider error propagates to the caller.
            final Uri videoUri = AttachmentController.getInstance().uriForFile(context, videoFile);
            videoIntent.setDataAndType(videoUri, "video/*");
            // Request code 2 identifies this launch in the calling activity.
            context.startActivityForResult(videoIntent, 2);
        } catch (ActivityNotFoundException ex) {
            // display a message to the user
            DialogFactory.showConfirm(context, I18NTexts.getI18NText("CONDTION_VALIDATION_TITLE"),
                    I18NTexts.getI18NText("MEDIA_QUESTION_VIDEO_NO_VIDEO_PLAYER_MESSAGE"),
                    I18NTexts.getI18NText("OK_COMMAND_LABEL"), null, false);
        }
    }


    /**
     * Request the playback of an audio file.
     *
     * Start the playback of the given audio file and show a dialog that offers
     * options to cancel the playback or wait for its end.
     *
     * @param audioFile         The audio file.
     * @param context           The calling activity.
     */
    public void presentAudio(File audioFile, Activity context) {

        if(!audioFile.exists()) {
            // maybe the file is missing completely or we lack permission
            final String message = I18NTexts.getI18NText("GENERIC_NOT_AVAILABLE");
            Toast.makeText(context, audioFile.getName() + " " + message, Toast.LENGTH_SHORT).show();
            return;
        }

        // start playback
        AudioIOController audioController = AudioIOController.getInstance();
        // Playback starts before the dialog is shown.
        audioController.play(audioFile.getPath(), new AudioIOEventListener() {
            // Dismisses whatever dialog DialogFactory currently reports as active, not a specific
            // reference to the dialog opened below.
            @Override
            public void onCompletion() {

                // playback completed or canceled, close the dialog
                if (DialogFactory.getCurrentActiveDialog() != null)
                    DialogFactory.getCurrentActiveDialog().dismiss();
            }

            @Override
            public void onUpdate(long arg0, long arg1) {
                // not used
            }
        });

        // show a dialog that asks the user to manually stop playback;
        // dismiss the dialog when playback stops by itself
        DialogFactory.displayCancelDialog(context,
                I18NTexts.getI18NText("GENERIC_INFORMATION"),
                I18NTexts.getI18NText("MEDIA_ATTACHMENT_AUDIO_MESSAGE"),
                4,
                new AbstractMQuestCommand(context) {
                    // Only stops playback; closing the dialog is left to onCompletion and the
                    // dialog itself.
                    @Override
                    public void runCmd() {
                        // stop the playback
                        AudioIOController.getInstance().stopPlayback();
                    }
                });
    }
}
