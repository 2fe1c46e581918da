/*
 * Wraps one button with text and an optional left icon; clicks go to the event listener with the
 * adapter position.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import de.dalvorio.mQuestSurvey.R;

public class SingleButtonViewHolder extends AbstractViewHolder implements View.OnClickListener {

    private final Button button;

    public SingleButtonViewHolder(View containerView, ViewHolderEventListener listener) {
        super(containerView, listener);
        button = (Button) containerView.findViewById(R.id.survey_single_button);
        button.setOnClickListener(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }

    public void setButtonText(final String text) {
        button.setText(text);
    }

    public void setIcon(Drawable drawable) {
        // The drawable goes on the left at its intrinsic size, and null removes it.
        button.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
    }

    @Override
    public void onClick(View v) {
        eventListener.onItemClicked(getAdapterPosition(), v);
    }
}
