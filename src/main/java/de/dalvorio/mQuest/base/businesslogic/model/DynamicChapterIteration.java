/*
 * Describes one iteration of a repeated chapter: its parent chapter, id, type (dynamic or preset),
 * index, state, an int result sequence and a server-side id. The natural ordering puts presets
 * before dynamic iterations and then sorts by index. Sort offers that ordering plus one that also
 * ranks by state.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DynamicChapterIteration implements Serializable, Comparable<DynamicChapterIteration> {

    private static final long serialVersionUID = 4171961738777936205L;

    public static final int ITERATION_TYPE_DYNAMIC = 101;
    public static final int ITERATION_TYPE_PRESET = 102;

    public static final int ITERATION_STATE_OPEN = 1;
    public static final int ITERATION_STATE_INTERRUPTED = 2;
    public static final int ITERATION_STATE_COMPLETE = 3;

    public static final int ITERATION_ID_OFFSET = 100000000;
    public static final int PRESET_ID_OFFSET = 5000000;

    private int parentChapterId;
    private int iterationId;
    private int iterationType = ITERATION_TYPE_DYNAMIC;
    private int iterationIndex;
    /**
     * Defaults to 0, which matches none of the ITERATION_STATE constants until a state is set.
     */
    private int iterationState;

    /**
     * The setter stores this same array and the getter returns it, so changes made through either
     * reference show up here.
     */
    private int[] iterationResultSequence;

    /**
     * Stays -1 until a server-side id is assigned through setServerSideId.
     */
    private long serverSideId = -1;

    public int getParentChapterId() {
        return parentChapterId;
    }

    public void setParentChapterId(int parentChapterId) {
        this.parentChapterId = parentChapterId;
    }

    public int getIterationId() {
        return iterationId;
    }

    public void setIterationId(int iterationId) {
        this.iterationId = iterationId;
    }

    public int getIterationIndex() {
        return iterationIndex;
    }

    public void setIterationIndex(int iterationIndex) {
        this.iterationIndex = iterationIndex;
    }

    public int getIterationState() {
        return iterationState;
    }

    public void setIterationState(int iterationState) {
        this.iterationState = iterationState;
    }

    public int[] getIterationResultSequence() {
        return iterationResultSequence;
    }

    public void setIterationResultSequence(int[] iterationResultSequence) {
        this.iterationResultSequence = iterationResultSequence;
    }

    public long getServerSideId() {
        return serverSideId;
    }

    public void setServerSideId(long serverSideId) {
        this.serverSideId = serverSideId;
    }

    public int getIterationType() {
        return iterationType;
    }

    public void setIterationType(int iterationType) {
        this.iterationType = iterationType;
    }

    /**
     * Preset Chapter Iterations come before dynamic iterations.
     * Ordering by index is only valid inside 2 iterations of the same type
     */
    @Override
    public int compareTo(DynamicChapterIteration o) {
        // Type decides first: a preset this against a dynamic o gives -1, and the reverse gives 1.
        // With equal types, index 2 against index 5 gives -1, so lower indexes come first.
        if (o.getIterationType() != this.getIterationType()) {
            if (this.getIterationType() == ITERATION_TYPE_PRESET) {
                return -1;
            }
            return 1;
        }
        if (o.getIterationIndex() > iterationIndex) {
            return -1;
        } else if (o.getIterationIndex() < iterationIndex) {
            return 1;
        } else {
            return 0;
        }
    }

    public static class Sort {

        public static void byType(List<DynamicChapterIteration> list) {
            // Uses compareTo, so presets come first and each type is in ascending index;
            // Collections.sort is stable, so equal elements keep their list order.
            Collections.sort(list);
        }

        public static void byState(List<DynamicChapterIteration> list) {
            Collections.sort(list, new Comparator<DynamicChapterIteration>() {

                @Override
                public int compare(DynamicChapterIteration lhs,
                    DynamicChapterIteration rhs) {
                    // Presets are more important than dynamics
                    if (lhs.getIterationType() != rhs.getIterationType()) {
                        // Compares rhs to lhs so that the larger type value comes first: preset
                        // (102) sorts before dynamic (101).
                        return Integer.valueOf(rhs.getIterationType()).compareTo(
                            lhs.getIterationType());
                    }
                    // Lower iteration states are higher priority than high ones
                    if (lhs.getIterationState() != rhs.getIterationState()) {
                        // Ascending state puts open (1) before interrupted (2) before complete
                        // (3). For example, of two presets in states 3 and 1, the one in state 1
                        // sorts first regardless of index.
                        return Integer.valueOf(lhs.getIterationState())
                                .compareTo(rhs.getIterationState());
                    }
                    // Otherwise ordered by iteration index
                    return Integer.valueOf(lhs.getIterationIndex()).compareTo(
                        rhs.getIterationIndex());
                }
            });
        }
    }

}
