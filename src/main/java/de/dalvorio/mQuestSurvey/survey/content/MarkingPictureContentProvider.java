/*
 * Lets a respondent draw marking polygons on a single photo and saves them as the element's
 * response text. Initialization reads the marking palette and the saved color preset, copies the
 * photo from a referenced photo question when one is configured, and then rebuilds the polygon
 * list from the stored response, normalized against the photo's original size. Drawing, undo,
 * clear and color choices change the shared polygons list and borderColor, then refresh the
 * preview row so the view holder is rebound with the new state. Preparing the response
 * denormalizes each polygon with the current bitmapDimensions and writes it together with the file
 * extension and the EXIF rotation as one percent-separated string.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;

import de.dalvorio.mQuest.adaptor.MediaException;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.heatmap.CoreColors;
import de.dalvorio.mQuest.heatmap.HeatmapPolygon;
import de.dalvorio.mQuest.media.MediaControl;
import de.dalvorio.mQuest.mese.types.MediaType;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.ResponseImage;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.MarkingPictureViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.SingleTextViewHolder;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.HeatMapView;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;
import de.dalvorio.mQuestSurvey.ui.dialog.ColorPicker.ColorCustomDialog;
import de.dalvorio.mQuestSurvey.utils.BitmapDimensions;
import de.dalvorio.mQuestSurvey.utils.BitmapUtils;
import de.dalvorio.mQuestSurvey.utils.ExifUtils;
import de.dalvorio.mQuestSurvey.utils.MQuest2D;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;
import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarkingPictureContentProvider extends SinglePhotoContentProvider implements ColorCustomDialog.ColorPickerOnColorSelectedListener {

    /**
     * Padding passed to Screen.getPreviewWidth when the preview width is computed; its unit
     * follows that method.
     */
    private static final int PREVIEW_PADDING = 60;

    /**
     * Original and preview sizes of the current photo, recomputed during init and on every preview
     * bind; getPreviewBounds and prepareSurveyElementResponse read it, so one of those
     * computations must have run first.
     */
    private BitmapDimensions bitmapDimensions;

    /**
     * Color string for the polygons, produced by CoreColors.fromIntColor and read back with
     * Color.parseColor when the picker opens; it is also handed to the view holder and used when
     * stored polygons are parsed.
     */
    protected String borderColor;

    /**
     * Marking palette; the index of the chosen entry is what gets persisted as the color preset.
     */
    protected int[] colors;

    /**
     * Polygons in coordinates normalized to the photo's original size, in drawing order, so undo
     * removes the last element.
     */
    protected List<HeatMapView.NormalizedPolygon> polygons;

    /**
     * Variable name of the photo question to copy from, or null when the element property is
     * absent; a non-null value disables capturing and removing photos here.
     */
    private String referencedPhotoQuestion;

    /**
     * Drawing mode handed to the view holder; the tool buttons switch it between 1 and 3.
     */
    private int drawingMode = 1;

    public MarkingPictureContentProvider(ISurveyElement surveyElement) {
        super(surveyElement);
    }

    private void setDrawingMode(int drawingMode) {
        this.drawingMode = drawingMode;
    }

    /**
     * Colors must be initialized before stored polygons are parsed because borderColor is passed
     * to the parser, and the referenced photo is copied before the superclass initialization runs,
     * so the file is on disk by then.
     */
    @Override
    protected void initResponseSectionModel() {
        // A fresh list on every init, so polygons from an earlier model are not kept.
        polygons = new ArrayList<>();

        initializeColors();
        referencedPhotoQuestion = new ElementPropertiesReader(data.getSurveyElement().getElementProperties())
                .getElementProperty("questioning_question_marking_photo_reference", null);

        if (hasReferencedPhotoQuestion()) {
            boolean photoChanged = updatePhotoReference();
            if (photoChanged) {
                // Markings drawn on the previous photo no longer fit the copied one, so the stored
                // response text is emptied.
                data.getSurveyElement().getResponse().setResponseText("");
            }
        }
        super.initResponseSectionModel();

        // Stored polygons are restored only when a photo exists and a response text is present.
        if (getPhotoFile() != null && data.getSurveyElement().getResponse().getResponseText() != null) {
            bitmapDimensions = calculateBitmapDimensions(getPhotoFile().getPath());
            // Load Initial Polygons
            for (HeatmapPolygon p : MediaControl.createPolygonsFromResponse(data.getSurveyElement().getResponse().getResponseText(), 1.0F, borderColor)) {
                // Stored coordinates are in original pixels; each polygon is converted against the
                // original width and height so the list holds size-independent values, which
                // prepareSurveyElementResponse reverses with denormalizePolygon.
                polygons.add(MQuest2D.normalizePolygon(p, bitmapDimensions.getOriginalSize(true).x, bitmapDimensions.getOriginalSize(true).y));
            }
        }
    }

    @Override
    protected void initFilePaths() {
        // The response model is a map of response images, replaced by an empty map before the
        // compatibility initialization; getPhotoFile takes its first value.
        data.setResponse(new HashMap<>());
        super.compatibilityInitialization();
    }

    /**
     * {@inheritDoc} - will be disabled, if a referencing question is set.
     */
    @Override
    protected int getMaxPhotoCount() {
        // Returning 0 also lets getResponseSectionViewCount and getResponseViewType switch to the
        // hint row when no photo exists.
        return hasReferencedPhotoQuestion() ? 0 : super.getMaxPhotoCount();
    }

    @Override
    protected int getResponseSectionViewCount() {
        // With capture disabled and no photo, the section shrinks to the single hint row;
        // otherwise the superclass count applies.
        return (getMaxPhotoCount() == 0 && getPhotoCount() == 0) ? 1 : super.getResponseSectionViewCount();
    }

    private boolean hasReferencedPhotoQuestion() {
        return referencedPhotoQuestion != null;
    }

    @Override
    protected int getResponseViewType(int position) {
        // Positions from getChoicesStartIndex on get view type 705, the marking view; before that,
        // type 9003 is used only when no photo can be taken and none exists, otherwise the
        // superclass decides.
        return position >= getChoicesStartIndex() ? 705
                : (getMaxPhotoCount() == 0 && getPhotoCount() == 0) ? 9003 : super.getResponseViewType(position);
    }

    @Override
    protected void bindViewInResponseSectionAt(int position, AbstractViewHolder holder) {
        switch (getResponseViewType(position)) {
        case 705:
            // The marking view's index is relative to the choice start, so with a start index of
            // 2, position 2 binds photo position 0.
            bindMarkingPictureViewAt(position - getChoicesStartIndex(), (MarkingPictureViewHolder) holder);
            break;
        case 9003:
            bindNoPhotoReferenceHint((SingleTextViewHolder) holder);
            break;
        default:
            super.bindViewInResponseSectionAt(position, holder);
            break;
        }
    }

    /**
     * {@inheritDoc} - will return <code>false</code> if there is a referenced photo filed that prevents adding photos.
     *
     * @see #getReferencedPhotoFile(String)
     */
    @Override
    protected boolean isPreviewRemovable(int index) {
        // The index is ignored; removal depends only on whether a referenced question is set.
        return !hasReferencedPhotoQuestion();
    }

    /**
     * {@inheritDoc} - will reset the polygons list to ensure all previous drafts are clear.
     */
    @Override
    protected void onPhotoRemoved(String photoPath) {
        super.onPhotoRemoved(photoPath);
        // Polygons were drawn against the removed photo's size, so they are dropped together with
        // it.
        polygons.clear();
    }

    /**
     * Binds the hint that no referenced photo is available to the given view holder.
     *
     * @param preview the view holder
     */
    protected void bindNoPhotoReferenceHint(SingleTextViewHolder preview) {
        // Five density-independent pixels are converted with the screen density, so a density of
        // 2.0 gives a 10 pixel padding.
        preview.setPadding((int) (5 * Screen.getDensity(getContext())));
        preview.setText(I18NTexts.getI18NText("MARKING_PHOTO_WITH_REFERENCE_NO_PHOTO"));
        preview.setGravity(Gravity.CENTER);

    }

    /**
     * Binds the marking picture preview to the given view holder.
     *
     * @param photoPosition the position to binddata from.
     * @param holder        the view holder
     * @see #bindMarkingPicturePreview(int, MarkingPictureViewHolder)
     */
    protected void bindMarkingPictureViewAt(int photoPosition, final MarkingPictureViewHolder holder) {
        holder.setDrawModeSwitchEnabled(true);
        holder.setColorPickerEnabled(true);
        holder.setDrawMode(drawingMode);
        holder.setBorderColor(borderColor);

        // The holder receives the current polygon list on every bind, so additions, undo and clear
        // show up after the row is refreshed.
        holder.setPolygons(polygons);
        bindMarkingPicturePreview(photoPosition, holder);
    }

    /**
     * Binds the marking picture preview to the given view holder.
     *
     * @param photoPosition the position to binddata from.
     * @param holder        the view holder
     * @see #bindMarkingPictureViewAt(int, MarkingPictureViewHolder)
     */
    protected void bindMarkingPicturePreview(int photoPosition, final MarkingPictureViewHolder holder) {
        // Dimensions are taken from the photo at index 0 and stored in the field, which keeps
        // getPreviewBounds in step with the bound image.
        bitmapDimensions = calculateBitmapDimensions(getPhotoAt(0).getPath());

        // Preview bounds are set on the holder before the superclass binds the image into it.
        holder.setPreviewBoundsAtColumn(0, bitmapDimensions.getPreviewSize(true));
        bindPhotoPreviewAt(photoPosition, holder);
    }

    /**
     * Reads the image's pixel dimensions and sets the preview width from the screen, the photo
     * count and PREVIEW_PADDING, so the preview size follows the current screen.
     */
    private BitmapDimensions calculateBitmapDimensions(String photoPath) {
        BitmapDimensions bitmapDimensions = BitmapUtils.getDimensions(photoPath);
        int previewWidth = Screen.getPreviewWidth(getContext(), getPhotoCount(), PREVIEW_PADDING);
        bitmapDimensions.setPreviewWidth(previewWidth);
        return bitmapDimensions;
    }

    @Override
    protected Point getPreviewBounds(String photoPath, boolean boundsInDp) {
        // The photo path is ignored; the bounds come from the last computed bitmapDimensions.
        return bitmapDimensions.getPreviewSize(boundsInDp);
    }

    @Override
    protected void prepareSurveyElementResponse() {

        File photoFile = getPhotoFile();
        // Without a photo file on disk, the response is emptied and no polygons are written.
        if (photoFile == null || !photoFile.exists()) {
            data.getSurveyElement().getResponse().setResponseText("");
            return;
        }

        // The response text has the form extension, percent, polygon string, percent, rotation; a
        // rotation of 90 ends it with %90.
        StringBuilder responseText = new StringBuilder(MediaType.getExtensionOfFileName(photoFile.getName())) //type
                .append("%");
        //polygon in original size, start transformations here
        List<HeatmapPolygon> deNormalizedPolygons = new ArrayList<>();
        for (HeatMapView.NormalizedPolygon polygon : polygons) {
            // Denormalizing uses the same original size as normalizing during init, so the saved
            // coordinates are in original photo pixels.
            HeatmapPolygon deNormalizedPolygon  = MQuest2D.denormalizePolygon(polygon, bitmapDimensions.getOriginalSize(true).x, bitmapDimensions.getOriginalSize(true).y);
            deNormalizedPolygons.add(deNormalizedPolygon);
        }
        HeatmapPolygon[] polys = deNormalizedPolygons.toArray(new HeatmapPolygon[0]);

        String rotation = Integer.toString(ExifUtils.getRotationFromExif(photoFile.getAbsolutePath()));
        // The polygons are written with a scale of 1.0, the same scale used when they are parsed
        // in initResponseSectionModel.
        responseText.append(MediaControl.getPolygonsAsString(polys, 1.0F, 8)).append("%" + rotation);
        //polygon in original size, end transformations here

        data.getSurveyElement().getResponse().setResponseText(responseText.toString());
    }

    /**
     * Updates the singe photo in path for this element, in case there is a referencing photo question
     *
     * @return <code>true</code> if there was photo updated, otherwise <code>false</code>
     */
    private boolean updatePhotoReference() {
        boolean ret = false;
        if (hasReferencedPhotoQuestion()) {
            File referencedPhotoFile = getReferencedPhotoFile(referencedPhotoQuestion);
            File singlePhotoFile;
            try {
                // Target path of this element's own photo; if it cannot be resolved, the error is
                // handled and false is returned without copying anything.
                singlePhotoFile = new File(getNextPhotoPath());
            } catch (MQuestBusinessException e) {
                handleException(e);
                return ret;
            }

            if (referencedPhotoFile != null) {
                if (singlePhotoFile.exists()) {
                    if (singlePhotoFile.exists()) {
                        // A change is detected only by comparing file sizes, and only when a local
                        // copy already exists, so a first copy returns false.
                        ret = referencedPhotoFile.length() != singlePhotoFile.length();
                    }
                }

                if (referencedPhotoFile.exists()) {
                    // The old copy is deleted before the referenced photo is copied over it.
                    singlePhotoFile.delete();
                    try {
                        FilePersistence.copyFile(getContext(), referencedPhotoFile, singlePhotoFile);
                    } catch (IOException e) {
                        // A failed copy is reported as a MediaException with code 108 instead of
                        // being thrown; the return value is not affected.
                        handleException(new MediaException(108));
                    }
                } else {
                    // When the referenced file is gone, the local copy is deleted and its media
                    // mapping is removed by the file name without extension.
                    singlePhotoFile.delete();
                    String resposneName = MediaType.getFileNameWithoutExtension(singlePhotoFile.getName());
                    AbstractQuestioningBaseFactory.getInstance().getTaskDAO().deleteMappingForMediaFile(resposneName);
                }
            } else {
                // If no referenced file could be resolved, the same cleanup runs as for a missing
                // file.
                singlePhotoFile.delete();
                String resposneName = MediaType.getFileNameWithoutExtension(singlePhotoFile.getName());
                AbstractQuestioningBaseFactory.getInstance().getTaskDAO().deleteMappingForMediaFile(resposneName);
            }
        }

        return ret;
    }

    /**
     * Resolves the variable name to a question and builds the photo file path for choice types 13
     * and 30; any other type, a null name, a missing question or a caught exception yields null.
     */
    protected File getReferencedPhotoFile(String photoQuestionVarName) {
        File file = null;
        if (photoQuestionVarName == null) {
            return file;
        }

        try {
            int questionId = QuestioningController.getInstance().getQuestionVariable(photoQuestionVarName).getQuestionId();
            IBQuestionnaire qnnaire = (IBQuestionnaire) getQuestionTypeController().getQuestionnaire();
            IBQuestion question = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO().getQuestion(questionId, qnnaire);
            if (question != null) {
                if (question.getChoiceType() == 13) {
                    // For choice type 13, the file name is built from the question's variable name
                    // and index 0 inside the media directory.
                    String photoFileName = getPhotoFileName(question.getVarname(), 0L);
                    file = getPhotoFile(photoFileName);

                } else if (question.getChoiceType() == 30) {
                    // The property is 1-based with a default of 1 and is clamped at 0: a value of
                    // 3 gives index 2, and 0 or negative values give index 0.
                    int multiPhotoIndex = Math.max(0, ElementPropertiesReader.getIntValue(data.getSurveyElement(),
                            "questioning_question_marking_multiphoto_index", 1) - 1);

                    String qnnaireName = getQuestionTypeController().getQnnaireName();
                    int resultId = getQuestionTypeController().getRecordResultID();
                    IBResult result = AbstractQuestioningBaseFactory.getInstance().getResultsDAO().getResult(qnnaireName, resultId);

                    IBResponse response = AbstractQuestioningBaseFactory.getInstance().getResultsDAO()
                            .getResponse(qnnaireName, result, -1L, questionId);

                    // Without a stored response, null is passed, and the indices come from the
                    // response text of the referenced question for the current record.
                    String multiPhotoInfo = response != null ? response.getResponseText() : null;
                    List<Long> indices = MediaControl.multiPhotoIndicesFromResponse(multiPhotoInfo);

                    // An index beyond the stored photos leaves the file null.
                    if (multiPhotoIndex < indices.size()) {
                        Long multiPhotoFileIndex = indices.get(multiPhotoIndex);
                        String multiPhotoFileName = MediaControl.getMediaResponseFilename(qnnaireName, question.getVarname(), resultId,
                                30, 0, multiPhotoFileIndex.longValue());

                        String mediaDirectory = FilePersistence.getMediaDirectory(getContext());
                        file = new File(mediaDirectory, multiPhotoFileName);
                    }

                }
            }
        } catch (IllegalArgumentException | MQuestBusinessException e) {
        }
        return file;
    }

    protected File getPhotoFile(String fileName) {
        String mediaDirectory = FilePersistence.getMediaDirectory(getContext());
        return new File(mediaDirectory + File.separator + fileName);
    }

    private File getPhotoFile() {
        File result = null;
        Map<String, ResponseImage> responseImages = data.getResponse();
        if (!responseImages.isEmpty()) {
            // Takes the first value of the response map; the result is null when the map is empty.
            ResponseImage responseImage = responseImages.values().iterator().next();
            result = new File(responseImage.getPath());
        }
        return result;
    }

    protected void initializeColors() {
        colors = MQuest2D.getMarkingColors(QuestioningController.getInstance().getQuestionnaire(), data.getSurveyElement());
        // The saved preset index selects the initial border color from the palette.
        int savedPreset = colorPresetIndexForColors(colors);
        borderColor = CoreColors.fromIntColor(colors[savedPreset]);
    }

    private int colorPresetIndexForColors(int[] colorPresets) {
        IMQuestPropertiesDAO propertiesDAO = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
        Integer defaultSavedPreset = propertiesDAO.getInt(MQuestConfigurationKeys.MARKING_PHOTO_COLOR_PRESET_INDEX, false, true);
        // A stored index is used only when it is not null and below the palette length, clamped at
        // 0: with three colors, a saved 4 gives 0 and a saved -1 gives 0.
        return (defaultSavedPreset != null && defaultSavedPreset < colorPresets.length) ? Math.max(0, defaultSavedPreset) : 0;
    }

    @Override
    protected void onResponseItemClicked(int position, View v) {
        switch (v.getId()) {
        case R.id.mark_photo_tool_draw_marker:
            setDrawingMode(1);
            // Each tool switch refreshes preview row 0 so the holder receives the new mode.
            notifyPreviewRowRangeChanged(0, 1);
            break;
        case R.id.mark_photo_tool_draw_arrow:
            setDrawingMode(3);
            notifyPreviewRowRangeChanged(0, 1);
            break;
        case R.id.mark_photo_tool_color_picker:
            // The dialog gets the palette and the current color, and calls back onColorSelected on
            // this provider.
            new ColorCustomDialog(activity, colors, Color.parseColor(borderColor), this).show();
            break;
        case R.id.mark_photo_action_clear:
            // Clear and undo act only on a non-empty list, so the onClear and onUndo hooks never
            // run for an empty one.
            if (!polygons.isEmpty()) {
                polygons.clear();
                notifyPreviewRowRangeChanged(0, 1);
                onClear(position, v);
            }
            break;
        case R.id.mark_photo_action_undo:
            if (!polygons.isEmpty()) {
                polygons.remove(polygons.size() - 1);
                notifyPreviewRowRangeChanged(0, 1);
                onUndo(position, v);
            }
            break;
        default:
            super.onResponseItemClicked(position, v);
            break;
        }
    }

    /**
     * Empty hooks that subclasses can override to react after clear, undo or an added polygon.
     */
    protected void onClear(int previewIndex, View clearButton) {
    }

    protected void onUndo(int previewIndex, View undoButton) {
    }

    @Override
    public void onResponsePolygonAdded(int rowIndex, HeatMapView heatMapView, HeatMapView.NormalizedPolygon polygon) {
        // The polygon comes from the view already normalized and is appended before the row is
        // refreshed.
        polygons.add(polygon);
        notifyPreviewRowRangeChanged(0, 1);
        onPolygonAdded(rowIndex, heatMapView);
    }

    protected void onPolygonAdded(int rowIndex, HeatMapView heatMapView) {

    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Rebinding the preview row recomputes bitmapDimensions for the new screen width.
        notifyPreviewRowRangeChanged(0, 1);
    }

    @Override
    public void onColorSelected(ColorCustomDialog dialog, int color) {
        // The new color applies to polygons drawn after the refresh; its palette position is
        // persisted for the next init.
        borderColor = CoreColors.fromIntColor(color);
        storeColorPresetIndex(color);
        dialog.dismiss();
        notifyPreviewRowRangeChanged(0, 1);
    }

    private void storeColorPresetIndex(int color) {
        // A color not found in the palette is saved as -1, which colorPresetIndexForColors later
        // turns into preset 0.
        int savedPresetIndex = -1;
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                savedPresetIndex = i;
                break;
            }
        }
        IMQuestPropertiesDAO propertiesDAO = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
        propertiesDAO.setInt(MQuestConfigurationKeys.MARKING_PHOTO_COLOR_PRESET_INDEX, savedPresetIndex, false);
    }

    protected String getDefaultColorPropertyKey() {
        return "questioning_question_marking_photo_polygon_color";
    }
}
