/*
 * Adds a scan button to its superclass's user-input row. The button is labelled from I18N texts,
 * reports clicks to this holder, and takes the enabled flag once the superclass has handled
 * setEnabled.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.widget.Button;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.survey.SurveyAccess;

public class OpticalCodeViewHolder extends UserInputViewHolder	{

	private Button captureButton;

	public OpticalCodeViewHolder(View itemView, ViewHolderEventListener eventListener, SurveyAccess surveyAccess) {
		super(itemView, eventListener, surveyAccess);


		this.captureButton = (Button) this.itemView.findViewById(R.id.optical_code_capture_btn);
		this.captureButton.setText(I18NTexts.getI18NText("OPTICAL_CODE_START_SCAN"));
		this.captureButton.setOnClickListener(this);

	}

	@Override
	public void setEnabled(boolean enabled, int result) {
		super.setEnabled(enabled, result);
		this.captureButton.setEnabled(enabled);
	}

	@Override
	public View getFocusableView()	{
		// This row reports no view to focus.
		return null;
	}
}
