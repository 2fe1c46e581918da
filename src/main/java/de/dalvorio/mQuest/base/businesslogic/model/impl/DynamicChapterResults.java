/*
 * Groups the iterations of one dynamic chapter, keyed by Integer, with its chapter id and variable
 * name. Iterations can be read as the raw map, as a freshly sorted set, or counted by iteration
 * type.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;

import java.io.Serializable;
import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

public class DynamicChapterResults implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String dynChapterVarname;

    private int chapterId;

    /**
     * No initializer, so this stays null until setDynamicChapterIterations runs.
     */
    private HashMap<Integer, DynamicChapterIteration> dynamicChapterIterations;

    public String getDynChapterVarname()
    {
        return dynChapterVarname;
    }

    public void setDynChapterVarname(String dynChapterVarname)
    {
        this.dynChapterVarname = dynChapterVarname;
    }

    public int getChapterId()
    {
        return chapterId;
    }

    public void setChapterId(int chapterId)
    {
        this.chapterId = chapterId;
    }

    public HashMap<Integer, DynamicChapterIteration> getDynamicChapterIterations()
    {
        return dynamicChapterIterations;
    }

    public void setDynamicChapterIterations(HashMap<Integer, DynamicChapterIteration> iterations)
    {
        dynamicChapterIterations = iterations;
    }

    public SortedSet<DynamicChapterIteration> getSortedDynamicChapterIterations()
    {
        // Builds a new TreeSet on each call and so relies on DynamicChapterIteration having an
        // ordering; iterations that compare equal collapse into one element, and a null map throws
        // NullPointerException here, unlike the counters.
        return new TreeSet<DynamicChapterIteration>(dynamicChapterIterations.values());
    }

    public int countDynamicIterations()
    {
        // iteration type 101: inserted dynamically
        return getNumberOfIterations(101);
    }

    public int countPresetIterations()
    {
        // iteration type 102: preset
        return getNumberOfIterations(102);
    }

    private int getNumberOfIterations(int iterationType)
    {
        int numberOfIterations = 0;

        // A null map counts as zero iterations rather than failing.
        if (dynamicChapterIterations != null)
        {
            for (DynamicChapterIteration dynIter : dynamicChapterIterations.values())
            {
                // Example: iterations of types 101, 102 and 101 give 2 for type 101 and 1 for type
                // 102.
                numberOfIterations += dynIter.getIterationType() == iterationType ? 1 : 0;
            }
        }

        return numberOfIterations;
    }

}
