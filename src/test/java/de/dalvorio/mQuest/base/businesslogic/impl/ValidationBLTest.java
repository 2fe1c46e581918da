/*
 * Runs ValidationBL.validate on responses built by InMemoryCore.response for text, numeric and
 * multiple choice questions, each added to a fresh InMemoryCore. accepted and refused wrap
 * validate. accepted fails the test on any exception. refused fails if validate returns normally;
 * otherwise it checks the title and the exact message, in which the limit value sits between the
 * rule's two part texts.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;
import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The limits {@link ValidationBL} checks on a response before it is stored. A refusal is an
 * {@link MQuestI18nMessageException} titled with the text QUESTIONING_INVALID_ANSWER_ALERT_TITLE whose message is
 * built from the texts of the rule's keys (the in-memory properties DAO gives a text as "{KEY}").
 */
@RunWith(RobolectricTestRunner.class)
public class ValidationBLTest {

    private InMemoryCore c;

    @Before
    public void setUp() {
        InMemoryCore.init();
        c = new InMemoryCore();
    }

    @Test
    public void numericInputKeepsMinMaxPrecisionAndScaleAsNumbers() {
        BQuestion q = c.question(1, 4);
        q.setMinvalue("1.5");
        q.setMaxvalue("9.5");
        // 9.50 equals the maximum 9.5 as a number, so the trailing zero does not make it exceed
        // the limit, and the limit itself is accepted.
        accepted(q, "9.50");
        refused(q, "10", "{VALIDATION_ERROR_MAXVALUE_EXCEEDED_PART1} 9.5 {VALIDATION_ERROR_MAXVALUE_EXCEEDED_PART2}");
        // 1.25 is below the minimum 1.5, and the message repeats the limit as it was set.
        refused(q, "1.25", "{VALIDATION_ERROR_MINVALUE_UNDERRAN_PART1} 1.5 {VALIDATION_ERROR_MINVALUE_UNDERRAN_PART2}");
        refused(q, "five", "{VALIDATION_ERROR_NOT_A_NUMBER}");

        BQuestion digits = c.question(2, 4);
        // Precision 3 is not a total digit count here. -999.120 passes with three digits before
        // the point and, leaving aside the trailing zero, two after it. 1000 has four digits
        // before the point, and 0.125 has three after it.
        digits.setPrecision(3);
        digits.setScale(2);
        accepted(digits, "-999.120");
        refused(digits, "1000", "{VALIDATION_ERROR_PRECISION_EXCEEDED_PART1} 3 {VALIDATION_ERROR_PRECISION_EXCEEDED_PART2}");
        refused(digits, "0.125", "{VALIDATION_ERROR_SCALE_EXCEEDED_PART1} 2 {VALIDATION_ERROR_SCALE_EXCEEDED_PART2}");
    }

    @Test
    public void textInputKeepsMaxCharactersAndRequiredAnswer() {
        BQuestion q = c.question(1, 3);
        // For text, precision is the maximum number of characters: "Bonn!" has 5 and passes,
        // "Berlin" has 6 and is refused.
        q.setPrecision(5);
        accepted(q, "Bonn!");
        refused(q, "Berlin", "{VALIDATION_ERROR_MAXCHARACTERS_EXCEEDED_PART1} 5 {VALIDATION_ERROR_MAXCHARACTERS_EXCEEDED_PART2}");
        // An empty text passes as long as the question is not required.
        accepted(q, "");
        q.setRequired(true);
        refused(q, "", "{VALIDATION_ERROR_NO_ANSWER}");
    }

    @Test
    public void aQuestionWithoutResponseIsUnansweredNotAnError() throws MQuestI18nMessageException {
        // A null response passes for text and numeric questions alike when the question is not
        // required.
        validate(c.question(1, 3), null);
        validate(c.question(2, 4), null);
        BQuestion required = c.question(3, 3);
        required.setRequired(true);
        try {
            validate(required, null);
            fail("no answer accepted");
        } catch (MQuestI18nMessageException e) {
            assertEquals("{VALIDATION_ERROR_NO_ANSWER}", e.getMessage());
        }
    }

    @Test
    public void multipleChoiceKeepsMinAndMaxChoicesWithoutCountingCodings() {
        BQuestion q = c.question(1, 2);
        // -1 is among the choices but is not counted as a real choice, which leaves four.
        q.setAllChoiceAnswers(choices(1, 2, 3, 4, -1));
        q.setMinchoice(2);
        q.setMaxchoice(3);
        accepted(q, "", 1, 4);
        accepted(q, "", 1, 3, 4);
        refused(q, "", "{VALIDATION_ERROR_MINCHOICE_UNDERRAN_PART1} 2 {VALIDATION_ERROR_MINCHOICE_UNDERRAN_PART2}", 3);
        refused(q, "", "{VALIDATION_ERROR_MAXCHOICE_EXCEEDED_PART1} 3 {VALIDATION_ERROR_MAXCHOICE_EXCEEDED_PART2}", 1, 2, 3, 4);
        // a minimum above the number of real choices (the coding -1 does not count) asks for all of them
        q.setMinchoice(5);
        // With four real choices, a minimum of 5 is checked and reported as 4. With maxchoice -1,
        // all four selections are accepted.
        q.setMaxchoice(-1);
        accepted(q, "", 1, 2, 3, 4);
        refused(q, "", "{VALIDATION_ERROR_MINCHOICE_UNDERRAN_PART1} 4 {VALIDATION_ERROR_MINCHOICE_UNDERRAN_PART2}", 1, 2, 3);
    }

    private void accepted(BQuestion q, String text, int... choices) {
        try {
            validate(q, InMemoryCore.response(q.getQuestionId(), text, choices));
        } catch (MQuestI18nMessageException e) {
            fail("'" + text + "' refused: " + e.getMessage());
        }
    }

    private void refused(BQuestion q, String text, String message, int... choices) {
        try {
            validate(q, InMemoryCore.response(q.getQuestionId(), text, choices));
            fail("'" + text + "' accepted");
        } catch (MQuestI18nMessageException e) {
            assertEquals("{QUESTIONING_INVALID_ANSWER_ALERT_TITLE}", e.getTitle());
            assertEquals(message, e.getMessage());
        }
    }

    private void validate(BQuestion q, BResponse response) throws MQuestI18nMessageException {
        c.core.validationBL().validate(c.qn, c.result, q, response);
    }

    private static IChoiceAnswer[] choices(int... ids) {
        IChoiceAnswer[] choices = new IChoiceAnswer[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // The owning question id 1 matches the only question these choices are set on.
            choices[i] = new BChoiceAnswer(ids[i], 1, null, "c" + ids[i], false, false, null);
        }
        return choices;
    }
}
