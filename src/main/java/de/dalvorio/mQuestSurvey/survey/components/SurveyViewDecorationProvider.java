package de.dalvorio.mQuestSurvey.survey.components;

/**
 * SurveyViewDecoration asks this for each drawn child and for the item above each offset item.
 */
public interface SurveyViewDecorationProvider {

    /**
     * Return whether the view at a specific adapter position should be decorated
     *
     * @param adapterPosition The position of the view queried whether it needs to be decorated
     * @return {@code true} if the view at this position needs to be decorated, otherwise
     * {@code false}
     */
    boolean isDecorated(int adapterPosition);

}
