/*
 * Schedules a one-shot wake-up alarm that sends a broadcast to TaskEventReceiver at a given
 * wall-clock time and carries the task id. Each call first cancels any pending alarm whose intent
 * matches, then sets the new one, so scheduling the same alarm id and task id again replaces the
 * old alarm instead of adding a second one.
 */
package de.dalvorio.mQuestSurvey.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import de.dalvorio.mQuest.base.businesslogic.IAlarmAdapter;
import de.dalvorio.mQuestSurvey.context.MQuestApplicationContext;
import de.dalvorio.mQuestSurvey.receiver.TaskEventReceiver;

public class AlarmAdapter implements IAlarmAdapter {

    @Override
    public void scheduleAlarm(final String alarmId, final long timeStamp, final String taskId){

        // setting alarm

        Context context = MQuestApplicationContext.getContext();

        AlarmManager chosenAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(context, TaskEventReceiver.class);

        // The action and the category decide whether two intents count as equal when
        // PendingIntents are matched. Extras are not compared, so the task id extra alone cannot
        // tell two alarms apart.
        alarmIntent.setAction(alarmId);

        alarmIntent.putExtra("de.dalvorio.mQuestSurvey.extra.TASK_ID", taskId);

        alarmIntent.addCategory(taskId);

        // if the alarm is already running, cancel it

        // TODO: what if intent with same id/category and action but with different taskId is already set?

        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, 0,
                        alarmIntent, PendingIntent.FLAG_IMMUTABLE);

        chosenAlarmManager.cancel(pendingIntent);

        // RTC_WAKEUP reads timeStamp as milliseconds since the epoch and wakes the device when the
        // alarm fires.
        chosenAlarmManager.set(AlarmManager.RTC_WAKEUP,
                timeStamp,
                pendingIntent);
    }

}
