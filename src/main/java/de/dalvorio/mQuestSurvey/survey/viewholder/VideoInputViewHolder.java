/*
 * Shows one video-answer row with record, play and delete buttons. setState shows either the
 * record button alone or play and delete together, and every tap on any of the three is forwarded
 * to the shared ViewHolderEventListener with the row's adapter position. The button labels come
 * from I18NTexts when the holder is built.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.widget.Button;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;

public class VideoInputViewHolder extends AbstractViewHolder implements View.OnClickListener {
    private Button recordButton;
    private Button playButton;
    private Button deleteButton;

    /**
     * The two display modes that setState switches between.
     */
    public enum VideoInputState {
        READY_FOR_RECORDING, READY_FOR_PLAYBACK
    }

    public VideoInputViewHolder(View itemView, ViewHolderEventListener eventListener) {
        super(itemView, eventListener);
        recordButton = (Button) itemView.findViewById(R.id.record_button);
        recordButton.setText(I18NTexts.getI18NText("MEDIA_START_RECORDING"));
        recordButton.setOnClickListener(this);
        playButton = (Button) itemView.findViewById(R.id.play_button);
        // The play button's label is read from the MEDIA_DISPLAY_IMAGE key.
        playButton.setText(I18NTexts.getI18NText("MEDIA_DISPLAY_IMAGE"));
        playButton.setOnClickListener(this);
        deleteButton = (Button) itemView.findViewById(R.id.delete_button);
        deleteButton.setText(I18NTexts.getI18NText("MEDIA_DELETE"));
        deleteButton.setOnClickListener(this);
    }

    /**
     * GONE rather than INVISIBLE, so hidden buttons take no space in the row; a null state throws
     * NullPointerException at the switch.
     */
    public void setState(VideoInputState state) {
        switch (state) {
            case READY_FOR_PLAYBACK:
                recordButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                break;
            case READY_FOR_RECORDING:
                recordButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enables or disables all three buttons, including hidden ones, so a later setState keeps
        // the same enabled state.
        recordButton.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
        playButton.setEnabled(enabled);
    }

    @Override
    public void onClick(View view) {
        // One handler serves all three buttons; the listener tells them apart by the clicked view.
        eventListener.onItemClicked(getAdapterPosition(), view);
    }
}
