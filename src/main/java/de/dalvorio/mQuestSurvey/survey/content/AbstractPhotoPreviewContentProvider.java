/*
 * Lets the respondent attach photos to a survey element by camera or gallery, and shows them as a
 * response section made of one input view followed by rows of preview thumbnails. Before the
 * capture or picker activity starts, a target path is taken from getNextPhotoPath and kept in
 * pendingPhotoPath. onActivityResult later uses it to validate orientation, recompress, mark and
 * register the new photo, and may then open the face-blur preview or the editor. Subclasses own
 * the photo storage through the abstract count, path, add, remove and lookup methods. Row and
 * column counts come from Screen for the current photo count, and every row notification is
 * shifted by getChoicesStartIndex to turn preview rows into adapter positions.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import de.dalvorio.mQuest.adaptor.MediaException;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.IQuestioningBD;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.media.MediaControl;
import de.dalvorio.mQuest.mese.types.MediaType;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.survey.faces.FaceDetectionPreview;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.ResponseImage;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit.PhotoEditActivity;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.attachment.AttachmentController;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.PhotoInputViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.PhotoPreviewViewHolder;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.utils.BitmapUtils;
import de.dalvorio.mQuestSurvey.utils.MQuest2D;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapCache;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;
import de.dalvorio.mQuestSurvey.utils.exception.MQuestBusinessExceptionHandler;
import de.dalvorio.mQuestSurvey.utils.exception.MediaExceptionHandler;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPhotoPreviewContentProvider<T> extends AbstractSurveyElementContentProvider<T> {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; each result
     * branch depends on these byte values staying distinct.
     */
    protected static final byte EDIT_PHOTO_REQ_CODE = 5;
    protected static final byte SHOW_FACE_DETECTION_PREVIEW_REQ_CODE = 4;
    private static final byte CAPTURE_PHOTO_ACTIVITY_REQUEST_CODE = 0;
    private static final byte PREVIEW_PHOTO_ACTIVITY_REQUEST_CODE = 1;
    private static final byte GALLERY_PICKER_ACTIVITY_REQUEST_CODE = 2;
    protected static final byte SCAN_DOCUMENT_REQUEST_CODE = 3;
    /**
     * The response section holds exactly one input view at position 0, so preview rows start at 0
     * + 1 = 1.
     */
    private static final int PHOTO_INPUT_VIEW_COUNT = 1;
    protected static final int PHOTO_INPUT_START_INDEX = 0;
    private IQuestioningBD questioningBD = null;
    /**
     * Target file for the photo being captured or picked; it is overwritten on every launch and
     * read again when the result arrives.
     */
    protected String pendingPhotoPath;
    /**
     * Read once in the constructor and applied to every new photo by
     * BitmapUtils.changeQualityOfPicture.
     */
    private final int photoResolutionConfig;
    private final int photoQualityConfig;

    public AbstractPhotoPreviewContentProvider(ISurveyElement data) {
        super(data);

        IMQuestPropertiesDAO propertiesDao = MQuest.getInstance(super.getContext()).
                getBaseFactory().getMQuestPropertiesDAO();

        photoResolutionConfig = propertiesDao.getInt(MQuestConfigurationKeys.WIDTH_OF_STORED_PICTURE, true, true);
        photoQualityConfig = propertiesDao.getInt(MQuestConfigurationKeys.QUALITY_OF_STORED_PICTURE, true, true);

        // Used only to look up the media variable name when building photo file names.
        questioningBD = AbstractQuestioningBaseFactory.getInstance().getQuestioningBD();
    }

    protected abstract int getPhotoCount();

    protected abstract String getNextPhotoPath() throws MQuestBusinessException;

    protected abstract int getMaxPhotoCount();

    protected abstract void onPhotoAdded(String photoPath);

    protected abstract void onPhotoRemoved(String photoPath);

    protected abstract ResponseImage getPhotoAt(int index);

    protected ResponseImage getPhoto(String photoPath) {
        return null;
    }

    /**
     * Receives the preview row index, not a photo index, so a subclass decides removability for a
     * whole row of thumbnails.
     */
    protected boolean isPreviewRemovable(int rowIndex) {
        return true;
    }

    /**
     * Called with the path and shape list returned by PhotoEditActivity; by default nothing is
     * stored.
     */
    protected void onEditPhoto(String photoPath, String[] selectedShapes) {
    }

    public PhotoInputViewHolder.ImageSource getImageSourceConfiguration() {
        String imageSource = ElementPropertiesReader.getStringValue(data.getSurveyElement(),
                "questioning_question_image_sources", PhotoInputViewHolder.ImageSource.CAMERA.name());

        PhotoInputViewHolder.ImageSource result = PhotoInputViewHolder.ImageSource.CAMERA;

        try {
            // The configured value is matched case-insensitively against the enum names; any value
            // that names no constant leaves CAMERA in place.
            result = PhotoInputViewHolder.ImageSource.valueOf(imageSource.toUpperCase());
        } catch (IllegalArgumentException e) {
            // do nothing, camera is default
        }
        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // The rows the adapter currently shows are taken to be those of the opposite orientation.
        // Example: with 3 rows before and 2 now, one row at row 2 is removed; with 2 before and 3
        // now, one row is inserted at row 2; all current rows are then refreshed.
        int currentRowCount = calculateNumberOfPreviewRows();
        int oppositeRowCount = getNumberOfRowsForOppositeOrientation();

        if (oppositeRowCount > currentRowCount) {
            notifyPreviewRowRangeRemoved(currentRowCount, oppositeRowCount - currentRowCount);
        } else if (oppositeRowCount < currentRowCount) {
            notifyPreviewRowRangeInserted(oppositeRowCount, currentRowCount - oppositeRowCount);
        }
        notifyPreviewRowRangeChanged(0, currentRowCount);
    }

    protected int getNumberOfRowsForOppositeOrientation() {
        // Any orientation other than landscape, including undefined, maps to landscape.
        int oppositeOrientation = getContext().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT :
                Configuration.ORIENTATION_LANDSCAPE;
        return getNumberOfRowsForOrientation(oppositeOrientation);
    }

    @Override
    public List<String> requiredPermissions() {
        // Anonymous ArrayList subclass built with an instance initializer; it asks only for the
        // camera permission.
        return new ArrayList<String>() {{
            add(Manifest.permission.CAMERA);
        }};
    }

    @Override
    public byte permissionRequestCode() {
        // Shares the value 2 with the gallery picker code; permissionsChecked compares against
        // this method, so the two stay in step.
        return GALLERY_PICKER_ACTIVITY_REQUEST_CODE;
    }

    @Override
    public void permissionsChecked(byte requestCode, String[] permissions,
                                   boolean result) {
        // Only a granted result for this code opens the camera; a denial does nothing.
        if (requestCode == permissionRequestCode() && result) {
            startPhotoModule();
        }
    }

    @Override
    protected int getResponseSectionViewCount() {
        // One input view plus the preview rows, e.g. 5 photos laid out in 2 rows give 3 views.
        return getChoicesStartIndex() + calculateNumberOfPreviewRows();
    }

    protected int calculateNumberOfPreviewColumns() {
        return Screen.getColumns(getContext(), getPhotoCount());
    }

    protected int calculateNumberOfPreviewRows() {
        return Screen.getRows(getContext(), getPhotoCount());
    }

    protected int getNumberOfRowsForOrientation(int orientation) {
        return Screen.getRowsForOrientation(getContext(), getPhotoCount(), orientation);
    }

    @Override
    protected int getResponseViewType(int position) {
        int indexOfFirstChoice = getChoicesStartIndex();
        // Only positions below the first preview row, here position 0 alone, get the input view
        // type 703; all others are preview rows of type 704.
        if (position >= PHOTO_INPUT_START_INDEX && position < indexOfFirstChoice) {
            return 703;
        }
        return 704;
    }

    @Override
    protected void bindViewInResponseSectionAt(int position, AbstractViewHolder viewHolder) {
        int viewType = getResponseViewType(position);
        if (viewType == 703) {
            bindPhotoInput((PhotoInputViewHolder) viewHolder);
        } else if (viewType == 704) {
            // Turns the adapter position into a preview row index by removing the input view's
            // offset.
            bindPhotoPreviewAt(position - getChoicesStartIndex(), (PhotoPreviewViewHolder) viewHolder);
        }
    }

    protected void bindPhotoInput(PhotoInputViewHolder viewHolder) {
        // A positive maximum that has been reached leaves the input visible but disabled, a
        // maximum of 0 hides it, and any other maximum, including a negative one, keeps it enabled
        // unless the response section is disabled.
        if (getMaxPhotoCount() > 0 && getPhotoCount() >= getMaxPhotoCount()) {
            viewHolder.setEnabled(false);
            viewHolder.setVisibility(View.VISIBLE);
        } else if (getMaxPhotoCount() == 0) {
            viewHolder.setEnabled(false);
            viewHolder.setVisibility(View.GONE);
        } else {
            viewHolder.setEnabled(!super.disableResponseSection());
            viewHolder.setVisibility(View.VISIBLE);
        }
        // Single-photo questions always keep the take-photo state; otherwise the state switches to
        // add-photo once one photo exists.
        if (getPhotoCount() > 0 && getMaxPhotoCount() != 1) {
            viewHolder.setState(PhotoInputViewHolder.PhotoInputState.ADD_PHOTO);
        } else {
            viewHolder.setState(PhotoInputViewHolder.PhotoInputState.TAKE_PHOTO);
        }
        viewHolder.setImageSource(getImageSourceConfiguration());
    }

    protected void bindPhotoPreviewAt(int row, PhotoPreviewViewHolder viewHolder) {
        // The holder is set to GONE first, and only the columns that get a photo in the loop are
        // then made visible one by one.
        viewHolder.setVisibility(View.GONE);

        int photoCount = getPhotoCount();
        int previewColumns = calculateNumberOfPreviewColumns();
        int startIndex = row * previewColumns;
        // Number of filled columns in this row. Example: 7 photos in 3 columns, row 2 starts at
        // index 6 and fills min(7 - 6, 3) = 1 column.
        int endIndex = Math.min(photoCount - startIndex, previewColumns);

        for (int columnIndex = 0; columnIndex < endIndex; columnIndex++) {
            ResponseImage image = getPhotoAt(startIndex + columnIndex);
            boolean imageOrientationEnabled = viewHolder.isImageOrientationCorrectionEnabled(columnIndex);
            // Bounds are read from the photo file itself and depend on whether this column
            // corrects orientation.
            Point bounds = getPreviewBounds(image.getPath(), imageOrientationEnabled);
            viewHolder.setPreviewBoundsAtColumn(columnIndex, bounds);
            viewHolder.setImageAtColumn(columnIndex, image, bounds.x, BitmapCache.getInstance());
            viewHolder.setVisibility(columnIndex, View.VISIBLE);
            viewHolder.setRemovable(columnIndex, isPreviewRemovable(row));
        }
        viewHolder.setEnabled(!super.disableResponseSection());
    }

    protected Point getPreviewBounds(String path, boolean imageOrientationEnabled) {
        // Scales the photo to the preview width while keeping its aspect ratio, e.g. a 4000x3000
        // photo at width 300 gives a ratio of 0.075 and a height of 225.
        Point bounds = BitmapUtils.getPhotoFileBounds(path, imageOrientationEnabled);
        float itemWidth = Screen.getPreviewWidth(getContext(), getPhotoCount());
        float scaleRatio = itemWidth / bounds.x;
        float adjustedHeight = bounds.y * scaleRatio;
        return new Point((int) itemWidth, (int) adjustedHeight);
    }

    @Override
    protected void onResponseItemClicked(int index, View view) {
        // The camera goes through the permission check first, while the gallery picker starts at
        // once.
        if (view.getId() == R.id.camera_record_button) {
            checkPermission();
        } else if (view.getId() == R.id.gallery_picker_button) {
            startPhotoPicker();
        } else if (view.getId() == R.id.img_remove_button) {
            int columnIndex = (int) view.getTag(R.id.COLUMN_INDEX_TAG_KEY);
            int columnCount = calculateNumberOfPreviewColumns();
            // Photo index from row and column, e.g. adapter position 3 with 3 columns and column 1
            // gives (3 - 1) * 3 + 1 = 7.
            int photoIndex = (index - getChoicesStartIndex()) * columnCount + columnIndex;
            confirmDeletePhoto(getPhotoAt(photoIndex).getPath());
        } else if (view.getId() == R.id.img_preview) {
            int columnIndex = (int) view.getTag(R.id.COLUMN_INDEX_TAG_KEY);
            showPhotoPreview(index - getChoicesStartIndex(), columnIndex);
        }
    }

    protected void startPhotoPicker() {
        try {
            sendPickerIntent();
        } catch (MQuestBusinessException mqbe) {
            handleException(mqbe);
        }
    }

    private void sendPickerIntent() throws MQuestBusinessException {
        // The path is reserved before the picker opens, so the picked image can be copied to it;
        // if getNextPhotoPath throws, no picker is started.
        pendingPhotoPath = getNextPhotoPath();

        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, GALLERY_PICKER_ACTIVITY_REQUEST_CODE);
    }

    protected void startPhotoModule() {
        try {
            pendingPhotoPath = getNextPhotoPath();
            startPhotoCapture(pendingPhotoPath);
        } catch (MQuestBusinessException mqbe) {
            handleException(mqbe);
        }
    }

    private void showPhotoPreview(int rowIndex, int columnIndex) {
        // The wait screen is stopped in onActivityResult when the launched activity returns.
        showWaitScreen("");
        int photoIndex = rowIndex * calculateNumberOfPreviewColumns() + columnIndex;
        ResponseImage photo = getPhotoAt(photoIndex);
        // Only a file that still exists opens: with face blurring enabled it opens the blur
        // preview without new detection, and otherwise it opens the editor.
        if (new File(photo.getPath()).exists()) {
            if (blurDetectedFaces()) {
                showFaceDetectionPreview(photo.getPath(), false);
            } else {
                showPhotoEdit(photo);
            }
        }
    }

    private void confirmDeletePhoto(final String photoPath) {

        // Runs only if the user confirms. It deletes the task mapping (keyed by the file name
        // without extension), then the file and its cached bitmap (keyed by the full file name),
        // then tells the subclass and refreshes the input view.
        AbstractMQuestCommand cmd = new AbstractMQuestCommand(getContext()) {
            @Override
            public void runCmd() {
                File photo = new File(photoPath);
                if (photo.exists()) {
                    String imageName = MediaType.getFileNameWithoutExtension(photo.getName());
                    AbstractQuestioningBaseFactory.getInstance().getTaskDAO().deleteMappingForMediaFile(imageName);
                    photo.delete();
                    BitmapCache.getInstance().remove(photo.getName());
                    onPhotoRemoved(photoPath);
                    notifyPhotoInputChanged();
                }
            }
        };

        DialogFactory.displayYesOrNoDialog(getContext(),
                I18NTexts.getI18NText("MEDIA_DELETE_TITLE"),
                I18NTexts.getI18NText("MEDIA_DELETE_MES"), 3, cmd, null
        );
    }

    @Override
    public void onActivityResult(final byte requestCode, int resultCode, Intent data) {
        // Dispatches on the request code; stopWaitScreen below runs for every code, including
        // unknown ones.
        if (requestCode == CAPTURE_PHOTO_ACTIVITY_REQUEST_CODE) {
            handleCapturePhotoActivityResult(resultCode);
        } else if (requestCode == GALLERY_PICKER_ACTIVITY_REQUEST_CODE) {
            handlePickedImageActivityResult(resultCode, data);
        } else if (requestCode == SHOW_FACE_DETECTION_PREVIEW_REQ_CODE) {
            // The blur preview may have rewritten the file, so its cached bitmap is evicted before
            // the preview rows are redrawn.
            triggerReaction();
            String path = data.getStringExtra("photo-path");
            BitmapCache.getInstance().remove(new File(path).getName());
            notifyPreviewRowsReload();
        } else if (requestCode == EDIT_PHOTO_REQ_CODE) {
            triggerReaction();
            String path = data.getStringExtra("photo-path");
            String[] shapes = data.getStringArrayExtra("shapes");
            // The subclass stores the edited shapes before the cache eviction and reload make the
            // changed image visible.
            onEditPhoto(path, shapes);
            BitmapCache.getInstance().remove(new File(path).getName());
            notifyPreviewRowsReload();
        }
        stopWaitScreen();
    }

    private void handlePickedImageActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();

                String mimeType = getContext().getContentResolver().getType(uri);
                // A null MIME type is let through; only a known non-image type is rejected, and
                // then nothing is written to the pending path.
                if (mimeType != null && !mimeType.startsWith("image")) {
                    String title = I18NTexts.getI18NText("MEDIA_PICK_IMAGE_ERROR_INVALID_FILE_TYPE_TITLE");
                    String message = I18NTexts.getI18NText("MEDIA_PICK_IMAGE_ERROR_INVALID_FILE_TYPE_MESSAGE");
                    DialogFactory.displayOkDialog(getContext(), title, message, 2, null);
                    return;
                }

                try {
                    copyImageToPendingPath(uri);
                    // The check runs here with takingPhoto false so a rejection offers picking
                    // again; onNewPhoto checks the same file again, and it passes again.
                    if (handleOrientationValidation(pendingPhotoPath, false)) {
                        onNewPhoto();
                    }
                } catch (Exception e) {
                    // handleException shows something only for MediaException and
                    // MQuestBusinessException; other failures of the copy, such as IOException,
                    // produce no message.
                    handleException(e);
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // On cancel the element's quick-click setting decides how triggerReaction reacts.
            boolean quickClickOnCancel = ElementPropertiesReader.getBoolValue(
                    this.data.getSurveyElement(),
                    "questioning_question_quick_click_on_cancel",
                    false
            );
            triggerReaction(quickClickOnCancel);
        }
    }

    private void copyImageToPendingPath(Uri uri) throws IOException {
        // Streams the chosen content into the pending file in 1 KB chunks until read returns 0 or
        // -1.
        InputStream input = getContext().getContentResolver().openInputStream(uri);
        File pendingPhoto = new File(pendingPhotoPath);
        FileOutputStream output = new FileOutputStream(pendingPhoto);

        byte[] buffer = new byte[1024];
        int count;

        while ((count = input.read(buffer)) > 0) {
            output.write(buffer, 0, count);
        }

        input.close();
        output.close();
    }

    private void handleCapturePhotoActivityResult(int resultCode) {
        // The camera wrote straight to the pending path through EXTRA_OUTPUT, so no copy is needed
        // before processing.
        if (resultCode == Activity.RESULT_OK) {
            onNewPhoto();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            boolean quickClickOnCancel = ElementPropertiesReader.getBoolValue(
                    this.data.getSurveyElement(),
                    "questioning_question_quick_click_on_cancel",
                    false
            );
            triggerReaction(quickClickOnCancel);
        }
    }

    private void onNewPhoto() {
        // A failed check has already deleted the file and shown the dialog, so none of the steps
        // below run.
        if (!handleOrientationValidation(pendingPhotoPath, true)) {
            return;
        }

        // The photo is recompressed in place to the configured width and quality first, the marker
        // is drawn on the result next, and only then is the path handed to the subclass, so the
        // input view refresh sees the new count.
        BitmapUtils.changeQualityOfPicture(pendingPhotoPath, photoResolutionConfig,
                photoQualityConfig);
        markPhoto(pendingPhotoPath);
        onPhotoAdded(pendingPhotoPath);

        notifyPhotoInputChanged();

        // New photos go through detection in the blur preview (do-detect true); without blurring,
        // the instant-edit setting decides between the editor and an immediate triggerReaction.
        if (blurDetectedFaces()) {
            showFaceDetectionPreview(pendingPhotoPath, true);
        } else {
            boolean instantEdit = SurveyModel.getBoolProperty(data.getSurveyElement(),
                    "questioning_question_photo_instant_edit", false);

            if (instantEdit) {
                showPhotoEdit(new ResponseImage(pendingPhotoPath));
            } else {
                triggerReaction();
            }
        }
    }

    protected void notifyPhotoInputChanged() {
        // The input view exists only when preview rows start after it; with the constants here the
        // start index is 1.
        if (getChoicesStartIndex() > 0) {
            notifyResponseItemRangeChanged(PHOTO_INPUT_START_INDEX, PHOTO_INPUT_VIEW_COUNT);
        }
    }

    protected void notifyPreviewRowsReload() {
        notifyPreviewRowRangeChanged(0, calculateNumberOfPreviewRows());
    }

    protected void notifyPreviewRowRangeChanged(int row, int count) {
        // Preview row numbers are shifted by the start index to become adapter positions; the
        // insert and remove variants below do the same.
        notifyResponseItemRangeChanged(getChoicesStartIndex() + row, count);
    }

    protected void notifyPreviewRowRangeInserted(int row, int count) {
        notifyResponseItemRangeInserted(getChoicesStartIndex() + row, count);
    }

    protected void notifyPreviewRowRangeRemoved(int row, int count) {
        notifyResponseItemRangeRemoved(getChoicesStartIndex() + row, count);
    }

    protected String getPhotoFilePath(long time) throws MQuestBusinessException {
        String fileName = getPhotoFileName(time);
        // Places the generated name in the media directory for this context.
        return FilePersistence.getMediaDirectory(getContext()) + File.separator + fileName;
    }

    private String getPhotoFileName(long time) throws MQuestBusinessException {
        // The media variable name depends on the current questioning id and this survey element.
        final long qningId = getQuestionTypeController().getQningId();
        final String mediaVarName = this.questioningBD.getMediaVarname(qningId, data.getSurveyElement());

        return getPhotoFileName(mediaVarName, time);
    }

    /**
     * Combines questionnaire name, variable name, record result id and time through MediaControl.
     */
    protected String getPhotoFileName(final String loadedMediaVarName, final long time) throws MQuestBusinessException {
        final IQuestionTypeController questionTypeController = getQuestionTypeController();
        final String qnaireName = questionTypeController.getQnnaireName();
        final int entityID = questionTypeController.getRecordResultID();

        return MediaControl.getMediaResponseFilename(qnaireName, loadedMediaVarName, entityID,
                13, 0, time);
    }

    protected void startPhotoCapture(String path) {
        // The camera app receives a content URI from AttachmentController rather than a raw file
        // path.
        Uri fileUri = AttachmentController.getInstance().uriForFile(getContext(), new File(path));
        Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        photoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

        // On API levels up to Lollipop the write grant is added explicitly: on Jelly Bean and
        // later through ClipData plus grant flags, before that by granting the URI to every
        // activity that can handle the intent.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                photoIntent.setClipData(ClipData.newRawUri("", fileUri));
                photoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                List<ResolveInfo> resInfoList = getContext().getPackageManager().queryIntentActivities(photoIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getContext().grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        }

        startActivityForResult(photoIntent, CAPTURE_PHOTO_ACTIVITY_REQUEST_CODE);
    }

    protected void handleException(Exception e) {
        // Exceptions of any other type are ignored here.
        if (e instanceof MediaException) {
            MediaExceptionHandler.handleMediaException(getContext(), (MediaException) e);
        } else if (e instanceof MQuestBusinessException) {
            MQuestBusinessExceptionHandler.handle(getContext(), (MQuestBusinessException) e);
        }
    }

    private void markPhoto(String photoPath) {
        // A marker is drawn only when both the text and the colour property are set. Colours are
        // split on ';', the fallback colour is 0xA0CCCCCC, and the size is in inches with a
        // default of 0.5.
        String text = super.getSurveyTextProperty("question_photo_marker_text", "");
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String hexColors = super.getElementProperty("questioning_question_photo_marker_color", null);
        if (hexColors == null) {
            return;
        }
        int color = MQuest2D.colorFrom(TextUtils.split(hexColors, ";"), 0xA0CCCCCC);
        float sizeInch = super.getElementProperty("questioning_question_photo_marker_width", 0.5f);
        BitmapUtils.markBitmap(photoPath, text, sizeInch, color);
    }

    /**
     * With no configured orientation every photo passes. A mismatch deletes the file and shows a
     * retry dialog, and the false result stops onNewPhoto and the picker handler.
     */
    private boolean handleOrientationValidation(String pendingPhotoPath, boolean takingPhoto) {
        String configuredOrientation =
                SurveyModel.getStringProperty(data.getSurveyElement(),
                        "questioning_question_photo_orientation_validation", null);
        if (configuredOrientation == null) {
            return true;
        }
        boolean isOrientationValid =
                BitmapUtils.photoMatchesRequestedOrientation(pendingPhotoPath,
                        configuredOrientation);

        if (!isOrientationValid) {
            new File(pendingPhotoPath).delete();
            showOrientationValidationDialog(takingPhoto, configuredOrientation);
        }
        return isOrientationValid;
    }

    private void showOrientationValidationDialog(final boolean takingPhoto,
                                                 String configuredOrientation) {
        String orientationText;
        // Only "portrait" and "landscape" (any case) are understood; any other value shows a toast
        // and no retry, although the file has already been deleted.
        if ("portrait".equalsIgnoreCase(configuredOrientation)) {
            orientationText = i18n("SURVEY_PHOTO_ORIENTATION_PORTRAIT");
        } else if ("landscape".equalsIgnoreCase(configuredOrientation)) {
            orientationText = i18n("SURVEY_PHOTO_ORIENTATION_LANDSCAPE");
        } else {
            toast("Invalid orientation configuration!");
            return;
        }
        String message = i18n("SURVEY_PHOTO_ORIENTATION_VALIDATION_TEXT")
                + "\n\n" +
                (takingPhoto ? i18n("SURVEY_PHOTO_ORIENTATION_CAPTURE_AGAIN") : i18n("SURVEY_PHOTO_ORIENTATION_PICK_AGAIN"))
                + "\n\n" + orientationText;

        // Confirming restarts the same source, and each restart reserves a fresh path through
        // getNextPhotoPath.
        DialogFactory.displayOkDialogWithCustomIcon(getContext(), i18n("GENERIC_CAUTION"), message, R.drawable.ic_baseline_screen_rotation_24,  new AbstractMQuestCommand(getContext()) {
            @Override
            public void runCmd() {
                if (takingPhoto) {
                    startPhotoModule();
                } else {
                    startPhotoPicker();
                }
            }
        });
    }

    private boolean blurDetectedFaces() {
        return SurveyModel.getBoolProperty(getSurveyElementModel(),
                "questioning_question_photo_blur_faces", false);
    }

    protected void showFaceDetectionPreview(String path, boolean isNewPhoto) {
        Intent intent = new Intent(getContext(), FaceDetectionPreview.class);
        intent.putExtra("photo-path", path);
        intent.putExtra("do-detect", isNewPhoto);
        // The blur size defaults to 40 and the minimum face size to 5, both read from element
        // properties.
        intent.putExtra("user-blur-size", getElementProperty(
                "questioning_question_photo_user_blur_size", 40
        ));
        intent.putExtra("min-face-size", getElementProperty(
                "questioning_question_photo_face_detection_min_face_size", 5
        ));
        super.startActivityForResult(intent, SHOW_FACE_DETECTION_PREVIEW_REQ_CODE);
    }

    protected void showPhotoEdit(ResponseImage image) {
        Intent intent = new Intent(getContext(), PhotoEditActivity.class);
        intent.putExtra("photo-path", image.getPath());
        intent.putExtra("colors", markingColors());
        // For a new photo the ResponseImage is freshly built from the path, so the editor gets
        // whatever shapes it carries; the result returns under EDIT_PHOTO_REQ_CODE and goes to
        // onEditPhoto.
        intent.putExtra("shapes", image.getShapes());
        super.startActivityForResult(intent, EDIT_PHOTO_REQ_CODE);
    }

    protected int[] markingColors() {
        return MQuest2D.getMarkingColors(QuestioningController.getInstance().getQuestionnaire(), data.getSurveyElement());
    }

    @Override
    protected void resetChoiceForCoding(boolean keepCoding) {
    }

    protected int getChoicesStartIndex() {
        // Evaluates to 1, so preview row r sits at adapter position r + 1.
        return PHOTO_INPUT_START_INDEX + PHOTO_INPUT_VIEW_COUNT;
    }
}
