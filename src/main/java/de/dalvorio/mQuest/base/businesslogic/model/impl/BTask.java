/*
 * Holds one task's stored values after loading, with its descriptions already resolved to a single
 * language, for readers that use the IBTask interface. Each field is written by its setter and
 * read back unchanged by its getter. Nothing is checked, converted or copied, so fields that were
 * never set stay 0, false or null. Collection fields are kept by reference, so whoever sets or
 * gets them shares the same table with this object.
 */
package de.dalvorio.mQuest.base.businesslogic.model.impl;

import de.dalvorio.mQuest.base.businesslogic.model.IBChapterPreset;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.tasks.TaskAvailability;

import java.util.Hashtable;
import java.util.List;

/**
 * Task as loaded from the local task store, with its descriptions resolved to
 * one language.
 */
public class BTask implements IBTask {

	private String id;
	private long version;
	private String name;
	private int status;
	private String shortDescription;
	private String detailDescription;
	private TaskAvailability taskAvailability;
	private String questionnaire;
	private long startTimestamp;
	private long dueTimestamp;
	private long endTimestamp;
	private boolean training;
	private boolean notifyAtTaskStart;
	private long finishType;
	/**
	 * This is a raw Hashtable, so the compiler checks no key or value types, and readers must cast
	 * entries to whatever the filling code put in.
	 */
	private Hashtable taskParameter;
	private String categoryId;
	private boolean rejectAbortEnabled;
	private int taskType;
	/**
	 * Each string key maps to a list of presets; as a Hashtable it rejects null keys and null
	 * values on put.
	 */
	private Hashtable<String, List<IBChapterPreset>> chapterPresets;

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	@Override
	public String getDetailDescription() {
		return detailDescription;
	}

	public void setDetailDescription(String detailDescription) {
		this.detailDescription = detailDescription;
	}

	@Override
	public TaskAvailability getTaskAvailability() {
		return taskAvailability;
	}

	public void setTaskAvailability(TaskAvailability taskAvailability) {
		this.taskAvailability = taskAvailability;
	}

	@Override
	public String getQuestionnaire() {
		return questionnaire;
	}

	public void setQuestionnaire(String questionnaire) {
		this.questionnaire = questionnaire;
	}

	@Override
	public long getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(long startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	@Override
	public long getDueTimestamp() {
		return dueTimestamp;
	}

	public void setDueTimestamp(long dueTimestamp) {
		this.dueTimestamp = dueTimestamp;
	}

	@Override
	public long getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(long endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	@Override
	public boolean isTraining() {
		return training;
	}

	public void setTraining(boolean training) {
		this.training = training;
	}

	@Override
	public boolean isNotifyAtTaskStart() {
		return notifyAtTaskStart;
	}

	public void setNotifyAtTaskStart(boolean notifyAtTaskStart) {
		this.notifyAtTaskStart = notifyAtTaskStart;
	}

	@Override
	public long getFinishType() {
		return finishType;
	}

	public void setFinishType(long finishType) {
		this.finishType = finishType;
	}

	/**
	 * Returns the stored table itself, not a copy, so a caller's changes are seen by every later
	 * reader of this task; it is null until setTaskParameter is called.
	 */
	@Override
	public Hashtable getTaskParameter() {
		return taskParameter;
	}

	public void setTaskParameter(Hashtable taskParameter) {
		this.taskParameter = taskParameter;
	}

	@Override
	public String getCategoryId() {
		return categoryId;
	}

	@Override
	public boolean isRejectAbortEnabled() {
		return rejectAbortEnabled;
	}

	public void setRejectAbortEnabled(boolean rejectAbortEnabled) {
		this.rejectAbortEnabled = rejectAbortEnabled;
	}

	@Override
	public int getTaskType() {
		return taskType;
	}

	/**
	 * Unlike the other setters, this one is declared by IBTask, so code holding only the interface
	 * can change the task type after loading.
	 */
	@Override
	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	@Override
	public Hashtable<String, List<IBChapterPreset>> getChapterPresets() {
		// The same shared-reference rule as for the task parameters applies: edits to the returned
		// table or to its lists change this task's presets.
		return chapterPresets;
	}

	public void setChapterPresets(Hashtable<String, List<IBChapterPreset>> chapterPresets) {
		this.chapterPresets = chapterPresets;
	}

}
