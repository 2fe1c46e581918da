package de.dalvorio.mQuestSurvey.survey.content;

import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.types.QuestionType;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.ChoiceInputViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Abstract response section content provider for all choice based answer selections like <em>radio buttons</em> 
 * or <em>check boxes</em>.
 */
public abstract class AbstractChoiceInputContentProvider<T> extends AbstractSurveyElementContentProvider<T> {

	private List<IChoice> directChoiceAnswers;
	
	public AbstractChoiceInputContentProvider(ISurveyElement element) {
		super(element);
	}

	/**
	 * This is final so the order is fixed: the direct list is built before initChoiceModel runs.
	 * getDirectChoiceAnswers is null until then.
	 */
	@Override
	protected final void initResponseSectionModel() {
		directChoiceAnswers = new ArrayList<>();
		// Without choices the list stays empty, and the response section shows no views.
		if (this.data.getSurveyElement().getChoices() != null) {
			Collections.addAll(directChoiceAnswers, data.getSurveyElement().getChoices());
			
			if(QuestionType.isSurveyElementOfTypeQuestion(
					data.getSurveyElement().getType()) && 
					((IQuestion)data.getSurveyElement()).getCodedAnswers() != null){
				for(IBChoiceAnswer codedAnswer: 
						((IQuestion)data.getSurveyElement()).getCodedAnswers()){
					// The element variable is an IBChoiceAnswer, so this calls remove(Object).
					// Each call drops one equal entry, and coded answers are only removed for
					// question elements.
					directChoiceAnswers.remove(codedAnswer);
				}
			}
		}
		initChoiceModel();
	}
	
	/**
	 * Called after the list of direct <em>answer choices</em> has been built, to set up
	 * the choice model of the subclass.
	 */
	protected abstract void initChoiceModel();
	
	/**
	 * @return the <em>answer choices</em> that are not already encoded as <em>coded answers</em>
	 */
	protected List<IChoice> getDirectChoiceAnswers() {
		return directChoiceAnswers;
	}
	
	@Override
	protected int getResponseSectionViewCount() {
		// Response section positions index directChoiceAnswers directly.
		return directChoiceAnswers.size();
	}

	@Override
	protected void bindViewInResponseSectionAt(int position, AbstractViewHolder viewHolder) {
		this.bindChoiceAnswerAtPosition(position, viewHolder);
	}

	/**
	 * Binds text and selection state of the indexed choice answer to the view holder.
	 */
	protected void bindChoiceAnswerAtPosition(int position, AbstractViewHolder viewHolder) {
		ChoiceInputViewHolder inputViewHolder = (ChoiceInputViewHolder) viewHolder;
		inputViewHolder.setChoiceText(getHtmlText(directChoiceAnswers.get(position).getText()));
		inputViewHolder.setChecked(isChoiceSelected(position));
	}
	
	/**
	 * @return <code>true</code> if the answer on given index was already selected
	 */
	protected abstract boolean isChoiceSelected(int index);

	@Override
	protected void prepareSurveyElementResponse() {
		// Sets the selected flag of each choice from its selection state.
		for(int i = 0; i < directChoiceAnswers.size(); i++) {
			// Every direct choice gets an explicit true or false, which clears stale flags. The
			// whole list is handed on, not only the selected choices.
			directChoiceAnswers.get(i).setSelected(isChoiceSelected(i));
		}
		
		// Hand the choices to the survey element's response
		IChoice[] selectedChoicesArray = directChoiceAnswers.toArray(new IChoice[0]);
		data.getSurveyElement().getResponse().setSelectedChoices(selectedChoicesArray);
	}


}
