/*
 * Builds a two-language questionnaire as sync wrappers, writes it with serializeQuestionnaire into
 * a byte buffer and reads it back in the stream's order: a unit with the questionnaire data, an
 * int count, then for each question an int id and a unit, and finally a unit with the
 * questionnaire tree. setUp fills the shared source wrapper with chapters, a rotation schedule and
 * a nested tree. Each test may change source, adds its questions and calls roundTrip. roundTrip
 * fills qn, questions and tree, which the assertions then read.
 */
package de.dalvorio.mQuest.core.mese.persist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static de.dalvorio.mQuest.base.businesslogic.impl.InMemoryCore.and;
import static de.dalvorio.mQuest.base.businesslogic.impl.InMemoryCore.or;
import static de.dalvorio.mQuest.base.businesslogic.impl.InMemoryCore.precondition;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.impl.InMemoryCore;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.And;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Condition;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Precondition;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BRotationItem;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BRotationSchedule;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.I18nContainer;
import de.dalvorio.mQuest.base.sync.ChapterTransferObject;
import de.dalvorio.mQuest.services.sync.to.SimpleQuestionnaireContainer;
import de.dalvorio.mQuest.services.sync.to.wrapper.BChoiceAnswerWrapper;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionWrapper;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionnaireWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A questionnaire as the sync receives it (wrappers) written by {@link MQuestObjectSerializer#serializeQuestionnaire}
 * and read back unit by unit as the questionnaire DAO stores and loads it, in the second of its two languages.
 */
@RunWith(RobolectricTestRunner.class)
public class MQuestObjectSerializerTest {

    /**
     * Built by setUp and changed by single tests before roundTrip; JUnit 4 makes a new test
     * instance per test, so such changes stay within their test.
     */
    private final BQuestionnaireWrapper source = new BQuestionnaireWrapper();
    /**
     * These three are filled only by roundTrip and stay null or empty until it has run; questions
     * is keyed by the id read before each question unit.
     */
    private BQuestionnaire qn;
    private final Map<Integer, BQuestion> questions = new HashMap<>();
    private SortedHashtable tree;

    @Before
    public void setUp() {
        InMemoryCore.init();
        source.setVersion(7);
        source.setUuid("uuid-7");
        // The German texts expected later ("Umfrage", "Hallo", "Frage 1") are the second entry
        // here, matching the current language "de" that roundTrip sets; the array must come back
        // in this order.
        source.setLanguages(new String[] { "en", "de" });
        source.setRawQuestionDefaultHeader(i18n("Survey", "Umfrage"));
        source.setRawCommands(new Hashtable<>());
        source.setRawTextProperties(Map.of("WELCOME", i18n("Hello", "Hallo")));
        source.setImages(new Hashtable<>());
        source.setElementproperties("category_id=7");

        // Two items, ids 1 and 2, with sequences {1, 2} and {2, 1}; the test reads item [1] back
        // as id 2 with {2, 1}, so both item order and sequence order have to survive.
        BRotationSchedule rotation = new BRotationSchedule();
        rotation.setChapterId(10);
        rotation.setType(1);
        rotation.setRotationItems(new BRotationItem[] { rotationItem(1, 1, 2), rotationItem(2, 2, 1) });
        // partA sets every chapter option; partB sets only the overview flag, and the test still
        // expects its chapterpermutation to read back as 1.
        ChapterTransferObject partA = chapter(10, "Part A", "Teil A");
        partA.setChapterpermutation(3);
        partA.setCount(1);
        partA.setRequiredMOutOfN(true);
        partA.setRotationSchedule(rotation);
        ChapterTransferObject partB = chapter(20, "Part B", "Teil B");
        partB.setChapteroverview(true);
        // Chapter 0 with empty names gets parent -1 from chapter(); the read-back chapter order
        // must be 0, 10, 20, root included.
        source.setChapterEntities(new ChapterTransferObject[] { chapter(0, "", ""), partA, partB });
        // The tree's map keys are strings here ("10", "1"), while the read-back table is queried
        // with int keys 10, 20 and 3; the "order" lists give the sequence to check.
        source.setQnnaireTreeAsSortedHashtable(node(List.of(10, 20), Map.of("10", node(List.of(1, 2),
                Map.of("1", 1, "2", 2)), "20", node(List.of(3), Map.of("3", 3)))));
    }

    @Test
    public void roundTripKeepsChaptersRotationConditionsAndTheTexts() throws IOException {
        // Minimum and maximum are strings and must come back as the same strings, "0.5" not
        // "0.50".
        BQuestionWrapper q1 = question(1, 4, 10);
        q1.setMinvalue("0.5");
        q1.setMaxvalue("120");
        q1.setRequired(true);
        BQuestionWrapper q2 = question(2, 1, 10);
        // Ids 1 and -2 test a positive and a negative choice id; bus sets a code and leaves
        // singleAnswer at its default, none sets singleAnswer and no code.
        BChoiceAnswerWrapper bus = answer(1, "bus", "Bus");
        bus.setCode("B");
        BChoiceAnswerWrapper none = answer(-2, "none", "keins");
        none.setSingleAnswer(true);
        q2.setRawDirectAnswers(List.of(bus, none));
        BQuestionWrapper q3 = question(3, 3, 20);
        // Else-goto question 2 and two OR groups: the first holds two ANDs (question, operator,
        // value), the second one AND whose value is the empty string, which must come back as ""
        // and not null.
        q3.setPrecondition(precondition(2, or(and(1, 3, "9.5"), and(2, 7, "1")), or(and(1, 2, ""))));
        // The condition carries texts for both languages in separate fields, so both must come
        // back regardless of the current language.
        Condition validation = new Condition();
        validation.setFormula("len(Q3) > 2");
        validation.setConditionType("postvalidation");
        validation.setGotoQuest(3);
        validation.setValidationTextDe("zu kurz");
        validation.setValidationTextEn("too short");
        q3.setConditions(new Condition[] { validation });

        roundTrip(q1, q2, q3);

        assertEquals(7, qn.getVersion());
        assertEquals("uuid-7", qn.getUuid());
        // The start question id is set nowhere in source; 1 is both the first question written and
        // the first leaf of the tree, so this check cannot tell which of them it comes from.
        assertEquals(1, qn.getStartQuestionId());
        assertArrayEquals(new String[] { "en", "de" }, qn.getLanguages());
        assertEquals("de", qn.getCurrentLanguage());
        assertEquals("Umfrage", qn.getQuestionDefaultHeader());
        assertEquals("Hallo", qn.getTextproperties().get("WELCOME"));
        assertEquals("category_id=7", qn.getElementproperties());

        // getOrder keeps the order of the chapter array, so 0, 10, 20 shows the array was written
        // and read in sequence.
        assertEquals(Arrays.asList(0, 10, 20), new ArrayList<>(qn.getChapters().getOrder()));
        Chapter a = qn.getChapter(10);
        assertEquals("Teil A", a.getName());
        assertEquals(0, a.getParent());
        assertEquals(3, a.getChapterpermutation());
        assertEquals(1, a.getCount());
        assertTrue(a.isRequiredMOutOfN());
        BRotationSchedule rotation = a.getRotationsSchedule();
        assertEquals(10, rotation.getChapterId());
        assertEquals(1, rotation.getType());
        assertEquals(2, rotation.getRotationItems().length);
        assertEquals(2, rotation.getRotationItems()[1].getRotationId());
        assertArrayEquals(new int[] { 2, 1 }, rotation.getRotationItems()[1].getSequence());
        Chapter b = qn.getChapter(20);
        assertTrue(b.isChapteroverview());
        // 1 although partB never set a chapterpermutation.
        assertEquals(1, b.getChapterpermutation());
        assertNull(b.getRotationsSchedule());

        BQuestion r1 = questions.get(1);
        assertEquals("q1", r1.getVarname());
        assertEquals(4, r1.getType());
        assertEquals("Frage 1", r1.getText());
        assertEquals(10, r1.getChapterId());
        assertEquals("0.5", r1.getMinvalue());
        assertEquals("120", r1.getMaxvalue());
        assertTrue(r1.isRequired());
        // q1 has no precondition, and none must appear after reading.
        assertNull(r1.getPrecondition());

        // The cast fails with a ClassCastException unless the array's runtime type is
        // BChoiceAnswer[].
        BChoiceAnswer[] answers = (BChoiceAnswer[]) questions.get(2).getDirectAnswers();
        assertEquals(2, answers.length);
        assertEquals("Bus", answers[0].getText());
        assertEquals("B", answers[0].getCode());
        assertFalse(answers[0].isSingleAnswer());
        assertEquals(-2, answers[1].getChoiceId());
        assertTrue(answers[1].isSingleAnswer());

        // Checks each group and each AND in the shape given at q3.setPrecondition: two groups, the
        // first with two ANDs, the second with one.
        Precondition p = questions.get(3).getPrecondition();
        assertEquals(2, p.getElsegotoquest());
        assertEquals(2, p.getOr().length);
        assertAnd(p.getOr()[0].getAnd()[0], 1, 3, "9.5");
        assertAnd(p.getOr()[0].getAnd()[1], 2, 7, "1");
        assertEquals(1, p.getOr()[1].getAnd().length);
        assertAnd(p.getOr()[1].getAnd()[0], 1, 2, "");
        Condition c = questions.get(3).getConditions()[0];
        assertEquals("len(Q3) > 2", c.getFormula());
        assertEquals("postvalidation", c.getConditionType());
        assertEquals(3, c.getGotoQuest());
        assertEquals("zu kurz", c.getValidationTextDe());
        assertEquals("too short", c.getValidationTextEn());

        // Top level keeps chapters 10 then 20, and chapter 10's subtable keeps questions 1 then 2.
        assertEquals(Arrays.asList(10, 20), new ArrayList<>(tree.getOrder()));
        assertEquals(Arrays.asList(1, 2), new ArrayList<>(((SortedHashtable) tree.get(10)).getOrder()));
        // assertEquals(3, Object) boxes 3 to Integer, so the leaf must be an Integer; a Long 3
        // would fail.
        assertEquals(3, ((SortedHashtable) tree.get(20)).get(3));
    }

    @Test
    public void questionnaireWithoutUuidRoundTrips() throws IOException {
        // The round trip must cope with a null uuid and still read the chapters and questions that
        // follow it.
        source.setUuid(null);
        roundTrip(question(1, 4, 10));
        assertEquals("Teil A", qn.getChapter(10).getName());
        assertEquals("q1", questions.get(1).getVarname());
    }

    @Test
    public void chapterWithAnEmptyRotationScheduleRoundTrips() throws IOException {
        // An empty schedule on partB (index 2 of the chapter array); it reads back as no schedule
        // at all. The later checks of elementproperties and the question text show the bytes after
        // it are still read in step.
        BRotationSchedule empty = new BRotationSchedule();
        empty.setChapterId(20);
        empty.setRotationItems(new BRotationItem[0]);
        source.getChapterEntities()[2].setRotationSchedule(empty);
        roundTrip(question(3, 3, 20));
        assertNull(qn.getChapter(20).getRotationsSchedule());
        assertEquals("category_id=7", qn.getElementproperties());
        assertEquals("Frage 3", questions.get(3).getText());
    }

    /**
     * Writes source with the given questions and reads the bytes back in the order they were
     * written; any mismatch between written and read layout shows up as wrong values or leftover
     * bytes.
     */
    private void roundTrip(BQuestionWrapper... qs) throws IOException {
        SimpleQuestionnaireContainer container = new SimpleQuestionnaireContainer();
        container.setQuestionnaire(source);
        container.setQuestions(qs);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        MQuestObjectSerializer.serializeQuestionnaire(container, new DataOutputStream(bytes));

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        qn = new BQuestionnaire();
        // Set before deserializing; the assertions expect German texts, matching this language.
        qn.setCurrentLanguage("de");
        MQuestObjectSerializer.deserializeQuestionnaireData(MQuestObjectSerializer.readUnit(in), qn);
        // The question count comes between the questionnaire unit and the question units; each id
        // read must equal the question's own id once its unit is read.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            int id = in.readInt();
            BQuestion q = new BQuestion();
            MQuestObjectSerializer.deserializeQuestionData(MQuestObjectSerializer.readUnit(in), q);
            assertEquals(id, q.getQuestionId());
            questions.put(id, q);
        }
        // The tree unit is last and is read through SharedReaderWriter into a new SortedHashtable.
        tree = SharedReaderWriter.deserializeSortedHashtable(MQuestObjectSerializer.readUnit(in), new SortedHashtable());
        // No bytes may remain, so every unit written has been read.
        assertEquals(0, in.available());
    }

    private static void assertAnd(And and, int questionId, int operator, String value) {
        assertEquals(questionId, and.getQuestionId());
        assertEquals(operator, and.getOperator());
        assertEquals(value, and.getValue());
    }

    /**
     * Gives question n the varname "qn" and the texts "Question n" / "Frage n", which the tests
     * assert on.
     */
    private static BQuestionWrapper question(int id, int type, int chapterId) {
        BQuestionWrapper q = new BQuestionWrapper();
        q.setQuestionId(id);
        q.setVarname("q" + id);
        q.setType(type);
        q.setChapterId(chapterId);
        q.setRawText(i18n("Question " + id, "Frage " + id));
        q.setRawDisabledQnCommands(new HashMap<>());
        return q;
    }

    private static BChoiceAnswerWrapper answer(int id, String en, String de) {
        BChoiceAnswerWrapper a = new BChoiceAnswerWrapper();
        a.setChoiceAnswerId(id);
        a.setRawText(i18n(en, de));
        return a;
    }

    private static ChapterTransferObject chapter(int id, String en, String de) {
        ChapterTransferObject chapter = new ChapterTransferObject();
        chapter.setChapterId(id);
        // Chapter 0 gets parent -1, any other chapter gets 0, as asserted for chapter 10.
        chapter.setParent(id == 0 ? -1 : 0);
        chapter.setRawName(i18n(en, de));
        return chapter;
    }

    private static BRotationItem rotationItem(int id, int... sequence) {
        BRotationItem item = new BRotationItem();
        item.setId(id);
        item.setSequence(sequence);
        return item;
    }

    /**
     * Builds the map form the wrapper takes for a tree node: "order" holds the child order, "map"
     * holds the children, copied into a mutable ArrayList and LinkedHashMap.
     */
    private static LinkedHashMap<String, Object> node(List<Integer> order, Map<String, Object> children) {
        LinkedHashMap<String, Object> node = new LinkedHashMap<>();
        node.put("order", new ArrayList<>(order));
        node.put("map", new LinkedHashMap<>(children));
        return node;
    }

    /**
     * Adds "en" first and "de" second, matching the order of the questionnaire's languages.
     */
    private static I18nContainer i18n(String en, String de) {
        I18nContainer texts = new I18nContainer();
        texts.addI18nText("en", en);
        texts.addI18nText("de", de);
        return texts;
    }
}
