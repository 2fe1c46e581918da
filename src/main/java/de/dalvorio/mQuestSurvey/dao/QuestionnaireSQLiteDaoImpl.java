/*
 * Persists and loads survey questionnaires in the local SQLite store, bridging a serialized stream
 * format and the rows kept by the questionnaire, chapter, media-attachment, quota and ACL
 * adapters. storeQuestionnaire reads a questionnaire blob, a counted list of question blobs and a
 * tree blob from one stream, and links each question id to its inserted row id. getQuestionnaire
 * rebuilds a BQuestionnaire from those rows plus its chapters and keeps the last one in a single
 * cached field; question bodies are then fetched one by one through the stored index map. Deletion
 * clears that cache, the stored resume properties, results, quotas, questions and chapters, and a
 * full delete also drops cached attachments and ACL tables. Most failures are logged, SQL errors
 * are also passed to the base class handler, and the caller gets null, false or an empty result.
 */
package de.dalvorio.mQuestSurvey.dao;

import android.database.Cursor;
import android.database.SQLException;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.attachments.AttachmentInfoContainer;
import de.dalvorio.mQuest.attachments.AttachmentMetaData;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.impl.LocalCounter;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.businesslogic.qnnaireInfo.QuestionnaireInfosTO;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.sync.ChapterTransferObject;
import de.dalvorio.mQuest.category.IPreStartScreenCategory;
import de.dalvorio.mQuest.core.mese.persist.MQuestObjectSerializer;
import de.dalvorio.mQuest.core.mese.persist.SharedReaderWriter;
import de.dalvorio.mQuestSurvey.category.PreStartScreenCategory;
import de.dalvorio.mQuestSurvey.dao.adapter.AclDbAdapter;
import de.dalvorio.mQuestSurvey.dao.adapter.AclManagementDbAdapter;
import de.dalvorio.mQuestSurvey.dao.adapter.ChapterDbAdapter;
import de.dalvorio.mQuestSurvey.dao.adapter.MediaAttachmentDbAdapter;
import de.dalvorio.mQuestSurvey.dao.adapter.QuestionnaireDbAdapter;
import de.dalvorio.mQuestSurvey.dao.adapter.QuotasDbAdapter;
import de.dalvorio.mQuestSurvey.dao.adapter.SQLiteDbAccess;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Each public method opens its own adapters. The only state shared between calls is the cached
 * questionnaire, so callers on several threads see the same cache.
 */
public class QuestionnaireSQLiteDaoImpl extends AbstractSQLiteDaoImpl implements IQuestionnaireDAO {

	/**
	 * Holds the most recently loaded questionnaire. getQuestionnaire returns it again without a
	 * database read when the name matches and no other language is requested.
	 * questionExistsForQuestionnaire reads it directly, and every delete path resets it to null.
	 */
	private BQuestionnaire bQuestionnaire;
	private IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(QuestionnaireSQLiteDaoImpl.class
	        .getName());

	@Override
	protected IMQuestLoggingAdaptor getLogger() {
		return log;
	}

	/**
	 * The stream must hold, in this order: a questionnaire unit, an int question count, then for
	 * each question an int id followed by its unit, and finally the tree unit. Reading in any
	 * other order misaligns every later field.
	 */
	public void storeQuestionnaire(String qnname, Object theInputStream, String category) throws Exception {

		// A null stream is rejected before anything is deleted, so the stored version of the
		// questionnaire is kept.
		if (theInputStream == null) {
			throw new IllegalArgumentException("InputStream cannot be null");
		}

		DataInputStream mQuestStream = null;
		try { // (1) store the questionnaire in db:
			QuestionnaireDbAdapter qnnaireDbAdapter = new QuestionnaireDbAdapter().open();
			// The existing questionnaire is removed first, with every result except synchronized
			// ones, so the insert below does not sit beside an older row of the same name. Cached
			// attachments stay in place.
			this.deleteQuestionnaireBeforeUpdate(qnname);

			// read quest
			mQuestStream = (DataInputStream) theInputStream;

			byte[] qnnaireData = MQuestObjectSerializer.readUnit(mQuestStream);
			// The returned row id is the foreign key for every question row inserted below, and it
			// is the target of the two later column updates.
			long qnPersistID = qnnaireDbAdapter.insertQuestionnaire(qnname, qnnaireData, category);

			// (2) store the questions in db:
			// variables needed:
			Hashtable qnnaireIndexMap = new Hashtable(); // stores the mapping questionId[key]->questionPersistID[val]
			Integer questionId = null;
			Long questionPersistID = null;
			byte[] questionData = null;

			// Example: a count of 2 followed by id 5 with its blob and id 9 with its blob gives
			// two question rows. If they get row ids 101 and 102, the map holds 5→101 and 9→102.
			int nrOfQuestions = mQuestStream.readInt();
			for (int i = 0; i < nrOfQuestions; i++) {
				questionId = new Integer(mQuestStream.readInt());
				questionData = MQuestObjectSerializer.readUnit(mQuestStream);
				questionPersistID = new Long(qnnaireDbAdapter.insertQuestion(questionId.intValue(), qnPersistID, questionData));
				qnnaireIndexMap.put(questionId, questionPersistID);
			}

			// The index map can only be written after all questions are inserted, because their
			// row ids exist only then. getQuestion later reads these values back as Long, which is
			// why each row id is boxed as a Long above.
			qnnaireDbAdapter.updateQuestionnaire(qnPersistID, "questionnaire_index_map", MQuestObjectSerializer.asByteArray(qnnaireIndexMap));
			qnnaireIndexMap.clear();

			// The tree is the last unit in the stream, so it is read only after the loop has
			// consumed every question.
			byte[] qnnaireTree = MQuestObjectSerializer.readUnit(mQuestStream);
			qnnaireDbAdapter.updateQuestionnaire(qnPersistID, "questionnaire_tree", qnnaireTree);
		} catch (SQLException e) {
			log.error("Error storing/updating questionnaire/questions for: " + qnname);
			super.handleSQLiteException(e);
			throw e;
		} catch (Exception e) {
			// Service exceptions are rethrown without being logged here. Any other exception is
			// logged as corrupt stream content before being rethrown.
			if (!(e instanceof MQuestServiceException)) {
				log.error("store questionnaire: corrupt stream content", e);
			}
			throw e;
		}
	}

