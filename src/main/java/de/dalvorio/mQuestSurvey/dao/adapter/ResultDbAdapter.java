package de.dalvorio.mQuestSurvey.dao.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

/**
 * 
 * Adapter to store the results in the database.
 *
 */
public class ResultDbAdapter extends AbstractDbAdapter {

	/**
	 * Record identifier.
	 */
	public static final String COL_RESULT_PERSIST_ID = "_id";
	/**
	 * Foreign key referencing the corresponding questionnaire adaptee.
	 */
	public static final String COL_RESULT_QUESTIONNAIRE_NAME = "questionnaire_name_fk";
	/**
	 * Serialized QNAdaptee data.
	 */
	public static final String COL_RESULT_DATA = "results_data";
	/**
	 * Serialized questioning tree. In this adapter it is written only by insertResultForMigration
	 * and updateQuestioningTreeData.
	 */
	public static final String COL_RESULT_QNING_TREE_DATA = "questioning_tree_data";
	/**
	 * Serialized set of response ids. insertResult leaves it NULL until updateResultData or
	 * updateResponseIds writes it.
	 */
	public static final String COL_RESULT_RESPONSE_IDS = "response_ids";
	
	/**
	 * Serialized dynamic chapter iteration data. insertResultForMigration leaves it NULL.
	 */
	public static final String COL_RESULT_DYNAMIC_CHAPTER_ITERATIONS_DATA = "dynamic_chapter_result_data";
	/**
	 * Serialized survey context data. insertResultForMigration leaves it NULL.
	 */
	public static final String COL_RESULT_SURVEY_CONTEXT_DATA = "survey_context_data";
		
	/**
	 * Name of the result table.
	 */
	public static final String DB_TABLE_RESULT = "result";
	
	/**
	 * Sql statement for creating the result table.
	 */
	public static final String DATABASE_CREATE_RESULT_TABLE = "create table " + DB_TABLE_RESULT + " ("
		+ COL_RESULT_PERSIST_ID + " integer primary key autoincrement, "
		+ COL_RESULT_QUESTIONNAIRE_NAME + " text not null, "
		+ COL_RESULT_DATA + " BLOB, "
		+ COL_RESULT_QNING_TREE_DATA + " BLOB, "
		+ COL_RESULT_RESPONSE_IDS + " BLOB, "
		+ COL_RESULT_DYNAMIC_CHAPTER_ITERATIONS_DATA + " BLOB, "
		+ COL_RESULT_SURVEY_CONTEXT_DATA + " BLOB"
		+ ");";
	
	/**
	 * Opens the database for writing access.
	 * 
	 * @throws SQLException if the database is unavailable.
	 */
	public ResultDbAdapter open() throws SQLException {
		super.openDatabase();
		
		return this;
	}
	
	/**
	 * Inserts a new result entry into the database.
	 * 
	 * @param questionnaireName The name of the Questionnaire the result refers to
	 * @param resultAdapteeData Serialized result data being stored.
	 * @param dynamicChapterIterationData Serialized dynamic chapter iteration data
	 * @param surveyContextData Serialized survey context data
	 * @return the row ID of the inserted row, or -1 if an error occurred
	 */
	public long insertResult(String questionnaireName, byte[] resultAdapteeData, byte[] dynamicChapterIterationData, byte[] surveyContextData) {
		// The questionnaire name is declared not null, so a null name makes the insert fail and
		// return -1. Questioning tree and response ids stay NULL here.
		ContentValues initialValues = new ContentValues();

		initialValues.put(COL_RESULT_QUESTIONNAIRE_NAME, questionnaireName);
		initialValues.put(COL_RESULT_DATA, resultAdapteeData );
		initialValues.put(COL_RESULT_DYNAMIC_CHAPTER_ITERATIONS_DATA, dynamicChapterIterationData);
		initialValues.put(COL_RESULT_SURVEY_CONTEXT_DATA, surveyContextData);
		return getDb().insert(DB_TABLE_RESULT, null, initialValues);
	}
	
