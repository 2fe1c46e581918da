/*
 * Lets the respondent draw polygons over a single question image as a heat-map answer, reusing the
 * marking-picture machinery. On init it decodes the question image, or uses a 1x1 placeholder,
 * then parses the stored polygons and normalizes them against the image size. On prepare it
 * denormalizes them with the same size and serializes them back into the response text. Photo
 * input is hidden and the colour picker and draw-mode switch are disabled. One colour read from
 * the element properties serves as both border and face colour. Undo, clear and each added polygon
 * trigger the reaction.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.View;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.heatmap.HeatmapPolygon;
import de.dalvorio.mQuest.media.MediaControl;
import de.dalvorio.mQuestSurvey.survey.viewholder.MarkingPictureViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.PhotoInputViewHolder;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.HeatMapView;
import de.dalvorio.mQuestSurvey.utils.MQuest2D;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;

import java.util.ArrayList;
import java.util.List;

public class HeatMapContentProvider extends MarkingPictureContentProvider {

    private static final int MARGIN = 50;
    private Bitmap bitmap;
    private Point imageSize;
    private String polygonFaceColor;

    public HeatMapContentProvider(ISurveyElement surveyElement) {
        super(surveyElement);
    }

    @Override
    protected void initResponseSectionModel() {
        super.initResponseSectionModel();

        byte[] image = ((IQuestion) this.data.getSurveyElement()).getImage();
        if (image != null) {
            bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        } else {
            // The placeholder keeps the image size non-zero for normalization and for the width
            // division in getPreviewBounds.
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        // The same size is used to normalize here and to denormalize in
        // prepareSurveyElementResponse, so coordinates round-trip in image pixels.
        this.imageSize = new Point(bitmap.getWidth(), bitmap.getHeight());

        HeatmapPolygon[] heatMapPolygons = MediaControl.createPolygonsFromResponse(this.data.getSurveyElement().getResponse().getResponseText(),
                1.0F, this.borderColor);
        for (HeatmapPolygon heatmapPolygon : heatMapPolygons) {
            HeatMapView.NormalizedPolygon normalizedPolygon = MQuest2D.normalizePolygon(heatmapPolygon, this.imageSize.x, this.imageSize.y);
            this.polygons.add(normalizedPolygon);
        }
    }

    @Override
    protected void initializeColors() {
        String color = new ElementPropertiesReader(this.data.getSurveyElement().getElementProperties()).getElementProperty(this.getDefaultColorPropertyKey(), HeatmapPolygon.DEFAULT_COLOR);
        // An empty array, with no per-polygon colours.
        this.colors = new int[0]; // Colors not implemented for heatmap
        this.borderColor = this.polygonFaceColor = color;
    }

    @Override
    protected void bindPhotoInput(PhotoInputViewHolder viewHolder){
        viewHolder.setVisibility(View.GONE);
    }

    @Override
    protected void bindMarkingPictureViewAt(int surveyElementPosition, MarkingPictureViewHolder viewHolder) {
        super.bindMarkingPictureViewAt(surveyElementPosition, viewHolder);
        boolean isEnable = !super.disableResponseSection();
        viewHolder.setEnabled(isEnable);
        if(isEnable) {
            // Draw mode 2 is used when editable and 0 when the section is disabled.
            viewHolder.setDrawMode(2);
        } else {
            viewHolder.setDrawMode(0);
        }
        viewHolder.setDrawModeSwitchEnabled(false);
        viewHolder.setColorPickerEnabled(false);
        viewHolder.setFaceColor(this.polygonFaceColor);
        viewHolder.setPreviewBoundsAtColumn(0, getPreviewBounds());
    }
    private Point getPreviewBounds() {
        int width = Screen.getPreviewWidth(this.getContext(), 1, MARGIN);
        // Keeps the aspect ratio with integer division, e.g. width 1000 and an 800x600 bitmap give
        // 1000*600/800 = 750.
        int height = (this.bitmap.getHeight() * width) / this.bitmap.getWidth();
        return new Point(width, height);
    }
    @Override
    protected void bindMarkingPicturePreview(int previewIndex, MarkingPictureViewHolder viewHolder) {
        viewHolder.setImage(this.bitmap);
        // The single preview cannot be removed.
        viewHolder.setRemovable(0, false);
    }
    // UserInteraction
    @Override
    protected void resetChoiceForCoding(boolean isCheatDetectionStart) {
        // Drops every drawn polygon; the response text is rebuilt from this list on prepare.
        this.polygons.clear();
    }
    // Prepare response
    @Override
    protected void prepareSurveyElementResponse() {
        List<HeatmapPolygon> heatmapPolygons = new ArrayList();
        for (HeatMapView.NormalizedPolygon polygon : this.polygons) {
            HeatmapPolygon resultedPolygon = MQuest2D.denormalizePolygon(polygon, this.imageSize.x, this.imageSize.y);
            heatmapPolygons.add(resultedPolygon);
        }

        String heatmapPolygonsAsString = MediaControl.getHeatmapPolygonsAsString(heatmapPolygons.toArray(new HeatmapPolygon[0]));
        this.data.getSurveyElement().getResponse().setResponseText(heatmapPolygonsAsString);
    }

    @Override
    protected void onUndo(int viewIndex, View v) {
        triggerReaction();
    }

    @Override
    protected void onClear(int viewIndex, View v) {
        triggerReaction();
    }

    @Override
    protected void onPolygonAdded(int viewIndex, HeatMapView view) {
        triggerReaction();
    }

    @Override
    protected String getDefaultColorPropertyKey() {
        return "questioning_question_heatmap_polygon_color";
    }
    @Override
    protected int getPhotoCount() {
        // One picture slot and a maximum of zero photos, matching the hidden photo input.
        return 1;
    }
    @Override
    protected int getMaxPhotoCount() {
        return 0;
    }
}
