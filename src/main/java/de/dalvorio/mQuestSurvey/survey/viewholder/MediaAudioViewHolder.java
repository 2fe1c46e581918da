/*
 * Shows audio record and playback controls in a row. Four I18N-labelled buttons send clicks to the
 * event listener with the row position. setState chooses which buttons are visible: stop alone
 * while playing or recording, record alone while waiting to record or when recording is disabled,
 * and play with delete while waiting for playback.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.widget.Button;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;

public class MediaAudioViewHolder extends AbstractViewHolder implements View.OnClickListener	{
	
	/**
	 * Each state passed to setState maps to one button layout.
	 */
	public enum MediaAudioState {
		PLAYING,
		RECORDING,
		WAIT_FOR_RECORDING,
		WAIT_FOR_PLAYBACK,
		RECORDING_DISABLED
	}
	
	private Button recordButton;
	private Button playButton;
	private Button stopButton;
	private Button deleteButton;
	
	
	public MediaAudioViewHolder(View itemView,
			ViewHolderEventListener eventListener) {
		super(itemView, eventListener);
		
		recordButton = (Button) itemView.findViewById(R.id.record_button);
		recordButton.setText(I18NTexts.getI18NText("MEDIA_START_RECORDING"));
		recordButton.setOnClickListener(this);
		
		playButton = (Button) itemView.findViewById(R.id.play_button);
		playButton.setText(I18NTexts.getI18NText("MEDIA_PLAY_AUDIO"));
		playButton.setOnClickListener(this);
		
		stopButton = (Button) itemView.findViewById(R.id.media_stop);
		stopButton.setText(I18NTexts.getI18NText("MEDIA_STOP"));
		stopButton.setOnClickListener(this);
		
		deleteButton = (Button)itemView.findViewById(R.id.delete_button);
		deleteButton.setText(I18NTexts.getI18NText("MEDIA_DELETE"));
		deleteButton.setOnClickListener(this);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// All four buttons are switched whether or not they are visible; a later setState call can
		// change the record button again.
		recordButton.setEnabled(enabled);
		playButton.setEnabled(enabled);
		stopButton.setEnabled(enabled);
		deleteButton.setEnabled(enabled);
	}
	
	public void setState(MediaAudioState state) {
		// Of the enabled states, only the record button's is changed here: enabled when waiting to
		// record, disabled when recording is disabled. The other buttons keep whatever setEnabled
		// set.
		switch (state) {
		case PLAYING:
		case RECORDING:
			stopButton.setVisibility(View.VISIBLE);
			recordButton.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			break;
		case WAIT_FOR_RECORDING:
			recordButton.setVisibility(View.VISIBLE);
			recordButton.setEnabled(true);
			playButton.setVisibility(View.GONE);
			stopButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			break;
		case WAIT_FOR_PLAYBACK:
			playButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			recordButton.setVisibility(View.GONE);
			stopButton.setVisibility(View.GONE);
			break;
		case RECORDING_DISABLED:
				recordButton.setVisibility(View.VISIBLE);
				recordButton.setEnabled(false);
				playButton.setVisibility(View.GONE);
				stopButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		eventListener.onItemClicked(getAdapterPosition(), v);
	}

}
