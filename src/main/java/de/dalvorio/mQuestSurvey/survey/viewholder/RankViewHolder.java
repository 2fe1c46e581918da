/*
 * One selectable row of a ranking list; the whole row is the click target and reports to the event
 * listener. setRank switches the row between unranked (selector background, no number, unchecked)
 * and ranked (blue background, number, separator, checked). setEnabled(false) paints the row light
 * grey.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import de.dalvorio.mQuestSurvey.R;

public class RankViewHolder extends AbstractViewHolder implements View.OnClickListener {
    private View rankContainer;

    private TextView rankNumber;
    private TextView rankSeparator;

    private CheckedTextView rankValue;

    public RankViewHolder(View containerView, ViewHolderEventListener listener) {
        super(containerView, listener);
        rankContainer = containerView;
        // The container is the only view with a listener, so v in onClick is always the container.
        containerView.setOnClickListener(this);

        /**
         * Don't set listeners on the child elements of rankContainer. Otherwise parent elements
         * of rankContainer don't receive inputs from them (e.g. the GridView)
         */
        rankNumber = containerView.findViewById(R.id.rank_number);
        rankSeparator = containerView.findViewById(R.id.rank_separator);
        rankValue = containerView.findViewById(R.id.rank_value);
    }

    public void setRankText(final CharSequence rankText) {
        rankValue.setText(rankText);
    }

    /**
     * null means unranked. Rank 3 shows "3", the separator, a check, and the background rgb(16,
     * 109, 206).
     */
    public void setRank(final Integer rank) {
        if(rank == null) {
            // Restores the platform list selector so the row shows press feedback again.
            rankContainer.setBackgroundResource(android.R.drawable.list_selector_background);
            rankNumber.setText("");
            rankSeparator.setVisibility(View.GONE);
            rankValue.setChecked(false);
        } else {
            rankContainer.setBackgroundColor(Color.rgb(16, 109, 206));
            rankNumber.setText(String.valueOf(rank));
            rankSeparator.setVisibility(View.VISIBLE);
            rankValue.setChecked(true);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        rankContainer.setEnabled(enabled);
        // Enabling again does not undo the grey; the background stays grey until setRank repaints
        // it.
        if(!enabled) {
            rankContainer.setBackgroundColor(Color.LTGRAY);
        }
    }

    @Override
    public void onClick(View v) {
        eventListener.onItemClicked(getAdapterPosition(), v);
    }
}
