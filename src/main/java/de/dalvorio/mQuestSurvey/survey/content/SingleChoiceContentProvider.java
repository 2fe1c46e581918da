/*
 * Runs a single-choice question whose model is the index of the chosen direct choice, or null when
 * none is chosen. The index comes from the first choice marked selected. A tap replaces it, clears
 * any coded answers and triggers the reaction.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.view.View;

import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.ChoiceInputViewHolder;

public class SingleChoiceContentProvider extends AbstractChoiceInputContentProvider<Integer> {

    public SingleChoiceContentProvider(ISurveyElement surveyElement) {
        super(surveyElement);
    }
    
    @Override
    protected void initChoiceModel() {
        int index = 0;
        Integer response = null;
        // Takes the first selected choice only; with none selected the model stays null.
        while(index < getDirectChoiceAnswers().size()) {
            IChoice choiceAnswer = getDirectChoiceAnswers().get(index);
            if(choiceAnswer.isSelected()) {
                response = index;
                break;
            }
            index++;
        }
        data.setResponse(response);
    }
    
    @Override
    protected void bindChoiceAnswerAtPosition(int index, AbstractViewHolder holder) {
        super.bindChoiceAnswerAtPosition(index, holder);
        ChoiceInputViewHolder choiceView = (ChoiceInputViewHolder)holder;
        // Rows are disabled only while a composite reaction is pending, not by the general section
        // disable flag.
        choiceView.setEnabled(!super.disableResponseSectionDueToPendingCompositeReaction());
    }
    
    @Override
    protected void invalidateResponseSection() {
        super.invalidateResponseSection();
        // Also refreshes every row except text once the section is invalidated.
        notifyUpdateContentExceptText();
    }
    
    @Override
    protected boolean isChoiceSelected(int index) {
        // The null check comes first because comparing a null Integer with the int index would
        // throw on unboxing.
        return data.getResponse() != null && (data.getResponse() == index);
    }

    @Override
    protected void resetChoiceForCoding(boolean coding) {
        data.setResponse(null);
    }

    @Override
    protected void onResponseItemClicked(int choiceIndex, View view) {
        data.setResponse(choiceIndex);
        // Choosing a regular answer clears coded answers and enables the additional text input.
        deselectCodedAnswers();
        setAddtionalTextInputEnabled(true);
        triggerReaction();
    }
    
    @Override 
    public boolean canQuickClick() {
        // A single tap fully answers the question, so quick click is always allowed.
        return true; 
    }

    @Override
    protected int getResponseViewType(int index) {
        return 401;
    }

}
