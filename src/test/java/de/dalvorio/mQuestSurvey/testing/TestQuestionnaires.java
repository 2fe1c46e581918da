package de.dalvorio.mQuestSurvey.testing;

import de.dalvorio.mQuest.base.businesslogic.model.conditions.And;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Or;
import de.dalvorio.mQuest.base.businesslogic.model.conditions.Precondition;
import de.dalvorio.mQuest.base.businesslogic.model.impl.I18nContainer;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.sync.ChapterTransferObject;
import de.dalvorio.mQuest.core.mese.persist.MQuestObjectSerializer;
import de.dalvorio.mQuest.core.mese.persist.strlst.StrListRSObj;
import de.dalvorio.mQuest.core.mese.persist.strlst.StrListStringRSObj;
import de.dalvorio.mQuest.services.sync.to.SimpleQuestionnaireContainer;
import de.dalvorio.mQuest.services.sync.to.wrapper.BChoiceAnswerWrapper;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionWrapper;
import de.dalvorio.mQuest.services.sync.to.wrapper.BQuestionnaireWrapper;
import de.dalvorio.mQuest.tasks.TaskTransferObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A questionnaire as a sync receives it, built from the core's transfer model (BQuestionnaireWrapper, chapters,
 * BQuestionWrapper, BChoiceAnswerWrapper; tune them with their own setters) and stored as a download is stored.
 * Questions go into the root chapter 0 or the last {@link #chapter}; commands next/back/restart/pause/exit are enabled;
 * every text is the same in all languages unless set with {@link #i18n}. {@link #bytes()} is the
 * MQuestObjectSerializer stream that IQuestionnaireDAO.storeQuestionnaire reads (what a server stand-in serves);
 * {@link #store()} stores it with its chapters and adds a task as a sync does for a questionnaire without tasks, so
 * it shows on MQuestStart. Call {@link #freshApp()} first in every test.
 */
public final class TestQuestionnaires {

	public final String name;
	public final BQuestionnaireWrapper qn = new BQuestionnaireWrapper();
	public final List<BQuestionWrapper> questions = new ArrayList<>();
	public final List<ChapterTransferObject> chapters = new ArrayList<>();
	/**
	 * The root node is chapter 0. Each node keeps "order", the child ids in insertion order, and
	 * "map", which maps the id as text to a chapter's node or to a question id.
	 */
	private final LinkedHashMap<String, Object> tree = node();
	/**
	 * Maps a chapter id to its node in the tree, so later chapters and questions find their
	 * parent.
	 */
	private final Map<Integer, LinkedHashMap<String, Object>> nodes = new HashMap<>(Map.of(0, tree));
	/**
	 * Questions go into the root chapter until chapter is called.
	 */
	private int currentChapter = 0;
	/** category_id of the questionnaire (one cell of the root screen per category) */
	public String category = "none";

	public TestQuestionnaires(String name, String... languages) {
		this.name = name;
		qn.setVersion(1);
		qn.setUuid("uuid-" + name);
		// Without languages, English only. The languages are set before the i18n and chapterTO
		// calls below, because those read them.
		qn.setLanguages(languages.length == 0 ? new String[] { "en" } : languages);
		qn.setImages(new Hashtable<>());
		qn.setElementproperties("");
		Hashtable<Integer, I18nContainer> commands = new Hashtable<>();
		commands.put(1, i18n("Next"));
		commands.put(2, i18n("Back"));
		commands.put(3, i18n("Restart"));
		commands.put(4, i18n("Pause"));
		commands.put(14, i18n("Exit"));
		qn.setRawCommands(commands);
		// The root chapter 0 has parent -1 and an empty name.
		chapters.add(chapterTO(0, -1, ""));
	}

	/** Adds a chapter under the root; the following questions go into it. */
	public ChapterTransferObject chapter(int id, String chapterName) {
		return chapter(id, chapterName, 0);
	}

	/** Adds a chapter under the given (earlier) chapter; the following questions go into it. */
	public ChapterTransferObject chapter(int id, String chapterName, int parentId) {
		ChapterTransferObject chapter = chapterTO(id, parentId, chapterName);
		chapters.add(chapter);
		LinkedHashMap<String, Object> node = node();
		// The parent must have been added earlier, or nodes.get returns null and add fails. A
		// repeated id lands twice in the parent's order.
		add(nodes.get(parentId), id, node);
		nodes.put(id, node);
		currentChapter = id;
		return chapter;
	}

	/** Adds a question (type 1 SC, 2 MC, 3 text, 4 number, 5 info, 7 rank, 8 media, 9 composite) with variable q&lt;id&gt;. */
	public BQuestionWrapper question(int id, int type, String text) {
		BQuestionWrapper q = new BQuestionWrapper();
		q.setQuestionId(id);
		q.setVarname("q" + id);
		q.setType(type);
		// The question goes into the chapter added last, or into 0. Its variable is "q" plus the
		// id, for example q3.
		q.setChapterId(currentChapter);
		q.setRawText(i18n(text));
		q.setRawDisabledQnCommands(new Hashtable<>());
		questions.add(q);
		add(nodes.get(currentChapter), id, id);
		return q;
	}

	/** Gives the question the choices 1..n with these texts. */
	public BQuestionWrapper choices(BQuestionWrapper q, String... texts) {
		List<BChoiceAnswerWrapper> choices = new ArrayList<>();
		for (int i = 0; i < texts.length; i++) {
			BChoiceAnswerWrapper choice = new BChoiceAnswerWrapper();
			// Ids start at 1: "Bus", "Train", "Bike" become 1, 2, 3. A second call replaces the
			// earlier choices.
			choice.setChoiceAnswerId(i + 1);
			choice.setRawText(i18n(texts[i]));
			choices.add(choice);
		}
		q.setRawDirectAnswers(choices);
		return q;
	}

	/** A precondition: the question is shown if the answer to questionId fulfils "operator value" (1 =, 2 !=, 3 <,
	 * 4 <=, 5 >, 6 >=, 7 choice selected, 8 not selected), else it is skipped. */
	public static Precondition precondition(int questionId, int operator, String value) {
		// One condition in one alternative, so the question is shown exactly when this single
		// comparison holds.
		And and = new And();
		and.setQuestionId(questionId);
		and.setOperator(operator);
		and.setValue(value);
		Or or = new Or();
		or.setAnd(new And[] { and });
		Precondition precondition = new Precondition();
		precondition.setElsegotoquest(-1);
		precondition.setOr(new Or[] { or });
		return precondition;
	}

	/** A text: i18n("x") for every language, or i18n("en", "Hello", "de", "Hallo"). */
	public I18nContainer i18n(String... textOrLanguageTextPairs) {
		I18nContainer texts = new I18nContainer();
		// A single text goes to every language of the questionnaire. Two or more arguments are
		// language/text pairs, and an unpaired last argument is ignored.
		if (textOrLanguageTextPairs.length == 1) {
			for (String language : qn.getLanguages()) {
				texts.addI18nText(language, textOrLanguageTextPairs[0]);
			}
		}
		for (int i = 0; i + 1 < textOrLanguageTextPairs.length; i += 2) {
			texts.addI18nText(textOrLanguageTextPairs[i], textOrLanguageTextPairs[i + 1]);
		}
		return texts;
	}

	/** The questionnaire as the serializer writes a download. */
	public byte[] bytes() throws IOException {
		// Chapters and tree are set on qn at every call, so chapters and questions added after an
		// earlier call are included.
		qn.setChapterEntities(chapters.toArray(new ChapterTransferObject[0]));
		qn.setQnnaireTreeAsSortedHashtable(tree);
		SimpleQuestionnaireContainer container = new SimpleQuestionnaireContainer();
		container.setQuestionnaire(qn);
		container.setQuestions(questions.toArray(new BQuestionWrapper[0]));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MQuestObjectSerializer.serializeQuestionnaire(container, new DataOutputStream(out));
		return out.toByteArray();
	}

	/** An autocompletion list as a download delivers it and AclSQLiteDaoImpl reads it: version, count, flag, entries. */
	public static byte[] acl(StrListRSObj... entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(1);
		out.writeInt(entries.length);
		out.writeByte(0);
		for (StrListRSObj entry : entries) {
			entry.externalize(out);
		}
		return bytes.toByteArray();
	}

	/** The text entries (key = text) of an autocompletion list. */
	public static StrListRSObj[] texts(String... texts) {
		StrListRSObj[] entries = new StrListRSObj[texts.length];
		for (int i = 0; i < texts.length; i++) {
			entries[i] = new StrListStringRSObj(texts[i], texts[i]);
		}
		return entries;
	}

	/** Stores the autocompletion list of the task as the sync stores a downloaded one. */
	public static void storeAcl(String taskId, String questionnaire, String name, StrListRSObj... entries) throws Exception {
		AbstractQuestioningBaseFactory.getInstance().getAutoCompeletionDAO()
				.storeAutoCompletionList(taskId, questionnaire, name, new ByteArrayInputStream(acl(entries)), null);
	}

	/** Stores questionnaire, chapters and a task through the app's DAOs; returns the task id. */
	public String store() throws Exception {
		AbstractQuestioningBaseFactory factory = AbstractQuestioningBaseFactory.getInstance();
		byte[] bytes = bytes();
		// The questionnaire is stored under the category, which picks its cell on the root screen.
		// The chapters are stored after it, under the same name.
		factory.getQnnaireDAO().storeQuestionnaire(name, new DataInputStream(new ByteArrayInputStream(bytes)), category);
		factory.getQnnaireDAO().storeChapterOfQuestionnaire(name, qn.getChapterEntities());
		factory.getQnnaireDAO().cleanUp();
		// The task is generated for the stored name, as a sync does for a questionnaire without
		// tasks, so the questionnaire shows on MQuestStart.
		TaskTransferObject task = factory.getMQuestTaskBL().generateDummyTask(name);
		task.setRejectAbortEnabled(true); // the interviewer may cancel or reject it
		factory.getTaskDAO().storeGeneratedTask(task);
		return task.getId();
	}

	/** Starts mQuest afresh on this test's application and database ({@link MQuestApp#start()}). */
	public static AbstractQuestioningBaseFactory freshApp() {
		return MQuestApp.start();
	}

	private ChapterTransferObject chapterTO(int id, int parent, String chapterName) {
		ChapterTransferObject chapter = new ChapterTransferObject();
		chapter.setChapterId(id);
		chapter.setParent(parent);
		Hashtable<String, String> names = new Hashtable<>();
		// The chapter gets the same name in every language of the questionnaire.
		for (String language : qn.getLanguages()) {
			names.put(language, chapterName);
		}
		chapter.setRawName(names);
		return chapter;
	}

	private static LinkedHashMap<String, Object> node() {
		LinkedHashMap<String, Object> node = new LinkedHashMap<>();
		node.put("order", new ArrayList<Integer>());
		node.put("map", new LinkedHashMap<String, Object>());
		return node;
	}

	/**
	 * A child is appended to the order and put into the map under its id as text. A repeated id
	 * replaces the map entry but appears twice in the order.
	 */
	@SuppressWarnings("unchecked")
	private static void add(LinkedHashMap<String, Object> node, int id, Object child) {
		((List<Integer>) node.get("order")).add(id);
		((LinkedHashMap<String, Object>) node.get("map")).put(String.valueOf(id), child);
	}
}
