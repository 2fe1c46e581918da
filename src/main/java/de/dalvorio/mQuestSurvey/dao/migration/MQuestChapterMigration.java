/*
 * Builds chapter transfer objects for every stored questionnaire and stores them with it, once per
 * installation. performDataMigration runs in a single transaction and loads each questionnaire
 * once per language. It merges chapters that share a chapter id into one transfer object, whose
 * name container gathers each language's name, and passes the collected objects to
 * storeChapterOfQuestionnaire. getChapterTransferObjectFromChapter copies the chapter's fields the
 * first time an id is seen. A boolean preference flag, read by isMigrationNecessary and set by
 * storeMigrationPerformed, keeps the migration from running again.
 */
package de.dalvorio.mQuestSurvey.dao.migration;

import android.content.Context;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.I18nContainer;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.sync.ChapterTransferObject;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.utils.MQuestPreferences;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * This Migration builds chapter transfer objects for every stored questionnaire from its chapters
 * in all languages and stores them for the questionnaire.
 * 
 * @see IMQuestMigration
 */
public class MQuestChapterMigration extends AbstractMQuestMigration implements IMQuestMigration {

	/** Logging Adaptor. **/
	private final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(MQuestChapterMigration.class.getName());

	/**
	 * Constructor.
	 * 
	 * @param listener informs during the migration about important events
	 */
	public MQuestChapterMigration(IMQuestMigrationListener listener) {
		super(listener);
	}

	@Override
	public boolean isMigrationNecessary(Context ctx) {
		// The flag defaults to false when the key is absent, so the migration is reported as
		// necessary until storeMigrationPerformed sets it.
		return !new MQuestPreferences().getPreferenceValue(ctx, "chapterMigrationPerformed", false);
	}

	@Override
	public void storeMigrationPerformed(Context ctx) {
		new MQuestPreferences().setPreferenceValue(ctx, "chapterMigrationPerformed", true);
	}
	
	@Override
	public void handleMigrationError(String migrationName, Context ctx) {
		super.handleMigrationError(migrationName, ctx);
	}

	public boolean performDataMigration(final Context ctx) {
		
		MQuest mQuestInstance = MQuest.getInstance(ctx);
		
		IMQuestTransactionManager tm = mQuestInstance.getBaseFactory().getMQuestTransactionManager();
		// One transaction covers all questionnaires. A failure in any of them returns false before
		// setTransactionSuccessful is reached, and the finally block still ends the transaction.
		tm.startTansaction();
		try {
			
			final IQuestionnaireDAO qnnaireDAO = MQuest.getInstance(ctx).getBaseFactory().getQnnaireDAO();

			//holt sich alle Fragebögen
			for (String questionnaireName : qnnaireDAO.getQuestionnaireList()) {

				// The map is keyed by chapter id and created fresh for each questionnaire, so ids
				// only merge across the languages of one questionnaire.
				Map<Integer, ChapterTransferObject> chapterMap = new HashMap<Integer, ChapterTransferObject>();

				// pro Sprache des multilingualen Fragebogens
				for (String language : qnnaireDAO.getQuestionnaire(questionnaireName, null).getLanguages()) {

					// The questionnaire is loaded once per language here; the load with a null
					// language above only supplies the language list.
					SortedHashtable chapters = qnnaireDAO.getQuestionnaire(questionnaireName, language).getChapters();
					
					if (chapters != null) {
						// Index i is the chapter's position in the sorted table. It becomes the
						// order index, taken from the first language that contains the chapter.
						for (int i = 0;i<chapters.size();i++) {
							Chapter chapter = (Chapter) chapters.getElementAt(i);
							Integer chapterId = chapter.getChapterId();
							// Example: chapter id 7 seen first in "de" and then in "en" yields one
							// transfer object whose name holds both texts. All its other fields
							// come from the "de" chapter.
							if (!chapterMap.containsKey(chapterId)) {
								ChapterTransferObject chapterTO = getChapterTransferObjectFromChapter(chapter,language,i);
								chapterMap.put(chapterId, chapterTO);
							} else {
								ChapterTransferObject chapterTO = chapterMap.get(chapterId);
								// The raw name is cast back to I18nContainer because
								// getChapterTransferObjectFromChapter set it as one.
								I18nContainer chapterName = (I18nContainer) chapterTO.getRawName();
								chapterName.addI18nText(language, chapter.getName());
							}
						}
					} else {
						// A language without chapters is only logged and skipped, and the
						// questionnaire is still stored with the chapters of its other languages.
						log.info("Questionnaire: " + questionnaireName + " ("+language+") has no chapters (should not happen)!");
					}

				}

				// HashMap values come out in no fixed order, so the order index set on each
				// object, not its array position, records the sequence.
				ChapterTransferObject[] chapterTO = new ChapterTransferObject[chapterMap.size()];
				chapterMap.values().toArray(chapterTO);

				// This is called for every questionnaire, including one whose map is empty, which
				// stores an empty array.
				qnnaireDAO.storeChapterOfQuestionnaire(questionnaireName, chapterTO);

			}

			EventLog.log("Data (Chapter) successfully migrated!");
			tm.setTransactionSuccessful();
		} catch (Throwable e) {
			log.error("Error while migrating chapters!", e);
			return false;
		} finally {
			tm.endTransaction();
		}
		return true;
	}

	/**
	 * Copies the chapter's own fields and starts the name container with only this language's
	 * name; performDataMigration adds the names from later languages.
	 */
	private ChapterTransferObject getChapterTransferObjectFromChapter(Chapter chapter, String language, int index) {
		ChapterTransferObject chapterTO = new ChapterTransferObject();
		chapterTO.setChapterId(chapter.getChapterId());		
		chapterTO.setParent(chapter.getParent());
		chapterTO.setCount(chapter.getCount());
		chapterTO.setChapteroverview(chapter.isChapteroverview());
		chapterTO.setComplete(chapter.isComplete());
		chapterTO.setRequiredMOutOfN(chapter.isRequiredMOutOfN());
		chapterTO.setRotationSchedule(chapter.getRotationsSchedule());
		chapterTO.setElementProperties(chapter.getElementProperties());
		I18nContainer name = new I18nContainer();
		name.addI18nText(language, chapter.getName());
		chapterTO.setRawName(name);
		chapterTO.setOrderIndex(index);
		// Fields with no counterpart in Chapter get fixed defaults: no varname or filter
		// expression, empty text and prefix tables, and not dynamic.
		chapterTO.setVarname(null);
		chapterTO.setRawText(new Hashtable<String, String>());
		chapterTO.setDynamicChapter(false);
		chapterTO.setFilterExpression(null);
		chapterTO.setRawDynamicChapterIterationPrefix(new Hashtable<String, String>());
		return chapterTO;
	}
}
