/*
 * Stores small questionnaires with TestQuestionnaires and drives them screen by screen through
 * Interview, selecting options-menu items by id and confirming dialogs. After each step the test
 * follows the next started activity and checks what it shows, the input field, or the results
 * stored for each questionnaire.
 */
package de.dalvorio.mQuestSurvey.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.survey.language.SurveyLanguageSelectActivity;
import de.dalvorio.mQuestSurvey.survey.end.SwitchSurveyActivity;
import de.dalvorio.mQuestSurvey.testing.TestQuestionnaires;
import de.dalvorio.mQuestSurvey.ui.activities.FinishQuestioningActivity;
import de.dalvorio.mQuestSurvey.ui.commands.StartPausedQningCommando;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Pausing and resuming, restarting and cancelling an interview, pausing and cancelling a chapter,
 * switching the survey language, switching between master and companion survey.
 */
@RunWith(RobolectricTestRunner.class)
public class InterviewControlTest {

	/**
	 * A new builder for the questionnaire "Survey" in English and German is made for each test;
	 * tests add chapters, questions and commands and then call store.
	 */
	private TestQuestionnaires t;

	@Before
	public void setUp() {
		// Resets the app before each test, so results and questionnaires from other tests are not
		// seen.
		TestQuestionnaires.freshApp();
		t = new TestQuestionnaires("Survey", "en", "de");
	}

	@Test
	public void pausedInterviewResumesAtTheQuestionItWasLeft() throws Exception {
		t.question(1, 3, "Name?");
		t.question(2, 3, "City?");
		t.store();

		Interview i = Interview.fromStartScreen();
		i.type("Ann");
		i.next();
		// After this item is chosen and confirmed, the app passes FinishQuestioningActivity and
		// one more screen; the stored result then has status 4.
		i.menu(4);
		Interview.confirmDialog();
		i.follow();
		assertEquals(FinishQuestioningActivity.class, i.screen.getClass());
		i.follow();
		IBResult paused = Interview.results("Survey").get(0);
		assertEquals(4, paused.getStatus());

		Interview s = Interview.startScreen();
		// Resumes the paused result through its persist id; the first screen must show the second
		// question, and going back must show the first answer "Ann".
		new StartPausedQningCommando(s.screen, paused.getPersistId(), "Survey").startCommand();
		s.follow();
		assertTrue(s.shown().contains("City?"));
		s.back();
		assertEquals("Ann", s.input());
		s.next();
		s.type("Bonn");
		s.next();
		// Still only one result: the resumed interview finishes the paused one instead of adding a
		// second result.
		List<IBResult> results = Interview.results("Survey");
		assertEquals(1, results.size());
		assertEquals(1, results.get(0).getStatus());
		assertEquals("Bonn", Interview.answer("Survey", results.get(0), 2));
	}

	@Test
	public void restartBeginsAgainAndCancelDiscardsTheInterview() throws Exception {
		t.qn.setType(2); // continuous: restartable
		t.question(1, 3, "Name?");
		t.question(2, 3, "City?");
		t.store();

		Interview i = Interview.fromStartScreen();
		i.type("Ann");
		i.next();
		// After this item and its confirmation, the first question comes back with an empty input
		// field, so "Ann" is gone.
		i.menu(3);
		Interview.confirmDialog();
		i.follow();
		assertTrue(i.shown().contains("Name?"));
		assertEquals("", i.input());
		i.type("Bob");
		// After this item is confirmed, the app ends on FinishQuestioningActivity with no stored
		// result.
		i.menu(14);
		Interview.confirmDialog();
		i.follow();
		assertEquals(FinishQuestioningActivity.class, i.screen.getClass());
		assertEquals(0, Interview.results("Survey").size());
	}

