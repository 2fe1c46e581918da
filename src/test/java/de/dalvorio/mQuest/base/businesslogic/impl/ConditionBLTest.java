/*
 * Exercises ConditionBL on one survey built in setUp. Questions are added to the root chapter in
 * the order 1, 2, 3, 7, 8, 4, 5, 6 and answered, and 8 is then taken out of the result sequence.
 * Each helper attaches its precondition or conditions to q4 before evaluating. shown compares
 * checkPrecondition's result with 4, next returns what checkPreConditions picks, and post runs
 * checkPostConditions. The two navigation tests build their own InMemoryCore with nested chapters
 * through the chapter and question helpers.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static de.dalvorio.mQuest.base.businesslogic.impl.InMemoryCore.and;
import static de.dalvorio.mQuest.base.businesslogic.impl.InMemoryCore.or;
import static de.dalvorio.mQuest.base.businesslogic.impl.InMemoryCore.precondition;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.And;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Condition;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Or;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Precondition;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.CondtionsValidTO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Preconditions (an Or of Ands over stored responses) and formula conditions of a question, evaluated by
 * {@link ConditionBL} on a survey of: 1 numeric "10", 2 single choice (choice 2 selected), 3 text "Berlin",
 * 7 text "", 8 numeric answered and then branched away, 4 the question under test, 5 and 6 following.
 */
@RunWith(RobolectricTestRunner.class)
public class ConditionBLTest {

    private InMemoryCore c;
    /**
     * The question every condition is attached to. setUp creates a fresh core for each test, so
     * conditions set in one test never reach another.
     */
    private BQuestion q4;

    @Before
    public void setUp() {
        InMemoryCore.init();
        c = new InMemoryCore();
        // The second argument is the question type: 4 for the numeric question 1, 1 for the single
        // choice 2, and 3 for the text questions.
        c.question(1, 4);
        c.question(2, 1).setDirectAnswers(new BChoiceAnswer[] { choice(1), choice(2) });
        c.question(3, 3);
        c.question(7, 3);
        c.question(8, 4);
        // Question 4 is added after 7 and 8, so it follows them in tree order. Once 8 is removed,
        // the element before 4 is 7.
        q4 = c.question(4, 3);
        c.question(5, 3);
        c.question(6, 3);
        // The answer to 2 has an empty text and selects choice id 2. Each answer also adds its
        // question to the result sequence tree.
        c.start().answer(1, "10").answer(2, "", 2).answer(3, "Berlin").answer(7, "").answer(8, "5");
        // Removes 8 from the result sequence after it was answered, so its response is still
        // stored while the question counts as not asked.
        c.core.sequenceBL().removeElementIdFromResultSequenceTree(c.qn, c.result, 8, false);
    }

    @Test
    public void andTermComparesAsTheTypeOfTheReferencedQuestionRequires() {
        // numeric question: "10" against the value as a number, not as text
        assertTrue(shown(and(1, 1, "10.0")));
        // The operator codes, as these cases show, are 1 equal, 2 not equal, 3 greater, 4 greater
        // or equal, 5 less and 6 less or equal. For example, 10 > 9.5 holds but 10 > 10 does not.
        assertFalse(shown(and(1, 2, "10.0")));
        assertTrue(shown(and(1, 3, "9.5")));
        assertFalse(shown(and(1, 3, "10")));
        assertTrue(shown(and(1, 4, "10")));
        assertFalse(shown(and(1, 5, "9.5")));
        assertTrue(shown(and(1, 6, "10")));
        // text question: equality of the text; an empty value tests for (not) empty; an empty answer is only != a value
        assertTrue(shown(and(3, 1, "Berlin")));
        assertFalse(shown(and(3, 1, "")));
        assertTrue(shown(and(3, 2, "")));
        assertTrue(shown(and(7, 1, "")));
        assertFalse(shown(and(7, 2, "")));
        assertTrue(shown(and(7, 2, "Berlin")));
        assertFalse(shown(and(7, 1, "Berlin")));
        // choice question: 7/8 (and =/!=) test the selection of the choice id
        assertTrue(shown(and(2, 7, "2")));
        assertFalse(shown(and(2, 8, "2")));
        assertFalse(shown(and(2, 1, "1")));
        assertTrue(shown(and(2, 2, "1")));
        // a question not in the result sequence fulfils no term, not even '!='
        assertFalse(shown(and(8, 2, "1")));
    }

    @Test
    public void preconditionIsFulfilledIfAllAndsOfOneOrAreFulfilled() {
        // Fails even though 10 > 9.5 holds, because choice 1 is not selected and every And of an
        // Or must hold.
        Or numberAndChoice1 = or(and(1, 3, "9.5"), and(2, 7, "1"));
        assertFalse(shown(numberAndChoice1));
        // The second Or is fully met, which is enough: one fulfilled Or fulfils the precondition.
        assertTrue(shown(numberAndChoice1, or(and(1, 3, "9.5"), and(2, 7, "2"))));
    }

    @Test
    public void outcomeIsTheQuestionItselfTheFollowingElementOrTheElseGoto() throws Exception {
        // Without a precondition, q4 itself is shown.
        assertEquals(4, next(null));
        assertEquals(4, next(precondition(6, or(and(1, 1, "10")))));
        // A failed precondition with else-goto -1 moves on to the next element in sequence, which
        // is 5.
        assertEquals(5, next(precondition(-1, or(and(1, 1, "11")))));
        assertEquals(6, next(precondition(6, or(and(1, 1, "11")))));
        try {
            // 77 is not in this questionnaire, so the jump target is not found in the questioning
            // tree. The exception's texts come back as "{KEY}" from the properties DAO.
            next(precondition(77, or(and(1, 1, "11"))));
            fail("else-goto to an element outside the questioning tree");
        } catch (MQuestI18nMessageException e) {
            assertEquals("{GENERIC_CAUTION}", e.getTitle());
            assertTrue(e.getMessage(), e.getMessage().startsWith("{QUESTIONING_JUMP_BACK_ERROR_MSG1}"));
        }
    }

