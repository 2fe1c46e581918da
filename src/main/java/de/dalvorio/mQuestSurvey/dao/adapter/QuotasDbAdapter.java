package de.dalvorio.mQuestSurvey.dao.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

/**
 * Adapter to store quota data in the database.
 *
 */
public class QuotasDbAdapter extends AbstractDbAdapter {
	/**
	 * Unique record identifier of this column.
	 */
	public static final String COL_QUOTAS_PERSIST_ID = "_id";
	/**
	 * File name of the QNNaire in which the quota variable is defined.
	 */
	public static final String COL_QUOTAS_QNNAIRE_NAME = "qnnaire";
	/**
	 * Quota variable name.
	 */
	public static final String COL_QUOTAS_VARNAME = "varname";
	/**
	 * Quota base value.
	 */
	public static final String COL_QUOTAS_BASE_VALUE = "value";
	
	/**
	 * Name of the quota table.
	 */
	public static final String DB_TABLE_QUOTAS = "quotas";
	
	/**
	 * Sql statement for creating the quota table.
	 */
	public static final String DATABASE_CREATE_QUOTAS_TABLE = " create table " + DB_TABLE_QUOTAS + " ("
		+ COL_QUOTAS_PERSIST_ID + " integer primary key autoincrement, "
		+ COL_QUOTAS_QNNAIRE_NAME + " text, "
		+ COL_QUOTAS_VARNAME + " text, "
		+ COL_QUOTAS_BASE_VALUE + " integer);";

	
	/**
	 * Opens the database for writing access.
	 * 
	 * @throws SQLException if the database is unavailable.
	 */
	public QuotasDbAdapter open() throws SQLException {
		// Returns this adapter so a call can be chained, as in
		// adapter.open().fetchQuotaVariables(name).
		super.openDatabase();
		
		return this;
	}
	
	/**
	 * Inserts a new quota variable into the database.
	 * 
	 * @param qnnaireName Name of the questionnaire in which the quota variable is defined.
	 * @param varname Name of the quota variable.
	 * @param base Base value of the quota.
	 * @return the row ID of the inserted row, or -1 if an error occurred
	 */
	public long insertQuotaVariable(String qnnaireName, String varname, int base) {
		// No unique constraint covers questionnaire and variable name, so inserting the same pair
		// twice creates a second row. The fetch, update and delete methods below then act on every
		// matching row.
		ContentValues initialValues = new ContentValues();
		initialValues.put(COL_QUOTAS_QNNAIRE_NAME, qnnaireName);
		initialValues.put(COL_QUOTAS_VARNAME, varname);
		initialValues.put(COL_QUOTAS_BASE_VALUE, base);
		
		// SQLiteDatabase.insert reports failure as -1 rather than throwing, so callers must check
		// the returned id.
		return getDb().insert(DB_TABLE_QUOTAS, null, initialValues);
	}

	/**
	 * Updates the base value of the given quota variable.
	 * 
	 * @param qnnaireName Name of the questionnaire with the quota variable.
	 * @param varname Name of the quota variable.
	 * @param base Base value.
	 * @return true if the value was updated, false otherwise.
	 */
	public boolean updateQuotaVariableValue(String qnnaireName, String varname, int base) {
		ContentValues args = new ContentValues();
		// Questionnaire and variable name are written back with the same values they are matched
		// on, so in effect only the base value changes.
		args.put(COL_QUOTAS_QNNAIRE_NAME, qnnaireName);
		args.put(COL_QUOTAS_VARNAME, varname);
		args.put(COL_QUOTAS_BASE_VALUE, base);

		// Every row with this pair is updated. The result is true when at least one row matched
		// and false when none did.
		return getDb().update(DB_TABLE_QUOTAS, args, COL_QUOTAS_QNNAIRE_NAME + "=? AND " + COL_QUOTAS_VARNAME + "=?", new String[] { qnnaireName, varname } ) > 0;
	}

	
	/**
	 * Fetches a single quota variable with the given parameters from the database.
	 * 
	 * @param qnnaireName Name of the questionnaire with the quota variable.
	 * @param varname Quota variable name.
	 * @return Cursor pointing to the record if it exists, empty otherwise.
	 */
	public Cursor fetchQuotaVariable(String qnnaireName, String varname) {

		// Both names are bound as selection arguments, so quotes inside them need no escaping.
		// Columns come back as id, questionnaire, variable name, base value.
		Cursor mCursor =

		getDb().query(DB_TABLE_QUOTAS, new String[] { COL_QUOTAS_PERSIST_ID, COL_QUOTAS_QNNAIRE_NAME, COL_QUOTAS_VARNAME, COL_QUOTAS_BASE_VALUE }, COL_QUOTAS_QNNAIRE_NAME + "=? AND " + COL_QUOTAS_VARNAME + "=?", new String[] { qnnaireName, varname }, null, null, null);

		return getPreparedCursor(mCursor);
		
	}

	/**
	 * Fetches all quota variables of the questionnaire with the given name from the database.
	 * 
	 * @param qnnaireName Name of the questionnaire with the quota variable.
	 * @return Cursor pointing to the database entries.
	 */
	public Cursor fetchQuotaVariables(String qnnaireName) {

		Cursor mCursor =

		getDb().query(DB_TABLE_QUOTAS, new String[] { COL_QUOTAS_PERSIST_ID, COL_QUOTAS_QNNAIRE_NAME, COL_QUOTAS_VARNAME, COL_QUOTAS_BASE_VALUE }, COL_QUOTAS_QNNAIRE_NAME + "=?", new String[] { qnnaireName }, null, null, null);

		return getPreparedCursor(mCursor);
		
	}

	/**
	 * Deletes the specified quota entry from the database.
	 * 
	 * @param qnnaireName Name of the questionnaire with the quota variable.
	 * @param varname Name of the quota variable.
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteQuotaVariable(String qnnaireName, String varname) {

		return getDb().delete(DB_TABLE_QUOTAS, COL_QUOTAS_QNNAIRE_NAME + "=? AND " + COL_QUOTAS_VARNAME + "=?", new String[] { qnnaireName, varname }) > 0;
	}
	
	/**
	 * Deletes the quota entries for the specified questionnaire name from the database.
	 * 
	 * @param qnnaireName Name of the questionnaire with the quota variables.
	 * @return true if records were deleted, false otherwise
	 */
	public boolean deleteQuotaVariables(String qnnaireName) {

		// False here only means the questionnaire had no quota rows.
		return getDb().delete(DB_TABLE_QUOTAS, COL_QUOTAS_QNNAIRE_NAME + "=?", new String[] { qnnaireName }) > 0;
	}

}
