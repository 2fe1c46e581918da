package de.dalvorio.mQuest.base.businesslogic.impl;

import static org.junit.Assert.assertEquals;

import de.dalvorio.mQuest.base.businesslogic.model.impl.BChoiceAnswer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Expressions in question texts ($F formulas solved by JEP with the project's functions, $T linked answers)
 * resolved by {@link ExpressionBL} against the answers of: 1 numeric "10", 2 single choice (second of two
 * choices selected), 3 text "2.5", 4 text "Berlin", 5 numeric not answered.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionBLTest {

    private InMemoryCore c;

    @Before
    public void setUp() {
        InMemoryCore.init();
        c = new InMemoryCore();
        c.question(1, 4);
        c.question(2, 1).setDirectAnswers(new BChoiceAnswer[] {
                new BChoiceAnswer(1, 2, null, "bus", false, false, null),
                new BChoiceAnswer(2, 2, null, "train", false, false, null) });
        c.question(3, 3);
        c.question(4, 3);
        c.question(5, 4);
        c.question(6, 5);
        c.start().answer(1, "10").answer(2, "", 2).answer(3, "2.5").answer(4, "Berlin");
    }

    @Test
    public void numericAndChoiceAnswersAreNumbersInFormulas() {
        assertEquals("Sum: 20 km", resolve("Sum: $F{Q1 * 2} km"));
        // single choice: the position of the selected choice; Q2.n: 1 if choice n is selected, else 0
        assertEquals("2", resolve("$F{Q2}"));
        assertEquals("1/0", resolve("$F{Q2.2}/$F{Q2.1}"));
    }

    @Test
    public void textAnswersAreNumbersOnlyThroughParseNumeric() {
        assertEquals("25", resolve("$F{parseNumeric(Q3) * Q1}"));
        assertEquals("???", resolve("$F{Q3 * Q1}"));
        assertEquals("Berlin", resolve("$F{parseNumeric(Q4)}"));
        // substr with and without its end index, also inside a larger formula
        assertEquals("rl", resolve("$F{substr(parseNumeric(Q4), 2, 4)}"));
        assertEquals("14", resolve("$F{Q1 + len(substr(parseNumeric(Q4), 2))}"));
        // contains: the text first, the sought part second
        assertEquals("1", resolve("$F{contains(parseNumeric(Q4), \"erl\")}"));
    }

    @Test
    public void unansweredQuestionTakesItsDefaultValueElseTheFormulaFails() {
        assertEquals("8", resolve("$F{Q5C7 + 1}"));
        assertEquals("???", resolve("$F{Q5 + 1}"));
    }

    @Test
    public void linkedAnswerIsTheTextOfTheAnswer() {
        assertEquals("by train from Berlin", resolve("by $T{Q2} from $T{Q4}"));
    }

    private String resolve(String text) {
        return c.core.expressionBL().getReplacedExpressionsText(text, c.qn, c.result, 6);
    }
}
