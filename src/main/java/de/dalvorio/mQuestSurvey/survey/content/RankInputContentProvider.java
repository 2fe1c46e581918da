/*
 * Runs a ranking question in which tapping choices gives them ranks 1, 2, 3… in tap order, up to
 * the question's maxchoice. The response list shows one info row at position 0, with the rank
 * count and a reset button, then one row per direct choice. So adapter position p maps to choice
 * index p − 1. SelectedRankItems holds the chosen indices in rank order. It is rebuilt from the
 * stored selected choices in initChoiceModel and written back, in rank order, in
 * prepareSurveyElementResponse.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.view.View;

import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.RankInfoViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.RankViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RankInputContentProvider extends AbstractChoiceInputContentProvider<RankInputContentProvider.SelectedRankItems> {

    /**
     * Number of info rows placed before the choice rows; every position-to-index conversion
     * subtracts it.
     */
    private static final int RANK_INFO_VIEW_COUNT = 1;
    private static final int RANK_INFO_START_INDEX = 0; 

    public RankInputContentProvider(ISurveyElement surveyElement) {
        super(surveyElement);
    }
    
    @Override
    protected void initChoiceModel() {
        // Tapping the stored choices again in stored order rebuilds the ranks, so the first stored
        // choice becomes rank 1. toggle also enforces the maxchoice limit.
        int maxChoice = ((IQuestion)data.getSurveyElement()).getMaxchoice();
        SelectedRankItems selecteds = new SelectedRankItems(maxChoice);
        IChoice[] choices =  data.getSurveyElement().getResponse().getSelectedChoices();
        if (choices != null && choices.length > 0) { // generate new rank items because multi choice are different instances.
            for (IChoice choice : choices) {
                if (choice.isSelected()) {
                    int index = getChoiceIndex(choice);
                    if (index != -1)
                        selecteds.toggle(index);
                }
            }
        }
        data.setResponse(selecteds);
    }
    
    private int getChoiceIndex(IChoice choice) {
        // Matches by choiceId, not by instance, and returns the position in
        // getDirectChoiceAnswers, the same index space used by the rank rows.
        for (int i=0; i < (getDirectChoiceAnswers()).size(); i++) {
            IChoice answer = getDirectChoiceAnswers().get(i);
            if (answer.getChoiceId() == choice.getChoiceId()) 
                return i;
        } 
        return -1; // should not occur!
    }
    
    @Override
    protected int getResponseViewType(int index) {
        return getViewTypeForPosition(index);
    }

    @Override
    protected int getResponseSectionViewCount() {
        // One more row than the parent reports, for the info row at the top.
        return RANK_INFO_VIEW_COUNT + super.getResponseSectionViewCount();
    }

    @Override
    protected void bindViewInResponseSectionAt(int index, AbstractViewHolder holder) {
        switch (getViewTypeForPosition(index)) {
        case 602: 
            bindRankInfoView((RankInfoViewHolder) holder);
            break;
        case 601:
            bindRankChoiceViewAt(index, (RankViewHolder) holder); 
            break;
        }
        // Runs after either kind of row is bound, so both follow the section's disabled state.
        holder.setEnabled(!super.disableResponseSection());
    }
    
    private void bindRankInfoView(RankInfoViewHolder view) {
        int maxChoice = ((IQuestion) data.getSurveyElement()).getMaxchoice();
        view.setRankInfo(data.getResponse().size(), maxChoice); 
    } 
    
    private void bindRankChoiceViewAt(int index, RankViewHolder view) {
        // Example: adapter position 3 becomes choice index 2, because the info row occupies
        // position 0.
        index = index - RANK_INFO_START_INDEX - RANK_INFO_VIEW_COUNT; // subtract info view.
        IChoice choice = getDirectChoiceAnswers().get(index);
        view.setRankText(getHtmlText(choice.getText()));
        view.setRank(data.getResponse().getRankForIndex(index));
    }

    /**
     * Only position 0 is the info row; every other position is a choice row.
     */
    private int getViewTypeForPosition(int position) {
        int adjusted = position - RANK_INFO_START_INDEX;
        if (adjusted >= 0 && adjusted < RANK_INFO_VIEW_COUNT)
            return 602;
        return 601;
    }

    @Override
    protected void resetChoiceForCoding(boolean coding) {
        data.getResponse().clear();
    }

    @Override
    protected void onResponseItemClicked(int choiceIndex, View view) {
        // While a coded answer is selected, taps on ranks and on reset are ignored.
        if (data.isCodedAnswerSelected())
            return;
        
        if (view.getId() == R.id.rank_container) {
            // Tapping an unranked choice gives it the next rank; tapping a ranked one removes it,
            // and later choices move up one rank.
            data.getResponse().toggle(choiceIndex-RANK_INFO_START_INDEX-RANK_INFO_VIEW_COUNT);
            triggerReaction();
        } else if (view.getId() == R.id.rank_info_reset) {
            data.getResponse().clear();
            triggerReaction();
        }
        // Refreshes all rows except text, because one tap can change every rank number and the
        // info count.
        notifyUpdateContentExceptText();
    }
    
    @Override 
    public boolean canQuickClick() {
        int maxChoice = ((IQuestion) data.getSurveyElement()).getMaxchoice();
        // Quick click is allowed only once as many ranks are set as maxchoice allows.
        return data.getResponse().size() >= maxChoice;
    }
    
    @Override
    protected boolean isChoiceSelected(int index) {
        return data.getResponse().getRankForIndex(index) != null;
    }
    
    @Override
    protected void prepareSurveyElementResponse() {
        // The list is in rank order, so the selected choices are stored in rank order; each is
        // also marked selected.
        List<Integer> ranks = data.getResponse().getRankedChoiceIndices();
        List<IChoice> selectedChoices = new ArrayList<IChoice>();
        for(int index : ranks) {
            IChoice choice = data.getSurveyElement().getChoices()[index];
            choice.setSelected(true);
            selectedChoices.add(choice);
        }
        IChoice[] choices =  selectedChoices.toArray(new IChoice[]{});
        data.getSurveyElement().getResponse().setSelectedChoices(choices);
    }

    // to avoid selection order logic @ display override SelectedItems and keep selection order.
    public static class SelectedRankItems {

        // array list always ordered by add order
        private List<Integer> selected = new ArrayList<Integer>();
        private int max;

        public SelectedRankItems(int max) {
            this.max = max;            
        }
    
        /**
         * Does nothing when max is 0 or less. When the list is full, the last-ranked index is
         * replaced. Example: max 3 and [4, 1, 7], then toggle(2) gives [4, 1, 2].
         */
        public void toggle(int choiceIndex) {
            if (max > 0) {
                if (selected.contains(choiceIndex))
                    selected.remove(Integer.valueOf(choiceIndex));
                else {
                    if (selected.size() >= max)
                        selected.remove(getLast());
                    selected.add(choiceIndex);
                }
            }
        }
        
        private Integer getLast() {
            return selected.get(selected.size() - 1);
        }

        public void remove(int choiceIndex) {
            selected.remove(choiceIndex);
        }

        /**
         * Example: with [4, 1, 2], index 1 has rank 2, and an unranked index gives null.
         */
        public Integer getRankForIndex(int index) {
            int rank = selected.indexOf(index);
            return (rank == -1 ? null : rank + 1);
        }
        
        public List<Integer> getRankedChoiceIndices() {
            return selected;
        }

        public void clear() {selected.clear();}

        public int size() {return selected.size();}
    }
}
