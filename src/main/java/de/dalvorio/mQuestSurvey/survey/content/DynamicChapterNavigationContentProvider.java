package de.dalvorio.mQuestSurvey.survey.content;

import android.os.Bundle;
import android.view.View;

import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterChoice;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.ChapterNavigationViewHolder;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

/**
 * Chapter navigation list where preset iterations fill the first rows. An optional 'Add' row
 * follows them, then the dynamic iterations.
 */
public class DynamicChapterNavigationContentProvider extends AbstractChapterNavigationContentProvider {
	/**
	 * The number of iteration instances (preset or repeated) that will always be displayed
	 */
	private int presetCount;
	
	public DynamicChapterNavigationContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
	}
	
	@Override
	protected void initChoiceModel() {
		super.initChoiceModel();

		// Reset before counting so that calling this again does not add to the old count.
		presetCount = 0;
		
		for (int i = 0; i < choiceAnswers.size(); ++i) {
			// Every choice must be a BChapterChoice, or this cast throws.
			int choiceType = ((BChapterChoice)choiceAnswers.get(i)).getChapterChoiceType();
			if (isPresetChoiceType(choiceType)){
				++presetCount;
			}
		}
	}
	
	@Override
	protected int getResponseSectionViewCount() {
		// One extra row is added when the 'Add' item is allowed.
		return choiceAnswers.size() + (hasAddIterationItem() ? 1 : 0);
	}
	
	@Override
	protected void onResponseItemClicked(int position, View view) {
		if (isAddIterationItem(position)) {
			// The 'Add' row runs command 22. Other rows store the choice index, not the view
			// position, as the response before running command 23.
			processCommand(22);
		} else {
			data.setResponse(getAbsolutePosition(position));
			processCommand(23);
		}
	}
	
	@Override
	protected boolean onResponseItemLongClicked(int position, View view){
		// don't process long click for add iteration item
		if (isAddIterationItem(position)){
			return false;
		}
		
		// don't process long click for preset iteration items
		if ((presetCount > 0) && (position < presetCount)){
			DialogFactory.displayOkDialog(getContext(), 
											i18n("GENERIC_INFORMATION"), 
											i18n("OVERVIEW_CHAPTER_CANNOT_DELETE_PRESET_ITERATION"), 
											4, 
											null);
			return false;
		}
		
		// open a yes/no dialog if a dynamic iteration item belonging to the current question is long clicked
		triggerDeleteDynamicIteration(position);
		// Returning true marks the long click as consumed.
		return true;
	}
	
	@Override
	protected void bindViewInResponseSectionAt(int position, AbstractViewHolder viewHolder) {
		final ChapterNavigationViewHolder holder = (ChapterNavigationViewHolder) viewHolder;
		
		// initialize status icon resource and descriptive text
		int iconRes = 0;
		
		if (isAddIterationItem(position)) {
			String addMessage = MQuest
									.getInstance(getContext())
									.getBaseFactory()
									.getMQuestPropertiesDAO()
									.getI18NText("ADD_COMMAND_LABEL");
			holder.setText(getHtmlText(addMessage));
			// The 'Add' row gets icon resource 0 instead of a chapter status icon.
			iconRes = 0;
			holder.setChapterNavigationImage(R.drawable.chapter_add);
		} else {
			int i = getAbsolutePosition(position);
			super.bindChoiceAnswerAtPosition(i, viewHolder);
			iconRes = getChapterStatusIconRes(((BChapterChoice)choiceAnswers.get(i)).getChapterChoiceType());
		}
		
		// set up status icon
		holder.setStatusIcon(iconRes);
	}
	
	private boolean isAddIterationItem(int position) {
		// The 'Add' row sits directly after the presets. For example, with presetCount 2 the rows
		// 0 and 1 are presets and row 2 is 'Add'.
		return hasAddIterationItem() && (position == presetCount);
	}
	
	private boolean hasAddIterationItem() {
		// A missing property reads as -1, so the 'Add' row is shown unless the maximum is
		// explicitly 0.
		int maxIterations = ElementPropertiesReader.getIntValue(data.getSurveyElement(), "questioning_chapter_max_dynamic_iterations", -1);
		return (maxIterations != 0);
	}
	
	/**
	 * Calculates the position of the clicked chapter choice in the choice answers.
	 * 
	 * @param position is the index of the selected item in the positions of the view.
	 * @return the index of the selected item in the list of the choice answers (without the 'Add' item).
	 */
	private int getAbsolutePosition(int position) {
		// With presetCount 2, view row 3 maps to choice index 2, skipping the 'Add' row.
		return (position < presetCount) ? position : (position - 1);
	}
	
	/**
	 * Calculates the position of choice answer item in the positions of the view.
	 * 
	 * @param index is the index of the item in choiceAnswers
	 * @return the index of the item in the list of the view items
	 */
	public int getViewIndex(int index) {
		// The inverse of getAbsolutePosition. With presetCount 2, choice index 2 maps to view row
		// 3.
		return (index < presetCount) ? index : (index + 1);
	}
	
	private void triggerDeleteDynamicIteration(final int viewIndex) {
		// absolute index of the selected iteration point (preset and non-dynamic iterations in the beginning of the list)
		int iterationIndex = getAbsolutePosition(viewIndex);
		
		// select object to be removed
		IChoice iterationItem = choiceAnswers.get(iterationIndex);
		
		// The id and view index are captured for the callback. Command 29 runs only when the user
		// confirms.
		final int iterationId = iterationItem.getChoiceId();
		String iterationDescription = iterationItem.getText();
		
		String msg = i18n("OVERVIEW_CHAPTER_CONFIRM_DELETE_ITERATION") + "\n\n" + iterationDescription;
		
		// open dialog
		DialogFactory.displayYesOrNoDialog(getContext(),
											i18n("GENERIC_CAUTION"), 
											msg,
											3, 
											new AbstractMQuestCommand(getContext()) {
												@Override
												public void runCmd() {
													Bundle commandParams = new Bundle();
													commandParams.putInt("id", iterationId);
													commandParams.putInt("idx", viewIndex);

													// pass the selected index via parameters and process the command when the user confirms 
													DynamicChapterNavigationContentProvider.this.processCommand(29, commandParams);
												}
											}, 
											null);
	}
	
	private boolean isPresetChoiceType(int choiceType) {
		// Only choice types 10 and 12 count as preset iterations.
		return (choiceType == 10) || (choiceType == 12);
	}

	@Override
	protected int getResponseViewType(int position) {
		return 106;
	}
	
	@Override
	protected void resetChoiceForCoding(boolean triggerReaction) {
		// We don't handle choice items here
		
	}
}
