/*
 * Five task visibility and startability modes, tied to time frames or geo fences, with lookup by
 * ordinal.
 */
package de.dalvorio.mQuest.tasks;

public enum TaskAvailability {
    ALWAYS_VISIBLE_ALWAYS_STARTABLE,
    ALWAYS_VISIBLE_STARTABLE_IN_TIMEFRAME,
    VISIBLE_IN_TIMEFRAME_STARTABLE_IN_TIMEFRAME,
    ALWAYS_VISIBLE_STARTABLE_IN_GEO_FENCE,
    VISIBLE_IN_GEO_FENCE_STARTABLE_IN_GEO_FENCE;

    /**
     * Returns null when no ordinal matches, e.g. 5 or -1.
     */
    public static TaskAvailability valueOf(int anInt) {
        TaskAvailability retVal = null;
        for(TaskAvailability availability : values()) {
            if(availability.ordinal() == anInt) {
                retVal = availability;
                break;
            }
        }
        return retVal;
    }
}
