/*
 * Gives read access to a task's id, version, name, status, descriptions, availability,
 * questionnaire, time window and due time, flags, parameters, category and chapter presets, plus a
 * settable task type.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.mQuest.tasks.TaskAvailability;

import java.util.Hashtable;
import java.util.List;

/**
 * Model interface for mQuest InterviewTask and MediaCapturingTask.
 * 
 * 
 * Interface contains the representation of a task and methods to manage the
 * task-data
 */
public interface IBTask {

    /**
     * Task type codes for setTaskType and getTaskType: standard, generated, or both.
     */
    public static final int TASK_TYPE_STANDARD_TASK = 100;
    public static final int TASK_TYPE_GENERATED_TASK = 101;
    public static final int TASK_TYPE_BOTH = 102;

    public String getId();

    public long getVersion();

    public String getName();

    public int getStatus();

    public String getShortDescription();

    public String getDetailDescription();

    public TaskAvailability getTaskAvailability();

    public String getQuestionnaire();

    public long getStartTimestamp();

    public long getEndTimestamp();

    public boolean isTraining();

    public boolean isNotifyAtTaskStart();

    public long getFinishType();

    public Hashtable getTaskParameter();

    public String getCategoryId();

    public boolean isRejectAbortEnabled();

    public int getTaskType();

    public void setTaskType(int taskType);

    /**
     * A Hashtable from a string key to the list of IBChapterPreset objects available under that
     * key.
     */
    public Hashtable<String, List<IBChapterPreset>> getChapterPresets();
    
    public long getDueTimestamp();

}
