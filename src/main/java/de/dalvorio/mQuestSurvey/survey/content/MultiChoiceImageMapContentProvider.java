/*
 * Shows a multiple-choice element as a tappable image map when the question carries an image,
 * reusing the parent's selection set. Choice coordinates become areas relative to the image size,
 * keyed by choice index, and a tap on an area goes through the same onChoiceSelected path as a tap
 * on a row. If decoding runs out of memory, imapBitmap stays null and each override falls back to
 * the parent's list layout.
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
import java.util.List;
import java.util.Map;

public class MultiChoiceImageMapContentProvider extends MultiChoiceContentProvider {

	/**
	 * Margin subtracted from the screen width in dp before the image is scaled.
	 */
	private static final int IMAP_MARGIN_DP = 50;
	
    /**
     * Areas keyed by choice index, with coordinates as fractions of the bitmap's width and height.
     */
    private Map<Integer, Area> areas;
    
    private Bitmap imapBitmap;
	
	public MultiChoiceImageMapContentProvider(final ISurveyElement surveyElement) {
		super(surveyElement);
	}
	
	@Override
	protected void initChoiceModel() {
		super.initChoiceModel();
		
		try {
		    final byte[] imapImage = ((IQuestion) data.getSurveyElement()).getImage();
	        imapBitmap = BitmapFactory.decodeByteArray(imapImage, 0, imapImage.length);
            
	        areas = new HashMap<Integer, Area>();
            List<IChoice> choiceAnswers = getDirectChoiceAnswers();
            for (int i = 0; i < choiceAnswers.size(); i++) {
                final int[] coordinates = ((IChoiceAnswer) choiceAnswers.get(i)).getCoordinates();
                // Choices without coordinates get no area and cannot be tapped on the image.
                if (coordinates != null) {
                    // Each coordinate is divided by the matching bitmap side: (100, 50, 300, 150)
                    // on a 400 by 200 image becomes (0.25, 0.25, 0.75, 0.75).
                    areas.put(Integer.valueOf(i), new Area((double) coordinates[0] / imapBitmap.getWidth(), 
                            (double) coordinates[1] / imapBitmap.getHeight(), (double) coordinates[2] / imapBitmap.getWidth(),  
                            (double) coordinates[3] / imapBitmap.getHeight()));
                }
            }
		} catch (OutOfMemoryError e) {
	        // An out-of-memory error is shown in a dialog and leaves imapBitmap null, so the list
	        // layout is used.
	        DialogFactory.displayOkDialog(getContext(), I18NTexts.getI18NText("GENERIC_INFORMATION"), 
	                I18NTexts.getI18NText("QUESTIONING_OUT_OF_MEMORY_WHILE_LOADING_IMAGE_DATA_INFORMATION"), 
	                3, null);
		}
	}
	
	@Override
	protected int getResponseSectionViewCount() {
		// The whole image map is a single row.
		return imapBitmap != null ? 1 : super.getResponseSectionViewCount();
	}
	
	@Override
	protected int getResponseViewType(int position) {
		return imapBitmap != null ? 402 : super.getResponseViewType(position);
	}

	@Override
	protected void bindViewInResponseSectionAt(int position, AbstractViewHolder holder) {
	    if (imapBitmap != null) {
            ImapViewHolder imapVh = (ImapViewHolder) holder;
            imapVh.setImage(imapBitmap);
            imapVh.setSize(getBounds());
            imapVh.setAreas(areas);
            // The holder receives the shared selection set, so taps and the parent's clicks see
            // the same selections.
            imapVh.setSelectedAreas(data.getResponse());
            imapVh.setEnabled(!super.disableResponseSection());
        } else {
            super.bindViewInResponseSectionAt(position, holder);
        }
	}
	
	private Point getBounds() {
        // A 410 dp screen gives a width of 360 dp; a 720 by 480 bitmap then scales by 0.5 to 240
        // dp high, and both values are converted to pixels.
        float imapWidth = Screen.getWidthInDp(getContext()) - IMAP_MARGIN_DP;
        float scaleFactor = imapWidth / (float) imapBitmap.getWidth();
        float height = imapBitmap.getHeight() * scaleFactor;
        return new Point((int) Screen.dpToPixel(imapWidth, getContext()), 
                (int) Screen.dpToPixel(height, getContext()));
    }
	
    @Override
    protected void onResponseImapAreaClicked(int position, ImapView imapView, Integer areaIndex, Area area) {
        // The area index is used directly as the choice index because the image map has no header
        // row.
        if (!data.isCodedAnswerSelected()) {
            onChoiceSelected(areaIndex);
            deselectCodedAnswers();
            setAddtionalTextInputEnabled(true);
            notifyUpdateContentExceptText();
            triggerReaction();
        }
    }
    
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        if (imapBitmap != null) {
            // Rebinding row 0 recomputes getBounds for the new screen width.
            notifyResponseItemChanged(0);
        } else {
            super.onConfigurationChanged(newConfig);
        }
    }
	
}
