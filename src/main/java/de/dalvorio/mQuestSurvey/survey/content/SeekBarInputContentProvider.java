/*
 * Runs a numeric question answered with a seek bar limited to the question's minvalue and
 * maxvalue. These default to 0 and 10 when missing or not numbers. The stored text answer is
 * parsed into an Integer model, bound to a single seek bar row, updated as the bar moves, and
 * written back as text.
 */
package de.dalvorio.mQuestSurvey.survey.content;

import android.widget.SeekBar;

import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.survey.AbstractSurveyElementContentProvider;
import de.dalvorio.mQuestSurvey.survey.viewholder.AbstractViewHolder;
import de.dalvorio.mQuestSurvey.survey.viewholder.SeekBarInputViewHolder;

public class SeekBarInputContentProvider extends AbstractSurveyElementContentProvider<Integer> {
    
    public SeekBarInputContentProvider(ISurveyElement surveyElement) {
        super(surveyElement);
    }
    
    @Override 
    protected void resetChoiceForCoding(boolean coding) {} // not possible
    
    @Override
    protected void initResponseSectionModel() {
        int response = parseInt(data.getSurveyElement().getResponse().getResponseText(), 0);
        int min = getMin();
        int max = getMax();
        // An answer outside the range falls back to min. Example: min 1, max 10, stored "15" gives
        // 1; no stored text parses to 0, which also becomes 1.
        response = response < min || response > max ? min : response;
        data.setResponse(response);
    }

    @Override
    protected void bindViewInResponseSectionAt(int index, AbstractViewHolder holder) {
        SeekBarInputViewHolder seekView = (SeekBarInputViewHolder)holder;
        seekView.setRange(getMin(), getMax());
        seekView.setValue(data.getResponse());
        seekView.setEnabled(!super.disableResponseSection());
    }
    
    @Override
    protected void prepareSurveyElementResponse() {
        Integer response = data.getResponse();
        // The model is always set by initResponseSectionModel, so this writes a decimal string
        // such as "7".
        data.getSurveyElement().getResponse().setResponseText(String.valueOf(response));
    }
    
    @Override
    protected int getResponseSectionViewCount() {
        return 1;
    }
    
    private int getMax() {
        return parseInt(((IQuestion)data.getSurveyElement()).getMaxvalue(), 10);
    }
    
    private int getMin(){
        return parseInt(((IQuestion)data.getSurveyElement()).getMinvalue(), 0);
    }

    /**
     * Returns defaultValue for null and for text that Integer.parseInt rejects, such as "" or
     * "7.5".
     */
    private int parseInt(String value, int defaultValue) {
        int result = defaultValue;
        try {
            if(value != null)
                result = Integer.parseInt(value);
        }
        catch (NumberFormatException ne) {}
        return result;
    }
    
    @Override
    protected int getResponseViewType(int index) {
        return 302;
    }
    
    @Override
    protected void onResponseProgressChanged(int index, SeekBar bar, int value, boolean fromUser) {
        // Every change is stored, whether or not the user made it, and row 0 is redrawn.
        data.setResponse(value);
        notifyResponseItemChanged(0);
    }
}
