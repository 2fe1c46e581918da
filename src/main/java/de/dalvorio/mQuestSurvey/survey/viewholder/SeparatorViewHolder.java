/*
 * A plain spacer whose height callers set in pixels; it takes no input.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.view.ViewGroup;

import de.dalvorio.mQuestSurvey.R;

public class SeparatorViewHolder extends AbstractViewHolder {

    private View separatorView;

    public SeparatorViewHolder(View containerView, ViewHolderEventListener listener) {
        super(containerView, listener);
        separatorView = containerView.findViewById(R.id.survey_element_separator);
    }

    @Override
    public void setEnabled(boolean enabled) {
        /**
         * no interaction allowed
         */
    }

    public void setSeparatorHeight(final int height) {
        // Relies on the view already having layout params, as inflated views do; the height is
        // changed in place and then set again.
        ViewGroup.LayoutParams params = separatorView.getLayoutParams();
        params.height = height;
        separatorView.setLayoutParams(params);
    }
}
