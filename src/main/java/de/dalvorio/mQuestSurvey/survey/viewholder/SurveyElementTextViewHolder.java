/*
 * Records whether the container is a WebView, giving HTML, or any other view, giving PLAIN, in the
 * public type field that callers read. It takes no input.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;
import android.webkit.WebView;

public class SurveyElementTextViewHolder extends AbstractViewHolder  {

    public enum SurveyElementTextType {
        PLAIN,
        HTML
    }

    public SurveyElementTextType type;

    public SurveyElementTextViewHolder(View containerView, ViewHolderEventListener listener) {
        super(containerView, listener);
        Class viewClass = containerView.getClass();
        // isAssignableFrom also counts subclasses of WebView as HTML.
        if(WebView.class.isAssignableFrom(viewClass)) {
            type = SurveyElementTextType.HTML;
        } else {
            type = SurveyElementTextType.PLAIN;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        /**
         * No interaction here
         */
    }

}