	/**
	 * Inserts a new result entry during database migration.
	 * The result data, questioning tree and response ids are written; the dynamic chapter
	 * and survey context data are left empty.
	 * 
	 * @param questionnaireName The name of the Questionnaire the result refers to
	 * @param resultAdapteeData Serialized result data being stored.
	 * @param questioningTreeData Serialized questioning tree
	 * @param responseIdsData Serialized set of response ids
	 * @return the row ID of the inserted row, or -1 if an error occurred
	 */
	public long insertResultForMigration(String questionnaireName, byte[] resultAdapteeData, byte[] questioningTreeData, byte[] responseIdsData){
		ContentValues initialValues = new ContentValues();
		initialValues.put(COL_RESULT_QUESTIONNAIRE_NAME, questionnaireName);
		initialValues.put(COL_RESULT_DATA, resultAdapteeData );
		initialValues.put(COL_RESULT_QNING_TREE_DATA, questioningTreeData);
		initialValues.put(COL_RESULT_RESPONSE_IDS, responseIdsData);
		
		return getDb().insert (DB_TABLE_RESULT, null, initialValues);
	}

	/**
	 * Updates the result data for the given result with new data.
	 * @param resultAdapteeId Id of the result to be updated.
	 * @param resultAdapteeData Serialized data of the result to be stored.
	 * @param responseIdsData Serialized set of response ids
	 * @param withCurrentChapters Serialized dynamic chapter iteration data
	 * @param withContext Serialized survey context data
	 * @return true if the result is successfully updated, false otherwise.
	 */
	public boolean updateResultData(int resultAdapteeId, byte[] resultAdapteeData, byte[] responseIdsData,
			byte[] withCurrentChapters, byte[] withContext) {
		// The questioning tree is not touched here; it changes only through
		// updateQuestioningTreeData. A null array stores NULL in its column.
		ContentValues args = new ContentValues();
		args.put(COL_RESULT_DATA, resultAdapteeData);
		args.put(COL_RESULT_RESPONSE_IDS, responseIdsData);
		args.put(COL_RESULT_DYNAMIC_CHAPTER_ITERATIONS_DATA, withCurrentChapters);
		args.put(COL_RESULT_SURVEY_CONTEXT_DATA, withContext);
		
		// An id with no row updates nothing and returns false.
		return getDb().update(DB_TABLE_RESULT, args, COL_RESULT_PERSIST_ID + "=" + resultAdapteeId, null) > 0;
	}
	
	/**
	 * Updates the set of response Ids for the given result with new data.
	 * 
	 * @param resultAdapteeId the result to be updated
	 * @param responseIdsData the new set of response ids 
	 * @return true if the result is successfully updated, false otherwise.
	 */
	public boolean updateResponseIds(int resultAdapteeId, byte[] responseIdsData){
		ContentValues args = new ContentValues();
		
		args.put(COL_RESULT_RESPONSE_IDS, responseIdsData);
		return getDb().update(DB_TABLE_RESULT, args, COL_RESULT_PERSIST_ID + "=" + resultAdapteeId, null) > 0;
	}
	
	
	/**
	 * Updates the serialized questioning tree stored in the database
	 * @param resultAdapteeId ID of the corresponding result adaptee
	 * @param qningTreeData serialized new questioning tree
	 * @return true if updated, otherwise false
	 */
	public boolean updateQuestioningTreeData(int resultAdapteeId, byte[] qningTreeData) {
		ContentValues args = new ContentValues();
		args.put(COL_RESULT_QNING_TREE_DATA, qningTreeData);
		return getDb().update(DB_TABLE_RESULT, args, COL_RESULT_PERSIST_ID + "=" + resultAdapteeId, null) > 0;
	}
	
	
	/**
	 * Deletes the result with the given id from the database.
	 * @param resultAdapteeId Id of the result to be deleted.
	 * @return true if the result is successfully deleted, false otherwise.
	 */
	public boolean deleteResult(int resultAdapteeId) {
		return getDb().delete(DB_TABLE_RESULT, COL_RESULT_PERSIST_ID + "=" + resultAdapteeId, null) > 0;
	}
	/**
	 * Deletes all result entries with the given questionnaire name from the database.
	 * @param questionnaireName Name of the questionnaire the results belong to.
	 * @return the number of affected rows.
	 */
	public int deleteResult(String questionnaireName){
		// The name is bound as an argument. Returns 0 when no results belong to the questionnaire.
		return getDb().delete(DB_TABLE_RESULT, COL_RESULT_QUESTIONNAIRE_NAME+"=?", new String[]{questionnaireName});
	}
	
