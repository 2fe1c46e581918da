/*
 * Builds a drag-and-drop response model for the current question in its current language, and
 * binds it to a single view holder that shows the items, the axis bounds and the axis labels.
 * Items with a stored response are placed at their saved grid coordinates, and the others are
 * given to the holder without a point. Drops into the grid or the dock update the model and then
 * trigger a reaction. When the response is prepared, the model's filtered responses are serialized
 * into the element's response text. The window's hardware-acceleration flag is set in onStart and
 * cleared in onStop, but only on API 15 and above.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.dragdrop.DragDropResponse;
import de.dalvorio.mQuest.dragdrop.DragDropResponseParser;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.model.DragAndDropModel;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.DragAndDropViewHolder;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.dragDrop.DragDropView;
import de.dalvorio.mQuestSurvey.ui.utils.FontUtils;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;

import java.util.List;
import java.util.Map;

public class DragAndDropContentProvider extends AbstractSurveyElementContentProvider<DragAndDropModel> {

	/**
	 * Value in dp: getViewBounds multiplies it by the screen density, so with a density of 2.0 it
	 * takes 40 px off the width.
	 */
	public static final int DRAG_AND_DROP_VIEW_MARGIN = 20;

	/**
	 * Also in dp and scaled by density; with a density of 2.0 it takes 300 px off the height.
	 */
	public static final int NAV_AND_ACTION_BAR_SPACE = 150; 	// subtract some space for back button, action bar, ...

	public DragAndDropContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
	}
		
	@Override
	protected void initResponseSectionModel() {
		// The questionnaire's current language is passed to the model along with the question.
		String qnn = getQuestionTypeController().getQuestionnaire().getCurrentLanguage();
		IQuestion question = ((IQuestion)data.getSurveyElement()); 
		
		DragAndDropModel model = new DragAndDropModel(question, qnn);
		data.setResponse(model);
		
	}
	
	@Override
	protected int getResponseSectionViewCount() {
		// The whole drag-and-drop area is one response view, so the section's only position is 0,
		// which onConfigurationChanged refreshes.
		return 1;
	}
	
	@TargetApi(15)
	@Override 
	public void onStart() {
		// On devices below API 15 the window flag is left untouched; onStop and the binding method
		// use the same guard.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) return;
		
		getContext().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}
	
	@TargetApi(15)
	@Override
	public void onStop() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) return;
		
		getContext().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}
	
	@TargetApi(15)
	@Override
	protected void bindViewInResponseSectionAt(int position, AbstractViewHolder viewHolder) {
		// On devices below API 15 the holder is never cleared or filled.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) return;
			
		final DragAndDropViewHolder dndHolder = (DragAndDropViewHolder) viewHolder;
		
		// Reset holder to recover from previous state
		dndHolder.clear();
		
		dndHolder.setXBounds(data.getResponse().valueMinX, data.getResponse().valueMaxX);
		dndHolder.setYBounds(data.getResponse().valueMinY, data.getResponse().valueMaxY);
		dndHolder.setXAxisDescription(data.getResponse().textMinX, data.getResponse().textMaxX);
		dndHolder.setYAxisDescription(data.getResponse().textMinY, data.getResponse().textMaxY);
		
		// Add items to draggable dock and set positions in grid
		for( Map.Entry<String, String> uri : data.getResponse().dndElements.entrySet() ) {
			// getAttachmentPath ends with a slash, so each element value is appended as a file
			// name inside the questionnaire's attachment folder.
			String uriStr = getAttachmentPath() + uri.getValue();
			
			// Only item ids that already have a DragDropResponse get a Point built from its x and
			// y coordinates.
			if( data.getResponse().responses.containsKey(uri.getKey() )) {
				DragDropResponse rsp = data.getResponse().responses.get(uri.getKey());
				dndHolder.setItem(uri.getKey(), uriStr, new Point(rsp.getxCoordinate(), rsp.getyCoordinate()));
			} else {
				dndHolder.setItem(uri.getKey(), uriStr);
			}
		}
		
		// Portrait uses the HORIZONTAL holder orientation, and any other orientation uses
		// VERTICAL.
		dndHolder.setOrientation( getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
				? DragAndDropViewHolder.Orientation.HORIZONTAL
				: DragAndDropViewHolder.Orientation.VERTICAL );
		
		// A Y upper bound of 0 counts as multiple choice, so the width is not clamped to the
		// height in getViewBounds.
		boolean isMultipleChoice = data.getResponse().valueMaxY == 0;
		dndHolder.setSize(getViewBounds(isMultipleChoice));
	}
	
	/**
	 * Returns the view bounds available for the whole D&D element.
	 * 
	 * You can adjust the size of the D&D here.
	 */
	private Point getViewBounds(boolean isMultipleChoice) {
		// Example with a 1920x1080 landscape display, density 2.0 and no font size set: the
		// question height is 40 dp = 80 px, the height is 1080 - 80 - 300 = 700, and the width is
		// 1920 - 40 = 1880. A non-multiple-choice question clamps that width to 700.
		Point screenSize = Screen.getDisplaySize(getContext());
		
		float density = Screen.getDensity(getContext());
		
		int questionHeight = estimatedQuestionHeight();
		int height = screenSize.y - questionHeight - (int) ( NAV_AND_ACTION_BAR_SPACE * density );
		
		int width  = screenSize.x - (int) (DRAG_AND_DROP_VIEW_MARGIN * density);
		if(!isMultipleChoice) width = Math.min(height, width); // width is limited by the height for non-multiple-choice questions
		
		// return the view bounds
		return new Point(width, height);
	}
	
	/**
	 * Joins the attachment file base, a fixed folder name and the questionnaire name, with a slash
	 * after each part.
	 */
	public String getAttachmentPath() {
		StringBuilder builder = new StringBuilder();
		builder.append(AbstractEnvAdaptorFactory.getAttachmentFileAdaptor().getAttachmentFileBase());
		builder.append("/");
		builder.append("mqAttach");
		builder.append("/");
		builder.append(getQuestionTypeController().getQnnaireName());
		builder.append("/");
		
		return builder.toString();
	}
	
	private int estimatedQuestionHeight() {
		Integer fontSize = FontUtils.getFontSize(getContext()); // null until the user chose a font size
		// With a chosen font size of 18 this gives 58 dp, which is 116 px at density 2.0; with no
		// font size it gives 40 dp.
		int heightDp = 30 + 10 + (fontSize != null ? fontSize : 0);
		
		return (int) (heightDp * Screen.getDensity(getContext()));
	}
	
	@Override
	protected void prepareSurveyElementResponse() {
		// Only the responses that the model's filter returns for this element id are serialized
		// into the response text.
		List<DragDropResponse> filteredResponses = data.getResponse().filterIncludedPresetResponses(data.getSurveyElement().getSurveyElementId());
		
		String res = DragDropResponseParser.responsesToString(filteredResponses, false);
		data.getSurveyElement().getResponse().setResponseText(res);
	}

	@Override
	protected void onResponseDropInGrid(int position, DragDropView drag, String itemId, Point location) {
		data.getResponse().setItemPosition(itemId, location);
		// The model is updated before the reaction is triggered, so the reaction sees the new
		// position.
		triggerReaction();
	}

	@Override
	protected void onResponseDropInDock(int position, DragDropView drag, String itemId) {
		// Dropping an item back into the dock removes its response from the model.
		data.getResponse().removeItem(itemId);
		
		triggerReaction();
	}
	
	@Override
	protected int getResponseViewType(int position) {
		return 801;
	}
	
	@Override
	protected void resetChoiceForCoding(boolean triggerReaction) {
		// We don't handle choice items here
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rebinding the only view recomputes the orientation and size from the new configuration.
		notifyResponseItemChanged(0);
	}
}
