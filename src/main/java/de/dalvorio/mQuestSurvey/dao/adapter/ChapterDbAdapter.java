package de.dalvorio.mQuestSurvey.dao.adapter;

import android.content.ContentValues;
import android.database.Cursor;

import de.dalvorio.mQuest.base.sync.ChapterTransferObject;
import de.dalvorio.mQuest.core.mese.persist.MQuestObjectSerializer;
import de.dalvorio.mQuest.core.mese.persist.SharedReaderWriter;

import java.io.IOException;
import java.util.Hashtable;

/**
 * DB adapter for the chapter table. 
 * 
 *
 */
public class ChapterDbAdapter extends AbstractDbAdapter {
	
	/**
	 * Table constant for chapter
	 */
	public static final String DB_CHAPTER_TABLE = "chapter";
	
	/**
	 * Col constant for id of MQuestDBObject
	 */
	public static final String COL_CHAPTER_PERSIST_ID = "_id";
	
	/**
	 * Col constant to reference the questionnaire name.
	 */
	public static final String COL_CHAPTER_QUESTIONNAIRE_NAME = "questionnaire_name_fk";
	
	/**
	 * Col constant for the id of a chapter.
	 */
	public static final String COL_CHAPTER_ID = "id";
	
	/**
	 * Col constant for MOutOfN rule of a chapter.
	 */
	public static final String COL_CHAPTER_REQUIRED_MOUTOFN = "required_moutofn";
	
	/**
	 * Col constant for the raw name of a chapter.
	 */
	public static final String COL_CHAPTER_RAW_NAME = "raw_name";
	
	/**
	 * Col constant for the number of elements in the chapter.
	 */
	public static final String COL_CHAPTER_COUNT = "count";
	
	/**
	 * Col constant the permutation of chapters.
	 */
	public static final String COL_CHAPTER_PERMUTATION = "permutation";
	
	/**
	 * Col constant to define if a chapter is an overview.
	 */
	public static final String COL_CHAPTER_OVERVIEW_INDICATOR = "is_overview";
	
	/**
	 * Col constant to denote if a chapter is completed.
	 */
	public static final String COL_CHAPTER_COMPLETE_INDICATOR = "is_complete";
	
	/**
	 * Col constant for the id of this chapters parent chapter.
	 */
	public static final String COL_CHAPTER_PARENT_ID = "parent_id";
	
	/**
	 * Col constant for rotation schedule
	 */
	public static final String COL_CHAPTER_ROTATION_SCHEDULE = "rotation_schedule";
	
	/**
	 * Col constant for all chapter element properties.
	 */
	public static final String COL_CHAPTER_ELEMENT_PROPERTIES = "element_properties";
	
	/**
	 * Col constant for raw text of chapter
	 */
	public static final String COL_CHAPTER_RAW_TEXT = "raw_text";
	
	/**
	 * Col constant to denote if a chapter is dynamic.
	 */
	public static final String COL_CHAPTER_DYNAMIC_CHAPTER_INDICATOR = "is_dynamic";
	
	/**
	 * Col constant for the varname of a chapter.
	 */
	public static final String COL_CHAPTER_VARNAME = "varname";
	
	/**
	 * Col constant for the filter expression used within a chapter.
	 */
	public static final String COL_CHAPTER_FILTER_EXPRESSION = "filter_expression";
	
	/**
	 * Col constant for the serialized raw item prefix of a dynamic chapter.
	 */
	public static final String COL_CHAPTER_RAW_DYNAMIC_CHAPTER_ITERATION_PREFIX = "raw_dynamic_chapter_iteration_prefix";
	
	/**
	 * Col constant for the order index of the chapter.
	 */
	public static final String COL_CHAPTER_ORDER_INDEX = "order_index";
	
