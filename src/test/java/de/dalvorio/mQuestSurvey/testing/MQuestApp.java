package de.dalvorio.mQuestSurvey.testing;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.context.service.IMQuestServiceListener;
import de.dalvorio.mQuestSurvey.context.service.MQuestServiceState;
import de.dalvorio.mQuestSurvey.dao.adapter.SQLiteDbAccess;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestInitializeActivity;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestStart;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

/**
 * mQuest as Android starts it, for Robolectric tests: a fresh start per test (the app's singletons are static and
 * Robolectric keeps static state between tests), the launcher, following started activities, the options menu.
 */
public final class MQuestApp {

	/** singletons that hold the previous test's context, database or state: class, static field */
	private static final String[][] SINGLETONS = {
			{ "de.dalvorio.mQuestSurvey.context.MQuest", "INSTANCE" },
			{ "de.dalvorio.mQuestSurvey.context.MQuest", "configuration" },
			{ "de.dalvorio.mQuestSurvey.context.MQuest", "listener" },
			{ "de.dalvorio.mQuestSurvey.context.MQuestModuleImpl", "INSTANCE" },
			{ "de.dalvorio.mQuestSurvey.dao.adapter.SQLiteDbAccess", "dbAccess" },
			{ "de.dalvorio.mQuestSurvey.ui.controller.ManagementController", "managementController" },
			{ "de.dalvorio.mQuestSurvey.ui.controller.QuestioningController", "questionningController" },
			{ "de.dalvorio.mQuestSurvey.adaptor.ResultReviewController", "singleton" },
			{ "de.dalvorio.mQuestSurvey._mq.control.ManagementControl", "instance" },
			{ "de.dalvorio.mQuestSurvey.branding.ConnectionConfigManager", "instance" },
			{ "de.dalvorio.mQuest.base.AppConfig$Cache", "instance" },
			{ "de.dalvorio.mQuest.core.config.MQuestAdminBaseFactory", "baseFactory" },
			{ "de.dalvorio.mQuest.base.businesslogic.qnnaireInfo.QuestionnaireInfosController", "instance" },
			// holds the receivers of the previous test's activities
			{ "androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance" },
	};

	/** the activities {@link #open} made, with their lifecycle controllers */
	private static final Map<Activity, ActivityController<? extends Activity>> OPENED = new WeakHashMap<>();

	private MQuestApp() {
	}

	/** Forgets the previous start: the next {@link MQuest#getInstance} starts mQuest on a new database. */
	public static void reset() {
		try {
			if (peek("de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory", "baseFactory") == null) {
				return; // mQuest has not been started in this sandbox (and initializing its classes would fail)
			}
			// let the commands and background loads of the previous test end first: they would use the next database
			for (int i = 0; i < 400 && appThreadBusy(); i++) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(25);
			}
			ShadowLooper.idleMainLooper(); // what an ended worker handed to the UI thread
			// Closed only if a database was opened in this sandbox.
			if (peek("de.dalvorio.mQuestSurvey.dao.adapter.SQLiteDbAccess", "dbAccess") != null) {
				SQLiteDbAccess.getInstance().closeDatabase();
			}
			// Cleared after the database is closed, because closing it goes through the instance.
			// A renamed field fails here with an IllegalStateException.
			for (String[] singleton : SINGLETONS) {
				field(singleton[0], singleton[1]).set(null, null);
			}
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
		// This static flag of the base activity would otherwise carry over into the next test.
		AbstractMQuestBaseActivity.setUIEventHandled(false);
	}

