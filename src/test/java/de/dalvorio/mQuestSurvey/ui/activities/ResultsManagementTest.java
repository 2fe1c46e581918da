/*
 * Every test starts from a running app with a server configured, a list of enabled commands and a
 * stored survey QN1 whose task is row 0 of the task list. A test picks commands from that task's
 * menu by their translated label, steps through the dialogs or screens that follow, and checks the
 * outcome through the Interview helpers and the DAOs. The fields hold the factory, the open task
 * list and the task id for the helpers, and reset clears everything after each test.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.impl.LocalCounter;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.management.datasets.DataSetBrowserActivity;
import de.dalvorio.mQuestSurvey.survey.Interview;
import de.dalvorio.mQuestSurvey.testing.MQuestApp;
import de.dalvorio.mQuestSurvey.testing.TestQuestionnaires;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Generated results, their review and correction of each answer kind, the data-set browser. */
@RunWith(RobolectricTestRunner.class)
public class ResultsManagementTest {

	private AbstractQuestioningBaseFactory factory;
	private MQuestStart start;
	private String taskId;

	@Before
	public void startWithASurvey() throws Exception {
		factory = MQuestApp.start();
		MQuestApp.configureServer();
		// The semicolon-separated command list sets which task commands the tests can choose, such
		// as result generation, review, the data-set browser, cancelling and the counter reset.
		MQuestApp.configure("reg_cmds",
				"resultgen;review_results;MANAGE_RESULTS;contpaused;restart_finished;deleteresults;cancel_task;localcounterreset");
		// The returned task id is used later to look up the task status and its local counter.
		taskId = MQuestApp.storeSurvey("QN1", "none");
		start = MQuestApp.openTaskList();
	}

	@After
	public void forget() {
		MQuestApp.reset();
	}

	@Test
	public void resultGenMakesTheAskedNumberOfFinishedResults() {
		generateResults(3);

		List<IBResult> results = Interview.results("QN1");
		assertEquals(3, results.size());
		for (IBResult result : results) {
			// Every generated result must have status 1 and an answer to each of questions 1 to 4.
			assertEquals(1, result.getStatus());
			for (int question = 1; question <= 4; question++) {
				assertNotNull(Interview.answer("QN1", result, question));
			}
		}
	}

	@Test
	public void deleteResultsRemovesTheResultsOfTheTaskAfterAsking() {
		generateResults(2);
		MQuestApp.chooseTaskCommand(start, 0, text("CHOICE_DIALOG_DELETE_RESULTS_TITLE"));
		MQuestApp.press(MQuestApp.awaitDialog(null), DialogInterface.BUTTON_POSITIVE);
		// The deletion finishes after the dialog closes, so the test waits for it instead of
		// asserting at once.
		MQuestApp.await("the deletion", () -> Interview.results("QN1").isEmpty());
	}

	@Test
	public void reviewCorrectsEachKindOfAnswerAndStoresTheReview() {
		generateResults(1);
		IBResult result = Interview.results("QN1").get(0);
		// The generated mode answer is read first so the correction can choose the other option.
		// If it is "1", clicking "Car" must store "2"; otherwise clicking "Bus" must store "1".
		String mode = Interview.answer("QN1", result, 1);
		String colours = Interview.answer("QN1", result, 2);

		MQuestApp.chooseTaskCommand(start, 0, text("START_SCREEN_REVIEW_RESULTS_COMMAND_LABEL"));
		ShowReviewListActivity list = MQuestApp.open(MQuestApp.nextStarted(start));
		ListView results = list.findViewById(R.id.review_list_container);
		// The adapter is only set once the results have loaded.
		MQuestApp.await("the results to review", () -> results.getAdapter() != null);
		assertEquals(1, results.getAdapter().getCount());
		results.performItemClick(null, 0, 0);
		ShowReviewResultActivity review = MQuestApp.open(MQuestApp.nextStarted(list));
		ListView responses = review.findViewById(R.id.review_list_container);

		// Rows 0 to 3 of the review list match questions 1 to 4 in order.
		correct(review, responses, 0, question -> question.clickText("1".equals(mode) ? "Car" : "Bus"));
		correct(review, responses, 1, question -> question.clickText("Red"));
		correct(review, responses, 2, question -> question.type("corrected"));
		correct(review, responses, 3, question -> question.type("42"));

		assertEquals("1".equals(mode) ? "2" : "1", Interview.answer("QN1", result, 1));
		// The colour answer was generated and is not known in advance, so the test asserts only
		// that it changed.
		assertNotEquals(colours, Interview.answer("QN1", result, 2));
		assertEquals("corrected", Interview.answer("QN1", result, 3));
		assertEquals("42", Interview.answer("QN1", result, 4));
		for (int question = 1; question <= 4; question++) {
			// Each corrected question must leave a review row under its variable name, q1 to q4.
			assertNotNull(factory.getReviewDAO().getReviewDataByResultIdAndVarname(result.getPersistId(), "q" + question));
		}
	}

