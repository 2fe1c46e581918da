package de.dalvorio.mQuestSurvey.survey;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.testing.MQuestApp;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestStart;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives an interview as a user does: taps a task's start button on MQuestStart, follows every activity the app
 * starts (created and resumed by Robolectric), clicks choices, types, presses the navigation bar and the options
 * menu, answers dialogs; waits for the BackendThread's work by idling the main looper until the expected screen or
 * state shows. Reads the stored results back through IResultsDAO.
 */
public final class Interview {

	/**
	 * The screen the interview is on: set by startScreen, follow and returnTo, and null before
	 * startScreen.
	 */
	public Activity screen;

	/** The intent that started the current screen. */
	public Intent intent;

	/** Opens the start screen and taps the start button of its (first) task; the interview's first screen follows. */
	public static Interview fromStartScreen() {
		return fromStartScreen(null);
	}

	/** Opens the start screen and taps the start button of the task with the name; the first screen follows. */
	public static Interview fromStartScreen(String taskName) {
		Interview interview = startScreen();
		interview.tapStart(taskName);
		interview.follow();
		return interview;
	}

	/** Opens the start screen (MQuestStart) and waits for its tasks. */
	public static Interview startScreen() {
		Interview interview = new Interview();
		// Drops activities still queued from earlier starts, so that follow picks up only what
		// this interview starts.
		shadowOf((Application) RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		interview.screen = Robolectric.buildActivity(MQuestStart.class).setup().get();
		ListView tasks = interview.screen.findViewById(R.id.mquest_start_task_list);
		// Rows must be laid out as child views, not only counted by the adapter, because tapStart
		// searches the children.
		await("task list", () -> tasks.getAdapter() != null && tasks.getAdapter().getCount() > 0 && tasks.getChildCount() > 0);
		return interview;
	}

	/** Taps the start button of the task with the name (null: the first task) on the start screen. */
	public void tapStart(String taskName) {
		ListView tasks = screen.findViewById(R.id.mquest_start_task_list);
		// Only rows laid out as children are searched.
		for (int row = 0; row < tasks.getChildCount(); row++) {
			View task = tasks.getChildAt(row);
			TextView name = task.findViewById(R.id.start_screen_task_item_taskName);
			// A null name matches the first row. contentEquals is used because getText returns a
			// CharSequence.
			if (taskName == null || taskName.contentEquals(name.getText())) {
				task.findViewById(R.id.start_screen_task_item_startQuestioning).performClick();
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		fail("no task " + taskName);
	}

	/** Builds the next activity started by the app and makes it the current screen. */
	public Activity follow() {
		Application app = RuntimeEnvironment.getApplication();
		// Peeks first so that waiting does not consume the started intent.
		await("a started activity", () -> shadowOf(app).peekNextStartedActivity() != null);
		intent = shadowOf(app).getNextStartedActivity();
		if (screen != null) {
			MQuestApp.moveToBack(screen, false); // the new screen covers it
		}
		screen = MQuestApp.open(intent);
		ShadowLooper.idleMainLooper();
		return screen;
	}

	/** Returns the result the current screen finished with to the screen that started it. */
	public void returnTo(Activity caller) {
		// The current screen must already have called finish, so its result code and intent are
		// set.
		assertTrue(screen.isFinishing());
		MQuestApp.moveToBack(screen, false);
		// The starting intent is passed back so Robolectric can match it to the caller's request
		// code.
		shadowOf(caller).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		// The caller receives the result before it comes to the front again.
		MQuestApp.moveToBack(caller, true);
		screen = caller;
		ShadowLooper.idleMainLooper();
	}

	/** Presses the navigation bar's next button and follows to the next screen. */
	public Activity next() {
		return press(R.id.questioning_navigation_bar_right_button);
	}

	/** Presses the navigation bar's back button and follows to the previous screen. */
	public Activity back() {
		return press(R.id.questioning_navigation_bar_left_button);
	}

	/** Presses the button and follows to the screen it opens. */
	public Activity press(int buttonId) {
		click(buttonId);
		return follow();
	}

	public void click(int viewId) {
		View view = screen.findViewById(viewId);
		assertNotNull("no view " + screen.getResources().getResourceEntryName(viewId), view);
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Clicks the row of the current screen whose text is the given one (a choice, a chapter, ...). */
	public void clickText(String text) {
		TextView view = textView(text);
		View row = view;
		// Climbs to the nearest clickable ancestor. If none is clickable, the top view of the
		// window gets the click.
		while (!row.isClickable() && row.getParent() instanceof View) {
			row = (View) row.getParent();
		}
		row.performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The first text view in depth-first order whose whole text equals the given one. A partial
	 * match does not count.
	 */
	public TextView textView(String text) {
		ShadowLooper.idleMainLooper();
		for (View view : views(screen.getWindow().getDecorView())) {
			if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
				return (TextView) view;
			}
		}
		fail("no text '" + text + "' on " + screen.getClass().getSimpleName());
		// Not reached, because fail throws.
		return null;
	}

	/** Types the text into the (first) input field of the current screen. */
	public void type(String text) {
		// Throws IndexOutOfBoundsException if the screen has no input field.
		views(screen.getWindow().getDecorView(), EditText.class).get(0).setText(text);
		ShadowLooper.idleMainLooper();
	}

	/** The text of the (first) input field of the current screen. */
	public String input() {
		ShadowLooper.idleMainLooper();
		return views(screen.getWindow().getDecorView(), EditText.class).get(0).getText().toString();
	}

	/** Selects the item of the current screen's options menu (it must be offered). */
	public void menu(int itemId) {
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		assertNotNull("menu item " + itemId + " not offered", menu.findItem(itemId));
		screen.onOptionsItemSelected(menu.findItem(itemId));
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the app's dialog and returns its message. */
	public static String dialogMessage() {
		// The dialog may appear only after the BackendThread's work, so this waits until it is
		// showing.
		await("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// A dialog without a message yields "null".
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Presses the positive button of the app's dialog. */
	public static void confirmDialog() {
		dialogMessage();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The reset makes the next dialogMessage wait for a new dialog instead of returning this
		// one. It also leaves getLatestAlertDialog null.
		ShadowAlertDialog.reset();
		ShadowLooper.idleMainLooper();
	}

	/** The results of the questionnaire stored by IResultsDAO, oldest first. */
	public static List<IBResult> results(String qnnaire) {
		IResultsDAO dao = AbstractQuestioningBaseFactory.getInstance().getResultsDAO();
		List<IBResult> results = new ArrayList<>();
		IBResults all = dao.getResults(qnnaire);
		// With no results stored, the list is empty.
		if (all != null && all.getResultIds() != null) {
			for (int id : all.getResultIds()) {
				results.add(dao.getResult(qnnaire, id));
			}
		}
		return results;
	}

	/** The stored answer to the question: its text, or the ids of the selected choices ("1,3"), null if none. */
	public static String answer(String qnnaire, IBResult result, int questionId) {
		IBResponse response = AbstractQuestioningBaseFactory.getInstance().getResultsDAO()
				.getResponse(qnnaire, result.getPersistId(), -1, questionId);
		if (response == null) {
			return null;
		}
		StringBuilder ids = new StringBuilder();
		// No selected choices is treated like an empty array.
		for (IChoice choice : response.getSelectedChoices() == null ? new IChoice[0] : response.getSelectedChoices()) {
			// Only choices flagged as selected count, since the array may also hold unselected
			// ones.
			if (choice.isSelected()) {
				// Ids are joined in array order with a comma between them, e.g. "1,3".
				ids.append(ids.length() > 0 ? "," : "").append(choice.getChoiceId());
			}
		}
		// Selected ids take precedence over the text. The text may itself be null.
		return ids.length() > 0 ? ids.toString() : response.getResponseText();
	}

	/** Texts of the current screen: its text views and the HTML its web views loaded. */
	public String shown() {
		ShadowLooper.idleMainLooper();
		StringBuilder texts = new StringBuilder();
		for (View view : views(screen.getWindow().getDecorView())) {
			// A web view contributes the HTML it last loaded, whether shown or not. A text view
			// contributes only while shown, so hidden questions are left out.
			if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
				texts.append(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data).append('\n');
			} else if (view instanceof TextView && view.isShown()) {
				texts.append(((TextView) view).getText()).append('\n');
			}
		}
		return texts.toString();
	}

	/** The views of the given type below root, in layout order. */
	@SuppressWarnings("unchecked")
	public static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (View view : views(root)) {
			if (type.isInstance(view)) {
				found.add((T) view);
			}
		}
		return found;
	}

	/** The views below root in layout order (depth first). */
	public static List<View> views(View root) {
		List<View> all = new ArrayList<>();
		// The root comes before its children, giving pre-order.
		all.add(root);
		if (root instanceof ViewGroup) {
			for (int c = 0; c < ((ViewGroup) root).getChildCount(); c++) {
				all.addAll(views(((ViewGroup) root).getChildAt(c)));
			}
		}
		return all;
	}

	/** Idles the main looper until the condition holds (the BackendThread works meanwhile), at most 10 s. */
	public static void await(String what, BooleanSupplier condition) {
		// 1000 rounds of 10 ms sleep give at least 10 s. The sleep gives the BackendThread real
		// time, because idling runs only main-looper tasks.
		for (int i = 0; i < 1000; i++) {
			ShadowLooper.idleMainLooper();
			// Checked after idling, so that results the backend posted to the main looper are
			// already applied.
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** A touch gesture through the points (x, y pairs): down, moves, up, as a finger draws it. */
	public static void draw(View view, float... points) {
		long t = SystemClock.uptimeMillis();
		// Points must come in pairs. A single pair sends only ACTION_DOWN, with no ACTION_UP.
		for (int i = 0; i < points.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// All events share the same down time. Event times step by the index: three points
			// give t, t+2 and t+4.
			MotionEvent event = MotionEvent.obtain(t, t + i, action, points[i], points[i + 1], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		ShadowLooper.idleMainLooper();
	}
}
