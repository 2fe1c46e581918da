package de.dalvorio.mQuestSurvey.dao.adapter;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Adapter for the questionnaire and question tables. Question rows refer to the questionnaire _id
 * through questionnaire_id, but no foreign key is declared, so deleting a questionnaire leaves its
 * questions until deleteQuestions is called.
 */
public class QuestionnaireDbAdapter extends AbstractDbAdapter {
	
	public final static String DB_TABLE_QUESTIONNAIRE = "questionnaire";
	/** just the PK */
	public final static String COL_QUESTIONNAIRE_PERSIST_ID = "_id";
	/** name of the questionnaire */
	public final static String COL_QUESTIONNAIRE_NAME = "questionnaire_name";
	/** questionnaire data - BLOB type */
	public final static String COL_QUESTIONNAIRE_DATA = "questionnaire_data";
	/** questionnaire index map - BLOB type */
	public final static String COL_QUESTIONNAIRE_INDEX_MAP = "questionnaire_index_map";
	/** questionnaire tree data- BLOB type */
	public final static String COL_QUESTIONNAIRE_TREE = "questionnaire_tree";
	/** category of the questionnaire */
	public final static String COL_QUESTIONNAIRE_CATEGORY = "questionnaire_category";
	
	/**
	 * The name is not declared unique, so lookups by name can return several rows.
	 */
	public final static String DATABASE_CREATE_QUESTIONNAIRE_TABLE = "create table " + DB_TABLE_QUESTIONNAIRE + " (" 
	+ COL_QUESTIONNAIRE_PERSIST_ID + " integer primary key autoincrement" 
	+ ", " + COL_QUESTIONNAIRE_NAME + " text not null"
	+ ", " + COL_QUESTIONNAIRE_DATA + " BLOB" 
	+ ", " + COL_QUESTIONNAIRE_INDEX_MAP + " BLOB" 
	+ ", " + COL_QUESTIONNAIRE_TREE + " BLOB" 
	+ ", " + COL_QUESTIONNAIRE_CATEGORY + " text"
	+ ");";
	
	
	public final static String DB_TABLE_QUESTION = "question";
	/** just the PK  */
	public final static String COL_QUESTION_PERSIST_ID = "_id";
	/** id of the question within a given questionnaire ( -> NOT the PK)
	 * <b>NOTE:</b><br>
	 * Question ids are questionnaire-internal only! Different questionnaires can have questions with
	 * the same question id!
	 *  */
	public final static String COL_QUESTION_ID = "question_id";
	/** questionnaire id of the question (reference to the pk of the questionnaire table) */
	public final static String COL_QUESTION_QUESTIONNAIRE_ID = "questionnaire_id";
	/** question data - BLOB type */
	public final static String COL_QUESTION_DATA = "question_data";
	
	public final static String DATABASE_CREATE_QUESTION_TABLE = "create table " + DB_TABLE_QUESTION + " (" 
	+ COL_QUESTION_PERSIST_ID + " integer primary key autoincrement" 
	+ ", " + COL_QUESTION_ID + " integer" 
	+ ", " + COL_QUESTION_QUESTIONNAIRE_ID + " integer" 
	+ ", " + COL_QUESTION_DATA + " BLOB"  
	+ ");";	
	
	public QuestionnaireDbAdapter open() {
		// get writable instance
		super.openDatabase();
		return this;
	}

	/**
	 * Leaves tree and index map NULL. Neither insert sets the index map, which is written later
	 * through updateQuestionnaire.
	 */
	public long insertQuestionnaire(String name, byte[] data, String category) {
		ContentValues values = new ContentValues();
		values.put(COL_QUESTIONNAIRE_NAME, name);
		values.put(COL_QUESTIONNAIRE_DATA, data);
		values.put(COL_QUESTIONNAIRE_CATEGORY, category);
		return super.getDb().insert(DB_TABLE_QUESTIONNAIRE, null, values);
	}
	
	public long insertQuestionnaire(String name, byte[] data, byte[] tree, String category) {
		ContentValues values = new ContentValues();
		values.put(COL_QUESTIONNAIRE_NAME, name);
		values.put(COL_QUESTIONNAIRE_DATA, data);
		values.put(COL_QUESTIONNAIRE_TREE, tree);
		values.put(COL_QUESTIONNAIRE_CATEGORY, category);
		
		return super.getDb().insert(DB_TABLE_QUESTIONNAIRE, null, values);
	}
	
	/**
	 * This method and the two below return the raw query cursor without getPreparedCursor.
	 */
	public Cursor fetchAllQuestionnairesByCategory(String category) {
		return getDb().query(DB_TABLE_QUESTIONNAIRE, new String[] {COL_QUESTIONNAIRE_NAME}, COL_QUESTIONNAIRE_CATEGORY + "=?", new String[] {category}, null, null, null);
	}
	
	public Cursor fetchAllCategories() {
		// Grouping by category gives one row per category. The name column then comes from an
		// arbitrary row of that group, as SQLite does for bare columns.
		return getDb().query(DB_TABLE_QUESTIONNAIRE, new String[] {COL_QUESTIONNAIRE_CATEGORY, COL_QUESTIONNAIRE_NAME}, null, null, COL_QUESTIONNAIRE_CATEGORY, null, null);
	}
	
