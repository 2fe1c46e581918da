/*
 * Shows one duration line in a row: a label, a number and a unit. Each of the three setters
 * replaces the label with the text for maximum, recording or playback duration and writes the
 * number. None of them changes the unit, which stays as set in the constructor.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;

public class MediaInfoViewHolder extends AbstractViewHolder {
	
	private TextView infoDescLabel;
	private TextView durationTextView;
	private TextView durationUnitTextView; 

	public MediaInfoViewHolder(View itemView,
			ViewHolderEventListener eventListener) {
		super(itemView, eventListener);
		
		infoDescLabel = (TextView) itemView.findViewById(R.id.media_info_desc_label);
		infoDescLabel.setText(I18NTexts.getI18NText("MEDIA_MAX_RECORDING_DURATION_LABEL"));
		
		durationTextView = (TextView) itemView.findViewById(R.id.media_info_duration_text_view);
		// Placeholder values shown until one of the setters runs.
		durationTextView.setText("0");
		
		durationUnitTextView = (TextView) itemView.findViewById(R.id.media_info_duration_unit_text_view);
		durationUnitTextView.setText("sec");
	}
	
	@Override
	public void setEnabled(boolean enabled) {
	}
	
	public void setMaxRecordingDuration(int duration) {
		infoDescLabel.setText(I18NTexts.getI18NText("MEDIA_MAX_RECORDING_DURATION_LABEL"));
        // The number is shown as given, with no formatting; 90 shows as "90" beside the unit.
        durationTextView.setText(String.valueOf(duration));
	}

	public void setRecordingDuration(int duration) {
		infoDescLabel.setText(I18NTexts.getI18NText("MEDIA_RECORDING_DURATION_LABEL"));
        durationTextView.setText(String.valueOf(duration));
	}
	
	public void setPlaybackDuration(int duration) {
		infoDescLabel.setText(I18NTexts.getI18NText("MEDIA_PLAYBACK_DURATION_LABEL"));
        durationTextView.setText(String.valueOf(duration));
	}
}
