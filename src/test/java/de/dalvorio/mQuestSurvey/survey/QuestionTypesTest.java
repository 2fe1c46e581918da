/*
 * Each test builds a questionnaire named Types with the TestQuestionnaires helper and runs it
 * through Interview from the start screen. It answers as a user would, by clicking choices,
 * typing, moving pickers and seek bars, or tapping matrix cells. Afterwards it reads the stored
 * answers with Interview.results and Interview.answer by question id. The composite, matrix and
 * overview tests use chapter element properties to change how several questions share one screen.
 * The stored values are checked one by one.
 */
package de.dalvorio.mQuestSurvey.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TimePicker;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionWrapper;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.testing.TestQuestionnaires;
import de.dalvorio.mQuestSurvey.ui.activities.FinishQuestioningActivity;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.CompareMatrix;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.Matrix;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.MatrixPolarity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The question types answered on their screens as a user does and the stored responses; composite
 * questions with their reactions and inline validation; the matrix screens; chapter and dynamic chapter overviews.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionTypesTest {

	private TestQuestionnaires t;

	@Before
	public void setUp() {
		TestQuestionnaires.freshApp();
		t = new TestQuestionnaires("Types");
	}

	@Test
	public void choiceScaleDateTimeRankAndListInputsAreStored() throws Exception {
		BQuestionWrapper colours = t.choices(t.question(1, 2, "Colours?"), "Red", "Blue", "Green", "None");
		// After the toggle click and the click on Red, the stored answer is "2,3": Blue and Green,
		// without Red and without the single-answer None.
		colours.getRawDirectAnswers().get(3).setSingleAnswer(true);
		colours.setProperties("questioning_question_mcms_show_toggle=true");
		withChoiceType(t.question(2, 4, "Scale?"), 19).setMaxvalue("10");
		withChoiceType(t.question(3, 4, "Date?"), 25);
		withChoiceType(t.question(4, 4, "Time?"), 26);
		t.choices(t.question(5, 7, "Rank"), "A", "B", "C").setMaxchoice(2);
		// The completion list is stored after t.store() because storeAcl needs the task id that
		// store() returns.
		withChoiceType(t.question(6, 3, "City?"), 27).setAutoCompletionList("cities.acl");
		t.question(7, 5, "Info");
		t.choices(t.question(8, 1, "Again?"), "Yes", "No").setQuickclick(true);
		String taskId = t.store();
		TestQuestionnaires.storeAcl(taskId, t.name, "cities.acl", TestQuestionnaires.texts("Bonn", "Bochum", "Berlin"));

		Interview i = Interview.fromStartScreen();
		i.click(R.id.mcms_toggle);
		i.clickText("Red");
		i.next();
		// The scale is moved by key events, and three DPAD right presses store the value 3.
		SeekBar scale = Interview.views(i.screen.getWindow().getDecorView(), SeekBar.class).get(0);
		for (int n = 0; n < 3; n++) {
			scale.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
		i.next();
		// DatePicker months count from 0, so month 1 is February, and the response reads 20240229.
		Interview.views(i.screen.getWindow().getDecorView(), DatePicker.class).get(0).updateDate(2024, 1, 29);
		i.next();
		TimePicker time = Interview.views(i.screen.getWindow().getDecorView(), TimePicker.class).get(0);
		// Hour 13 and minute 45 are stored together as 1345.
		time.setHour(13);
		time.setMinute(45);
		i.next();
		// Ranks follow the order of the clicks, C first and then A, so the response is "3,1"; B
		// stays unranked within the maximum of two.
		i.clickText("C");
		i.clickText("A");
		i.next();
		// Typing Bo keeps Bonn and Bochum in the completion list and drops Berlin.
		i.type("Bo");
		assertTrue(i.shown().contains("Bochum"));
		assertFalse(i.shown().contains("Berlin"));
		i.clickText("Bonn");
		i.next();
		assertTrue(i.shown().contains("Info"));
		i.next();
		// No is choice 2, stored below as "2", and follow() reaches the finish screen with no
		// next() call.
		i.clickText("No"); // quick click: the choice leads on by itself
		assertEquals(FinishQuestioningActivity.class, i.follow().getClass());

		IBResult result = Interview.results("Types").get(0);
		assertEquals(1, result.getStatus());
		assertEquals("2,3", Interview.answer("Types", result, 1));
		assertEquals("3", Interview.answer("Types", result, 2));
		assertEquals("20240229", Interview.answer("Types", result, 3));
		assertEquals("1345", Interview.answer("Types", result, 4));
		assertEquals("3,1", Interview.answer("Types", result, 5));
		assertEquals("Bonn", Interview.answer("Types", result, 6));
		assertEquals("2", Interview.answer("Types", result, 8));
	}

	@Test
	public void compositeShowsItsQuestionsOnOneScreenAndReactsToTheirAnswers() throws Exception {
		// The composite property puts the chapter's questions 11 to 13 on one screen, where Bus
		// line? stays hidden until its precondition holds.
		t.chapter(10, "Trip").setElementProperties("questioning_chapter_question_composite=true");
		// Ad hoc evaluation re-checks the screen as soon as Transport is answered. Clicking Bus
		// reveals Bus line? without leaving the activity, and the same instance is asserted.
		t.choices(t.question(11, 1, "Transport?"), "Bus", "Train").setProperties("questioning_question_composite_adhoc_evaluation=true");
		t.question(12, 3, "Bus line?").setPrecondition(TestQuestionnaires.precondition(11, 7, "1"));
		t.question(13, 3, "From?").setRequired(true);
		t.chapter(20, "End");
		t.question(21, 5, "Bye");
		t.store();

		Interview i = Interview.fromStartScreen();
		assertTrue(i.shown().contains("Transport?"));
		assertTrue(i.shown().contains("From?"));
		assertFalse(i.shown().contains("Bus line?"));
		Activity composite = i.screen;
		i.clickText("Bus");
		Interview.await("the bus line question", () -> i.shown().contains("Bus line?"));
		assertEquals(composite, i.screen);
		// The typed 7 goes to Bus line?, as the stored answer of question 12 shows.
		i.type("7");
		i.next();
		assertTrue(i.shown().contains(I18NTexts.getI18NText("VALIDATION_ERROR_NO_ANSWER"))); // on the screen, no dialog
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// From? is the last EditText on the composite screen, so it receives Bonn.
		List<EditText> inputs = Interview.views(i.screen.getWindow().getDecorView(), EditText.class);
		inputs.get(inputs.size() - 1).setText("Bonn");
		i.next();
		assertTrue(i.shown().contains("Bye"));
		i.next();

		IBResult result = Interview.results("Types").get(0);
		assertEquals("1", Interview.answer("Types", result, 11));
		assertEquals("7", Interview.answer("Types", result, 12));
		assertEquals("Bonn", Interview.answer("Types", result, 13));
	}

	@Test
	public void matrixScreensStoreOneAnswerPerRow() throws Exception {
		// Each kind gets its own chapter: chapter 10 holds rows 11 and 12, chapter 20 holds 21 and
		// 22, and chapter 30 holds 31 and 32. They are shown as Matrix, MatrixPolarity and
		// CompareMatrix in that order.
		String[] kinds = { "questioning_chapter_composite_matrix", "questioning_chapter_composite_matrix_with_polarity",
				"questioning_chapter_composite_matrix_option_compare" };
		for (int m = 0; m < kinds.length; m++) {
			// the last answer column set apart by a separator
			t.chapter(10 * (m + 1), "Matrix " + m).setElementProperties(kinds[m] + "=true\n"
					+ "questioning_chapter_composite_matrix_separate_last_column=1");
			for (int row = 1; row <= 2; row++) {
				t.choices(t.question(10 * (m + 1) + row, 1, "Row " + row), "Good", "Bad").getRawDirectAnswers()
						.forEach(choice -> choice.setCode(choice.getChoiceId() == 1 ? "+" : "-")); // codes: compare columns
			}
		}
		t.chapter(90, "End");
		t.question(91, 5, "Bye");
		t.store();

		Interview i = Interview.fromStartScreen();
		Class<?>[] screens = { Matrix.class, MatrixPolarity.class, CompareMatrix.class };
		for (int m = 0; m < kinds.length; m++) {
			assertEquals(screens[m], i.screen.getClass());
			List<CompoundButton> cells = Interview.views(i.screen.getWindow().getDecorView(), CompoundButton.class);
			// Two rows with two choices each make four buttons in row order: indexes 0 and 1
			// belong to the first row, 2 and 3 to the second.
			assertEquals(4, cells.size());
			cells.get(1).performClick(); // row A: Bad
			cells.get(2).performClick(); // row B: Good
			i.next();
		}
		assertTrue(i.shown().contains("Bye"));
		i.next();

		IBResult result = Interview.results("Types").get(0);
		for (int m = 1; m <= kinds.length; m++) {
			// Bad is choice 2 and Good is choice 1, so for m = 2 question 21 stores "2" and
			// question 22 stores "1".
			assertEquals("2", Interview.answer("Types", result, 10 * m + 1));
			assertEquals("1", Interview.answer("Types", result, 10 * m + 2));
		}
	}

	@Test
	public void chapterOverviewLeadsIntoTheChosenChaptersAndOn() throws Exception {
		// The third argument makes chapters 11 and 12 children of overview chapter 10, and their
		// names appear as entries on its screen.
		t.chapter(10, "Overview").setChapteroverview(true);
		t.chapter(11, "Household", 10);
		t.question(111, 3, "Persons?");
		t.chapter(12, "Mobility", 10);
		t.question(121, 3, "Cars?");
		t.chapter(20, "End");
		t.question(201, 5, "Bye");
		t.store();

		Interview i = Interview.fromStartScreen();
		// Choosing an entry starts that chapter. Answering its question returns to the overview,
		// so Household can then be chosen from there.
		i.clickText("Mobility");
		i.follow();
		i.type("2");
		i.next();
		i.clickText("Household");
		i.follow();
		assertTrue(i.shown().contains("Persons?"));
		i.type("4");
		i.next();
		// Mobility is still listed after both chapters are answered, and next() on the overview
		// moves on to chapter 20.
		assertTrue(i.shown().contains("Mobility"));
		i.next();
		assertTrue(i.shown().contains("Bye"));
		i.next();

		IBResult result = Interview.results("Types").get(0);
		assertEquals("4", Interview.answer("Types", result, 111));
		assertEquals("2", Interview.answer("Types", result, 121));
	}

	@Test
	public void dynamicChapterOverviewAddsSelectsAndDeletesIterations() throws Exception {
		// In a dynamic chapter the overview numbers its iterations after the chapter name: Persons
		// 1, Persons 2.
		t.chapter(10, "Persons").setDynamicChapter(true);
		t.chapters.get(1).setVarname("persons");
		t.question(101, 3, "Name?");
		t.chapter(20, "End");
		t.question(201, 5, "Bye");
		t.store();

		Interview i = Interview.fromStartScreen();
		String add = I18NTexts.getI18NText("ADD_COMMAND_LABEL");
		// Each add command opens a new iteration, and answering its only question returns to the
		// overview.
		for (String name : new String[] { "Ann", "Bob" }) {
			i.clickText(add);
			i.follow();
			i.type(name);
			i.next();
		}
		assertTrue(i.shown().contains("Persons 2"));
		i.clickText("Persons 1");
		Interview.confirmDialog(); // open the completed iteration again
		i.follow();
		assertEquals("Ann", i.input());
		i.next();
		// A long click on an iteration's row asks whether to delete it; after confirmation only
		// Persons 1 remains.
		longClickRow(i, "Persons 2");
		Interview.confirmDialog();
		Interview.await("the deleted iteration gone", () -> !i.shown().contains("Persons 2"));
		assertTrue(i.shown().contains("Persons 1"));
		i.next();
		assertTrue(i.shown().contains("Bye"));
	}

	/**
	 * Climbs from the text view to the first long-clickable ancestor, the row that handles the
	 * long click. The loop expects such an ancestor to exist.
	 */
	private static void longClickRow(Interview i, String text) {
		View row = i.textView(text);
		while (!row.isLongClickable()) {
			row = (View) row.getParent();
		}
		row.performLongClick();
	}

	/**
	 * Returns the same question so that setters such as setMaxvalue or setAutoCompletionList can
	 * be chained.
	 */
	private static BQuestionWrapper withChoiceType(BQuestionWrapper q, int choiceType) {
		q.setChoiceType(choiceType);
		return q;
	}
}
