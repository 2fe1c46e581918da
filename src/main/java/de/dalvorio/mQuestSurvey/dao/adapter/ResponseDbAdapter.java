package de.dalvorio.mQuestSurvey.dao.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.core.mese.persist.MQuestObjectSerializer;

import java.io.IOException;

/**
 * Adapter to store the responses of a survey result in the database.
 *
 */
public class ResponseDbAdapter extends AbstractDbAdapter {

	/**
	 * Record identifier.
	 */
	public static final String COL_RESPONSE_PERSIST_ID = "_id";
	/**
	 * Foreign key to the corresponding QNAdaptee.
	 */
	public static final String COL_RESPONSE_RESULT_ID = "result_id_fk";
	/**
	 * Questionnaire id of the associated question.
	 */
	public static final String COL_RESPONSE_QUESTION_ID = "question_id_fk";
	/**
	 * Serialized response data.
	 */
	public static final String COL_RESPONSE_DATA = "response_data";
	/**
	 * Dynamic chapter iteration id of this response
	 */
	public static final String COL_RESPONSE_DYNAMIC_CHAPTER_ITERATION_ID = "dynamic_chapter_iteration_id";
	
	/**
	 * Name of the response table.
	 */
	public static final String DB_TABLE_RESPONSE = "response";
	
	/**
	 * Sql statement for creating the response table.
	 */
	public static final String DATABASE_CREATE_RESPONSE_TABLE = "create table " + DB_TABLE_RESPONSE + " ("
		+ COL_RESPONSE_PERSIST_ID + " integer primary key autoincrement, "
		+ COL_RESPONSE_RESULT_ID + " integer, "
		+ COL_RESPONSE_QUESTION_ID + " integer, "
		+ COL_RESPONSE_DATA + " BLOB, "
		+ COL_RESPONSE_DYNAMIC_CHAPTER_ITERATION_ID + " integer"
		+ ");";
	
	/**
	 * Opens the database for writing access.
	 * 
	 * @throws SQLException if the database is unavailable.
	 */
	public ResponseDbAdapter open() throws SQLException {
		super.openDatabase();
		
		return this;
	}
	
	/**
	 * Inserts a new response entry into the database.
	 * 
	 * @param resultId PersistId of the corresponding QNAdaptee.
	 * @param response Response object to add.
	 * @return the row ID of the inserted row.
	 * @throws IOException if the response could not be serialized.
	 */
	public long insertResponse(int resultId, IBResponse response) throws IOException {
		// The response is serialized while the values are built, before any database call, so an
		// IOException leaves the table unchanged.
		ContentValues initialValues = new ContentValues();

		initialValues.put(COL_RESPONSE_RESULT_ID, resultId);
		initialValues.put(COL_RESPONSE_QUESTION_ID, response.getQuestionId());
		initialValues.put(COL_RESPONSE_DATA, MQuestObjectSerializer.serializeResponseObj(response));
		initialValues.put(COL_RESPONSE_DYNAMIC_CHAPTER_ITERATION_ID, response.getDynamicChapterIterationId());
		
		// insertOrThrow raises SQLException on failure instead of returning -1 as insert does in
		// the other adapters.
		return getDb().insertOrThrow(DB_TABLE_RESPONSE, null, initialValues);
	}

	/**
	 * Updates the given response.
	 * 
	 * @param response Response to update.
	 * @return true if updated, false otherwise.
	 * @throws IOException if the response could not be serialized.
	 */
	public boolean updateResponse(IBResponse response) throws IOException {
		// Only the data and the iteration id are rewritten. The result id and question id keep the
		// values from the insert.
		ContentValues args = new ContentValues();

		args.put(COL_RESPONSE_DATA, MQuestObjectSerializer.serializeResponseObj(response));
		args.put(COL_RESPONSE_DYNAMIC_CHAPTER_ITERATION_ID, response.getDynamicChapterIterationId());
		
		int resResponseId = response.getPersistId();
		// The row is found by the response's own persist id as a number. An id with no row matches
		// nothing and yields false.
		return getDb().update(DB_TABLE_RESPONSE, args, COL_RESPONSE_PERSIST_ID + "=" + resResponseId, null) > 0;
	}
	
