package de.dalvorio.mQuestSurvey.survey;

/**
 * Settings that decide whether text and date inputs use a reduced EditText or the keyboard instead
 * of a dialog.
 */
public interface SurveyAccess {
	
	/**
	 * Determines if an EditText fails to extract UI (generally) if the
	 * survey is speparated into portions, so the EditText is embedded
	 * into a scrolling area, and no skin config is set that otherwise
	 * enforces EditText enlarging for Text input questions.
	 * <p>
	 * @return true if EditText with reduced size shall be used
	 */
	public boolean avoidExtractUIForEditText();
	
	/**
	 * Determines if an Android DatePickerDialog shall be shown when 
	 * clicking on the button to input a date (when using the date
	 * picker (ET date questions) question adapter item), or just
	 * show the EditText keyboard in order to edit by direct text 
	 * input, if allowed. 
	 * <p>
	 * @return true if keyboard shall be used and DatePickerDialog is
	 * not considered
	 */
	public boolean canEditDatePickerWithKeyboard();
	
	

}
