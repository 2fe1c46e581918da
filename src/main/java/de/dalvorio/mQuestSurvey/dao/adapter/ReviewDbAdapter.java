package de.dalvorio.mQuestSurvey.dao.adapter;

import android.content.ContentValues;
import android.database.Cursor;

import de.dalvorio.mQuest.base.businesslogic.model.IBReview;

import java.io.IOException;

/**
 * Database adapter for reviews
 *
 */
public class ReviewDbAdapter extends AbstractDbAdapter {

	/**
	 * Name of the review table in the database
	 */
	public static final String DB_REVIEW_TABLE = "reviews";
	
	/**
	 * Review id
	 */
	public static final String COL_REVIEW_PERSIST_ID = "_id";
	/**
	 * Questionnaire name
	 */
	public static final String COL_REVIEW_QUESTIONNAIRE_NAME = "questionnaire_name_fk";
	/**
	 * Questionnaire version
	 */
	public static final String COL_REVIEW_QUESTIONNAIRE_VERSION = "questionnaire_version";
	/**
	 * Result id that was corrected in the review
	 */
	public static final String COL_REVIEW_RESULT_ID = "result_id_fk";
	/**
	 * Server side id of the result if {@link #COL_REVIEW_RESULT_ID} was uploaded already,
	 * -1 otherwise 
	 */
	public static final String COL_REVIEW_SERVERSIDE_RESULT_ID = "serverside_result_id";
	/**
	 * Name of the corrected variable
	 */
	public static final String COL_REVIEW_CORRECTED_VARIABLE_NAME = "corrected_variable_name";
	
	/**
	 * Name of the surveyor that created the review
	 */
	public static final String COL_REVIEW_USERNAME = "username";
	/**
	 * Id of the device used for the review
	 */
	public static final String COL_REVIEW_DEVICE_ID = "device_id";
	/**
	 * Long timestamp of the last review change
	 */
	public static final String COL_REVIEW_LAST_CHANGED = "last_changed";
	
	/**
	 * Sql statement to create the review table
	 */
	public static final String DATABASE_CREATE_REVIEW_TABLE = "create table " + DB_REVIEW_TABLE + " ("
			+ COL_REVIEW_PERSIST_ID + " integer primary key autoincrement, "
			+ COL_REVIEW_QUESTIONNAIRE_NAME + " text, "
			+ COL_REVIEW_QUESTIONNAIRE_VERSION + " integer, "
			+ COL_REVIEW_RESULT_ID + " integer, "
			+ COL_REVIEW_SERVERSIDE_RESULT_ID + " integer,"
			+ COL_REVIEW_CORRECTED_VARIABLE_NAME + " text, "
			+ COL_REVIEW_USERNAME + " text, "
			+ COL_REVIEW_DEVICE_ID + " text, "
			+ COL_REVIEW_LAST_CHANGED + " integer "
			+ ");";
	
	
	/**
	 * Opens the database adapter
	 */
	public ReviewDbAdapter open(){
		super.openDatabase();
		return this;
	}
	
	/**
	 * Inserts the given review into the database
	 * 
	 * @param task the review to store 
	 * @return the id of the stored review
	 * @throws IOException when something went wrong
	 */
	public long insertReview(IBReview task) throws IOException{
		// The values carry no id, so SQLite assigns the next autoincrement id and insert returns
		// it, or -1 on failure.
		ContentValues initialValues = getContentValuesToStoreTask(task);

		return getDb().insert(DB_REVIEW_TABLE, null, initialValues);
	}
	
	/**
	 * Updates the given review
	 * @param task the updated review
	 * @return true when the update was successful
	 * @throws IOException when something went wrong
	 */
	public boolean updateReview(IBReview task) throws IOException {
		ContentValues args = getContentValuesToStoreTask(task);

		// The row is chosen by task.getId(). Every other column is overwritten with the task's
		// current values.
		return getDb().update(DB_REVIEW_TABLE, args, COL_REVIEW_PERSIST_ID + "=?",
				new String[] { String.valueOf(task.getId()) }) > 0;
	}
	
	/**
	 * Deletes the given review form the database
	 * @param persistId the review id to delete
	 * @return the number of deleted reviews
	 */
	public int deleteReviewByPersistId(int persistId) {
		return getDb().delete(DB_REVIEW_TABLE, COL_REVIEW_PERSIST_ID + "=?",
				new String[] { String.valueOf(persistId) });
	}
	
	/**
	 * Deletes the reviews to the given result
	 * @param resultId the result Id to delete
	 * @return the number of deleted reviews
	 */
	public int deleteReview(int resultId) {
		// Removes every review of that result and returns the count, which may be 0.
		return getDb().delete(DB_REVIEW_TABLE, COL_REVIEW_RESULT_ID + "=?", 
				new String[] { String.valueOf(resultId)});
	}
	