	@Override
	public void storeChapterOfQuestionnaire(String qnname, Object theSharedChapter) {
		if (theSharedChapter != null) {
			try {
				ChapterTransferObject[] chapters = (ChapterTransferObject[]) theSharedChapter;
				ChapterDbAdapter chapterDbAdapter = new ChapterDbAdapter().open();

				for (int i = 0; i < chapters.length; i++) {
					chapterDbAdapter.insertChapter(chapters[i], qnname);
				}
			} catch (SQLException e) {
				log.error("Error storing (db-insert) chapters of questionnaire: " + qnname, e);
				super.handleSQLiteException(e);

			} catch (Exception e) {
				log.error("Unknown error storing all chapters of questionnaire: " + qnname, e);
				// no exception is thrown, the questionnaire and its questions are already saved
			}
		}
	}

	/**
	 * Reads embedded images from the stream and stores them as questionnaire image attachments.
	 */
	private void storeQuestionnaireImages(String qnnName, DataInputStream dis) throws IOException {
		// The stream holds an int image count followed by that many pairs of an int question id
		// and an image unit. A count of zero or less reads nothing more.
		int nrOfImages = dis.readInt();
		byte[] imageData = null;
		String legacy_question_id = null;

		if (nrOfImages > 0) {
			MediaAttachmentDbAdapter mediaAttachmentAdapter = new MediaAttachmentDbAdapter();
			for (int i = 0; i < nrOfImages; i++) {
				// The numeric question id, as text, becomes the attachment name. loadImageData
				// later looks images up by that same text.
				legacy_question_id = String.valueOf(dis.readInt());
				imageData = MQuestObjectSerializer.readUnit(dis);
				mediaAttachmentAdapter.insertQuestionnaireAttachmentAttachment(qnnName,
				        legacy_question_id, MediaAttachmentDbAdapter.MEDIA_ATTACHMENT_TYPE_QUESTIONNAIRE_IMAGE, null, imageData);
			}
		}
	}

