/*
 * Shows a localized label and a "current / max" counter for a ranking, plus a reset button whose
 * clicks go to the event listener with the adapter position. Enabling or disabling affects only
 * the reset button.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;

public class RankInfoViewHolder extends AbstractViewHolder implements View.OnClickListener {

    private TextView rankInfoLabel;
    private TextView rankInfoValue;
    private ImageButton rankInfoResetButton;

    public RankInfoViewHolder(View containerView, ViewHolderEventListener listener) {
        super(containerView, listener);

        rankInfoLabel = (TextView) containerView.findViewById(R.id.rank_info_label);
        rankInfoLabel.setText(I18NTexts.getI18NText("QUESTIONING_RANK_CHOICE_LABEL"));
        rankInfoValue = (TextView) containerView.findViewById(R.id.rank_info_value);
        rankInfoResetButton = (ImageButton) containerView.findViewById(R.id.rank_info_reset);
        rankInfoResetButton.setOnClickListener(this);

    }

    public void setRankInfo(final int current, final int max) {
        // For example, current 2 and max 5 show "2 / 5"; the values are not range-checked.
        rankInfoValue.setText(String.valueOf(current) + " / " + String.valueOf(max));
    }

    @Override
    public void setEnabled(boolean enabled) {
        rankInfoResetButton.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        // v is always the reset button, the only view this holder listens to.
        eventListener.onItemClicked(getAdapterPosition(), v);
    }
}
