/*
 * Lets a survey question capture a grid of photos through the GridCam module, and keeps a record
 * of them as JSON in the question's response text. When the response section is set up, stored
 * JSON is parsed into a DNGridPhotosSession, or a new one is made. The cam is then configured, and
 * its session id is adopted if the session has none. Clicking a response row asks for camera and
 * storage permissions, and once they are granted the cam is started or resumed. When the cam
 * activity returns, the media directory is scanned for this record's files, the photo list is
 * rebuilt from them and the info row is refreshed. prepareSurveyElementResponse writes the session
 * back as JSON.
 */
package de.dalvorio.mQuestSurvey._mq.custom.dn_cam;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.impl.MediaFileNameResolver;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.custom.DNGridPhotosSession;
import de.dalvorio.mQuest.media.MediaControl;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.modules.grid_cam.GridCam;
import de.dalvorio.mQuestSurvey.modules.grid_cam.GridCamIntegration;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.SingleButtonViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.SingleTextViewHolder;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DNGridPhotoContentProvider extends AbstractSurveyElementContentProvider<DNGridPhotosSession> {

    private static IMQuestLoggingAdaptor     log = AbstractLoggingAdaptorFactory.getLoggingAdaptor("DNGridPhotoContentProvider");
    /**
     * Row positions within the response section; getResponseSectionViewCount returns 2 to match
     * these two indexes.
     */
    private final int VIEW_INDEX_CAPTURE_BUTTON = 0;
    private final int VIEW_INDEX_RESPONSE_INFO  = 1;

    public DNGridPhotoContentProvider(ISurveyElement sSurveyElement) {
        super(sSurveyElement);
    }

    @Override
    protected void initResponseSectionModel() {
        // Empty response text (a new record) yields a fresh session; otherwise the stored JSON is
        // restored, so earlier photos and the session id are kept.
        String sResponseData = data.getSurveyElement()
                                   .getResponse()
                                   .getResponseText();
        DNGridPhotosSession response = TextUtils.isEmpty(sResponseData) ?
                new DNGridPhotosSession() :
                DNGridPhotosSession.JsonMapper.fromJson(sResponseData);
        data.setResponse(response);
        GridCam        cam       = GridCamIntegration.getCam();
        // The cam is set up on every init with the current directory and prefix, but its returned
        // id is adopted only when the restored session has none, so a reopened record keeps its
        // original session id.
        String sessionId = cam.setup(camConfig(), getContext());
        if (TextUtils.isEmpty(response.getSessionId())) {
            response.setSessionId(sessionId);
        }
    }

    @Override
    protected void bindViewInResponseSectionAt(int iResponseViewIndex, AbstractViewHolder aViewHolder) {
        switch (iResponseViewIndex) {
            case VIEW_INDEX_CAPTURE_BUTTON:
                SingleButtonViewHolder buttonViewHolder = (SingleButtonViewHolder) aViewHolder;
                buttonViewHolder.setButtonText(" " + i18n("MEDIA_TAKE_IMAGE"));
                buttonViewHolder.setIcon(getContext().getResources()
                                                    .getDrawable(R.drawable.glyphish_camera));
                break;
            case VIEW_INDEX_RESPONSE_INFO:
                SingleTextViewHolder infoTextViewHolder = (SingleTextViewHolder) aViewHolder;
                // Padding of 3 density-independent pixels converted to pixels, e.g. density 2.0
                // gives 6.
                infoTextViewHolder.setPadding((int) (3 * Screen.getDensity(getContext())));
                infoTextViewHolder.setGravity(Gravity.CENTER);

                DNGridPhotosSession.DNGridPhoto[] photos = data.getResponse().getPhotos();
                // A session that has never come back from the cam has null photos, which is shown
                // as 0.
                int length = (photos == null)? 0 : photos.length;
                infoTextViewHolder.setText(String.format("You captured %s photo(s)", length));
                break;
        }
    }

    @Override
    protected void prepareSurveyElementResponse() {
        String sResponse = DNGridPhotosSession.JsonMapper.toJson(data.getResponse());
        data.getSurveyElement()
            .getResponse()
            .setResponseText(sResponse);
    }

    @Override
    protected int getResponseViewType(int iResponseViewIndex) {
        switch (iResponseViewIndex) {
            case VIEW_INDEX_CAPTURE_BUTTON:
                // These view type ids must stay consistent with the casts in
                // bindViewInResponseSectionAt for the same index: 9004 has to produce a
                // SingleButtonViewHolder and 9003 a SingleTextViewHolder.
                return 9004;
            case VIEW_INDEX_RESPONSE_INFO:
                return 9003;
            default:
                return 99;
        }
    }

    @Override
    protected int getResponseSectionViewCount() {
        return 2;
    }

    @Override
    protected void onResponseItemClicked(int iResponseViewIndex, final View aView) {
        // The cam module is started once the permissions are checked
        checkPermission();
    }

    @Override
    protected void resetChoiceForCoding(boolean forCoding) {
        // Nothing to be reset
    }

    /* Start of cam */

    private final HashMap<String, String> camConfig() {
        // Configuration handed to cam.setup; startModule also rebuilds it just to read the prefix
        // back.
        HashMap<String, String> config = new HashMap<>();
        /* Sets the path to directory where to store resulting photos. */
        config.put("cm_cfg_key__photo_dir_path", FilePersistence.getMediaDirectory(getContext()));

        // Sets up the photos' filename prefix
        String prefix = getPhotoFileNamePrefix();
        config.put("cm_cfg_key__photo_filename_prefix", prefix);

        return config;
    }

    /**
     * Builds the prefix shared by the photo files of this record from the questionnaire name,
     * media variable name and record result id, with '+' appended. onActivityResult recomputes the
     * same value to find the files again, so both calls must agree. Returns null when the
     * controller raises a business error.
     */
    private String getPhotoFileNamePrefix() {
        try {
            IQuestionTypeController questionTypeController    = getQuestionTypeController();
            String                  mediaVarname = QuestioningController.getInstance().getMediaVarname();

            return MediaControl.getMediaResponseFilenamePrefix(questionTypeController.getQnnaireName(),
                    mediaVarname,
                    questionTypeController.getRecordResultID(),
                    false) + "+";
        } catch (MQuestBusinessException ex) {
            log.error("Error getting photo-file-name prefix", ex);
            return null;
        }
    }

    private void startModule() {
        DNGridPhotosSession response = data.getResponse();
        GridCam        cam      = GridCamIntegration.getCam();
        HashMap<String, String> config = camConfig();
        String prefix = config.get("cm_cfg_key__photo_filename_prefix");
        // Photos stay null until the first cam result is processed, so a record that has been
        // through the cam once is resumed, even when no files matched and the array is empty.
        if (response.getPhotos() == null) {
            // 223 is the activity request code that onActivityResult checks for.
            cam.start(getContext(), 223, prefix, response.getSessionId());
        } else {
            cam.resume(getContext(), 223, response.getSessionId());
        }
    }

    @Override
    public void onActivityResult(byte requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 223 as it arrives in a byte
        if (requestCode == -33) {
            // Reaching here means request code 223, which as a signed byte is 223 - 256 = -33.
            // Without the prefix no files can be matched, so the user is told and the photo list
            // stays as it was.
            String prefix = getPhotoFileNamePrefix();
            if (prefix == null) {
                toast("Error processing photos");
                return;
            }
            String storageDirPath = FilePersistence.getMediaDirectory(getContext());
            File storageDir = new File(storageDirPath);
            // A missing media directory leaves both the response and the info row untouched.
            if (!storageDir.exists() || !storageDir.isDirectory()) {
                return;
            }
            List<DNGridPhotosSession.DNGridPhoto> dataSource = new ArrayList<>();
            // Every file in the media directory whose name starts with this record's prefix counts
            // as one of its photos, including files from earlier cam runs.
            String[] filteredFileNames = storageDir.list((dir, name) -> {
                return name.startsWith(prefix);
            });
            for (String fName : filteredFileNames) {
                // File names the resolver cannot parse are skipped; the row, column and extension
                // are taken from the file name alone.
                MediaFileNameResolver resolver = MediaFileNameResolver.resolve(fName);
                if (resolver == null) {
                    continue;
                }
                DNGridPhotosSession.DNGridPhoto photo = new DNGridPhotosSession.DNGridPhoto();
                photo.setRowAndColumn(resolver.getRowAndColumn());
                photo.setFileType(resolver.getExtension());
                dataSource.add(photo);
            }
            // Replaces the whole photo list with what is on disk rather than appending to it, then
            // redraws only the info row so its count updates.
            this.data.getResponse().setPhotos(dataSource.toArray(new DNGridPhotosSession.DNGridPhoto[]{}));
            notifyResponseItemChanged(VIEW_INDEX_RESPONSE_INFO);
        }
    }

    @Override
    public List<String> requiredPermissions() {
        // Double-brace initialisation: an anonymous ArrayList subclass that is filled in its
        // instance initialiser.
        return new ArrayList<String>() {
            {
                add(Manifest.permission.CAMERA);
                add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        };
    }

    @Override
    public byte permissionRequestCode() {
        // permissionsChecked does not compare this code and starts the cam whenever permission is
        // granted.
        return 2;
    }

    @Override
    public void permissionsChecked(byte requestCode, String permissions[], boolean isPermitted) {
        // A refusal does nothing; clicking a row again calls checkPermission once more.
        if (isPermitted) {
            startModule();
        }
    }
}