	/**
	 * SQL statement to create chapter db table.
	 */
	public static final String DATABASE_CREATE_CHAPTER_TABLE = 
			"create table "
			+ DB_CHAPTER_TABLE
			+ " ("
			+ COL_CHAPTER_PERSIST_ID
			+ " integer primary key autoincrement, "
			+ COL_CHAPTER_QUESTIONNAIRE_NAME
			+ " text, "
			+ COL_CHAPTER_ID		
			+ " integer, "
			+ COL_CHAPTER_RAW_NAME
			+ " blob, "
			+ COL_CHAPTER_COUNT
			+ " integer, "
			+ COL_CHAPTER_PERMUTATION
			+ " integer, "
			+ COL_CHAPTER_OVERVIEW_INDICATOR
			+ " integer, "
			+ COL_CHAPTER_COMPLETE_INDICATOR
			+ " integer, "			
			+ COL_CHAPTER_PARENT_ID
			+ " integer, "			
			+ COL_CHAPTER_REQUIRED_MOUTOFN
			+ " integer, "			
			+ COL_CHAPTER_ROTATION_SCHEDULE
			+ " text, "			
			+ COL_CHAPTER_ELEMENT_PROPERTIES
			+ " blob, "			
			+ COL_CHAPTER_RAW_TEXT
			+ " blob, "
			+ COL_CHAPTER_DYNAMIC_CHAPTER_INDICATOR
			+ " integer, "
			+ COL_CHAPTER_VARNAME
			+ " text, "
			+ COL_CHAPTER_FILTER_EXPRESSION
			+ " text, "
			+ COL_CHAPTER_RAW_DYNAMIC_CHAPTER_ITERATION_PREFIX
			+ " blob, "
			+ COL_CHAPTER_ORDER_INDEX
			+ " integer);";
	
	
	/**
	 * Opens an adapter for chapter db access.
	 * 
	 * @return An adapter object.
	 */
	public ChapterDbAdapter open(){
		// Opens the database used by the methods below, and returns this for chaining.
		super.openDatabase();
		return this;
	}
	
	/**
	 * Inserts a new chapter to db.
	 * 
	 * @param aInsertObject Chapter object.
	 * @param aQnnaireName Name of current questionnaire.
	 * 
	 * @return Unique id of saved chapter.
	 * @throws IOException 
	 */
	public long insertChapter(ChapterTransferObject aInsertObject, String aQnnaireName) throws IOException{
		// Serialization runs before the insert, so an IOException leaves the table unchanged.
		ContentValues cVInsertObject = getContentValuesForChapter(aInsertObject, aQnnaireName);
		// Returns -1 if the insert fails.
		return super.getDb().insert(DB_CHAPTER_TABLE, null, cVInsertObject);
	}
	
	/**
	 * Returns a cursor for all chapters of a questionnaire.
	 * 
	 * @param aQnnaireName Name of current questionnaire.
	 * 
	 * @return Cursor to fetch chapters.
	 */
	public Cursor fetchChapter(String aQnnaireName) {
		// Rows come back by order_index ascending. The table has no uniqueness constraint, so a
		// questionnaire stored twice returns its chapters twice.
		return super.getPreparedCursor(super.getDb().query(DB_CHAPTER_TABLE, null,
				COL_CHAPTER_QUESTIONNAIRE_NAME + "=?",
				new String[] { aQnnaireName }, null, null,
				COL_CHAPTER_ORDER_INDEX + " ASC"));
	}
	
	/**
	 * Returns a cursor for a chapter with specific chapter id.
	 * 
	 * @param aQnnaireName Name of current questionnaire.
	 * @param aChapterId Id of chapter to fetch.
	 * 
	 * @return Cursor to fetch chapter.
	 */
	public Cursor fetchChapter(String aQnnaireName, int aChapterId) {
		// The int chapter id is concatenated into the clause, and only the questionnaire name is
		// bound. Several rows are returned if the pair was inserted more than once.
		return super.getPreparedCursor(super.getDb().query(DB_CHAPTER_TABLE, null,
				COL_CHAPTER_ID + "=" + aChapterId + " AND "
				+ COL_CHAPTER_QUESTIONNAIRE_NAME + "=?",
				new String[] { aQnnaireName }, null, null,  null));
	}
	
