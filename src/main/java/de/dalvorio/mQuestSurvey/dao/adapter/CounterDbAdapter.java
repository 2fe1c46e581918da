package de.dalvorio.mQuestSurvey.dao.adapter;

import android.content.ContentValues;
import android.database.Cursor;

import de.dalvorio.mQuest.base.businesslogic.model.Counter;

/**
 * Adapter for the counters table. A counter instance is identified by task id, namespace and name,
 * and a null namespace marks the global instance.
 */
public class CounterDbAdapter extends AbstractDbAdapter {
	
	public final static String DB_COUNTERS_TABLE = "counters";
	/** Just the PK */
	public final static String COL_COUNTER_PERSIST_ID = "_id";
	/** id of the task the counter belongs to */
	public final static String COL_TASK_ID = "task_id";
	/** Namespace of the cur counter instance, null means global
	 * A task can have multiple instance of one counter running in parallel. The namespace defines which task is referenced */
	public final static String COL_COUNTER_NAMESPACE = "namespace";
	/** name of the cur counter*/
	public final static String COL_COUNTER_NAME = "name";	
	/** value of the counter instance */
	public final static String COL_COUNTER_VALUE = "value";	
	
	public final static String[] COLUMNS = {COL_COUNTER_PERSIST_ID, COL_TASK_ID, COL_COUNTER_NAMESPACE, COL_COUNTER_NAME, COL_COUNTER_VALUE};
	

	/**
	 * With ON CONFLICT REPLACE, an insert overwrites the row with the same task, namespace and
	 * name. SQLite treats NULLs as distinct in a UNIQUE constraint, so rows with a null namespace
	 * are never replaced this way.
	 */
	public final static String DATABASE_CREATE_COUNTER_TABLE = "create table " + DB_COUNTERS_TABLE + 
		" ("
		+ COL_COUNTER_PERSIST_ID + " integer primary key autoincrement" 
		+ ", " + COL_TASK_ID + " TEXT NOT NULL" 
		+ ", " + COL_COUNTER_NAMESPACE + " text"
		+ ", " + COL_COUNTER_NAME + " TEXT NOT NULL" 
		+ ", " + COL_COUNTER_VALUE + " NUMERIC NOT NULL" 
		+ ", UNIQUE (" 
		+ COL_TASK_ID + ", " + COL_COUNTER_NAMESPACE + ", " + COL_COUNTER_NAME  
		+ ") ON CONFLICT REPLACE"
		+ ");";

	public CounterDbAdapter open() {
		// get writable instance
		super.openDatabase();
		return this;
	}

	public Cursor findByTaskIdAndNamespaceAndName(String taskId, String namespace, String name) {
		// "= NULL" never matches in SQL, so a null namespace needs IS NULL and one bind argument
		// fewer. The arguments must follow the placeholder order: task id, name, namespace.
		String selection = COL_TASK_ID + "=? AND " + COL_COUNTER_NAME + "=? AND " + COL_COUNTER_NAMESPACE + (namespace==null ? " IS NULL" : " =?"); 
		String[] selectionArgs = null;
		if (namespace==null) {
			// namespace==null -> set namespace to IS NULL
			selectionArgs =  new String[] { taskId, name };
		}
		else {
			// just set the raw value
			selectionArgs = new String[] { taskId, name, namespace };
		}
		return super.getPreparedCursor(super.getDb().query(DB_COUNTERS_TABLE, null, selection, selectionArgs, null, null, null));
	}