	/**
	 * Deletes all reviews to the given questionnaire
	 * @param qnData the questionnaire name where to delete the reviews
	 * @return the number of deleted reviews
	 */
	public int deleteReviewDataByQuestionnaire(String qnData){
		return getDb().delete(DB_REVIEW_TABLE, COL_REVIEW_QUESTIONNAIRE_NAME+"=?", new String[]{qnData});
	}

	/**
	 * Fetches a cursor with all reviews whose {@link #COL_REVIEW_SERVERSIDE_RESULT_ID}
	 * is other than -1, ordered by {@link #COL_REVIEW_RESULT_ID}.
	 * @return a cursor with the syncable reviews.
	 */
	public Cursor fetchSyncableReviewData(){
		// A null projection returns all columns. The bound "-1" is text, but the column's integer
		// affinity makes the comparison numeric. Rows whose server-side id is NULL are also left
		// out, because NULL != -1 is not true in SQL. Ordering by result id keeps each result's
		// reviews next to each other.
		Cursor mCursor = getDb().query(DB_REVIEW_TABLE, null, 
				COL_REVIEW_SERVERSIDE_RESULT_ID+"!=?", new String[]{String.valueOf(-1)}, 
				null, null, COL_REVIEW_RESULT_ID);
		return getPreparedCursor(mCursor);
	}
	
	/**
	 * Fetches a cursor with all reviews to the given result id
	 * @param resultId a result Id of a result to fetch the reviews for
	 * @return a cursor with the reviews
	 */
	public Cursor fetchReviewByResultId(String resultId){
		// Runs the same query as fetchReviewByResultId(int), but the id arrives as text. A numeric
		// string is compared as a number, while any other text matches no row.
		Cursor mCursor = getDb().query(DB_REVIEW_TABLE, null, 
				COL_REVIEW_RESULT_ID+"=?", new String[]{resultId}, 
				null, null, null);
		return getPreparedCursor(mCursor);
	}
	
	/**
	 * Fetches a cursor with all reviews to the given review id
	 * @param persistId a review id of a review to fetch
	 * @return a cursor with the review
	 */
	public Cursor fetchReviewByReviewId(String persistId){
		Cursor mCursor = getDb().query(DB_REVIEW_TABLE, null, 
				COL_REVIEW_PERSIST_ID+"=?", new String[]{persistId}, 
				null, null, null);
		return getPreparedCursor(mCursor);
	}
	
	
	/**
	 * Fetches a cursor of a review object request by res id and variable name
	 * @param resId a result id to get the review object to
	 * @param varName a variable name to get the review object to
	 * @return a cursor with the review objects
	 */
	public Cursor fetchReviewByResultIdAndVarName(int resId, String varName) {
		// Several rows can match, since nothing makes the pair of result id and variable name
		// unique.
		Cursor mCursor = getDb().query(DB_REVIEW_TABLE, null, COL_REVIEW_CORRECTED_VARIABLE_NAME+"=? AND " + COL_REVIEW_RESULT_ID+"=?", new String[]{varName, String.valueOf(resId)}, 
				null, null, null);
		return getPreparedCursor(mCursor);		
	}
	
	/**
	 * Helper method to convert a IBReview into content values
	 * @param task the review to convert
	 * @return the converted content values
	 * @throws IOException when something went wrong
	 */
	public ContentValues getContentValuesToStoreTask(IBReview task) throws IOException{
		// The id is left out so the same values serve both insert, where SQLite assigns it, and
		// update, where it forms the WHERE clause.
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(COL_REVIEW_QUESTIONNAIRE_NAME, task.getQuestionnaireName());
		mContentValues.put(COL_REVIEW_QUESTIONNAIRE_VERSION, task.getQuestionnaireVersion());
		mContentValues.put(COL_REVIEW_RESULT_ID, task.getResultId());
		mContentValues.put(COL_REVIEW_SERVERSIDE_RESULT_ID, task.getServersideResultId());
		mContentValues.put(COL_REVIEW_CORRECTED_VARIABLE_NAME, task.getCorrectedVariableName());
		mContentValues.put(COL_REVIEW_USERNAME, task.getUsername());
		mContentValues.put(COL_REVIEW_DEVICE_ID, task.getDeviceId());
		mContentValues.put(COL_REVIEW_LAST_CHANGED, task.getLastChanged());
		return mContentValues;
	}
	
	/**
	 * Fetches the review for the given result Id
	 * @param resId Result Id
	 * @return the cursor pointing to the review
	 */
	public Cursor fetchReviewByResultId(int resId) {
		Cursor mCursor = getDb().query(DB_REVIEW_TABLE, null, COL_REVIEW_RESULT_ID+"=?", new String[]{String.valueOf(resId)}, 
				null, null, null);
		return getPreparedCursor(mCursor);
	}
	
}
