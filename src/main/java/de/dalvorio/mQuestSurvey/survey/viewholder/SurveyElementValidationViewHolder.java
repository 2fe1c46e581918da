/*
 * Shows a validation message in the text view found inside the container; it takes no input.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.widget.TextView;

import de.dalvorio.mQuestSurvey.R;

public class SurveyElementValidationViewHolder extends AbstractViewHolder  {

    private TextView textView;

    public SurveyElementValidationViewHolder(View containerView, ViewHolderEventListener listener) {
        super(containerView, listener);
        textView = (TextView) containerView
                .findViewById(R.id.survey_element_composite_validation_text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        /**
         * No interaction here
         */
    }

    public void setText(final String text) {
        textView.setText(text);
    }
}
