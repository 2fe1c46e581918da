package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.And;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Or;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Precondition;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.dao.TransientQuestioningStateDAO;
import de.dalvorio.mQuest.core.MQuestElementProperties;
import de.dalvorio.mQuest.core.config.QuestioningBaseDefaultFactory;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.function.BiFunction;

/**
 * The core as the app joins it (environment 7, {@link QuestioningBaseDefaultFactory}, the app's logging adaptor),
 * with in-memory stand-ins for the collaborators whose implementations are app classes not yet in the build:
 * properties DAO (texts are returned as "{KEY}"), questionnaire DAO, results DAO and the environment adaptor
 * (element properties and number formatting as the app's adaptor does them).
 * Its tests run under Robolectric: the app's logging adaptor logs through logback-android, which needs Android.
 * One instance holds a questionnaire (root chapter 0), a result and a {@link QuestioningBDImpl} wired on them.
 */
public final class InMemoryCore {

    /** Application language reported by the properties DAO. */
    public static volatile String appLanguage = "en";

    static final IQuestioningEnvAdaptor ENV = stub(IQuestioningEnvAdaptor.class, (m, a) -> switch (m.getName()) {
        // HALF_UP at the scale given in a[2], then zeros are stripped: 2.345 at scale 2 gives
        // "2.35", and 20.0 gives "20", not "20.00" or "2E+1".
        case "formatNumber" -> BigDecimal.valueOf((Double) a[0]).setScale((Integer) a[2], RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
        // The element's properties text is read in java.util.Properties syntax; null gives no
        // properties.
        case "getProperties" -> new MQuestElementProperties(properties((String) a[0]));
        default -> null;
    });

    public static final IMQuestPropertiesDAO PROPS = stub(IMQuestPropertiesDAO.class, (m, a) -> switch (m.getName()) {
        // Every text comes back as its key in braces, which is what the tests compare against.
        case "getI18NText" -> "{" + a[0] + "}";
        // Read on each call, so a test can change appLanguage without a new stub.
        case "getApplicationLanguage" -> appLanguage;
        default -> null;
    });

    static {
        // Runs once per JVM when the class is first used; calling the empty init() triggers it,
        // and all instances share this factory and these stubs.
        System.setProperty("mQuestEnv", "7");
        AbstractQuestioningBaseFactory.setAbstractMQuestBaseConfigFactory(new QuestioningBaseDefaultFactory() {
            @Override
            public IQuestioningEnvAdaptor getQuestioningEnvAdaptor() {
                return ENV; // the app's (Android) EnvAdaptorAndroidImpl is outside the build
            }
        });
        AbstractQuestioningBaseFactory.getInstance().setMQuestPropertiesDAO(PROPS);
        // A factory installed earlier would keep its own adaptor, so this fails at once instead of
        // letting tests run against it.
        if (AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor() != ENV) {
            throw new IllegalStateException("another base factory was installed first");
        }
    }

    /** Installs the base factory (idempotent). */
    public static void init() {
    }

    public final BQuestionnaire qn = new BQuestionnaire();
    public final BResult result = new BResult();
    public final Hashtable pathCache = new Hashtable();
    private final Map<Integer, IBResponse> responses = new HashMap<>();
    public final QuestioningBDImpl core;

    public InMemoryCore() {
        qn.setQuestionnaireId("QN");
        qn.setCurrentLanguage("en");
        qn.setQuestions(new Hashtable());
        qn.setQnnaireTree(new SortedHashtable());
        SortedHashtable chapters = new SortedHashtable();
        Chapter root = new Chapter();
        // Chapter 0 is the root, and question() files every question under it.
        root.setId(0);
        chapters.put(0, root);
        qn.setChapters(chapters);

        IQuestionnaireDAO qnDao = stub(IQuestionnaireDAO.class, (m, a) ->
                "getQuestion".equals(m.getName()) ? ((IBQuestionnaire) a[1]).getQuestions().get(a[0]) : null);
        IResultsDAO resultsDao = stub(IResultsDAO.class, (m, a) ->
                "getResponse".equals(m.getName()) && a.length == 4 && a[1] instanceof IBResult ? responses.get(a[3]) : null);
        core = new QuestioningBDImpl(qnDao, resultsDao, new TransientQuestioningStateDAO(), PROPS, null, null);
    }

    /** Adds a question of the given type at the end of the root chapter. */
    public BQuestion question(int id, int type) {
        BQuestion q = new BQuestion();
        q.setQuestionId(id);
        q.setType(type);
        q.setVarname("q" + id);
        q.setChapterid(0);
        qn.getQuestions().put(id, q);
        // The tree maps the question id to itself, the form the sequence logic reads.
        qn.getQuestionnaireTree().put(id, id);
        return q;
    }

    /** Generates the questioning tree as a survey start does. */
    public InMemoryCore start() {
        result.setQuestioningTree(core.surveySequenceGeneratorBL().generateQningSeqTree(null, qn, result, pathCache));
        return this;
    }

    /** A response with the given text and selected own choices. */
    public static BResponse response(int questionId, String text, int... selectedChoiceIds) {
        BResponse r = new BResponse();
        r.setQuestionId(questionId);
        r.setResponseText(text);
        BChoiceAnswer[] choices = new BChoiceAnswer[selectedChoiceIds.length];
        for (int i = 0; i < choices.length; i++) {
            choices[i] = new BChoiceAnswer(selectedChoiceIds[i], questionId, null, "c" + selectedChoiceIds[i], true, false, null);
        }
        r.setSelectedChoices(choices);
        return r;
    }

    /** Stores the answer and marks the question as answered in the result sequence. */
    public InMemoryCore answer(int questionId, String text, int... selectedChoiceIds) {
        // A second answer to the same question replaces the first response.
        responses.put(questionId, response(questionId, text, selectedChoiceIds));
        core.sequenceBL().addElementIdToResultSequenceTree(qn, result, questionId, pathCache);
        return this;
    }

    public static And and(int questionId, int operator, String value) {
        And and = new And();
        and.setQuestionId(questionId);
        and.setOperator(operator);
        and.setValue(value);
        return and;
    }

    public static Or or(And... ands) {
        Or or = new Or();
        or.setAnd(ands);
        return or;
    }

    public static Precondition precondition(int elseGoto, Or... ors) {
        Precondition p = new Precondition();
        p.setElsegotoquest(elseGoto);
        p.setOr(ors);
        return p;
    }

    private static Properties properties(String text) {
        Properties p = new Properties();
        try {
            p.load(new StringReader(text == null ? "" : text));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return p;
    }

    /** A proxy answering through the handler; unhandled calls return null, 0 or false. */
    @SuppressWarnings("unchecked")
    public static <T> T stub(Class<T> type, BiFunction<Method, Object[], Object> handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, m, a) -> {
            switch (m.getName()) {
                // These three are answered before the handler, so a stub is equal only to itself
                // and is usable as a map key and in messages.
                case "equals": return proxy == a[0];
                case "hashCode": return System.identityHashCode(proxy);
                case "toString": return type.getSimpleName() + " stub";
            }
            // Proxy passes null for a method without arguments; an empty array lets handlers test
            // a.length.
            Object value = handler.apply(m, a == null ? new Object[0] : a);
            Class<?> rt = m.getReturnType();
            // A null return for a primitive type would fail on unboxing, so it becomes that type's
            // zero or false. void is excluded because Array.newInstance rejects it.
            return value == null && rt.isPrimitive() && rt != void.class ? Array.get(Array.newInstance(rt, 1), 0) : value;
        });
    }
}
