package de.dalvorio.mQuest.base.ui.model;

/**
 * Plain holder. The field is public, so it can be set without the setter, and it reads 0 until
 * set.
 */
public class DynamicOverviewUpdateContext {
    public int indexOfDeletedIteration;

    /**
     * Gets the index of deleted iteration, if the survey was stopped
     * by deleting the current iteration
     * 
     * @return the index of deleted iteration in case of stopping survey by deleting current iteration
     */
    public int getIndexOfDeletedIteration() {
        return indexOfDeletedIteration;
    }
    public void setIndexOfDeletedIteration(int indexOfdeletedIteration) {
        this.indexOfDeletedIteration = indexOfdeletedIteration;
    }
}