	@Test
	public void chapterCanBePausedAndCancelledBackToItsOverview() throws Exception {
		// Command ids 18 and 30 get labels here; menu(18) and menu(30) later select these ids, and
		// Interview.menu fails if an id is not offered.
		t.qn.getRawCommands().put(18, t.i18n("Pause chapter"));
		t.qn.getRawCommands().put(30, t.i18n("Cancel chapter"));
		// Chapter 10 is an overview; chapters 11 and 12 name 10 as their parent and are reached by
		// clicking their names.
		t.chapter(10, "Overview").setChapteroverview(true);
		t.chapter(11, "Household", 10);
		t.question(111, 3, "Persons?");
		t.question(112, 3, "Rooms?");
		t.chapter(12, "Mobility", 10);
		t.question(121, 3, "Cars?");
		t.store();

		Interview i = Interview.fromStartScreen();
		i.clickText("Household");
		i.follow();
		i.type("4");
		i.next();
		// No dialog follows; the next screen is the overview, and reopening "Household" resumes at
		// the second question, "Rooms?".
		i.menu(18);
		i.follow();
		i.clickText("Household");
		i.follow();
		assertTrue(i.shown().contains("Rooms?"));
		// After confirming, reopening "Household" starts at "Persons?" with an empty input, so the
		// earlier answer "4" was discarded.
		i.menu(30);
		Interview.confirmDialog();
		i.follow();
		i.clickText("Household");
		i.follow();
		assertTrue(i.shown().contains("Persons?"));
		assertEquals("", i.input());
	}

	@Test
	public void surveyLanguageCanBeSwitched() throws Exception {
		t.qn.getRawCommands().put(15, t.i18n("en", "Language", "de", "Sprache"));
		// Language pairs are given as alternating code and text; the empty text passed to
		// question() is replaced by the two-language one.
		t.question(1, 3, "").setRawText(t.i18n("en", "Your name?", "de", "Ihr Name?"));
		t.store();

		Interview i = Interview.fromStartScreen();
		assertTrue(i.shown().contains("Your name?"));
		Activity question = i.screen;
		i.menu(15);
		i.follow();
		assertEquals(SurveyLanguageSelectActivity.class, i.screen.getClass());
		ListView languages = i.screen.findViewById(R.id.survey_language_list);
		// Position 1 is the second language; in the list order en, de that is German, as the final
		// check expects.
		languages.performItemClick(null, 1, 1);
		// The language screen has finished; its result goes back to the question screen, which
		// then starts the screen that shows the German text.
		i.returnTo(question);
		i.follow();
		assertTrue(i.shown(), i.shown().contains("Ihr Name?"));
	}

	@Test
	public void companionSurveyIsOpenedFromTheMasterSurveyAndLeadsBack() throws Exception {
		// Names "Companion" as the companion questionnaire of this master survey.
		t.qn.setElementproperties("questioning_companion_survey_questionnaire=Companion");
		t.question(1, 3, "Master question");
		t.question(2, 3, "Master end");
		t.store();
		TestQuestionnaires companion = new TestQuestionnaires("Companion");
		companion.question(1, 3, "Companion question");
		companion.store();

		// Two tasks are stored now, so the master is picked by name.
		Interview i = Interview.fromStartScreen("Survey");
		assertTrue(i.shown().contains("Master question"));
		i.type("M");
		// This item and item 27 each pass through SwitchSurveyActivity, one to the companion and
		// one back to the master, whose answer "M" is kept.
		i.menu(26);
		assertEquals(SwitchSurveyActivity.class, i.follow().getClass());
		i.follow();
		assertTrue(i.shown().contains("Companion question"));
		i.type("C");
		i.menu(27);
		assertEquals(SwitchSurveyActivity.class, i.follow().getClass());
		i.follow();
		assertTrue(i.shown().contains("Master question"));
		assertEquals("M", i.input());
		i.next();
		assertEquals(SwitchSurveyActivity.class, i.next().getClass()); // the master ended: the companion continues
		i.follow();
		assertEquals("C", i.input());
		assertEquals(FinishQuestioningActivity.class, i.next().getClass());

		// Master and companion each store their own result, and each result holds only its own
		// answer.
		IBResult master = Interview.results("Survey").get(0);
		assertEquals(1, master.getStatus());
		assertEquals("M", Interview.answer("Survey", master, 1));
		IBResult companionResult = Interview.results("Companion").get(0);
		assertEquals(1, companionResult.getStatus());
		assertEquals("C", Interview.answer("Companion", companionResult, 1));
	}
}