	@Test
	public void dataSetBrowserListsTheResultsContinuesAPausedOneAndDeletesChosenOnes() {
		generateResults(2);
		// The first result is marked paused with status 4; the other result stays finished.
		IBResult paused = firstResultWithStatus("QN1", 4);

		DataSetBrowserActivity browser = openBrowser("START_SCREEN_MANAGE_RESULTS_COMMAND_LABEL", 2);

		// newest first: the finished one is chosen and deleted, the paused one is left
		dataSet(browser, 0).performLongClick();
		// The floating button deletes whatever the long click selected, once the user confirms.
		browser.findViewById(R.id.mq_root_fab).performClick();
		MQuestApp.press(MQuestApp.awaitDialog(null), DialogInterface.BUTTON_POSITIVE);
		MQuestApp.await("the deletion", () -> Interview.results("QN1").size() == 1);
		assertEquals(paused.getPersistId(), Interview.results("QN1").get(0).getPersistId());

		// contpaused: a tap continues the paused survey
		DataSetBrowserActivity pausedOnes = openBrowser("START_SCREEN_CONTPAUSED_COMMAND_LABEL", 1);
		dataSet(pausedOnes, 0).performClick();
		Intent question = MQuestApp.nextStarted(pausedOnes);
		// Continuing a paused survey opens a question screen, whose class lives in the qnTypes
		// package.
		assertTrue(question.getComponent().getClassName().startsWith("de.dalvorio.mQuestSurvey.ui.activities.qnTypes."));
	}

	@Test
	public void dataSetBrowserRestartsAFinishedSurveyAndSummarizesAnUploadedOne() throws Exception {
		TestQuestionnaires summarized = new TestQuestionnaires("QN0");
		summarized.question(1, 5, "Thanks").setProperties("questioning_question_available_in_dataset_summary=true");
		summarized.question(2, 3, "Remark");
		summarized.store();
		// The task list is opened again so that it shows QN0. The assertion checks that QN0 is row
		// 0, because generateResults and the browser always work on row 0.
		start = MQuestApp.openTaskList();
		assertEquals("QN0", ((IBTask) MQuestApp.awaitTasks(start).getAdapter().getItem(0)).getQuestionnaire());
		generateResults(2);
		// Status 9 marks this result as uploaded.
		firstResultWithStatus("QN0", 9);

		DataSetBrowserActivity browser = openBrowser("START_SCREEN_MANAGE_RESULTS_COMMAND_LABEL", 2);

		// newest first: the uploaded one is second
		dataSet(browser, 1).performClick();
		MQuestApp.await("the summary", () -> {
			ShadowActivity.IntentForResult started = Shadows.shadowOf(browser).getNextStartedActivityForResult();
			return started != null && started.requestCode == 999; // 999: the summary, not what was started before
		});

		// Tapping the finished result asks whether to restart it, and confirming opens its first
		// question screen.
		dataSet(browser, 0).performClick();
		MQuestApp.press(MQuestApp.awaitDialog(null), DialogInterface.BUTTON_POSITIVE);
		Intent question = MQuestApp.nextStarted(browser);
		assertTrue(question.getComponent().getClassName().startsWith("de.dalvorio.mQuestSurvey.ui.activities.qnTypes."));
	}

	@Test
	public void cancelTaskEndsTheTaskOnlyWhenNoResultIsLeft() {
		generateResults(1);
		MQuestApp.chooseTaskCommand(start, 0, text("TASK_DETAIL_CANCEL_TASK_COMMAND_LABEL"));
		Dialog refused = MQuestApp.awaitDialog(null);
		// Cancelling is refused while a result of the task remains; the message is checked against
		// the translated text.
		assertEquals(text("CHOICE_DIALOG_CANCEL_TASK_NOT_SYNCED_RESULTS_ERR"),
				String.valueOf(Shadows.shadowOf((android.app.AlertDialog) refused).getMessage()));
		refused.dismiss();
		// The result is deleted directly through the DAO so that the second attempt finds none
		// left.
		factory.getResultsDAO().deleteResult("QN1", Interview.results("QN1").get(0).getPersistId(), true);

		MQuestApp.chooseTaskCommand(start, 0, text("TASK_DETAIL_CANCEL_TASK_COMMAND_LABEL"));
		MQuestApp.press(MQuestApp.awaitDialog(refused), DialogInterface.BUTTON_POSITIVE);
		// For a task, status 4 means cancelled; for a result, 4 means paused.
		MQuestApp.await("the cancelled task", () -> factory.getMQuestTaskBL().loadTaskById(taskId).getStatus() == 4);
		ListView tasks = MQuestApp.awaitTasks(start);
		MQuestApp.await("the list to show it", () -> ((IBTask) tasks.getAdapter().getItem(0)).getStatus() == 4);
	}

