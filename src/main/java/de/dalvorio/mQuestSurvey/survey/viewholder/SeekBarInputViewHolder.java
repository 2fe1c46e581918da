/*
 * Maps an integer answer range onto a SeekBar, whose progress starts at zero, by storing the
 * minimum as an offset. setRange has to run before setValue so the offset is correct. Moves by the
 * user are reported to the event listener as answer values, while progress set from code is not
 * reported.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;

public class SeekBarInputViewHolder extends AbstractViewHolder implements SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBar;
    private TextView seekBarValue;
    private TextView labelForSeekBarValue;
    private TextView minValueText;
    private TextView maxValueText;
    /**
     * The offset between progress and answer value; it stays 0 until setRange runs.
     */
    private int minValue;

    public SeekBarInputViewHolder(View containerView, ViewHolderEventListener listener) {
        super(containerView, listener);

        labelForSeekBarValue = (TextView) containerView.findViewById(R.id.seek_bar_label_for_value);
        labelForSeekBarValue.setText(I18NTexts.getI18NText("QUESTIONING_SCALE_LABEL"));
        seekBarValue = (TextView) containerView.findViewById(R.id.seek_bar_value_text_view);
        seekBar = (SeekBar) containerView.findViewById(R.id.seek_bar_input);
        seekBar.setOnSeekBarChangeListener(this);
        minValueText = (TextView) containerView.findViewById(R.id.seek_bar_min_text_view);
        maxValueText = (TextView) containerView.findViewById(R.id.seek_bar_max_text_view);
    }

    public void setRange(int minValue, int maxValue) {
        this.minValue = minValue;
        minValueText.setText(String.valueOf(minValue));
        maxValueText.setText(String.valueOf(maxValue));
        // For min 1 and max 7 the bar runs from 0 to 6, and progress 0..6 stands for 1..7.
        seekBar.setMax(maxValue - minValue);
    }

    /**
     * With min 1, setValue(5) sets progress 4. The value text changes only here, not during user
     * drags.
     */
    public void setValue(int value) {
        int progress = value - minValue;
        seekBar.setProgress(progress);
        seekBarValue.setText(String.valueOf(value));
    }

    @Override
    public void setEnabled(boolean enabled) {
        seekBar.setEnabled(enabled);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int newProgress, boolean isFromUser) {
        // Skips changes made from code, such as setValue, so they are not reported back to the
        // listener.
        if(!isFromUser)
            return;

        // Converts progress back to the answer value: progress 4 with min 1 gives 5.
        int actlValue = minValue + newProgress;

        eventListener.onProgressChanged(getAdapterPosition(), seekBar, actlValue, isFromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Reports the end of a drag, separate from the value updates.
        eventListener.onStopTrackingTouch(getAdapterPosition(), seekBar);
    }
}