	/**
	 * Returns one name per row of the questionnaire table. On any error the names collected so far
	 * are returned, possibly none.
	 */
	public String[] getQuestionnaireList() {

		List qnnaireNames = new ArrayList();

		QuestionnaireDbAdapter qnnaireDbAdapter = null;
		Cursor cursor = null;
		try {
			qnnaireDbAdapter = new QuestionnaireDbAdapter().open();
			cursor = qnnaireDbAdapter.fetchAllQuestionnaires();
			// The row-count check skips positioning on an empty cursor and leaves the result
			// empty.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					qnnaireNames.add(cursor.getString(cursor.getColumnIndexOrThrow("questionnaire_name")));
					cursor.moveToNext();
				}
			}
		} catch (SQLException e) {
			log.error("Error loading (db-fetch) all questionnairs", e);
			super.handleSQLiteException(e);
		} catch (Exception e) {
			log.error("Unknown error loading all questionnairs! ", e);
		} finally {
			super.closeCursor(cursor);
		}
		return (String[]) qnnaireNames.toArray(new String[qnnaireNames.size()]);
	}

	/**
	 * The result depends only on whether the adapter returns a cursor, not on how many rows it
	 * has. Any error yields false.
	 */
	public boolean existsQuestionnaire(String qnname) {
		boolean found = false;
		QuestionnaireDbAdapter qnnaireDbAdapter = null;
		Cursor cursor = null;
		try {
			qnnaireDbAdapter = new QuestionnaireDbAdapter().open();
			cursor = qnnaireDbAdapter.fetchQuestionnaireMeta(qnname);
			if (cursor != null) {
				found = true;
			}
		} catch (SQLException e) {
			log.error("Error loading (db-fetch) questionnaire meta data for: " + qnname, e);
			super.handleSQLiteException(e);
		} catch (Exception e) {
			log.error("Unknown error loading questionnaire meta data for: " + qnname, e);
		} finally {
			super.closeCursor(cursor);
		}
		return found;
	}

	/**
	 * Collects default attachments, questionnaire images and ACL entries into one map keyed by
	 * attachment name. If two rows share a name, the later row replaces the earlier one.
	 */
	public Map<String, AttachmentMetaData> getQuestionnaireAttachmentsMetaData(String qnname) {
		Map<String, AttachmentMetaData> attachments = new HashMap<String, AttachmentMetaData>();
		Cursor cursor = null;
		try {
			MediaAttachmentDbAdapter mediaAttachmentAdapter = new MediaAttachmentDbAdapter().open();
			// fetch attachments of type media attachment, image and acl
			cursor = mediaAttachmentAdapter.fetchAttachmentMetaDataOfQuestionnaire(qnname,
			        MediaAttachmentDbAdapter.MEDIA_ATTACHMENT_TYPE_DEFAULT_ATTACHMENT,
			        MediaAttachmentDbAdapter.MEDIA_ATTACHMENT_TYPE_QUESTIONNAIRE_IMAGE,
			        MediaAttachmentDbAdapter.MEDIA_ATTACHMENT_TYPE_ACL);
			AttachmentMetaData attachmentMeta = null;
			if (cursor != null) {
				// Rows are read from the first to the last. An error stops the loop and returns
				// the entries gathered up to that point.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// create AttachmentMetaData objects and insert mediaAttachmentName as key
					attachmentMeta = buildAttachmentMetaData(cursor);
					attachments.put(attachmentMeta.getName(), attachmentMeta);
					cursor.moveToNext();
				}
			}
		} catch (SQLException e) {
			log.error("Error loading (db-fetch) attachments meta-data for qnnaire: " + qnname, e);
			super.handleSQLiteException(e);
		} catch (Exception e) {
			log.error("Unknown error loading attachments meta-data for qnnaire: " + qnname, e);
		} finally {
			super.closeCursor(cursor);
		}

		return attachments;
	}

	/**
	 * Reads only the row the cursor is currently on, so the caller must have positioned it. The
	 * stored int type is turned into its text name by the private int overload below.
	 */
	public static AttachmentMetaData buildAttachmentMetaData(Cursor cursor) {
		int mediaIdColumn = cursor.getColumnIndexOrThrow("media_id");
		int hashColumn = cursor.getColumnIndexOrThrow("hash");
		int typeColumn = cursor.getColumnIndexOrThrow("type");

		AttachmentMetaData attachmentMeta = new AttachmentMetaData();
		attachmentMeta.setName(cursor.getString(mediaIdColumn));
		attachmentMeta.setHash(cursor.getLong(hashColumn));
		attachmentMeta.setType(mapAttachmentType(cursor.getInt(typeColumn)));

		return attachmentMeta;
	}

	/**
	 * Converts a text type back to the adapter's int constants. "acl" and "image" map to their
	 * constants, and any other text, such as "mediaAttachment", falls back to the default
	 * attachment type. A null argument throws a NullPointerException from equals.
	 */
	public static int mapAttachmentType(String attachmentTypeDb) {
		int type = MediaAttachmentDbAdapter.MEDIA_ATTACHMENT_TYPE_DEFAULT_ATTACHMENT; // default: media attachment
		if (attachmentTypeDb.equals("acl")) {
			type = MediaAttachmentDbAdapter.MEDIA_ATTACHMENT_TYPE_ACL;
		} else if (attachmentTypeDb.equals("image")) {
			type = MediaAttachmentDbAdapter.MEDIA_ATTACHMENT_TYPE_QUESTIONNAIRE_IMAGE;
		}

		return type;
	}

	/**
	 * The argument must be an AttachmentInfoContainer. Its text type decides how it is stored.
	 */
	public void storeQuestionnaireAttachment(String qnname, Object result) {
		AttachmentInfoContainer attachementInfoContainer = (AttachmentInfoContainer) result;
		try {
			int type = mapAttachmentType(attachementInfoContainer.getType());
			// Images keep their bytes and get no hash. Every other type keeps only its hash and no
			// data, so only the image content itself ends up in the database.
			boolean isImage = MediaAttachmentDbAdapter.MEDIA_ATTACHMENT_TYPE_QUESTIONNAIRE_IMAGE == type;

			MediaAttachmentDbAdapter mediaAttachmentAdapter = new MediaAttachmentDbAdapter();
			mediaAttachmentAdapter.insertQuestionnaireAttachmentAttachment(qnname,
			        attachementInfoContainer.getName(), type,
			        isImage ? null : attachementInfoContainer.getHash(),
			        isImage ? attachementInfoContainer.getData() : null);
		} catch (SQLException e) {
			log.error(
			        "Error storing questionnaire attachment [" + attachementInfoContainer.getName()
			                + "] for questionnaire: " + qnname, e);
			super.handleSQLiteException(e);
		} catch (Exception e) {
			log.error(
			        "Error storing questionnaire attachment [" + attachementInfoContainer.getName()
			                + "] for questionnaire: " + qnname, e);
		}
	}

	public void cleanUp() {
	}

	public byte[] getQnnaireImage(long imageId) {
		return null;
	}

	/**
	 * Removes one attachment entry of a questionnaire by name. Failures are logged and not
	 * rethrown.
	 */
	public void deleteQuestionnaireAttachmentMetaData(String qnname, String attachmentName) {
		try {
			MediaAttachmentDbAdapter mediaAttachmentAdapter = new MediaAttachmentDbAdapter().open();
			mediaAttachmentAdapter.deleteMediaAttachmentMetaData(qnname, attachmentName);
		} catch (SQLException e) {
			log.error(
			        "Error deleting questionnaire attachment [" + attachmentName + "] for questionnaire: " + qnname, e);
			super.handleSQLiteException(e);
		} catch (Exception e) {
			log.error(
			        "Error deleting questionnaire attachment [" + attachmentName + "] for questionnaire: " + qnname, e);
		}
	}

	/**
	 * A null or empty language never forces a reload. Example: with ("A","de") cached, a call with
	 * ("A",null) or ("A","") returns the cached object, ("A","en") reloads it, and any other name
	 * reloads it.
	 */
	public IBQuestionnaire getQuestionnaire(String qnname, String language) {
		// simple caching: reload only if another questionnaire or language is requested
		if (this.bQuestionnaire == null || !this.bQuestionnaire.getQuestionnaireId().equals(qnname)
		        || (!StringUtil.isNullOrEmptyString(language) && !this.bQuestionnaire.getCurrentLanguage().equals(language))) {

			QuestionnaireDbAdapter qnnaireDbAdapter = null;
			Cursor cursor = null;
			// The cache is cleared before loading, so a questionnaire that is not found makes this
			// call, and later cached calls, return null instead of the previous questionnaire.
			this.bQuestionnaire = null;
			try {
				qnnaireDbAdapter = new QuestionnaireDbAdapter().open();
				cursor = qnnaireDbAdapter.fetchQuestionnaire(qnname);
				if (cursor != null) {
					this.bQuestionnaire = new BQuestionnaire();
					this.bQuestionnaire.setQuestionnaireId(qnname);
					// The language is stored exactly as requested, so a reload triggered by name
					// with a null or empty language leaves that null or empty value as the current
					// language.
					this.bQuestionnaire.setCurrentLanguage(language);

					int rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
					this.bQuestionnaire.setPersistId(rowId);

					// deserialize qnn data and set it to bQuestionnaire:
					byte[] serializedQuestionnaire = cursor.getBlob(cursor.getColumnIndexOrThrow("questionnaire_data"));
					MQuestObjectSerializer.deserializeQuestionnaireData(serializedQuestionnaire, this.bQuestionnaire);

					// deserialize index map and set it and additionally the question list to bQuestionnaire:
					byte[] serializedQnnFlat = cursor.getBlob(cursor.getColumnIndexOrThrow("questionnaire_index_map"));
					// This rebuilds the question-id → row-id map written by storeQuestionnaire.
					// Its keys are also turned into the plain int id list.
					Hashtable questionsList = SharedReaderWriter.deserializeHashtable(serializedQnnFlat, new Hashtable());
					this.bQuestionnaire.setQuestions(questionsList);
					this.bQuestionnaire.setQuestionIdList(DataStructUtil.hashtableKeys2int(questionsList));

					// deserialize qnn tree and set it to bQuestionnaire:
					byte[] serializedQnnTree = cursor.getBlob(cursor.getColumnIndexOrThrow("questionnaire_tree"));
					SortedHashtable qnnaireTree = SharedReaderWriter.deserializeSortedHashtable(serializedQnnTree, new SortedHashtable());
					this.bQuestionnaire.setQnnaireTree(qnnaireTree);

					// deserialize chapters of questionnaire and set it to bQuestionnaire:
					SortedHashtable chaptersOfQuestionnaire = getChaptersOfQuestionnaire(qnname, this.bQuestionnaire.getCurrentLanguage());
					if (chaptersOfQuestionnaire != null) {
						this.bQuestionnaire.setChapters(chaptersOfQuestionnaire);
					}
				}
			} catch (SQLException e) {
				log.error("Error while loading (db-fetch) questionnaire: " + qnname, e);
				super.handleSQLiteException(e);
			} catch (IOException e) {
				log.error("Error deserializing questionnaire: " + qnname, e);
			} catch (Exception e) {
				log.error("Unknown error loading questionnaire: " + qnname, e);
			} finally {
				super.closeCursor(cursor);
			}
		} // end: caching mechanism

		return bQuestionnaire;
	}

	/**
	 * Returns a BQuestionnaire without Chapters and QuestionIdList.
	 * 
	 * @param qnname
	 * @param language
	 * @return BQuestionnaire - without Chapters and QuestionIdList
	 */
	public IBQuestionnaire getQuestionnaireData(String qnname, String language) {
		// Unlike getQuestionnaire, this neither reads nor updates the cached field. It returns a
		// new object each time, or null when the questionnaire is missing or the load fails.
		QuestionnaireDbAdapter qnnaireDbAdapter = null;
		Cursor cursor = null;
		BQuestionnaire localQuestionnaire = null;
		try {
			qnnaireDbAdapter = new QuestionnaireDbAdapter().open();
			cursor = qnnaireDbAdapter.fetchQuestionnaireData(qnname);
			if (cursor != null) {
				localQuestionnaire = new BQuestionnaire();
				localQuestionnaire.setQuestionnaireId(qnname);
				localQuestionnaire.setCurrentLanguage(language);

				int rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				localQuestionnaire.setPersistId(rowId);

				// deserialize qnn data and set it to localQuestionnaire:
				byte[] serializedQuestionnaire = cursor.getBlob(cursor.getColumnIndexOrThrow("questionnaire_data"));
				// Only the questionnaire data blob is decoded here; the index map, the question
				// list and the tree are left unset.
				MQuestObjectSerializer.deserializeQuestionnaireData(serializedQuestionnaire, localQuestionnaire);
			}
		} catch (SQLException e) {
			log.error("Error while loading (db-fetch) questionnaire: " + qnname, e);
			super.handleSQLiteException(e);
		} catch (IOException e) {
			log.error("Error deserializing questionnaire: " + qnname, e);
		} catch (Exception e) {
			log.error("Unknown error loading questionnaire: " + qnname, e);
		} finally {
			super.closeCursor(cursor);
		}
		return localQuestionnaire;
	}

	/**
	 * Exceptions propagate to the caller. The cursor is still closed by the finally block.
	 */
	private SortedHashtable getChaptersOfQuestionnaire(String qnname, String language) throws SQLException, IOException {
		SortedHashtable chapters = null;
		Cursor cursor = null;
		try {
			cursor = new ChapterDbAdapter().open().fetchChapter(qnname);
			Chapter chapter = null;
			if (cursor != null) {
				chapters = new SortedHashtable();
				// The do-while reads the current row before moving, so it relies on a returned
				// cursor already being positioned on its first row. Chapters are keyed by chapter
				// id, and a repeated id replaces the earlier chapter.
				do {
					chapter = getChapterFromCursor(cursor, language);
					chapters.put(chapter.getChapterId(), chapter);
				} while (cursor.moveToNext());
			}
		} finally {
			super.closeCursor(cursor);
		}
		return chapters;
	}

	/**
	 * Returns null when the chapter is not found and also on any error. The cursor is closed on
	 * both paths.
	 */
	public IBChapter getChapter(String qnname, int chapterId, String language) {
		Cursor cursor = null;
		try {
			cursor = new ChapterDbAdapter().open().fetchChapter(qnname, chapterId);
			if (cursor != null) {
				Chapter chapter = getChapterFromCursor(cursor, language);
				return chapter;
			}
		} catch (SQLException e) {
			log.error("Error while loading (db-fetch) chapter: " + qnname + "/" + chapterId, e);
			super.handleSQLiteException(e);
		} catch (IOException e) {
			log.error("Error deserializing chapter: " + qnname + "/" + chapterId, e);
		} catch (Exception e) {
			log.error("Unknown error loading chapter: " + qnname + "/" + chapterId, e);
		} finally {
			super.closeCursor(cursor);
		}
		return null;
	}

	/**
	 * Integer flag columns count as true for any nonzero value. The rotation schedule is decoded
	 * from its own blob.
	 */
	private Chapter getChapterFromCursor(Cursor cursor, String language) throws IOException {
		Chapter chapter = new Chapter();
		chapter.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
		chapter.setCount(cursor.getInt(cursor.getColumnIndexOrThrow("count")));
		chapter.setChapterpermutation(cursor.getInt(cursor.getColumnIndexOrThrow("permutation")));
		chapter.setChapteroverview(cursor.getInt(cursor.getColumnIndexOrThrow("is_overview")) != 0);
		chapter.setComplete(cursor.getInt(cursor.getColumnIndexOrThrow("is_complete")) != 0);

		chapter.setParent(cursor.getInt(cursor.getColumnIndexOrThrow("parent_id")));

		chapter.setRequiredMOutOfN(cursor.getInt(cursor.getColumnIndexOrThrow("required_moutofn")) != 0);

		chapter.setElementProperties(cursor.getString(cursor.getColumnIndexOrThrow("element_properties")));
		chapter.setRotationsSchedule(MQuestObjectSerializer.deserializeRotationScheduleData(cursor.getBlob(cursor
		        .getColumnIndexOrThrow("rotation_schedule"))));

		// The name, text and iteration-prefix blobs each hold a per-language table. getI18nText
		// selects the entry for the given language.
		byte[] rawNames = cursor.getBlob(cursor.getColumnIndexOrThrow("raw_name"));
		Hashtable namesTable = new Hashtable();
		SharedReaderWriter.deserializeHashtable(rawNames, namesTable);
		chapter.setName(getI18nText(namesTable, language));

		byte[] rawTexts = cursor.getBlob(cursor.getColumnIndexOrThrow("raw_text"));
		Hashtable textsTable = new Hashtable();
		SharedReaderWriter.deserializeHashtable(rawTexts, textsTable);
		chapter.setText(getI18nText(textsTable, language));

		byte[] rawDyncChapterIt = cursor.getBlob(cursor
		        .getColumnIndexOrThrow("raw_dynamic_chapter_iteration_prefix"));
		Hashtable dynamicChapterIterationPrefixTable = new Hashtable();
		SharedReaderWriter.deserializeHashtable(rawDyncChapterIt, dynamicChapterIterationPrefixTable);
		chapter.setDynamicChapterIterationPrefix(getI18nText(dynamicChapterIterationPrefixTable, language));

		chapter.setDynamicChapter(cursor.getInt(cursor.getColumnIndexOrThrow("is_dynamic")) != 0);

		chapter.setVarname(cursor.getString(cursor.getColumnIndexOrThrow("varname")));
		chapter.setFilterExpression(cursor.getString(cursor.getColumnIndexOrThrow("filter_expression")));
		chapter.setOrderIndex(cursor.getInt(cursor.getColumnIndexOrThrow("order_index")));
		return chapter;
	}

	/**
	 * Synchronized results are left out of the id list, so a re-import keeps them while deleting
	 * every other result.
	 */
	private void deleteQuestionnaireBeforeUpdate(String qnname) {
		int resultIdList[] = new ResultsInformationBL(null, qnname).getAllExceptSynchronized();
		deleteQuestionnaireButKeepCachedAttachments(qnname, resultIdList);
	}

	/**
	 * This removes every result, and unlike the update path it also deletes the cached attachment
	 * data and ACL tables.
	 */
	public void deleteQuestionnaire(String qnname) {
		int resultIdList[] = new ResultsInformationBL(null, qnname).getAllResultIdList();
		deleteQuestionnaireButKeepCachedAttachments(qnname, resultIdList);
		// additionally delete all cached questionnaire attachment data
		deleteCachedQuestionnaireAttachments(qnname);
	}

	/**
	 * Results are deleted only for the ids passed in. A null list deletes no results, but the rest
	 * of the cleanup still runs.
	 */
	private void deleteQuestionnaireButKeepCachedAttachments(String qnname, int[] resultIdList) {
		bQuestionnaire = null;
		// delete possible information that there is a paused result to resume for this questionnaire
		AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO()
		        .removeProperty(MQuestConfigurationKeys.INTERRUPTED_RESULT_ID + qnname, true);
		AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().removeProperty(MQuestConfigurationKeys.INTERRUPTED_QNNAIRE_NAME,
		        true);

		QuestionnaireDbAdapter qnnaireDbAdapter = null;
		Cursor cursor = null;
		try {
			// (1) delete questionnaire and its questions:
			qnnaireDbAdapter = new QuestionnaireDbAdapter().open();
			// The cache was just cleared, so this call always reads from the database. The loaded
			// questionnaire supplies the row id needed to delete its questions.
			IBQuestionnaire questionnaire = getQuestionnaire(qnname, null);
			// If the questionnaire is not stored, its results, quotas, question rows, chapters and
			// local counter are all left untouched.
			if (questionnaire != null) {
				if (resultIdList != null) {
					// (2) delete results of questionnaire:
					AbstractQuestioningBaseFactory.getInstance().getResultsDAO().deleteResults(qnname, resultIdList, true);
				}

				// (3) delete quotas of questionnaire
				QuotasDbAdapter quotaDbAdapter = new QuotasDbAdapter().open();
				quotaDbAdapter.deleteQuotaVariables(qnname);

				// Question rows are removed by the questionnaire's row id before the questionnaire
				// row itself is deleted by name.
				qnnaireDbAdapter.deleteQuestions(questionnaire.getPersistId());
				qnnaireDbAdapter.deleteQuestionnaire(qnname);

				// (4) delete chapters of questionnaire
				ChapterDbAdapter chapterDbAdapter = new ChapterDbAdapter().open();
				chapterDbAdapter.deleteChapters(qnname);

				if (LocalCounter.isActivated()) {
					LocalCounter.removeLocalCounter(qnname);
				}

				// The load above refilled the cache with the questionnaire now being deleted, so
				// it has to be cleared a second time.
				this.bQuestionnaire = null;
			}
		} catch (SQLException e) {
			log.error("Error while deleting questionnaire: " + qnname, e);
			super.handleSQLiteException(e);
		} catch (Exception e) {
			log.error("Unknown error deleting questionnaire: " + qnname, e);
		} finally {
			super.closeCursor(cursor);
		}
	}

	/**
	 * Attachment data is removed first. Then each ACL registered for the questionnaire gets its
	 * table dropped, and only after that is the ACL metadata purged.
	 */
	private void deleteCachedQuestionnaireAttachments(String qnname) {
		Cursor cursor = null;
		try {
			// (1) delete all cached media attachments:
			new MediaAttachmentDbAdapter().deleteAllMediaAttachmentsData(qnname);

			// (2) delete all cached acls
			AclManagementDbAdapter aclManagementDbAdapter = new AclManagementDbAdapter().open();
			cursor = aclManagementDbAdapter.fetchQnnaireAclNames(qnname);
			String aclTableName = null;
			String acl_name = null;
			if (cursor != null) {
				// Iteration begins at whatever row the returned cursor is on and ends at the end
				// of the cursor.
				while (cursor.isAfterLast() == false) {
					acl_name = cursor.getString(cursor.getColumnIndexOrThrow("acl_name"));
					// The table name is built from the questionnaire name and the ACL name, so
					// every ACL of this questionnaire has its own table.
					aclTableName = AclDbAdapter.getAclTableName(qnname, acl_name);

					SQLiteDbAccess.getInstance().dropTableIfExists(aclTableName);

					cursor.moveToNext();
				}
			}
			// purge acl meta-data
			aclManagementDbAdapter.deleteQnnaireAcls(qnname);
		} catch (SQLException e) {
			log.error("Error while deleting questionnaire: " + qnname, e);
			super.handleSQLiteException(e);
		} catch (Exception e) {
			log.error("Unknown error deleting questionnaire: " + qnname, e);
		} finally {
			super.closeCursor(cursor);
		}
	}

	/**
	 * A null questionnaire yields an empty array. Otherwise every question row with the
	 * questionnaire's row id is decoded, in the order the cursor returns them.
	 */
	public IBQuestion[] getQuestions(IBQuestionnaire questionnaire) {
		if (questionnaire == null) {
			return new IBQuestion[0];
		}

		byte[] dataOfQuestion = null;
		QuestionnaireDbAdapter qnnaireDbAdapter = null;
		List questionnairesList = new ArrayList();
		BQuestion tmpQuestion = null;
		Cursor cursor = null;
		String qnnaireId = questionnaire.getQuestionnaireId();

		try {
			qnnaireDbAdapter = new QuestionnaireDbAdapter().open();
			cursor = qnnaireDbAdapter.fetchQuestions(questionnaire.getPersistId());
			if (cursor != null) {
				do {
					tmpQuestion = new BQuestion();

					int questionPersistID = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
					tmpQuestion.setPersistId(questionPersistID);

					dataOfQuestion = cursor.getBlob(cursor.getColumnIndexOrThrow("question_data"));
					MQuestObjectSerializer.deserializeQuestionData(dataOfQuestion, tmpQuestion);
					questionnairesList.add(tmpQuestion);
				} while (cursor.moveToNext());
			}
		} catch (IOException e) {
			log.error("Error while deserializing questions of: " + qnnaireId, e);
		} catch (Exception e) {
			log.error("Unknown error loading questions of: " + qnnaireId, e);
		} finally {
			super.closeCursor(cursor);
		}
		return (IBQuestion[]) questionnairesList.toArray(new IBQuestion[0]);
	}

	/**
	 * The questionnaire must not be null, because its index map is read right away.
	 */
	public IBQuestion getQuestion(int questionId, IBQuestionnaire questionnaire) {
		int questionPersistId = -1;
		Cursor cursor = null;
		QuestionnaireDbAdapter qnnaireDbAdapter = null;
		BQuestion question = null;
		Hashtable indexMap = questionnaire.getQuestions();

		IBQuestion result = null;
		// Ids missing from the index map return null without a database read.
		boolean idExists = indexMap.containsKey(new Integer(questionId));
		if (idExists) {
			Object usedIndex = new Integer(questionId);
			// Example: for question id 9 with map entry 9→102L, the row id 102 is narrowed to int
			// and used to fetch that question's data.
			questionPersistId = ((Long) indexMap.get(usedIndex)).intValue();
			usedIndex = null;

			try {
				qnnaireDbAdapter = new QuestionnaireDbAdapter().open();
				cursor = qnnaireDbAdapter.fetchQuestion(questionPersistId);
				if (cursor != null) {
					question = new BQuestion();
					question.setPersistId(questionPersistId);
					int blobIndex = cursor.getColumnIndexOrThrow("question_data");
					byte[] questionData = cursor.getBlob(blobIndex);

					MQuestObjectSerializer.deserializeQuestionData(questionData, question);
					result = question;
				}
			} catch (IOException e) {
				log.error("Error while deserializing question - ID: " + questionId, e);
			} catch (Exception e) {
				log.error("Unknown error loading question - ID: " + questionId, e);
			} finally {
				super.closeCursor(cursor);
			}
		}

		return result;
	}

	public IBQuestionnaire getQuestionnaireByPersistId(int dBID, String currentlanguage) {
		// not used on android devices
		throw new IllegalStateException("Method getQuestionnaireByPersistId is not supported on android plattform.");

	}

	public IBQuestion getQuestionByPersistId(int dBID, String currentlanguage) {
		// not used on android devices
		throw new IllegalStateException("Method getQuestionByPersisId is not supported on android plattform.");
	}

	public IBQuestion getQuestionByVarname(String varname, IBQuestionnaire questionnaire) {
		// not used on android devices
		throw new IllegalStateException("Method getQuestionByVarname is not supported on android plattform.");
	}

	public String getQuestionPropertiesByVarname(String qnnaireName, String varname) {
		return null;
	}

	public String getQuestionPropertiesByVarname(String qnnaireName, String varname, int languageIndex) {
		// not used on android devices
		throw new IllegalStateException("Method getQuestionByVarname is not supported on android plattform.");
	}

	/**
	 * An image id below zero means the question has no image. Otherwise the id, as text, is the
	 * attachment name looked up, and the question must be a BQuestion for the cast to succeed.
	 */
	public void loadQuestionImages(String qnname, IBQuestion question) {
		try {
			long imageId = question.getImageId();
			if (imageId > -1) {
				byte[] data = loadImageData(qnname, String.valueOf(imageId));
				((BQuestion) question).setImageData(data);
			}

		} catch (Exception e) {
			log.error("Unknown error while loading images for question " + question.getQuestionId(), e);
		}
	}

	/**
	 * Returns null for negative ids. Any other id is looked up the same way as a question image.
	 */
	public byte[] loadLegacyImage(String qnname, long legacy_ImageId) {
		byte[] imageData = null;

		if (legacy_ImageId > -1) {
			imageData = loadImageData(qnname, String.valueOf(legacy_ImageId));
		}

		return imageData;
	}

	/**
	 * Only SQL exceptions are caught here; any other exception propagates. loadQuestionImages
	 * catches it, but loadLegacyImage passes it on to its caller.
	 */
	private byte[] loadImageData(String qnname, String questionnaireLocalImageId) {
		byte[] data = null;
		Cursor cursor = null;
		try {
			cursor = new MediaAttachmentDbAdapter().fetchMediaAttachment(qnname, questionnaireLocalImageId);
			if (cursor != null) {
				int dataColumn = cursor.getColumnIndexOrThrow("data");
				data = cursor.getBlob(dataColumn);
			}
		} catch (SQLException e) {
			log.error("Error while loading (db-fetch) the images for a question", e);
			super.handleSQLiteException(e);
		} finally {
			super.closeCursor(cursor);
		}

		return data;
	}

	/**
	 * Inserts the questionnaire data and index map in one row with the category "none". The
	 * returned row id is what question rows inserted later must reference.
	 */
	public long storeQuestionnaireForDataMigration(String qnnName, byte[] questQnnData, byte[] questQnnIndexMap) {
		QuestionnaireDbAdapter qnnaireDbAdapter = null;
		qnnaireDbAdapter = new QuestionnaireDbAdapter().open();

		return qnnaireDbAdapter.insertQuestionnaire(qnnName, questQnnData, questQnnIndexMap,
		        "none");
	}

	/**
	 * The map replaces the stored index map. getQuestion expects its values to be Long row ids
	 * keyed by Integer question ids.
	 */
	public void updateQuestionnaireQuestionMap(int persistId, Hashtable indexMap) throws IOException {
		QuestionnaireDbAdapter qnnaireDbAdapter = null;
		qnnaireDbAdapter = new QuestionnaireDbAdapter().open();
		qnnaireDbAdapter.updateQuestionnaire(persistId, "questionnaire_index_map", SharedReaderWriter.serializeObject(indexMap));
	}

	/**
	 * Returns the new question row id, which belongs in the questionnaire's index map for its
	 * legacy id.
	 */
	public long storeQuestionForDataMigration(int legacyQuestionId, byte[] questQuestionData, String qnnName, long qnnPersistId) {
		QuestionnaireDbAdapter qnnaireDbAdapter = null;
		qnnaireDbAdapter = new QuestionnaireDbAdapter().open();

		return qnnaireDbAdapter.insertQuestion(legacyQuestionId, qnnPersistId, questQuestionData);
	}

	/**
	 * The legacy number, as text, becomes the image attachment name, matching how loadImageData
	 * looks images up.
	 */
	public long storeQnnaireImageForDataMigration(String qnnName, int legacyLOTNR, byte[] imageBinary) {
		MediaAttachmentDbAdapter mediaAttachmentAdapter = new MediaAttachmentDbAdapter().open();
		return mediaAttachmentAdapter.insertQuestionnaireAttachmentAttachment(qnnName, String.valueOf(legacyLOTNR), MediaAttachmentDbAdapter.MEDIA_ATTACHMENT_TYPE_QUESTIONNAIRE_IMAGE, null, imageBinary);
	}

	public QuestionnaireInfosTO getQuestionnaireInfosTO(String qnnaireId, String taskId) {
		IResultsDAO resultDAO = AbstractQuestioningBaseFactory.getInstance().getResultsDAO();
		// The empty language lets any cached version of this questionnaire be reused regardless of
		// its language.
		IBQuestionnaire questionnaire = this.getQuestionnaire(qnnaireId, "");
		int numberOfCompleteResults = 0;
		int numberOfCanceledResults = 0;
		int numberOfResultsToReview = 0;
		int numberOfpausedResults = 0;
		int numberOfSynchronizedResults = 0;
		IBResults results = null;
		if (questionnaire != null) {
			results = resultDAO.getResults(qnnaireId);
		}

		if (results != null) {
			int[] resultIdList = results.getResultIds();
			if (resultIdList != null && resultIdList.length > 0) {
				Hashtable resultsState = results.getResultsStates();

				for (int i = 0; i < resultIdList.length; i++) {
					// Only results whose task id equals the given task are counted.
					if (resultDAO.getOptimizedResult(qnnaireId, resultIdList[i]).getCorrespondingTaskId().equals(taskId)) {
						int resultState = ((Integer) resultsState.get(resultIdList[i])).intValue();
						// Example: three results for the task with states 1, 7 and 8 give two
						// completed and one canceled. Any state not listed here is not counted.
						switch (resultState) {
							case 1: // completed
							case 7: // canceled, counted as completed
								numberOfCompleteResults += 1;
								break;
							case 8: // canceled
								numberOfCanceledResults += 1;
								break;
							case 4: // paused
								numberOfpausedResults += 1;
								break;
							case 10: // to review
								numberOfResultsToReview += 1;
								break;
							case 9: // synchronized
								numberOfSynchronizedResults += 1;
								break;
						}
					}
				}
			}
			// When canceled results are not kept, the canceled count is replaced by the total from
			// the results object, which is not filtered by task.
			if (questionnaire != null && !questionnaire.isKeepCanceledResult()) {
				numberOfCanceledResults = results.getCanceledquestionings();
			}
		}
		QuestionnaireInfosTO info = new QuestionnaireInfosTO();
		info.setQuestionnaireIsAvailable(questionnaire != null);
		info.setNumberOfCompletedResults(numberOfCompleteResults);
		info.setNumberOfPausedResults(numberOfpausedResults);
		info.setNumberOfResultsToReview(numberOfResultsToReview);
		info.setNumberOfCanceledResults(numberOfCanceledResults);
		info.setNumberOfSynchronizedResults(numberOfSynchronizedResults);

		// Version and the keep-canceled flag are set only when the questionnaire was found. The
		// counters are always set and stay zero when it was not.
		if (questionnaire != null) {
			info.setKeepCanceledResult(questionnaire.isKeepCanceledResult());
			info.setQuestionnaireVersion(questionnaire.getVersion());
		}

		return info;
	}

	public IBChapter cloneChapter(IBChapter chapter) {
		// Makes a copy through Chapter's copy constructor. A null chapter gives null.
		return chapter != null ? new Chapter(chapter) : null;
	}

	public boolean questionExistsForQuestionnaire(int questionId, String qnnaireId) {
		// Only the cached questionnaire is checked, whichever one was loaded last, and the
		// qnnaireId argument is not read. The int id is autoboxed to match the Integer keys of the
		// index map.
		boolean questionExists = bQuestionnaire != null
		        && bQuestionnaire.getQuestions() != null
		        && bQuestionnaire.getQuestions().containsKey(questionId);
		return questionExists;
	}

	/**
	 * One category entry is created per row, pairing the category with the questionnaire name. On
	 * an error the entries read so far are returned.
	 */
	public IPreStartScreenCategory[] getAllCategories() {
		QuestionnaireDbAdapter qnnaireDbAdapter = new QuestionnaireDbAdapter().open();
		List categories = new ArrayList();
		Cursor cursor = null;

		try {
			cursor = qnnaireDbAdapter.fetchAllCategories();
			if ((cursor != null) && (cursor.getCount() > 0)) {
				// get the categories and add them to the list:
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String category = cursor.getString(cursor.getColumnIndexOrThrow("questionnaire_category"));
					String questionnaireName = cursor.getString(cursor.getColumnIndexOrThrow("questionnaire_name"));

					categories.add(new PreStartScreenCategory(category, questionnaireName));
					cursor.moveToNext();
				}
			}
		} catch (SQLException e) {
			log.error("Error loading (db-fetch) all categories of all questionnaires.", e);
			super.handleSQLiteException(e);
		} catch (Exception e) {
			log.error("Unknown error loading all categories of all questionnaires.", e);
		} finally {
			super.closeCursor(cursor);
		}
		return (IPreStartScreenCategory[]) categories
		        .toArray(new IPreStartScreenCategory[categories.size()]);
	}

	/**
	 * Returns the questionnaire names in the given category. An empty result or an error returns
	 * the names gathered so far, possibly none.
	 */
	public String[] getQuestionnairesByCategory(String category) {
		QuestionnaireDbAdapter qnnaireDbAdapter = new QuestionnaireDbAdapter().open();
		List questionnaires = new ArrayList();
		Cursor cursor = null;

		try {
			cursor = qnnaireDbAdapter.fetchAllQuestionnairesByCategory(category);
			if ((cursor != null) && (cursor.getCount() > 0)) {
				// get the questionnaire names and add them to the list:
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String questionnaireName = cursor.getString(cursor.getColumnIndexOrThrow("questionnaire_name"));

					questionnaires.add(questionnaireName);
					cursor.moveToNext();
				}
			}
		} catch (SQLException e) {
			log.error("Error loading (db-fetch) all questionnaires of category: " + category, e);
			super.handleSQLiteException(e);
		} catch (Exception e) {
			log.error("Unknown error loading all questionnaires of category: " + category, e);
		} finally {
			super.closeCursor(cursor);
		}
		return (String[]) questionnaires.toArray(new String[questionnaires.size()]);
	}

	/**
	 * The inverse of the String overload. Example: the ACL constant becomes "acl", which maps back
	 * to the ACL constant, while any other value, including the default, becomes
	 * "mediaAttachment", which maps back to the default type.
	 */
	private static String mapAttachmentType(int dbRepresentation) {
		String type = "mediaAttachment";
		switch (dbRepresentation) {
			case MediaAttachmentDbAdapter.MEDIA_ATTACHMENT_TYPE_ACL:
				type = "acl";
				break;

			case MediaAttachmentDbAdapter.MEDIA_ATTACHMENT_TYPE_QUESTIONNAIRE_IMAGE:
				type = "image";
				break;
		}

		return type;
	}
}
