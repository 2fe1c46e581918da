/*
 * Keeps string key/value pairs in a properties table whose key column is unique. Single keys are
 * inserted, updated, read and deleted through bound arguments, while fetchGlobalVariables and
 * fetchCompanionSurveySessions read groups of keys sharing a prefix constant. A key must carry the
 * matching prefix when written to be found by those group reads.
 */
package de.dalvorio.mQuestSurvey.dao.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

public class PropertiesDbAdapter extends AbstractDbAdapter {

	public final static String DB_TABLE_PROPERIES = "properties";
	/** just for PK */
	public final static String COL_PROPERTIES_PERSIST_ID = "_id";
	/** property key */
	public final static String COL_PROPERTIES_KEY = "key";	
	/** property value */
	public final static String COL_PROPERTIES_VALUE = "value";
	
	/**
	 * Because key is unique, inserting an existing key fails and insertProperty returns -1;
	 * changing a value goes through updateProperty.
	 */
	public final static String DATABASE_CREATE_PROPERTIES_TABLE = " create table " + DB_TABLE_PROPERIES 
		+ " (" 
		+ COL_PROPERTIES_PERSIST_ID + " integer primary key autoincrement" 
		+ ", " + COL_PROPERTIES_KEY + " text unique" 
		+ ", " + COL_PROPERTIES_VALUE + " text" 
		+ ");";
	
	/**
	 * A key such as GV-x is returned by fetchGlobalVariables; LC- has no group fetch in this
	 * class.
	 */
	public final static String GLOBAL_VARIABLE_KEY_PREFIX = "GV-";
	public final static String COMPANION_SURVEY_SESSION_KEY_PREFIX = "CS-";
	public final static String LOCAL_COUNTER_KEY_PREFIX = "LC-";
	
	public PropertiesDbAdapter open() throws SQLException {
		// open
		super.openDatabase();
		return this;
	}
	
	public long insertProperty(String key, String value) {
		ContentValues values = new ContentValues();
		values.put(COL_PROPERTIES_KEY, key);
		values.put(COL_PROPERTIES_VALUE, value);
		
		return getDb().insert(DB_TABLE_PROPERIES, null, values);
	}
	
	/**
	 * Rewrites only the value; returns false when no row has the key, leaving the table unchanged.
	 */
	public boolean updateProperty(String key, String value) {
		ContentValues values = new ContentValues();
		values.put(COL_PROPERTIES_VALUE, value);
		
		return getDb().update(DB_TABLE_PROPERIES, values, COL_PROPERTIES_KEY + "=?", new String[] {key}) > 0;
	}
	
	public Cursor fetchProperty(String key) {
		String[] columns = new String[] {COL_PROPERTIES_PERSIST_ID, COL_PROPERTIES_KEY, COL_PROPERTIES_VALUE};
		String selection = COL_PROPERTIES_KEY + "=?";
		String[] selectionArgs = new String[] {key};
		Cursor cursor = getDb().query(DB_TABLE_PROPERIES, columns, selection, selectionArgs, null, null, null);
		return super.getPreparedCursor(cursor);
	}
	
	public Cursor fetchGlobalVariables() {
		String[] columns = new String[] {COL_PROPERTIES_PERSIST_ID, COL_PROPERTIES_KEY, COL_PROPERTIES_VALUE};
		// The prefix is written into the SQL as a literal, giving key LIKE 'GV-%', where % matches
		// any rest of the key.
		String selection = COL_PROPERTIES_KEY + " LIKE '" + GLOBAL_VARIABLE_KEY_PREFIX + "%'";
		Cursor cursor = getDb().query(DB_TABLE_PROPERIES, columns, selection, null, null, null, null);
		return super.getPreparedCursor(cursor);
	}
	
	public Cursor fetchCompanionSurveySessions() {
		String[] columns = new String[] {COL_PROPERTIES_PERSIST_ID, COL_PROPERTIES_KEY, COL_PROPERTIES_VALUE};
		String selection = COL_PROPERTIES_KEY + " LIKE '" + COMPANION_SURVEY_SESSION_KEY_PREFIX + "%'";
		Cursor cursor = getDb().query(DB_TABLE_PROPERIES, columns, selection, null, null, null, null);
		return super.getPreparedCursor(cursor);
	}
	
	/**
	 * True if at least one row with the key was deleted.
	 */
	public boolean deleteProperty(String key) {
		return getDb().delete(DB_TABLE_PROPERIES, COL_PROPERTIES_KEY + "=?", new String[] {key}) > 0;
	}
	
}
