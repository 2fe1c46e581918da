package de.dalvorio.mQuest.base.businesslogic.model;

import java.util.Hashtable;

/**
 * This chapter-specific representation of an resultUnit.
 */
public interface IBChapterPreset {

    /**
     * Returns a unique identifier for the preset.
     */
    public int getIndex();

    /**
     * Returns a label for the preset, which can be shown to a participant upon
     * preset selection or evaluated in a condition in dynamic chapter
     * repeat/skip evaluation.
     */
    public String getLabel();

    /**
     * Returns all parameters which belong to the preset.
     */
    public Hashtable<String, String> getParameters();

}