	public Cursor findByTaskIdAndNamespace(String taskId, String namespace) {
		// Same rule as above: a null namespace selects only the global counters of the task, not
		// all namespaces.
		String selection = COL_TASK_ID + "=? AND " + COL_COUNTER_NAMESPACE + (namespace==null ? " IS NULL" : " =?"); 
		String[] selectionArgs = null;
		if (namespace==null) {
			// namespace==null -> set namespace to IS NULL
			selectionArgs =  new String[] { taskId };
		}
		else {
			// just set the raw value
			selectionArgs = new String[] { taskId, namespace };
		}
		return super.getPreparedCursor(super.getDb().query(DB_COUNTERS_TABLE, null, selection, selectionArgs, null, null, null));
	}
	
	
	/**
	 * Inserts or replaces a counter. For a null namespace the existing global row is deleted
	 * first, because the unique constraint cannot detect the duplicate.
	 */
	public void save(Counter counter) {
		// build insert content
		ContentValues contentValues = getContentValues(counter);
		
		// insert and update in case of conflict -> replace (see table definition for details)
		if (counter.getNamespace()==null) {
			// NULL namespaces never collide in the unique constraint -> remove the existing global counter first
			deleteByTaskIdNamespaceAndName(counter.getTaskId(), null, counter.getName());
		}
		super.getDb().insert(DB_COUNTERS_TABLE, null, contentValues);
	}
	
	/**
	 * Writes all columns into the row matching task id, name and namespace. If no row matches,
	 * nothing is written, unlike save, which creates the row.
	 */
	public void update(Counter counter) {
		// build update content
		ContentValues contentValues = getContentValues(counter);
		
		// update the row matching task id, name and namespace
		String whereClause = COL_TASK_ID + "=? AND " + COL_COUNTER_NAME + "=? AND " + COL_COUNTER_NAMESPACE + (counter.getNamespace()==null ? " IS NULL" : " =?"); 
		String[] whereArgs = null;
		if (counter.getNamespace()==null) {
			// namespace==null -> set namespace to IS NULL
			whereArgs =  new String[] { counter.getTaskId(), counter.getName() };
		}
		else {
			// just set the raw value
			whereArgs = new String[] { counter.getTaskId(), counter.getName(), counter.getNamespace() };
		}
		
		super.getDb().update(DB_COUNTERS_TABLE, contentValues, whereClause, whereArgs);
	}
	
	/**
	 * With a null namespace only the global counter of that name is deleted.
	 */
	public void deleteByTaskIdNamespaceAndName(String taskId, String namespace, String name) {
		String whereClause = COL_TASK_ID + "=? AND " + COL_COUNTER_NAME + "=? AND " + COL_COUNTER_NAMESPACE + (namespace==null ? " IS NULL" : " =?"); 
		String[] whereArgs = null;
		if (namespace==null) {
			// namespace==null -> set namespace to IS NULL
			whereArgs =  new String[] { taskId, name };
		}
		else {
			// just set the raw value
			whereArgs = new String[] { taskId, name, namespace };
		}
		
		super.getDb().delete(DB_COUNTERS_TABLE, whereClause, whereArgs);
	}
	
	/**
	 * Deletes every counter of the task in one namespace. Null deletes only the global counters.
	 */
	public void deleteByTaskIdAndNamespace(String taskId, String namespace) {
		String whereClause = COL_TASK_ID + "=? AND " + COL_COUNTER_NAMESPACE + (namespace==null ? " IS NULL" : " =?"); 
		String[] whereArgs = namespace==null ? new String[] {taskId} : new String[] {taskId, namespace};
		
		super.getDb().delete(DB_COUNTERS_TABLE, whereClause, whereArgs);
	}
	
	/**
	 * Deletes the counters of the task in all namespaces, global ones included.
	 */
	public void deleteByTaskId(String taskId) {
		String whereClause = COL_TASK_ID + "=?"; 
		String[] whereArgs = {taskId};
		
		super.getDb().delete(DB_COUNTERS_TABLE, whereClause, whereArgs);
	}

	private ContentValues getContentValues(Counter counter) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(COL_TASK_ID, counter.getTaskId());
		contentValues.put(COL_COUNTER_NAMESPACE, counter.getNamespace());
		contentValues.put(COL_COUNTER_NAME, counter.getName());
		contentValues.put(COL_COUNTER_VALUE, counter.getValue());
		return contentValues;
	}
}