	public Cursor fetchAllQuestionnaires() {
		return getDb().query(DB_TABLE_QUESTIONNAIRE, new String[] {COL_QUESTIONNAIRE_PERSIST_ID, COL_QUESTIONNAIRE_NAME}, null, null, null, null, null);
	}
	/**
	 * fetch id, data, index map and tree
	 */
	public Cursor fetchQuestionnaire(String name) {
		String[] columns = new String[] {COL_QUESTIONNAIRE_PERSIST_ID, COL_QUESTIONNAIRE_DATA, COL_QUESTIONNAIRE_INDEX_MAP, COL_QUESTIONNAIRE_TREE};
		String where = COL_QUESTIONNAIRE_NAME + "=?";
		String[] whereArgs = new String[] {name};
		Cursor cursor = getDb().query(DB_TABLE_QUESTIONNAIRE, columns, where, whereArgs, null, null, null);
		return super.getPreparedCursor(cursor);
	}
	/**
	 * get id and data
	 */
	public Cursor fetchQuestionnaireData(String name) {
		String[] columns = new String[] {COL_QUESTIONNAIRE_PERSIST_ID, COL_QUESTIONNAIRE_DATA};
		String where = COL_QUESTIONNAIRE_NAME + "=?";
		String[] whereArgs = new String[] {name};
		Cursor cursor = getDb().query(DB_TABLE_QUESTIONNAIRE, columns, where, whereArgs, null, null, null);
		return super.getPreparedCursor(cursor);
	}
	/**
	 * get meta data: id and name
	 */
	public Cursor fetchQuestionnaireMeta(String name) {
		String[] columns = new String[] {COL_QUESTIONNAIRE_PERSIST_ID, COL_QUESTIONNAIRE_NAME};
		String where = COL_QUESTIONNAIRE_NAME + "=?";
		String[] whereArgs = new String[] {name};
		Cursor cursor = getDb().query(DB_TABLE_QUESTIONNAIRE, columns, where, whereArgs, null, null, null);
		return super.getPreparedCursor(cursor);
	}	
	
	/**
	 * column must name a BLOB column of this table, e.g. COL_QUESTIONNAIRE_INDEX_MAP. rowId is a
	 * number and is written into the WHERE text directly.
	 */
	public boolean updateQuestionnaire(long rowId, String column, byte[] data) {
		ContentValues values = new ContentValues();
		values.put(column, data);
		return super.getDb().update(DB_TABLE_QUESTIONNAIRE, values, COL_QUESTIONNAIRE_PERSIST_ID + "=" + rowId, null) > 0;		
	}
	/**
	 * deletes a questionnaire by its name
	 * @param name
	 * @return true if deletion is successful
	 */
	public boolean deleteQuestionnaire(String name) {
		return getDb().delete(DB_TABLE_QUESTIONNAIRE, COL_QUESTIONNAIRE_NAME + "=?", new String[] {name}) > 0;
	}
	
	public long insertQuestion(int questionIndex, long questionnaireId, byte[] data) {
		ContentValues values = new ContentValues();
		// questionIndex becomes question_id, which is unique only within one questionnaire.
		values.put(COL_QUESTION_ID, questionIndex);
		// The id is narrowed to int. Values above Integer.MAX_VALUE wrap, e.g. 2147483648 becomes
		// -2147483648.
		values.put(COL_QUESTION_QUESTIONNAIRE_ID, new Long(questionnaireId).intValue());
		values.put(COL_QUESTION_DATA, data);
		return super.getDb().insert(DB_TABLE_QUESTION, null, values);
	}
	
	/**
	 * Looks up by the question table's _id, not by question_id.
	 */
	public Cursor fetchQuestion(int rowId) {
		return super.getPreparedCursor(
				getDb().query(
						DB_TABLE_QUESTION, 
						new String[] {COL_QUESTION_PERSIST_ID, COL_QUESTION_DATA}, 
						COL_QUESTION_PERSIST_ID + "=" + rowId, 
						null, null, null, null));
	}
	
	public Cursor fetchQuestions(long questionnaireId) {
		return super.getPreparedCursor(
				getDb().query(
						DB_TABLE_QUESTION, 
						new String[] {COL_QUESTION_PERSIST_ID, COL_QUESTION_DATA}, 
						COL_QUESTION_QUESTIONNAIRE_ID + "=" + questionnaireId, null, null, null, null));
	}
	
	public boolean deleteQuestion(int rowId) {
		return getDb().delete(DB_TABLE_QUESTION, COL_QUESTION_PERSIST_ID + "=" + rowId, null) > 0;
	}
	/**
	 * deletes all questions having the given questionnaireid<br>
	 * NOTE: The return value represents the deleted rows. If a questionnaire does
	 * not have any question in the database, nothing is deleted and the return value 
	 * is 0!
	 * @param questionnaireId
	 * @return the number of deleted rows
	 */
	public int deleteQuestions(long questionnaireId) {
		// The id is bound as text. The integer column applies its affinity, so it still compares
		// as a number.
		return getDb().delete(DB_TABLE_QUESTION, COL_QUESTION_QUESTIONNAIRE_ID + "=?", new String[] {String.valueOf(questionnaireId)});
	}
	
	
	
}
