package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.SortedHashtable;

import java.util.Hashtable;

/**
 * Interface for traversing a tree with plausibility and executional constraints checks
 */
public interface ITreeElementCheck {

    /**
     * Checks the element at elementPosition; isFinalCheck is passed through to the implementation.
     */
    boolean checkElement(int elementPosition, int myElementType, SortedHashtable data, Hashtable plausibilities, boolean isFinalCheck);

}
