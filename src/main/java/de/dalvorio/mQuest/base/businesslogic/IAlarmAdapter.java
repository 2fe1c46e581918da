package de.dalvorio.mQuest.base.businesslogic;

/**
 * Event action names and the task id extra key. Senders and receivers match on these exact
 * strings, so changing one value separates them.
 */
public interface IAlarmAdapter
{
	public static final String TASK_END_EVENT = "de.dalvorio.mQuestSurvey.TASK_END_EVENT";

	public static final String TASK_START_EVENT = "de.dalvorio.mQuestSurvey.TASK_START_EVENT";

	public static final String TASK_UPDATE_UI_EVENT = "de.dalvorio.mQuestSurvey.TASK_UPDATE_UI_EVENT";
	
	public static final String TASK_ID_EXTRA = "de.dalvorio.mQuestSurvey.extra.TASK_ID";
	
	public static final String TASK_LOCAL_NOTIFICATION = "de.dalvorio.mQuestSurvey.TASK_LOCAL_NOTIFICATION";
	
	/**
	 * schedules notification for given value in UNIXTIME<br>
	 * taskId is not required for dead timeframe alarm
	 */
	public void scheduleAlarm(final String action, final long time, final String taskId);
}
