/*
 * Shows a time picker in 24-hour mode and forwards each time change to the event listener with the
 * adapter position. Typing into the picker is blocked unless the survey access allows editing with
 * the keyboard.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.widget.TimePicker;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.survey.SurveyAccess;

public class TimePickerViewHolder extends AbstractViewHolder implements TimePicker.OnTimeChangedListener {

    private TimePicker timePicker;
    public TimePickerViewHolder(View containerView, ViewHolderEventListener listener, SurveyAccess access) {
        super(containerView, listener);
        timePicker = (TimePicker) containerView.findViewById(R.id.time_picker_input);
        if(!access.canEditDatePickerWithKeyboard()) {
            // FOCUS_BLOCK_DESCENDANTS keeps the picker's inner fields from taking focus, so they
            // cannot be typed into.
            timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        }
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        timePicker.setEnabled(enabled);
    }

    /**
     * hours is on the 24-hour scale, 0 to 23, to match the 24-hour view.
     */
    public void setTime(int hours, int minutes) {
        timePicker.setCurrentHour(hours);
        timePicker.setCurrentMinute(minutes);
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // hourOfDay runs from 0 to 23.
        eventListener.onTimeChanged(getAdapterPosition(), view, hourOfDay, minute);
    }
}
