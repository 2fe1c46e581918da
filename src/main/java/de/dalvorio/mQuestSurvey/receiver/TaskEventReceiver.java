package de.dalvorio.mQuestSurvey.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.dalvorio.mQuest.base.businesslogic.IAlarmAdapter;
import de.dalvorio.mQuest.base.businesslogic.IMQuestTaskBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.context.MQuest;

/**
 * Receives the task alarms scheduled by {@link de.dalvorio.mQuestSurvey.alarm.AlarmAdapter}: at the start and the end
 * of a task's time frame the task status is updated, for a task to be notified at its start a notification is shown.
 * Visible task lists are told to refresh by the local broadcast {@link IAlarmAdapter#TASK_UPDATE_UI_EVENT}.
 */
public class TaskEventReceiver extends BroadcastReceiver {

	private static final String NOTIFICATION_CHANNEL_ID = "mquest_tasks";

	@Override
	public void onReceive(Context context, Intent intent) {
		String taskId = intent.getStringExtra(IAlarmAdapter.TASK_ID_EXTRA);
		if (taskId == null) {
			return;
		}
		IMQuestTaskBL taskBL = getBaseFactory(context).getMQuestTaskBL();
		IBTask task = taskBL.loadTaskById(taskId);
		if (task == null) {
			// the task has been deleted since the alarm was scheduled
			return;
		}

		String action = intent.getAction();
		if (IAlarmAdapter.TASK_LOCAL_NOTIFICATION.equals(action)) {
			showTaskNotification(context, task);
		} else if (IAlarmAdapter.TASK_START_EVENT.equals(action) || IAlarmAdapter.TASK_END_EVENT.equals(action)) {
			taskBL.updateTaskStatusConsideringTimeframe(task);
		}
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(IAlarmAdapter.TASK_UPDATE_UI_EVENT));
	}

	private AbstractQuestioningBaseFactory getBaseFactory(Context context) {
		try {
			return AbstractQuestioningBaseFactory.getInstance();
		} catch (IllegalStateException e) {
			// the alarm started the process: mQuest is set up without UI
			return MQuest.initializeForBackgroundMode(context);
		}
	}

	/**
	 * Tells that the task can be started now; tapping the notification opens mQuest like the launcher does.
	 */
	private void showTaskNotification(Context context, IBTask task) {
		String appName = context.getString(R.string.app_name);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(
					new NotificationChannel(NOTIFICATION_CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
		}

		Intent openMQuest = new Intent(context, MQuest.getConfiguration().getInitializeActivityClass());
		openMQuest.setAction(Intent.ACTION_MAIN);
		openMQuest.addCategory(Intent.CATEGORY_LAUNCHER);
		openMQuest.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openMQuest,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder notification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_cx_task_start)
				.setContentTitle(appName)
				.setContentText(task.getName())
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		NotificationManagerCompat.from(context).notify(task.getId().hashCode(), notification.build());
	}
}
