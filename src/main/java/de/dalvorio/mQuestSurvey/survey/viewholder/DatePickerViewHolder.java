/*
 * Binds a date picker that starts at today's date and reports every date change to the listener
 * with the adapter position.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.widget.DatePicker;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.survey.SurveyAccess;

import java.util.Calendar;

public class DatePickerViewHolder extends AbstractViewHolder implements DatePicker.OnDateChangedListener {

	private DatePicker datePicker;
	
	public DatePickerViewHolder(View v, ViewHolderEventListener eventListener, SurveyAccess surveyAccess) {
		super(v, eventListener);
		datePicker = (DatePicker) v.findViewById(R.id.date_picker_input);
		
		
		// Blocking focus for the picker's child views keeps the date fields from being edited with
		// the keyboard.
		if(!surveyAccess.canEditDatePickerWithKeyboard())
		{
			datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		}
		
		Calendar calendar = Calendar.getInstance();
		// Initialization registers this holder as the change listener; Calendar months are
		// zero-based, so the picker receives them as they are.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);

	}

	@Override
	public void setEnabled(boolean enabled) {
		datePicker.setEnabled(enabled);
	}
	

	/**
	 * The month is zero-based, as in Calendar; for example, 0 means January.
	 */
	public void setDate(int year, int month, int day) {
		datePicker.updateDate(year, month, day);
	}
	
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		eventListener.onDateChanged(getAdapterPosition(), view, year, monthOfYear ,dayOfMonth);
	}

}