    @Test
    public void postConditionsValidateThenBranchByFormula() throws Exception {
        // Q1 is 10, so "Q1 > 20" is false. A false validation formula refuses the answer: the
        // result stays at q4 with the validation text in the questionnaire's current language.
        Condition validation = condition("postvalidation", "Q1 > 20", 4);
        validation.setValidationTextDe("zu klein");
        validation.setValidationTextEn("too small");
        q4.setConditions(new Condition[] { validation, condition("postbranching", "Q2 == 2 && Q3 == \"Berlin\"", 6) });

        CondtionsValidTO refused = post();
        assertEquals(4, refused.gotoQuest);
        assertEquals("too small", refused.validationtext);
        // Switching the questionnaire to "de" picks the German validation text.
        c.qn.setCurrentLanguage("de");
        assertEquals("zu klein", post().validationtext);

        // 10 >= 10 passes validation, so the branching condition decides. Q2 == 2 and Q3 ==
        // "Berlin" both hold, so the result goes to 6 with no text.
        validation.setFormula("Q1 >= 10");
        CondtionsValidTO branch = post();
        assertEquals(6, branch.gotoQuest);
        assertNull(branch.validationtext);

        q4.getConditions()[1].setFormula("Q2 == 1");
        // With the branching formula false, no condition applies and the result is null.
        assertNull(post());
    }

    @Test
    public void navigationStepsIntoNestedChaptersAndStopsAtTheFirstElement() {
        // Question 1 is first in the tree, so there is no previous element and -1 comes back.
        assertEquals(-1, c.core.sequenceBL().getPreviousShowableElementId(1, c.result, c.qn, c.pathCache));
        assertEquals(7, c.core.sequenceBL().getPreviousShowableElementId(4, c.result, c.qn, c.pathCache));

        InMemoryCore nested = new InMemoryCore();
        // Chapter 100 under the root holds question 1 and chapter 200, which holds question 2. The
        // element after 1 is question 2, reached by stepping into chapter 200 rather than stopping
        // at the chapter.
        SortedHashtable part = chapter(nested, nested.qn.getQuestionnaireTree(), 100, 0);
        question(nested, part, 1, 100);
        question(nested, chapter(nested, part, 200, 100), 2, 200);
        nested.start();
        assertEquals(2, nested.core.sequenceBL().getFollowingShowableElement(1, nested.qn, nested.result, nested.pathCache));
    }

    @Test
    public void aDynamicChapterStartsWithoutATask() {
        InMemoryCore loop = new InMemoryCore();
        question(loop, chapter(loop, loop.qn.getQuestionnaireTree(), 100, 0), 1, 100);
        ((Chapter) loop.qn.getChapter(100)).setDynamicChapter(true);
        loop.start();
        // After start, the dynamic chapter's node in the questioning tree is empty, although
        // question 1 sits in it in the questionnaire tree.
        assertEquals(0, ((SortedHashtable) loop.result.getQuestioningTree().get(100)).size());
    }

    /** Adds a chapter below the parent chapter and returns its node, put into the parent's node. */
    private static SortedHashtable chapter(InMemoryCore core, SortedHashtable parentNode, int id, int parent) {
        Chapter chapter = new Chapter();
        chapter.setId(id);
        chapter.setParent(parent);
        chapter.setVarname("chapter" + id);
        core.qn.getChapters().put(id, chapter);
        SortedHashtable node = new SortedHashtable();
        parentNode.put(id, node);
        return node;
    }

    /** Adds a text question to the chapter's node. */
    private static void question(InMemoryCore core, SortedHashtable chapterNode, int id, int chapterId) {
        core.question(id, 3).setChapterid(chapterId);
        // core.question files the question at root level. Removing it there and putting it into
        // the chapter node moves it into the chapter.
        core.qn.getQuestionnaireTree().remove(id);
        chapterNode.put(id, id);
    }

    private boolean shown(And... ands) {
        return shown(or(ands));
    }

    private boolean shown(Or... ors) {
        q4.setPrecondition(precondition(-1, ors));
        // checkPrecondition returns q4's own id, 4, when the precondition is met. Any other result
        // counts as not shown.
        return c.core.conditionBL().checkPrecondition(q4, c.result, c.qn, c.core.aclBL()) == 4;
    }

    private int next(Precondition precondition) throws MQuestI18nMessageException {
        q4.setPrecondition(precondition);
        return c.core.conditionBL().checkPreConditions(q4, c.result, c.qn, c.pathCache, c.core.aclBL());
    }

    private CondtionsValidTO post() throws MQuestI18nMessageException {
        return c.core.conditionBL().checkPostConditions(q4, c.qn, c.result, c.pathCache, c.core.aclBL());
    }

    static Condition condition(String type, String formula, int gotoQuest) {
        Condition condition = new Condition();
        condition.setConditionType(type);
        condition.setFormula(formula);
        condition.setGotoQuest(gotoQuest);
        return condition;
    }

    static BChoiceAnswer choice(int id) {
        // The second argument is the owning question id, 2, which matches the single choice
        // question these choices are set on.
        return new BChoiceAnswer(id, 2, null, "choice " + id, false, false, null);
    }
}
