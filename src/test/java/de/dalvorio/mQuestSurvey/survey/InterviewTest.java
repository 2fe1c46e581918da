/*
 * Each test runs a whole interview from the start screen. setUp calls TestQuestionnaires.freshApp
 * and builds a questionnaire named Survey. The test then adds questions, conditions, a rotation or
 * properties and calls store(). Interview drives the screens by clicking, typing, next() and
 * back(), and asserts the shown texts. Afterwards Interview.results and Interview.answer read back
 * the stored result and its answers by question id. The asserted result counts of 1 or 0 presume
 * each test starts from the state freshApp gives.
 */
package de.dalvorio.mQuestSurvey.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Checkable;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Condition;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BRotationItem;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BRotationSchedule;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionWrapper;
import de.dalvorio.mQuest.tasks.TaskTransferObject;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.testing.TestQuestionnaires;
import de.dalvorio.mQuestSurvey.ui.activities.FinishQuestioningActivity;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestFormActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * An interview started from the start screen with its navigation, conditions,
 * validation and expressions; the pre-questioning form; a training interview; the survey timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class InterviewTest {

	private TestQuestionnaires t;

	@Before
	public void setUp() throws Exception {
		TestQuestionnaires.freshApp();
		t = new TestQuestionnaires("Survey");
	}

	@Test
	public void answeredInterviewIsStoredAndEndsOnTheStartScreen() throws Exception {
		// Train is the second choice given, and it is stored below as "2".
		t.choices(t.question(1, 1, "Transport?"), "Bus", "Train");
		t.question(2, 3, "City?");
		// $T{Q2} is filled with the answer to question 2 when this screen is shown, so typing Bonn
		// turns the text into Age in Bonn?.
		t.question(3, 4, "Age in $T{Q2}?");
		t.store();

		Interview i = Interview.fromStartScreen();
		assertTrue(i.shown().contains("Transport?"));
		i.clickText("Train");
		i.next();
		i.type("Bonn");
		// Going back and then forward must keep both answers: the Train button is still checked
		// and the input field still shows Bonn.
		i.back();
		assertTrue(((Checkable) i.textView("Train")).isChecked());
		i.next();
		assertEquals("Bonn", i.input());
		i.next();
		assertTrue(i.shown(), i.shown().contains("Age in Bonn?"));
		i.type("42");
		i.next();
		assertEquals(FinishQuestioningActivity.class, i.screen.getClass());
		i.follow();
		assertEquals(MQuest.getConfiguration().getRootActivityClass(), i.screen.getClass());

		List<IBResult> results = Interview.results("Survey");
		assertEquals(1, results.size());
		IBResult result = results.get(0);
		// Status 1 is what this completed interview stores; the answers are then read by question
		// id.
		assertEquals(1, result.getStatus());
		assertEquals("2", Interview.answer("Survey", result, 1));
		assertEquals("Bonn", Interview.answer("Survey", result, 2));
		assertEquals("42", Interview.answer("Survey", result, 3));
	}

	@Test
	public void preconditionsAndBranchingConditionsChooseTheNextQuestion() throws Exception {
		t.choices(t.question(1, 1, "Transport?"), "Bus", "Train");
		// The shown runs prove the effect: with Train the interview skips straight to Age?, with
		// Bus it shows Bus line?.
		t.question(2, 3, "Bus line?").setPrecondition(TestQuestionnaires.precondition(1, 7, "1"));
		// After question 3 is answered, Q3 > 65 sends the interview to question 5. Typing 70 jumps
		// to Thanks, while 30 falls through to question 4, Job?.
		t.question(3, 4, "Age?").setConditions(new Condition[] { condition("postbranching", "Q3 > 65", 5, null) });
		t.question(4, 3, "Job?");
		t.question(5, 3, "Thanks");
		t.store();

		Interview i = Interview.fromStartScreen();
		i.clickText("Train");
		i.next();
		assertTrue(i.shown().contains("Age?"));
		i.type("70");
		i.next();
		assertTrue(i.shown().contains("Thanks"));
		// Back follows the path actually taken, so from Thanks it returns to Age? and not to the
		// skipped Job?.
		i.back();
		assertTrue(i.shown().contains("Age?"));
		i.back();
		i.clickText("Bus");
		i.next();
		assertTrue(i.shown().contains("Bus line?"));
		i.next();
		i.type("30");
		i.next();
		assertTrue(i.shown().contains("Job?"));
	}

	@Test
	public void invalidAnswersAreRefusedWithTheirMessage() throws Exception {
		t.question(1, 3, "Name?").setRequired(true);
		BQuestionWrapper age = t.question(2, 4, "Age?");
		age.setMaxvalue("120");
		age.setConditions(new Condition[] { condition("postvalidation", "Q2 >= 18", 2, "Adults only") });
		t.question(3, 3, "Done");
		t.store();

		Interview i = Interview.fromStartScreen();
		// Next on an empty required answer opens a dialog, and the screen stays until the dialog
		// is confirmed.
		i.next();
		assertEquals(I18NTexts.getI18NText("VALIDATION_ERROR_NO_ANSWER"), Interview.dialogMessage());
		Interview.confirmDialog();
		assertTrue(i.shown().contains("Name?"));
		i.type("Ann");
		i.next();
		i.type("130");
		i.next();
		// The limit 120 from setMaxvalue sits between the two message parts with a space on each
		// side; 130 exceeds it.
		assertEquals(I18NTexts.getI18NText("VALIDATION_ERROR_MAXVALUE_EXCEEDED_PART1") + " 120 "
				+ I18NTexts.getI18NText("VALIDATION_ERROR_MAXVALUE_EXCEEDED_PART2"), Interview.dialogMessage());
		Interview.confirmDialog();
		i.type("12");
		i.next();
		// 12 passes the maximum but fails Q2 >= 18, so the condition's own text is shown and Age?
		// stays. 30 passes both checks.
		assertEquals("Adults only", Interview.dialogMessage());
		Interview.confirmDialog();
		assertTrue(i.shown().contains("Age?"));
		i.type("30");
		i.next();
		assertTrue(i.shown().contains("Done"));
	}

	@Test
	public void preQuestioningFormChoosesTheRotationOfAChapter() throws Exception {
		BRotationSchedule rotation = new BRotationSchedule();
		rotation.setChapterId(10);
		rotation.setType(1); // chosen by the interviewer in a form before the survey
		rotation.setRotationItems(new BRotationItem[] { rotationItem(1, 11, 12), rotationItem(2, 12, 11) });
		t.chapter(10, "Brands").setRotationSchedule(rotation);
		t.question(11, 3, "Brand A?");
		t.question(12, 3, "Brand B?");
		t.store();

		Interview i = Interview.fromStartScreen();
		// Because of the chapter's rotation type 1, the start screen opens this form before any
		// question.
		assertEquals(MQuestFormActivity.class, i.screen.getClass());
		// Item 2 has the sequence 12, 11, so choosing the label ending in 2 puts Brand B? before
		// Brand A?.
		i.clickText(I18NTexts.getI18NText("ROTATION_SELECT_LABEL") + "2");
		i.clickText(I18NTexts.getI18NText("ROTATION_CONFIRM_CMD"));
		i.follow();
		assertTrue(i.shown().contains("Brand B?"));
		i.next();
		assertTrue(i.shown().contains("Brand A?"));
	}

	@Test
	public void trainingTaskRunsTheSameScreensAndMarksItsResult() throws Exception {
		t.question(1, 3, "Name?");
		AbstractQuestioningBaseFactory factory = AbstractQuestioningBaseFactory.getInstance();
		// store() returns the id of the task it created; deleting it leaves the training task as
		// the one the start screen offers here.
		factory.getTaskDAO().deleteTask(t.store());
		TaskTransferObject training = factory.getMQuestTaskBL().generateTask("training-1", "Survey");
		training.setTraining(true);
		factory.getTaskDAO().storeOrUpdateTask(training);

		Interview i = Interview.startScreen();
		// Starting the training task shows the warning dialog first; after it is confirmed,
		// follow() reaches the question screen.
		i.tapStart(null);
		assertEquals(I18NTexts.getI18NText("TESTINTERVIEW_WARNING_MES"), Interview.dialogMessage());
		Interview.confirmDialog();
		i.follow();
		i.type("Ann");
		// With a single question, next() on it returns the finish screen directly, and its intent
		// carries the finish mode.
		assertEquals(FinishQuestioningActivity.class, i.next().getClass());
		assertEquals(6, i.intent.getIntExtra(FinishQuestioningActivity.EXTRA_FINISH_MODE, -1)); // training finished
		assertEquals(0, Interview.results("Survey").size()); // training results are not kept
	}

	@Test
	public void surveyTimeoutEndsAnInterviewLeftAlone() throws Exception {
		// With a timeout of 60, 50 idle seconds on the first screen don't end the interview. After
		// next() the second screen lasts 59 seconds and ends by the 61st.
		t.qn.setElementproperties("questioning_survey_timeout=60");
		t.question(1, 3, "Name?");
		t.question(2, 3, "City?");
		t.store();

		Interview i = Interview.fromStartScreen();
		ShadowLooper.idleMainLooper(50, TimeUnit.SECONDS);
		i.type("Ann");
		i.next(); // the next screen starts the countdown anew
		ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
		assertTrue(i.shown().contains("City?"));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(FinishQuestioningActivity.class, i.follow().getClass());
		// An interview ended by the timeout leaves no stored result.
		assertEquals(0, Interview.results("Survey").size());
	}

	/**
	 * The sequence lists question ids in the order they are shown; for example rotationItem(2, 12,
	 * 11) puts question 12 before 11.
	 */
	private static BRotationItem rotationItem(int id, int... sequence) {
		BRotationItem item = new BRotationItem();
		item.setId(id);
		item.setSequence(sequence);
		return item;
	}

	/**
	 * English and German get the same validation text, so the dialog matches in either language.
	 * For a postbranching condition, gotoQuest is where a true formula leads, 5 in the branching
	 * test.
	 */
	private static Condition condition(String type, String formula, int gotoQuest, String validationText) {
		Condition condition = new Condition();
		condition.setConditionType(type);
		condition.setFormula(formula);
		condition.setGotoQuest(gotoQuest);
		condition.setValidationTextEn(validationText);
		condition.setValidationTextDe(validationText);
		return condition;
	}
}
