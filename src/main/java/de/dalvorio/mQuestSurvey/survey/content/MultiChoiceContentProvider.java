/*
 * Keeps the selected choice indices of a multiple-choice element as a set and maps adapter
 * positions to choices, optionally preceded by one toggle header row. The set is seeded from the
 * choices' selected flags and then changed by clicks on choice rows or the toggle, and selecting a
 * choice whose isSingleAnswer is true removes every other selection. When the header is shown,
 * positions shift by one; shouldShowMCMSHeader is evaluated again for each count, view type, bind
 * and click, so these calls stay consistent only while its inputs do not change.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.view.View;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.config.MQuestPropertyKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;

import java.util.HashSet;
import java.util.Set;

public class MultiChoiceContentProvider extends AbstractChoiceInputContentProvider<Set<Integer>> {

	/**
	 * The header occupies position 0 and exactly one row.
	 */
	private static final int MCMS_HEADER_START_INDEX = 0;
	private static final int MCMS_HEADER_VIEW_COUNT = 1;
	
	public MultiChoiceContentProvider(final ISurveyElement surveyElement) {
		super(surveyElement);
	}
	
	@Override
	protected void initChoiceModel() {
		// The set holds positions in the getDirectChoiceAnswers list, not choice codes.
		Set<Integer> selectedChoices = new HashSet<Integer>();
		for (int i = 0; i < getDirectChoiceAnswers().size(); i++) {
			if (getDirectChoiceAnswers().get(i).isSelected()) {
				selectedChoices.add(Integer.valueOf(i));
			}
		}
		data.setResponse(selectedChoices);
	}
	
	private boolean shouldShowMCMSHeader() {
		IMQuestPropertiesDAO mQuestPropertiesDAO = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
		// The header appears only for element type 2, and only when the element property or the
		// global configuration flag enables it.
		return data.getSurveyElement().getType() == 2 
				&& (getElementProperty(MQuestPropertyKeys.CLIENT_QUESTION_MCMS_SHOW_TOGGLE, false) || 
						mQuestPropertiesDAO.getBoolean(MQuestConfigurationKeys.SHOW_TOGGLE_ON_MCMS, true, true));
	}
	
	private int getViewTypeForPosition(int position) {
		int viewType = 501;
		// Position 0 gets view type 403 while the header is shown; every other position gets 501.
		if (shouldShowMCMSHeader() && position >= MCMS_HEADER_START_INDEX && position < MCMS_HEADER_START_INDEX + MCMS_HEADER_VIEW_COUNT) {
			viewType = 403;
		}
		return viewType;
	}
	
	@Override
	protected int getResponseViewType(int position) {
		return getViewTypeForPosition(position);
	}
	
	@Override
	protected int getResponseSectionViewCount() {
		return super.getResponseSectionViewCount() + (shouldShowMCMSHeader() ? MCMS_HEADER_VIEW_COUNT : 0);
	}

	@Override
	protected void bindViewInResponseSectionAt(int position, AbstractViewHolder holder) {
		if (getViewTypeForPosition(position) == 501) {
			// Choice rows are shifted back past the header, so position 3 binds choice 2; the
			// header row itself is not bound here.
			super.bindViewInResponseSectionAt(position - (shouldShowMCMSHeader() ? MCMS_HEADER_VIEW_COUNT : 0), holder);	
		}
		holder.setEnabled(!super.disableResponseSection());
	}
	
	@Override
	protected boolean isChoiceSelected(int choiceIndex) {
		// A null response counts as nothing selected.
		return data.getResponse()!= null && data.getResponse().contains(Integer.valueOf(choiceIndex));
	}

	@Override
	protected void resetChoiceForCoding(boolean codingSelected) {
	    // Coding clears every selected choice whatever the flag says.
	    data.getResponse().clear();
	}
	
	@Override
	protected void onResponseItemClicked(int position, View v) {
	    // Clicks are ignored while a coded answer is selected.
	    if (!data.isCodedAnswerSelected()) {
			if (v.getId() == R.id.choice_input_container) {
				final int choiceIndex = position - (shouldShowMCMSHeader() ? MCMS_HEADER_VIEW_COUNT : 0);
				onChoiceSelected(choiceIndex);
				deselectCodedAnswers();
				setAddtionalTextInputEnabled(true);
			} else if (v.getId() == com.bonsai.research.R.id.mcms_toggle) {
				toggleAnswers();
			}
			// The refresh and the reaction run after any click on a row, including ids that match
			// neither branch.
			notifyUpdateContentExceptText();
			triggerReaction();
		}
	}
	
	private void toggleAnswers() {
	    int selectableChoiceCount = 0;
	    for (IChoice choice : getDirectChoiceAnswers()) {
	        if (choice.isSingleAnswer()) {
	            ++selectableChoiceCount;
	        }
	    }
	    // Compares the set size with the number of non-single-answer choices: with five choices,
	    // one of them single-answer, a size of 4 clears all, and any other size selects the four
	    // and removes the single-answer one.
	    boolean someUnselected = data.getResponse().size() != getDirectChoiceAnswers().size() - selectableChoiceCount;
		if (someUnselected) {
	        for (int i = 0; i < getDirectChoiceAnswers().size(); i++) {
	            if (isSingleAnswerChoiceAtIndex(i)) {
	                data.getResponse().remove(i);
	            } else {
	                data.getResponse().add(i);
	            }
	        }
		} else {
		    data.getResponse().clear();
		}
	}
	
	protected void onChoiceSelected(int choiceIndex) {
	    // A click toggles membership of the clicked index.
	    boolean checked = isChoiceSelected(choiceIndex);
	    if (checked) {
			data.getResponse().remove(choiceIndex);
		} else {
			data.getResponse().add(choiceIndex);
		}
	    // A newly checked single-answer choice removes all other selections; in every other case
	    // single-answer choices are removed.
	    if (isSingleAnswerChoiceAtIndex(choiceIndex) && !checked) {
	        clearOthers(choiceIndex);
	    } else {
	        clearSingleAnswers();
	    }
	}

    private void clearOthers(int keep) {
        // The indices are collected into a copy first, so the response set is not modified while
        // it is being read.
        Set<Integer> clear = new HashSet<Integer>(data.getResponse());
        clear.remove(keep);
        data.getResponse().removeAll(clear);
    }
    
    private void clearSingleAnswers() {
        Set<Integer> clear = new HashSet<Integer>();
        // Matches are collected first and removed afterwards, because removing while iterating the
        // set would fail.
        for (int choiceIndex : data.getResponse()) {
            if (isSingleAnswerChoiceAtIndex(choiceIndex)) {
                clear.add(choiceIndex);
            }
        }
        data.getResponse().removeAll(clear);
    }
    
    private boolean isSingleAnswerChoiceAtIndex(int choiceIndex) {
        return getDirectChoiceAnswers().get(choiceIndex).isSingleAnswer();
    }

}
