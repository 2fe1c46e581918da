package de.dalvorio.mQuestSurvey.dao.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

/**
 * 
 * Adapter to store a ResultListNAdaptee in the database.
 *
 */
public class ResultsDbAdapter extends AbstractDbAdapter {

	/**
	 * Record identifier.
	 */
	public static final String	COL_RESULTS_PERSIST_ID	= "_id";
	
	/**
	 * Questionnaire name.
	 */
	public static final String	COL_RESULTS_QUESTIONNAIRE_NAME	= "questionnaire_name_fk";
	/**
	 * Serialized ResultListNAdaptee data.
	 */
	public static final String	COL_RESULTS_DATA	= "results_data";
	
	/**
	 * Stored result's id / upload state of the ResultListIBData.
	 */
	public static final String COL_RESULTS_RESULT_ID_STATS = "result_id_stats";
		
	/**
	 * Name of the results table.
	 */
	public static final String DB_TABLE_RESULTS = "results";
	
	/**
	 * Sql statement for creating the results table.
	 */
	public static final String DATABASE_CREATE_RESULTS_TABLE = "create table " + DB_TABLE_RESULTS + " ("
		+ COL_RESULTS_PERSIST_ID + " integer primary key autoincrement, "
		+ COL_RESULTS_QUESTIONNAIRE_NAME + " text not null, "
		+ COL_RESULTS_DATA + " BLOB, "
		+ COL_RESULTS_RESULT_ID_STATS + " BLOB);";
	
	/**
	 * Opens the database for writing access.
	 * 
	 * @throws SQLException if the database is unavailable.
	 */
	public ResultsDbAdapter open() throws SQLException {
		super.openDatabase();
		
		return this;
	}
	
	/**
	 * Inserts a new results entry into the database.
	 * 
	 * @param qnName Name (URI) of the corresponding questionnaire.
	 * @param resultListNAdaptee Serialized results object data to store.
	 * @param states new byte[]  of the current upload state data
	 * @return the row ID of the inserted row, or -1 if an error occurred.
	 */
	public long insertResults(String qnName, byte[] resultListNAdaptee, byte[] states) {
		// The questionnaire name is declared not null, so a null name makes the insert return -1.
		ContentValues initialValues = new ContentValues();

		initialValues.put(COL_RESULTS_QUESTIONNAIRE_NAME, qnName);
		initialValues.put(COL_RESULTS_DATA, resultListNAdaptee);
		initialValues.put(COL_RESULTS_RESULT_ID_STATS, states);
		
		return getDb().insert(DB_TABLE_RESULTS, null, initialValues);
	}

	/**
	 * Updates the result data for the given result with given data.
	 * 
	 * @param resultsId Id of the result to be updated.
	 * @param resultListNAdapteeData Serialized data to store.
	 * @return true if the result is successfully updated, false otherwise.
	 */
	public boolean updateResultsData(long resultsId, byte[] resultListNAdapteeData) {
		ContentValues args = new ContentValues();
		
		// Only the data column changes; the states blob keeps its previous value.
		args.put(COL_RESULTS_DATA, resultListNAdapteeData);

		return getDb().update(DB_TABLE_RESULTS, args, COL_RESULTS_PERSIST_ID + "=" + resultsId, null) > 0;
	}
	
	/**
	 * Updates the result states for the given result with given data.
	 * 
	 * @param resultsId Id of the result to be updated.
	 * @param newStates the new states data to store.
	 * @return true if the result is successfully updated, false otherwise.
	 */
	public boolean updateResultStates(long resultsId, byte[] newStates){
		ContentValues args = new ContentValues();
		// Only the states column changes; the serialized data keeps its previous value.
		args.put(COL_RESULTS_RESULT_ID_STATS, newStates);
		
		return getDb().update(DB_TABLE_RESULTS, args, COL_RESULTS_PERSIST_ID + "=" + resultsId, null) > 0;
	}
	
