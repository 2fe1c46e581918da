package de.dalvorio.mQuestSurvey.survey.components;

import android.view.View;

/**
 * Describes one button of the questioning navigation bar built by {@link SurveyNavigationBar}: its icon (or
 * {@code -42} for a text-only button), its click action and its texts.
 */
public class QuestioningNavigationBarButtonModel {

    private int iconResource;
    private View.OnClickListener action;
    private String contentDescription;
    private String details;
    private String label;

    public QuestioningNavigationBarButtonModel() {
    }

    /** @return the drawable resource of the button, -42 marks a text-only button */
    public int getIconResource() {
        return iconResource;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public View.OnClickListener getAction() {
        return action;
    }

    public void setAction(View.OnClickListener action) {
        this.action = action;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    /** @return the detail text shown below the label of the left button, may be null */
    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    /** @return the label of the button, may be null */
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
