package de.dalvorio.mQuest.base.businesslogic;

import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.tasks.TaskTransferObject;

/**
 * Task business logic: loading, status updates, alarms and start checks. Tasks are addressed by
 * their string id.
 */
public interface IMQuestTaskBL
{

	/**
	 * loads all relevant tasks for this device from db
	 */
	public IBTask[] loadTasks();

	/**
	 * load one task from db
	 */
	public IBTask loadTaskById(final String taskId);

	/**
	 * sets up some helper information for the business task
	 */
	public TaskTransferObject generateTask(final String taskLink, final String password);

	/**
	 * this is needed if we do a reject
	 */
	public TaskTransferObject generateDummyTask(final String taskId);

	/**
	 * Used in the reject flow together with generateDummyTask above.
	 */
	public void rejectTask(final String taskId);

	/**
	 * this is needed if we abort a running task e.g. by hitting home button in main menu
	 */
	public void abortTask(final String taskId);

	/**
	 * updates all tasks alarms
	 */
	public void initializeOrUpdateTaskAlarms();

	/**
	 * updates time answered in db for given task id
	 */
	public void setTaskInProgress(final String taskId);

	/**
	 * check a given task regarding start time and whether it was already reported as running
	 */
	public boolean isTaskStartable(final IBTask task, final boolean considerGeofence);

	/**
	 * check isTaskStartable but only cares about timeframe and all status
	 * if respectTaskStartLimitation is true only allow tasks below TASKSTATUS_ANSWERED
	 */
	public boolean isTaskStartableByTaskStatus(final IBTask task, final boolean considerGeofence);

	/**
	 * check a given task regarding start time
	 */
	public boolean isInTimeFrame(final IBTask task);

	/**
	 * updates this tasks database state
	 * available, inprogress, finished, dead
	 */
	public void updateTaskStatus(final String taskId);

	/**
	 * depending on respectTaskStartLimitation return change visibility of task
	 */
	boolean isTaskVisible(IBTask task);

	/**
	 * A task may have no geofence configured, so check this before relying on the fence result.
	 */
	public boolean isGeoFenceConfigured(final IBTask task);

	/**
	 * The name includes past presence in the fence, not only the current position.
	 */
	public boolean isOrWasInGeoFence(final IBTask task);

	/**
	 * Counterpart of isGeoFenceConfigured for the task's time window.
	 */
	public boolean isTimeframeConfigured(final IBTask task);

	/**
	 * if respectTaskStartLimitation is true filter out any tasks that are already answered (also in paused state)
	 */
	IBTask[] getVisibleTasks(IBTask[] tasks);

	/**
	 * task is inside and task can be finished outside of timeframe set to TASKSTATUS_FINISHED_PAUSED
	 */
	public boolean updateTaskStatusConsideringTimeframe(final IBTask task);

	/**
	 * does this task have the finish type TASK_FINISHTYPE_REPEAT
	 */
	public boolean isTaskWithFinishTypeAndPausedResult(final IBTask task);

	/**
	 * Returns a status text for the task. The detailed flag selects the longer form.
	 */
	public String getTaskStatusInfo(final IBTask task, final boolean detailed);

	/**
	 * does task have a result that is paused, return its resultId
	 */
	public int getFirstPausedResultIdForTask(final IBTask task);

	/**
	 * returns true if there is at least one task which is not "waiting for getting inside range"
	 */
	public boolean tasksMayAppearSoon(final IBTask[] taskGroup);
}