	/**
	 * Fetches the response record with the given id from the database.
	 * 
	 * @param resPersId of the requested response.
	 * @return Cursor pointing to the response record if it exists, an empty cursor otherwise.
	 */
	public Cursor fetchResponse(int resPersId) {

		// Columns come back in this order: id, result id, question id, data, iteration id.
		Cursor mCursor =

		getDb().query(DB_TABLE_RESPONSE, new String[] { COL_RESPONSE_PERSIST_ID, COL_RESPONSE_RESULT_ID, COL_RESPONSE_QUESTION_ID, COL_RESPONSE_DATA, COL_RESPONSE_DYNAMIC_CHAPTER_ITERATION_ID }, COL_RESPONSE_PERSIST_ID + "=" + resPersId, null,
				null, null, null);

		return super.getPreparedCursor(mCursor);
		
	}
	
	/**
	 * Fetches the response record of the given result for the given question within the given
	 * dynamic chapter iteration.
	 * - If the question is not in a dynamic chapter, then iterationPersId (and therefore also
	 * COL_RESPONSE_DYNAMIC_CHAPTER_ITERATION_ID) is -1
	 * - If it IS in a dynamic chapter, iterationPersId identifies the dynamic chapter iteration
	 * to which the response belongs
	 * 
	 * @param resPersId PersId of the corresponding result.
	 * @param iterationPersId PersId of the response's dynamic chapter iteration.
	 * @param questionId of the question for which the response is requested.
	 * @return Cursor pointing to the response record if it exists, an empty cursor otherwise.
	 */
	public Cursor fetchResponse(int resPersId, long iterationPersId, int questionId) {

		// The iteration column is not in this projection, but every returned row holds
		// iterationPersId in it. The test is an equality, so -1 matches only rows stored with -1,
		// and rows holding NULL never match.
		Cursor mCursor =
		
		getDb().query(DB_TABLE_RESPONSE, new String[] { COL_RESPONSE_PERSIST_ID, COL_RESPONSE_RESULT_ID, COL_RESPONSE_QUESTION_ID, COL_RESPONSE_DATA }, COL_RESPONSE_RESULT_ID + "=" + resPersId + " AND " + COL_RESPONSE_DYNAMIC_CHAPTER_ITERATION_ID + "=" + iterationPersId + " AND " +COL_RESPONSE_QUESTION_ID + "=" + questionId, null,
				null, null, null);

		return super.getPreparedCursor(mCursor);
		
	}
	
	/**
	 * Fetches a set of response ids of all responses of a given result.
	 * 
	 * @param resultId of the set of responses.
	 * @return Cursor pointing to a set of response ids. Might be an empty cursor.
	 */
	public Cursor fetchResponseIdsOfResult(int resultId) {
		
		// Only the id column is returned, at index 0.
		Cursor mCursor =
			
		getDb().query(DB_TABLE_RESPONSE, new String[] { COL_RESPONSE_PERSIST_ID }, COL_RESPONSE_RESULT_ID + "=" + resultId, null,
				null, null, null);

		return super.getPreparedCursor(mCursor);
			
	}
	
	/**
	 * Fetches a set of response identifiers of all responses of a given result.
	 * The identifier of a response consists of the questionId and the dynamicChapterIterationId (only 
	 * for responses to questions which are in dynamic chapters)
	 * 
	 * @param resultId of the set of responses.
	 * @return Cursor pointing to a set of response identifiers (questionId + dynamicChapterIterationId). 
	 * Might be an empty cursor.
	 */
	public Cursor fetchResponseIdentifierOfResult(int resultId){
		
		// Column 0 is the iteration id and column 1 the question id. With -1 marking responses
		// outside dynamic chapters, the pair identifies a response within one result.
		Cursor mCursor = 
			
		getDb().query(DB_TABLE_RESPONSE, new String[] { COL_RESPONSE_DYNAMIC_CHAPTER_ITERATION_ID, COL_RESPONSE_QUESTION_ID }, 
			COL_RESPONSE_RESULT_ID + "=" + resultId, null, null, null, null);
		
		return super.getPreparedCursor(mCursor);
	}
	
