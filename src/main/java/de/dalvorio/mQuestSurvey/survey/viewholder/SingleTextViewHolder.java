/*
 * The container view itself is the text view; callers set its text, padding and gravity, and it
 * takes no input.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.widget.TextView;

public class SingleTextViewHolder extends AbstractViewHolder {

    private TextView textView;

    public SingleTextViewHolder(View containerView, ViewHolderEventListener listener) {
        super(containerView, listener);
        // The container has to be a TextView, or this cast throws ClassCastException.
        textView = (TextView) containerView;
    }

    @Override
    public void setEnabled(boolean enabled) {
        /**
         * No actions here
         */
    }

    public void setText(final CharSequence text) {
        textView.setText(text);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        textView.setPadding(left, top, right, bottom);
    }
    public void setPadding(int padding) {
        // Applies the same pixel padding to all four sides.
        textView.setPadding(padding,padding,padding, padding);
    }

    public void setGravity(int gravity) {
        textView.setGravity(gravity);
    }
}
