package de.dalvorio.mQuestSurvey.dao.adapter;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Maps media file names to tasks and tracks their sync status. The table has no key or unique
 * constraint, so a file name can appear in several rows, and every lookup, update or delete by
 * file name affects all of them.
 */
public class MediaToTaskDbAdapter extends AbstractDbAdapter {
	
	public final static String DB_MEDIA_TO_TASK_TABLE = "media_to_task";
	/** the media file name */
	public final static String COL_MEDIA_FILE_NAME = "media_file_name";
	/** id of the task the media file belongs to */
	public final static String COL_TASK_ID = "task_id";
	public final static String COL_STATUS = "status";
	public final static String COL_TYPE = "type";
	public final static String COL_QUESTIONNAIRE_NAME = "questionnaire_name";
	public final static String COL_QUESTION_VARNAME = "question_varname";
	public final static String COL_DATA_SET_ID = "data_set_id";
	public final static String COL_SERVER_SIDE_ID = "server_side_id";
	public final static String COL_TIMESTAMP = "timestamp";
	public final static String COL_FILE_INDEX = "file_index";
	
	public final static String DATABASE_CREATE_MEDIA_TO_TASK_TABLE = 
		"create table " + DB_MEDIA_TO_TASK_TABLE + " (" 
		+ COL_MEDIA_FILE_NAME + " text" 
		+ ", " + COL_TASK_ID + " text" 
		+ ", " + COL_STATUS + " integer" 
		+ ", " + COL_TYPE + " text"
		+ ", " + COL_QUESTIONNAIRE_NAME + " text" 
		+ ", " + COL_QUESTION_VARNAME + " text" 
		+ ", " + COL_DATA_SET_ID + " integer" 
		+ ", " + COL_SERVER_SIDE_ID + " integer" 
		+ ", " + COL_TIMESTAMP + " text" 
		+ ", " + COL_FILE_INDEX + " integer"  
		+ ");";
	
	public MediaToTaskDbAdapter open() {
		// get writable instance
		super.openDatabase();
		return this;
	}
	
	/**
	 * Returns only the file names, not the status.
	 */
	public Cursor fetchNotSyncedMediaResponses(String taskId) {
		// status 201 and 202: media responses not completely synced yet
		return super.getPreparedCursor(super.getDb().query(DB_MEDIA_TO_TASK_TABLE, 
				new String[] {COL_MEDIA_FILE_NAME}, 
				COL_TASK_ID + "=? AND (" + 
					COL_STATUS + "=201" 
					+ " OR " + COL_STATUS + "=202" + ")", 
				new String[] {taskId}, 
				null, null, null));
	}
	
	/**
	 * Can return more than one row if the file is mapped to several tasks.
	 */
	public Cursor fetchTaskForMediaFile(String mediaFileName) {
		return super.getPreparedCursor(super.getDb().query(DB_MEDIA_TO_TASK_TABLE, 
				new String[] {COL_TASK_ID},
				COL_MEDIA_FILE_NAME + "=?", new String[] {mediaFileName}, null, null, null));
	}
	
	/**
	 * Fetches the (updated) database entry according to the given parameters
	 * @param mediaFileName
	 * @return the database entry as cursor (might be null if non existant)
	 */
	public Cursor fetchMediaMappingByMediaFile(String mediaFileName) {
		return super.getPreparedCursor(super.getDb().query(DB_MEDIA_TO_TASK_TABLE, 
				null,
				COL_MEDIA_FILE_NAME + "=?", new String[] {mediaFileName}, null, null, null));
	}
	