	@Test
	public void localCounterResetStartsTheTasksCountAfresh() {
		// Setting the count to 4 and incrementing it gives 5, a count that is clearly not zero.
		// The reset must then bring both the stored property and the in-memory counter to 0.
		LocalCounter.getLocalCounter(taskId).setLocalCount(4);
		LocalCounter.getLocalCounter(taskId).incLocalCount();
		MQuestApp.chooseTaskCommand(start, 0, text("START_SCREEN_RESET_LOCAL_COUNTER_DIALOG_TITLE"));
		MQuestApp.press(MQuestApp.awaitDialog(null), DialogInterface.BUTTON_POSITIVE);
		MQuestApp.await("the reset", () -> MQuestApp.properties().getLocalCount(taskId) == 0);
		assertEquals(0, LocalCounter.getLocalCounter(taskId).getLocalCount());
	}

	/** The first result of the questionnaire gets the status (4 paused, 9 uploaded). */
	private IBResult firstResultWithStatus(String qnnaire, int status) {
		IBResult result = Interview.results(qnnaire).get(0);
		result.setStatus(status);
		// The status change only lasts once storeResult writes the result back.
		factory.getResultsDAO().storeResult(result, qnnaire);
		return result;
	}

	/** Opens the data-set browser with the task's command and waits for its data sets. */
	private DataSetBrowserActivity openBrowser(String commandLabel, int dataSets) {
		MQuestApp.chooseTaskCommand(start, 0, text(commandLabel));
		DataSetBrowserActivity browser = MQuestApp.open(MQuestApp.nextStarted(start));
		RecyclerView list = browser.findViewById(R.id.mq_data_set_browser_list);
		MQuestApp.await("the data sets", () -> list.getAdapter().getItemCount() == dataSets);
		// Measuring and laying out the list binds its item views, so dataSet can find them with
		// findViewHolderForAdapterPosition.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 1000);
		return browser;
	}

	private static View dataSet(DataSetBrowserActivity browser, int position) {
		RecyclerView list = browser.findViewById(R.id.mq_data_set_browser_list);
		// openBrowser must be called first; otherwise no holder exists for the position and this
		// call fails.
		return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mq_data_set_list_item_container);
	}

	/** resultgen from the task's commands: the count typed into its dialog, then the success dialog. */
	private void generateResults(int count) {
		MQuestApp.chooseTaskCommand(start, 0, text("GENERATE_RESULTS_TITLE"));
		Dialog ask = MQuestApp.awaitDialog(null);
		((EditText) ask.findViewById(R.id.result_gen_result_cnt)).setText(String.valueOf(count));
		MQuestApp.press(ask, DialogInterface.BUTTON_POSITIVE);
		Dialog done = MQuestApp.awaitDialog(ask);
		assertEquals(text("GENERATE_RESULTS_SUCCESS_MSG"),
				String.valueOf(Shadows.shadowOf((android.app.AlertDialog) done).getMessage()));
		done.dismiss();
		// Each call takes one started intent off the queue. The loop empties the queue so that
		// later nextStarted calls only see intents that come after generation.
		while (Shadows.shadowOf(start).getNextStartedActivity() != null) {
			// the success dialog's "show start" command restarts the start screen
		}
	}

	/** Opens the response's question in review mode, lets the user change it and confirms it. */
	private static void correct(ShowReviewResultActivity review, ListView responses, int row,
			java.util.function.Consumer<Interview> change) {
		// The test also waits until the wait screen is gone, since a tap made before then might
		// not open the question.
		MQuestApp.await("the responses", () -> responses.getAdapter() != null && !review.isWaitscreenShowing());
		responses.performItemClick(null, row, row);
		Intent opened = MQuestApp.nextStarted(review);
		assertEquals(2, opened.getIntExtra("questionActivityContext", -1));
		Interview question = new Interview();
		question.screen = MQuestApp.open(opened);
		change.accept(question);
		// The right button of the navigation bar confirms the change and closes the question.
		question.click(R.id.questioning_navigation_bar_right_button);
		MQuestApp.await("the corrected question to close", question.screen::isFinishing);
		// Robolectric does not pass activity results back by itself, so the question's result code
		// is handed to the review screen by hand.
		Shadows.shadowOf(review).receiveResult(opened, Shadows.shadowOf(question.screen).getResultCode(), null);
	}

	private static String text(String key) {
		// Labels and messages are looked up as translated texts, so the tests match what the user
		// sees on screen.
		return I18NTexts.getI18NText(key);
	}
}
