/*
 * Content provider for a survey element that has no response section: its model type is Void, it
 * reports zero response views, and its model setup, binding, response preparation and coding-reset
 * hooks do nothing, so the element's response is left as it is.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;

public class EmptySurveyElementContentProvider extends AbstractSurveyElementContentProvider<Void> {

	public EmptySurveyElementContentProvider(ISurveyElement surveyElement) {
		super(surveyElement);
	}

	@Override
	protected void initResponseSectionModel() {
		
	}
	
	@Override
	protected int getResponseViewType(int position) {
		return 0;
	}
	
	@Override
	protected void bindViewInResponseSectionAt(int position, AbstractViewHolder viewHolder) {
		
	}
	
	@Override
	protected int getResponseSectionViewCount() {
		return 0;
	}
	
	@Override
	protected void prepareSurveyElementResponse() {
	}
	
	@Override
	protected void resetChoiceForCoding(boolean triggerReaction) {
		// We don't handle choice items here
		
	}

}