	/**
	 * Updates the result data and the states for the given with result with given data.
	 * Combined call of the two individual methods {@link #updateResultsData} and {@link #updateResultStates}
	 * 
	 * @param resultsId Id of the result to be updated.
	 * @param resultListNAdapteeData Serialized data to store.
	 * @param newStates the new states data to store.
	 * @return true if the result is successfully updated, false otherwise.
	 */
	public boolean updateResultsDataAndStates(long resultsId, byte[] resultListNAdapteeData, byte[] newStates) {
		// Both columns are written in one UPDATE statement, so they change together. Two separate
		// calls could leave data and states from different saves if the second one failed.
		ContentValues args = new ContentValues();
		
		args.put(COL_RESULTS_DATA, resultListNAdapteeData);
		args.put(COL_RESULTS_RESULT_ID_STATS, newStates);
		
		return getDb().update(DB_TABLE_RESULTS, args, COL_RESULTS_PERSIST_ID + "=" + resultsId, null) > 0;
	}
	
	/**
	 * Fetches all records from the database.
	 * 
	 * @return Cursor pointing to the aggregated results records if at least one exists, an empty cursor otherwise.
	 */
	public Cursor fetchAllResults() {

		// Only id and questionnaire name are selected, which keeps the serialized blobs out of
		// this listing.
		Cursor mCursor =

		getDb().query(DB_TABLE_RESULTS, new String[] { COL_RESULTS_PERSIST_ID, COL_RESULTS_QUESTIONNAIRE_NAME}, null, null,
				null, null, null);

		return super.getPreparedCursor(mCursor);
	}

	/**
	 * Fetches the ResultListNAdaptee with the given questionnaire name from the database.
	 * 
	 * @param qnName Questionnaire name
	 * @return Cursor pointing to the records if at least one exists, an empty cursor otherwise.
	 */
	public Cursor fetchResults(String qnName) {

		// Nothing makes the questionnaire name unique in this table, so more than one row can come
		// back. Columns: id, name, data, states.
		Cursor mCursor =

		getDb().query(DB_TABLE_RESULTS, new String[] { COL_RESULTS_PERSIST_ID, COL_RESULTS_QUESTIONNAIRE_NAME, COL_RESULTS_DATA, COL_RESULTS_RESULT_ID_STATS }, COL_RESULTS_QUESTIONNAIRE_NAME + "=?", new String[] { qnName}, null, null, null);

		return super.getPreparedCursor(mCursor);
	}
	
	/**
	 * Fetches the ResultListNAdaptee with the given persistence id from the database.
	 * 
	 * @param resultsId PersId of the ResultListNAdaptee
	 * @return Cursor pointing to a ResultListNAdaptee if at least one exists, an empty cursor otherwise.
	 */
	public Cursor fetchResults(long resultsId){
		// Columns come back as id, questionnaire name, data, states.
		Cursor mCursor =

		getDb().query(DB_TABLE_RESULTS, new String[] { COL_RESULTS_PERSIST_ID, COL_RESULTS_QUESTIONNAIRE_NAME, COL_RESULTS_DATA, COL_RESULTS_RESULT_ID_STATS }, COL_RESULTS_PERSIST_ID + "=" + resultsId, null, null, null, null);

		return super.getPreparedCursor(mCursor);	
	}

	/**
	 * Deletes the given result from the database.
	 * 
	 * @param resultsId Id of the record to delete.
	 * @return true if the record is successfully deleted, false otherwise.
	 */
	public boolean deleteResults(int resultsId) {
		return getDb().delete(DB_TABLE_RESULTS, COL_RESULTS_PERSIST_ID + "=" + resultsId, null) > 0;
	}
	
	/**
	 * Deletes all results with the given questionnaire name from the database.
	 * 
	 * @param qnName Questionnaire name.
	 * @return true if the record is successfully deleted, false otherwise.
	 */
	public boolean deleteResults(String qnName){
		// True when at least one row was removed.
		return getDb().delete(DB_TABLE_RESULTS, COL_RESULTS_QUESTIONNAIRE_NAME+"=?", new String[]{qnName}) > 0;
	}
}
