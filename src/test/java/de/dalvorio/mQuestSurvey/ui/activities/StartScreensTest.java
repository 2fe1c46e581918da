/*
 * Checks the screens the app opens with, in Robolectric: the root grid of categories, the task
 * list and its rows, the back key, messages sent from other threads, and task alarms. Each test
 * starts the app with a server configured and keeps the factory that start() returns for the task
 * DAO and business logic. It stores surveys through MQuestApp, opens a screen and follows the
 * intents it starts, and @After resets the app.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.category.IPreStartScreenCategory;
import de.dalvorio.mQuest.tasks.TaskTransferObject;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.category.PreStartScreenCategory;
import de.dalvorio.mQuestSurvey.testing.MQuestApp;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Root screen, task list, command messages, task alarms. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

	/**
	 * The factory of the current run, used to store a task and schedule its alarms.
	 */
	private AbstractQuestioningBaseFactory factory;

	@Before
	public void startWithServer() {
		factory = MQuestApp.start();
		MQuestApp.configureServer();
	}

	@After
	public void forget() {
		MQuestApp.reset();
	}

	@Test
	public void rootScreenShowsOneCellPerCategoryAndATapOpensItsTasks() throws Exception {
		MQuestApp.storeSurvey("QN1", "catA");
		MQuestApp.storeSurvey("QN2", "catB");
		MQuestApp.storeSurvey("QN3", "catB");

		PreStartScreenActivity root = MQuestApp.open(MQuestApp.launch(null));
		GridView grid = root.findViewById(R.id.prestartscreen_grid);
		// Three surveys in two categories give two cells.
		assertEquals(2, grid.getAdapter().getCount());
		// The cell order is not fixed, so the index of catB is taken from the first cell's
		// category id.
		int catB = ((IPreStartScreenCategory) grid.getAdapter().getItem(0)).getCategoryId().equals("catB") ? 0 : 1;
		grid.performItemClick(null, catB, catB);

		Intent tasksOfB = MQuestApp.nextStarted(root);
		// The tapped category travels as an intent extra to the task list it opens.
		assertEquals("catB", tasksOfB.getStringExtra(PreStartScreenCategory.INTENT_EXTRA_CATEGORY));
		ListView tasks = MQuestApp.awaitTasks(MQuestApp.open(tasksOfB));
		// That list shows only catB's two surveys.
		assertEquals(2, tasks.getAdapter().getCount());
	}

	@Test
	public void taskListShowsTheTasksWithTheirInfosAndStartsATappedOne() throws Exception {
		MQuestApp.storeSurvey("QN1", "catA");
		MQuestStart start = MQuestApp.openTaskList();
		ListView tasks = start.findViewById(R.id.mquest_start_task_list);
		View row = tasks.getAdapter().getView(0, null, tasks);
		assertEquals("QN1", ((TextView) row.findViewById(R.id.start_screen_task_item_taskName)).getText().toString());
		// The short description starts with the completed count, 0 for a new survey.
		assertTrue(((TextView) row.findViewById(R.id.start_screen_task_item_taskShortDescription)).getText().toString()
				.startsWith("Completed: 0"));

		row.findViewById(R.id.start_screen_task_item_startQuestioning).performClick();
		Intent question = MQuestApp.nextStarted(start);
		assertTrue(question.getComponent().getClassName().startsWith("de.dalvorio.mQuestSurvey.ui.activities.qnTypes."));
		// The question screen is one of the qnTypes activities and gets questionActivityContext 1;
		// -1 would mean the extra is missing.
		assertEquals(1, question.getIntExtra("questionActivityContext", -1));
	}

	@Test
	public void theBackKeyLeavesTheTaskListOnTheSecondPress() {
		MQuestStart start = MQuestApp.openTaskList();
		start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first press only warns with a toast and keeps the screen open.
		assertFalse(start.isFinishing());
		assertEquals(I18NTexts.getI18NText(I18NTexts.TWO_TAB_LEAVING_CLASS_TEXT), ShadowToast.getTextOfLatestToast());
		start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(start.isFinishing());
	}

	@Test
	public void messagesFromOtherThreadsAndCommandErrorsReachTheScreen() throws Exception {
		MQuestStart start = MQuestApp.openTaskList();

		Thread worker = new Thread(() -> LocalBroadcastUtils.startWaitScreen(start, "Working"));
		// The wait screen is requested from another thread; join() makes sure the request was sent
		// before the test starts waiting.
		worker.start();
		worker.join();
		// The screen's state changes only once it handles the message, so the test polls.
		MQuestApp.await("the wait screen", start::isWaitscreenShowing);
		assertEquals("Working", start.waitScreenLabel);
		LocalBroadcastUtils.stopWaitScreen(start);
		MQuestApp.await("the wait screen to close", () -> !start.isWaitscreenShowing());

		// sync to a server that does not answer: the command's error is shown as a dialog
		MQuestApp.clickMenu(start, I18NTexts.getI18NText("START_SCREEN_SYNC_COMMAND_LABEL"));
		// The dialog is awaited, not checked right after the click.
		MQuestApp.await("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void aTaskAlarmNotifiesTheTaskAndRefreshesTheTaskList() throws Exception {
		MQuestApp.storeSurvey("QN1", "catA");
		MQuestStart start = MQuestApp.openTaskList();
		TaskTransferObject later = new TaskTransferObject();
		later.setId("T9");
		later.setName("Task T9");
		later.setQuestionnaireName("QN1");
		// One hour from now, so the alarm lies in the future.
		later.setStartTimestamp(System.currentTimeMillis() + 3_600_000);
		later.setNotifyAtTaskStart(true);
		factory.getTaskDAO().storeOrUpdateTask(later);

		// Schedules alarms for the stored tasks, T9 included.
		factory.getMQuestTaskBL().initializeOrUpdateTaskAlarms();
		ShadowAlarmManager alarms = Shadows.shadowOf(MQuestApp.app().getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The alarm fires 1 ms after the task's start time.
		assertEquals(later.getStartTimestamp() + 1, alarm.getTriggerAtMs());
		// Sends the alarm's PendingIntent as the alarm manager would when it fires.
		alarm.operation.send();

		ListView tasks = start.findViewById(R.id.mquest_start_task_list);
		// The list grows from QN1's task to two once T9 is shown.
		MQuestApp.await("the refreshed task list", () -> tasks.getAdapter().getCount() == 2);
		NotificationManager notifications = MQuestApp.app().getSystemService(NotificationManager.class);
		Notification shown = Shadows.shadowOf(notifications).getAllNotifications().get(0);
		// The notification's text is the task's name.
		assertEquals("Task T9", Shadows.shadowOf(shown).getContentText().toString());
	}
}
