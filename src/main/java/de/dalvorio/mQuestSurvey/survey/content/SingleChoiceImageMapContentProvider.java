/*
 * Shows a single-choice question as a tappable image map when the question image decodes. It falls
 * back to the plain choice list of SingleChoiceContentProvider when the image does not decode.
 * initChoiceModel decodes the image and converts each choice's pixel rectangle into fractions of
 * the image size, keyed by choice index. The single image row is scaled to the screen width and
 * highlights the chosen area. A tapped area feeds its index into the same selection path as a
 * tapped list row.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.ImapViewHolder;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.ImapView;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.ImapView.Area;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SingleChoiceImageMapContentProvider extends SingleChoiceContentProvider {

    /**
     * Null means the list layout is used; the row count, view type, binding and configuration
     * handling all check this field.
     */
    private Bitmap imapBitmap;
    /**
     * Maps choice index to its rectangle in fractions of the image size; choices without
     * coordinates have no entry.
     */
    private Map<Integer, Area> areas;
    
    private static final int IMAP_MARGIN_DP = 50;

    public SingleChoiceImageMapContentProvider(ISurveyElement surveyElement) {
        super(surveyElement);
    }
    
    @Override
    protected void initChoiceModel() {
        // The parent sets the selected index first, so the image map starts with the stored choice
        // highlighted.
        super.initChoiceModel();
        try {
            byte []bytes = ((IQuestion)data.getSurveyElement()).getImage();
            imapBitmap = BitmapFactory.decodeByteArray (bytes, 0, bytes.length);
            areas = new HashMap<Integer, Area>();
            List<IChoice> choices = getDirectChoiceAnswers();
            for (int i = 0; i < choices.size(); ++i) {
                int[] coords = ((IChoiceAnswer) choices.get(i)).getCoordinates();
                // Example: in a 400×200 image, coordinates [100, 50, 300, 150] become Area(0.25,
                // 0.25, 0.75, 0.75).
                if (imapBitmap != null && coords != null)
                    areas.put(i, new Area((double)coords[0]/(double)imapBitmap.getWidth(),
                                          (double)coords[1]/(double)imapBitmap.getHeight(),
                                          (double)coords[2]/(double)imapBitmap.getWidth(),
                                          (double)coords[3]/(double)imapBitmap.getHeight()));
            }
        } catch (OutOfMemoryError e) {
            // If memory runs out, an information dialog is shown and construction stops at that
            // point.
            DialogFactory.displayOkDialog(getContext(),
                    I18NTexts.getI18NText("GENERIC_INFORMATION"),
                    I18NTexts.getI18NText("QUESTIONING_OUT_OF_MEMORY_WHILE_LOADING_IMAGE_DATA_INFORMATION"),
                    3, null);
        }
    }
    
    @Override
    protected int getResponseSectionViewCount() {
        // The image map is one row holding all areas, instead of one row per choice.
        return imapBitmap != null ? 1 : super.getResponseSectionViewCount();
    }
    
    @Override
    protected int getResponseViewType(int index) {
        return imapBitmap != null ? 402 : super.getResponseViewType(index);
    }

    @Override
    protected void bindViewInResponseSectionAt(int index, AbstractViewHolder holder) {
        if (imapBitmap != null) {
            ImapViewHolder view = (ImapViewHolder)holder;
            view.setImage(imapBitmap);
            view.setSize(getBounds());
            view.setAreas(areas);
            // At most one area is highlighted, the current answer, and none when the answer is
            // null.
            Set<Integer> selectedAreas = new HashSet<Integer>();
            if (data.getResponse() != null)
                selectedAreas.add(data.getResponse());
            view.setSelectedAreas(selectedAreas);
            view.setEnabled(!super.disableResponseSectionDueToPendingCompositeReaction());
        }
        else
            super.bindViewInResponseSectionAt(index, holder);
    }

    private Point getBounds() {
        // Keeps the image's aspect ratio. Example: a 410 dp wide screen and a 720×480 bitmap give
        // 360 dp width, factor 0.5 and 240 dp height, then converted to pixels.
        float width = Screen.getWidthInDp(getContext()) - IMAP_MARGIN_DP;
        float factor = width / imapBitmap.getWidth();
        float height = factor * imapBitmap.getHeight();
        return new Point((int)Screen.dpToPixel(width, getContext()), (int)Screen.dpToPixel(height, getContext()));
    }

    @Override
    protected void onResponseImapAreaClicked(int container, ImapView imageMap, Integer area, Area rectangle) {
        // The area index is the choice index, so the tap is handled like a tap on that list row.
        super.onResponseItemClicked(area, imageMap);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebinding row 0 recomputes getBounds for the new screen width.
        if (imapBitmap != null)
            notifyResponseItemChanged(0);
        else
            super.onConfigurationChanged(newConfig);
    }
}
