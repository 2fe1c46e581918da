/*
 * Binds a location row with capture and edit buttons. Clicks on either go to the event listener
 * with the row position and the clicked button, so the listener can tell them apart. setEnabled
 * toggles both together.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.widget.Button;

import de.dalvorio.mQuestSurvey.R;

public class GPSInputViewHolder extends AbstractViewHolder implements View.OnClickListener{
	
	/**
	 * Public fields, so callers can reach both buttons directly.
	 */
	public Button captureButton;
	public Button editButton;
	
	public GPSInputViewHolder(View itemView,
			ViewHolderEventListener eventListener) {
		super(itemView, eventListener);
		this.captureButton = (Button)itemView.findViewById(R.id.gps_capture_location_button);
		captureButton.setOnClickListener(this);
		this.editButton = (Button)itemView.findViewById(R.id.gps_edit_location_button);
		editButton.setOnClickListener(this);
	}

	@Override
	public void setEnabled(boolean enabled) {
		captureButton.setEnabled(enabled);
		editButton.setEnabled(enabled);
	}

	@Override
	public void onClick(View v) {
		eventListener.onItemClicked(getAdapterPosition(), v);
	}

}