	/** true while another thread runs app code (the idle BackendThread waits for commands) */
	private static boolean appThreadBusy() {
		// A thread counts as busy if any frame of its stack is app code. The calling thread and a
		// waiting backend thread are not counted.
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			boolean idleBackend = thread.getKey().getState() == Thread.State.WAITING
					&& "CX Backend Thread".equals(thread.getKey().getName());
			if (thread.getKey() != Thread.currentThread() && !idleBackend) {
				for (StackTraceElement frame : thread.getValue()) {
					if (frame.getClassName().startsWith("de.dalvorio.")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts mQuest (as the launcher does) and waits for the data migrations; returns the base factory. */
	public static AbstractQuestioningBaseFactory start() {
		// The reset comes first, so boot gets a new instance and a new database instead of the
		// previous test's.
		reset();
		return boot();
	}

	/** Starts mQuest as configured (MQuest.configure after {@link #reset()}) and waits for the data migrations. */
	public static AbstractQuestioningBaseFactory boot() {
		final boolean[] migrated = { false };
		// Set before getInstance so the migration callbacks cannot be missed.
		MQuest.setServiceListener(new IMQuestServiceListener() {
			public void onServiceStateChanged(MQuestServiceState state) {
			}

			public void onMigrationFinished(Context ctx) {
				migrated[0] = true;
			}

			public void onMigrationError(String migrationClass, Context ctx) {
				// A failed migration also ends the wait, so the test does not time out on it.
				migrated[0] = true;
			}
		});
		AbstractQuestioningBaseFactory factory = MQuest.getInstance(app()).getBaseFactory();
		await("data migrations", () -> migrated[0]);
		// Removed so that later starts do not report to this listener.
		MQuest.setServiceListener(null);
		return factory;
	}

	public static IMQuestPropertiesDAO properties() {
		return AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
	}

	/** A server connection is configured (a closed local port: connections fail at once). */
	public static void configureServer() {
		properties().setUTF(MQuestConfigurationKeys.GATEWAY_HOST, "127.0.0.1", true);
		properties().setUTF(MQuestConfigurationKeys.GATEWAY_PORT, "9", true);
	}

	/** Applies settings as a configuration link does (e.g. reg_cmds, adm_cmds, hide_cmds: key, value, ...). */
	public static void configure(String... keysAndValues) {
		java.util.Map<String, String> config = new java.util.HashMap<>();
		// Pairs are read in order. With an odd count the last key has no value and is dropped, and
		// a repeated key keeps its last value.
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			config.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		de.dalvorio.mQuestSurvey.context.MQuestConfigurationInitializer.applyExternalConfiguration(config, app());
	}

	/**
	 * Stores a questionnaire of the category with one question of each answer kind in chapter 10 (q1 single choice
	 * Bus/Car, q2 multiple choice Red/Blue, q3 text, q4 number) and a task for it; returns the task id.
	 */
	public static String storeSurvey(String name, String category) throws Exception {
		TestQuestionnaires survey = new TestQuestionnaires(name);
		survey.category = category;
		survey.chapter(10, "Part");
		survey.choices(survey.question(1, 1, "Mode"), "Bus", "Car");
		survey.choices(survey.question(2, 2, "Colours"), "Red", "Blue");
		survey.question(3, 3, "Remark");
		survey.question(4, 4, "Age");
		return survey.store();
	}

	/** Opens the launcher activity with the intent (null: as the home screen does) and returns the activity it starts. */
	public static Intent launch(Intent intent) {
		if (intent == null) {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		}
		// Replaces any component the given intent names.
		intent.setClass(app(), MQuestInitializeActivity.class);
		return nextStarted(Robolectric.buildActivity(MQuestInitializeActivity.class, intent).setup().get());
	}

	/**
	 * Starts mQuest with a configured server as the launcher does and follows it to the task list (the root screen
	 * passes on to it when there is at most one category); waits until the tasks are shown.
	 */
	public static MQuestStart openTaskList() {
		Activity root = open(launch(null));
		// The root screen passes on to the task list, so the second started activity is
		// MQuestStart.
		MQuestStart start = open(nextStarted(root));
		awaitTasks(start);
		return start;
	}

	/** Waits until the task list shows the tasks loaded in the background; returns the list. */
	public static ListView awaitTasks(MQuestStart start) {
		ListView tasks = start.findViewById(R.id.mquest_start_task_list);
		await("the task list", () -> tasks.getAdapter() != null);
		return tasks;
	}

	/** Waits for the next activity the given one starts. */
	public static Intent nextStarted(Activity activity) {
		// The peek waits without taking the intent. The get then takes it, so the next call waits
		// for the following start.
		await("an activity started by " + activity.getClass().getSimpleName(),
				() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	/** Creates, starts and resumes the activity of the intent as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			// The intent must name a component; without one this throws a NullPointerException.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
			// Weak keys let activities that a test drops be collected.
			OPENED.put(controller.get(), controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Pauses an activity opened here, as Android does when another one comes to the front (resume: it is back). */
	public static void moveToBack(Activity activity, boolean resume) {
		ActivityController<? extends Activity> controller = OPENED.get(activity);
		// Activities not opened through open are left as they are.
		if (controller != null) {
			if (resume) {
				controller.resume();
			} else {
				controller.pause();
			}
		}
	}

	/** Prepares the options menu as Android does when the user opens it and selects the item with the title. */
	public static boolean clickMenu(Activity activity, String title) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// The menu is prepared after it is created, as Android does, because preparing may hide or
		// retitle items. The first item with the title is selected.
		activity.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(String.valueOf(item.getTitle()))) {
				return activity.onOptionsItemSelected(item);
			}
		}
		throw new AssertionError("no menu item '" + title + "'");
	}

	/** Taps the task of the task list and chooses the command with the label from the list of its commands. */
	public static void chooseTaskCommand(MQuestStart start, int task, String label) {
		ListView tasks = awaitTasks(start);
		// Noted before the tap, so the wait below takes only the command list that the tap opens.
		Dialog previous = ShadowDialog.getLatestDialog();
		tasks.performItemClick(null, task, task);
		ListView commands = ((androidx.appcompat.app.AlertDialog) awaitDialog(previous)).getListView();
		for (int i = 0; i < commands.getAdapter().getCount(); i++) {
			if (label.equals(String.valueOf(commands.getAdapter().getItem(i)))) {
				commands.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no task command '" + label + "'");
	}

	/** Waits for a dialog other than the given one (and no wait screen) to show and returns it. */
	public static Dialog awaitDialog(Dialog previous) {
		// Wait screens (ProgressDialog) are skipped, so the wait goes on until the dialog that
		// follows them.
		await("a dialog", () -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return ShadowDialog.getLatestDialog();
	}

	/** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of an alert dialog. */
	public static void press(Dialog dialog, int button) {
		// Both AlertDialog kinds occur in the app, and they share no type with getButton.
		if (dialog instanceof androidx.appcompat.app.AlertDialog) {
			((androidx.appcompat.app.AlertDialog) dialog).getButton(button).performClick();
		} else {
			((android.app.AlertDialog) dialog).getButton(button).performClick();
		}
		// Runs whatever the click handler posted to the UI thread.
		ShadowLooper.idleMainLooper();
	}

	/** Idles the main looper until the condition holds (background threads post their results there). */
	public static void await(String what, BooleanSupplier condition) {
		// At most 200 rounds with 25 ms sleeps, about 5 s plus the idling, before the test fails.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	private static Object peek(String type, String name) throws ReflectiveOperationException {
		return field(type, name).get(null);
	}

	private static Field field(String type, String name) throws ReflectiveOperationException {
		Field field = Class.forName(type).getDeclaredField(name);
		// Needed because the static fields read and cleared here are not public.
		field.setAccessible(true);
		return field;
	}
}