	/**
	 * Deletes all result entries with the given id list from the database.
	 * @param resultIdList List of result ids to be deleted.
	 */
	public void deleteResultList(int[] resultIdList){
		// Without this return, an empty list would leave the buffer empty, and deleteCharAt(-1)
		// below would throw StringIndexOutOfBoundsException.
		if (resultIdList == null || resultIdList.length <= 0) return;
		
		StringBuffer mBuffer = new StringBuffer();
		for (int i=0; i < resultIdList.length; i++) {
			mBuffer.append(String.valueOf(resultIdList[i]));
			mBuffer.append(", "); // CSV list
		}
		// For {3, 7} the buffer holds "3, 7, " and becomes "3, 7 ". The trailing space is harmless
		// inside the IN list.
		mBuffer.deleteCharAt(mBuffer.lastIndexOf(",")); // Remove last comma
	
		// execSQL returns nothing, so the caller cannot learn how many rows went. Ids with no row
		// are ignored.
		getDb().execSQL("DELETE FROM " + DB_TABLE_RESULT + " WHERE " + COL_RESULT_PERSIST_ID + " IN (" + mBuffer + ")");
	}
	
	/**
	 * Fetches a single result record from the database.
	 * 
	 * @param resultAdapteeId Id of the result.
	 * @return Cursor pointing to the result record if it exists, an empty cursor otherwise.
	 */
	public Cursor fetchResult(int resultAdapteeId) {

		// Column indexes follow this order: 0 id, 1 questionnaire name, 2 data, 3 questioning
		// tree, 4 response ids, 5 dynamic chapter data, 6 survey context. The trailing comma in
		// the array initializer is legal Java.
		Cursor mCursor =

		getDb().query(DB_TABLE_RESULT,
				new String[] { COL_RESULT_PERSIST_ID,
				COL_RESULT_QUESTIONNAIRE_NAME,
				COL_RESULT_DATA,
				COL_RESULT_QNING_TREE_DATA,
				COL_RESULT_RESPONSE_IDS,
				COL_RESULT_DYNAMIC_CHAPTER_ITERATIONS_DATA,
				COL_RESULT_SURVEY_CONTEXT_DATA,
				 }, COL_RESULT_PERSIST_ID + "=" + resultAdapteeId, null, null,
				null, null);

		return super.getPreparedCursor(mCursor);
	
	}
	
	/**
	 * The stripped down version of {@link de.dalvorio.mQuestSurvey.dao.adapter.ResultDbAdapter#fetchResult(int)}
	 * Queries the result of the given id fetching only the the serialized result data.
	 * Fields COL_RESULT_QNING_TREE_DATA and COL_RESULT_RESPONSE_IDS are not retrieved.
	 * 
	 * @param resultAdapteeId Id of the result
	 * @return Cursor pointing to the result record if it exists, an empty cursor otherwise.
	 * @see de.dalvorio.mQuestSurvey.dao.adapter.ResultDbAdapter#fetchResult(int)
	 */
	public Cursor fetchResultDataWithoutQningTreeAndResponseIds(int resultAdapteeId){
		// Only the data column is selected, so it sits at index 0 and the id cannot be read from
		// this cursor.
		Cursor mCursor =
			
		getDb().query(DB_TABLE_RESULT, new String[] {COL_RESULT_DATA}, COL_RESULT_PERSIST_ID + "=" + resultAdapteeId, null, null,
				null, null);
		
		return super.getPreparedCursor(mCursor);
	}
	
}