	/**
	 * Inserts a new MediaTaskMapping according the the given parameters
	 * @param mediaFileName
	 * @param taskId
	 * @return the db row id of the insert operation (-1 indicates unsuccessful inseret)
	 */
	public long insertMapping(String mediaFileName, String taskId) {
		// New mappings start at status 201, so fetchNotSyncedMediaResponses returns them until the
		// status changes. The other columns get fixed defaults ("none" or -1).
		ContentValues values = new ContentValues();
		values.put(COL_MEDIA_FILE_NAME, mediaFileName);
		values.put(COL_TASK_ID, taskId);
		values.put(COL_STATUS, 201);
		values.put(COL_TYPE, "none");
		values.put(COL_QUESTIONNAIRE_NAME, "none");
		values.put(COL_QUESTION_VARNAME, "none");
		values.put(COL_DATA_SET_ID, -1);
		values.put(COL_SERVER_SIDE_ID, -1);
		values.put(COL_TIMESTAMP, "none");
		values.put(COL_FILE_INDEX, " integer, ");
		
		return super.getDb().insert(DB_MEDIA_TO_TASK_TABLE, null, values);
	}	
	
	/**
	 * Deletes all mappings of a given task
	 * @param taskId
	 * @return true if the delete operation was successful, false otherwise
	 */
	public boolean deleteAllMappingsForTask(String taskId) {
		// Returns false also when the task had no mappings.
		return getDb().delete(DB_MEDIA_TO_TASK_TABLE, COL_TASK_ID + "=?", new String[] {taskId}) > 0;
	}
	
	/**
	 * Deletes a given media mapping
	 * @param mediaFileName
	 * @return true if the delete operation was successful, false otherwise 
	 */
	public boolean deleteMappingForMediaFile(String mediaFileName) {
		return getDb().delete(DB_MEDIA_TO_TASK_TABLE, COL_MEDIA_FILE_NAME + "=?", new String[] {mediaFileName}) > 0;
	}
	
	/**
	 * Deletes all mappings having the given prefix
	 * @param mediaFileNamePrefix
	 * @return true if at least one entry has been deleted, false otherwise
	 */
	public boolean deleteMappingsForMediaFilePrefix(String mediaFileNamePrefix) {
		// The prefix becomes a LIKE pattern, so any "%" or "_" inside it acts as a wildcard, e.g.
		// "a_" also matches "ab1". In SQLite, LIKE ignores ASCII case by default.
		return getDb().delete(DB_MEDIA_TO_TASK_TABLE, COL_MEDIA_FILE_NAME + " LIKE ?", new String[] {mediaFileNamePrefix + "%"}) > 0;
	}	
	
	/**
	 * Updates the mapping entry having the matching old media file name with the new media file name
	 * @param oldMediaFileName
	 * @param newMediaFileName
	 * @return true if an update has been performed, false otherwise
	 */
	public boolean updateMediaFile(String oldMediaFileName, String newMediaFileName) {
		ContentValues values = new ContentValues();
		values.put(COL_MEDIA_FILE_NAME, newMediaFileName);
		
		// Renames every row carrying the old name. Returns false if no row had it.
		return getDb().update(DB_MEDIA_TO_TASK_TABLE, values, COL_MEDIA_FILE_NAME + "=?", new String[] {oldMediaFileName}) > 0;
		
	}
	
	/**
	 * Updates the mapping entry having the given media file name with the new status
	 * @param status
	 * @param mediaFileName
	 * @return true if an update has been performed, false otherwise
	 */
	public boolean updateStatus(int status, String mediaFileName) {
		ContentValues values = new ContentValues();
		values.put(COL_STATUS, status);
		// Only statuses 201 and 202 are returned by fetchNotSyncedMediaResponses, so this call
		// decides whether the file counts as unsynced.
		return getDb().update(DB_MEDIA_TO_TASK_TABLE, values, COL_MEDIA_FILE_NAME + "=?", new String[] {mediaFileName}) > 0;
	}

	/**
	 * Updates the mapping entry having the given media file name with the new serverSideId
	 * @param serverSideId
	 * @param mediaFileName
	 * @return true if an update has been performed, false otherwise
	 */
	public boolean setServerSideId(int serverSideId, String mediaFileName) {
		ContentValues values = new ContentValues();
		values.put(COL_SERVER_SIDE_ID, serverSideId);
		return getDb().update(DB_MEDIA_TO_TASK_TABLE, values, COL_MEDIA_FILE_NAME + "=?", new String[] {mediaFileName}) > 0;
	}
	
}