	/**
	 * Fetches a set of response identifiers of all responses in a given dynamic chapter iteration of a given result.
	 * The identifier of a response consists of the questionId 
	 * 
	 * @param resultId of the set of responses.
	 * @param iterationPersId PersId of the dynamic chapter iteration.
	 * @return Cursor pointing to a set of response identifiers (questionId). 
	 * Might be an empty cursor.
	 */
	public Cursor fetchResponseIdentifierOf(int resultId, int iterationPersId) {
		
		// Only responses stored with exactly this iteration id are returned. Passing -1 yields the
		// responses that lie outside any dynamic chapter.
		Cursor mCursor = 
			
		getDb().query(DB_TABLE_RESPONSE, new String[] { COL_RESPONSE_QUESTION_ID }, 
			COL_RESPONSE_RESULT_ID + "=" + resultId + " AND " + COL_RESPONSE_DYNAMIC_CHAPTER_ITERATION_ID + "=" + iterationPersId,
			 null, null, null, null);
		
		return super.getPreparedCursor(mCursor);
	}

	/**
	 * Deletes all responses of the given result.
	 * 
	 * @param resultId PersistId of the corresponding QNAdaptee.
	 * @return Count of deleted responses.
	 */
	public int deleteResponses(int resultId) {
		// Returns 0, not an error, when the result has no responses.
		return getDb().delete(DB_TABLE_RESPONSE, COL_RESPONSE_RESULT_ID + "=" + resultId, null);
	}
	
	/**
	 * Deletes the specified response from the database.
	 * 
	 * @param resPersId of the requested response.
	 * @return true if deleted, false otherwise.
	 */
	public boolean deleteResponse(int resPersId) {
		return getDb().delete(DB_TABLE_RESPONSE, COL_RESPONSE_PERSIST_ID + "=" + resPersId, null) > 0;
	}
	
	/**
	 * Deletes the response record of the given result for the given question within the given
	 * dynamic chapter iteration.
	 * - If the question is not in a dynamic chapter, then iterationPersId (and therefore also
	 * COL_RESPONSE_DYNAMIC_CHAPTER_ITERATION_ID) is -1
	 * - If it IS in a dynamic chapter, iterationPersId identifies the dynamic chapter iteration
	 * to which the response belongs
	 * 
	 * @param resultId PersId of the corresponding QNAdaptee.
	 * @param iterationPersId PersId of the response's dynamic chapter iteration.
	 * @param questionId of the question for which the response has to be deleted.
	 * @return true if deleted, false otherwise.
	 */
	public boolean deleteResponse(int resultId, long iterationPersId, int questionId){
		// All three conditions must hold. The same -1 rule for questions outside dynamic chapters
		// applies as in fetchResponse.
		return getDb().delete(DB_TABLE_RESPONSE, COL_RESPONSE_RESULT_ID + "=" + resultId + " AND " 
			+ COL_RESPONSE_DYNAMIC_CHAPTER_ITERATION_ID + "=" + iterationPersId + " AND " 
			+ COL_RESPONSE_QUESTION_ID + "=" + questionId, null) > 0;
	}
	
	/**
	 * Fetches the ids of all responses from the database.
	 * 
	 * @return Cursor pointing to the response records if at least one exists, an empty cursor otherwise.
	 */
	public Cursor fetchAllResponseIds() {

		// No selection: every response of every result is returned.
		Cursor mCursor =

		getDb().query(DB_TABLE_RESPONSE, new String[] { COL_RESPONSE_PERSIST_ID }, null, null,
				null, null, null);

		return super.getPreparedCursor(mCursor);
		
	}

}