	/**
	 * Deletes all chapters belonging to a questionnaire.
	 * 
	 * @param aQnnaireName Name of current questionnaire.
	 * 
	 * @return The number of rows affected.
	 */	
	public int deleteChapters(String aQnnaireName) {
		// Removes every chapter of the questionnaire, including child chapters, since parent_id is
		// not part of the condition.
		return super.getDb().delete(DB_CHAPTER_TABLE,
				COL_CHAPTER_QUESTIONNAIRE_NAME + "=?",
				new String[] { aQnnaireName });
	}
	
	/**
	 * Returns content values for datatransfer object with values to save.
	 * 
	 * @param aChapterDTO Chapter object.
	 * @param aQnnaireName Name of current questionnaire.
	 * 
	 * @return Prefilled content values object.
	 * @throws IOException Error for serialization
	 */
	private ContentValues getContentValuesForChapter(ChapterTransferObject aChapterDTO,
			String aQnnaireName) throws IOException {
		ContentValues chapterValues = new ContentValues();
		chapterValues.put(COL_CHAPTER_QUESTIONNAIRE_NAME, aQnnaireName);
		chapterValues.put(COL_CHAPTER_ID, aChapterDTO.getChapterId());
		// Raw name, raw text and iteration prefix go through SharedReaderWriter into blob columns.
		// The rotation schedule uses MQuestObjectSerializer and a text column, so reading must use
		// the matching deserializer for each column.
		chapterValues.put(COL_CHAPTER_RAW_NAME, SharedReaderWriter.serializeObject(aChapterDTO
				.getRawName()));
		chapterValues.put(COL_CHAPTER_COUNT, aChapterDTO.getCount());
		chapterValues.put(COL_CHAPTER_PERMUTATION, aChapterDTO.getChapterpermutation());
		// ContentValues binds booleans as 1 and 0, so the flag columns hold integers.
		chapterValues.put(COL_CHAPTER_OVERVIEW_INDICATOR, aChapterDTO.isChapteroverview());
		chapterValues.put(COL_CHAPTER_COMPLETE_INDICATOR, aChapterDTO.isComplete());
		chapterValues.put(COL_CHAPTER_PARENT_ID, aChapterDTO.getParent());
		chapterValues.put(COL_CHAPTER_REQUIRED_MOUTOFN, aChapterDTO.isRequiredMOutOfN());
		chapterValues.put(COL_CHAPTER_ROTATION_SCHEDULE, MQuestObjectSerializer
				.serializeObject(aChapterDTO.getRotationSchedule()));
		chapterValues.put(COL_CHAPTER_ELEMENT_PROPERTIES, aChapterDTO
				.getElementProperties());
		// A null raw text is replaced by an empty Hashtable, so the column always holds a
		// serialized table rather than NULL.
		Hashtable textIds = new Hashtable();
		if (aChapterDTO.getRawText() != null) {
			textIds = aChapterDTO.getRawText();
		}

		chapterValues.put(COL_CHAPTER_RAW_TEXT, SharedReaderWriter
				.serializeObject(textIds));
		
		chapterValues.put(COL_CHAPTER_DYNAMIC_CHAPTER_INDICATOR, aChapterDTO.isDynamicChapter());
		chapterValues.put(COL_CHAPTER_VARNAME, aChapterDTO.getVarname());
		chapterValues.put(COL_CHAPTER_FILTER_EXPRESSION, aChapterDTO.getFilterExpression());
		
		// The same rule applies to the iteration prefix: null is stored as a serialized empty
		// Hashtable.
		Hashtable rawDynamicChapterItemPrefix = new Hashtable();
		if (aChapterDTO.getRawDynamicChapterIterationPrefix() != null) {
			rawDynamicChapterItemPrefix = aChapterDTO.getRawDynamicChapterIterationPrefix();
		}

		chapterValues.put(COL_CHAPTER_RAW_DYNAMIC_CHAPTER_ITERATION_PREFIX, SharedReaderWriter
				.serializeObject(rawDynamicChapterItemPrefix));
		// This index drives the sort order of fetchChapter(String).
		chapterValues.put(COL_CHAPTER_ORDER_INDEX, aChapterDTO.getOrderIndex());	
		return chapterValues;
	}
}
