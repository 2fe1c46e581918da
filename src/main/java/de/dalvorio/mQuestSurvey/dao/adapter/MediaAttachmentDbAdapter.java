/*
 * Stores, looks up and deletes rows of the media_attachment table, each tied either to a
 * questionnaire name or to a task id. Both insert methods take the shared columns from
 * getAttachmentValues and then add their own key column. Lookups filter by questionnaire name,
 * optionally narrowed to type codes, or by task id. Deletes report whether any row was removed.
 */
package de.dalvorio.mQuestSurvey.dao.adapter;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * DB Adapter for the media_attachment table
 * 
 */
public class MediaAttachmentDbAdapter extends AbstractDbAdapter {

	public final static String DB_TABLE_MEDIA_ATTACHMENT = "media_attachment";
	
	/** just for PK */
	public final static String COL_MEDIA_ATTACHMENT_PERSIST_ID = "_id";
	/** foreign key to the questionnaire table */
	public final static String COL_MEDIA_ATTACHMENT_QNNAIRE = "qnnaire_fk";
	/** id of the task the attachment belongs to */
	public final static String COL_MEDIA_ATTACHMENT_TASK_ID = "task_id";
	/** type of the media attachment, can vary */
	public final static String COL_MEDIA_ATTACHMENT_TYPE = "type";
	/** the name of the media attachment*/
	public final static String COL_MEDIA_ATTACHMENT_NAME = "media_id";
	/** media attachment data - BLOB type */
	public final static String COL_MEDIA_ATTACHMENT_DATA = "data";
	/** media attachment hash */
	public final static String COL_MEDIA_ATTACHMENT_HASH = "hash";
	
	/** attachment type 101 equals to questionnaire images */
	public final static int MEDIA_ATTACHMENT_TYPE_QUESTIONNAIRE_IMAGE = 101;
	/** attachment type 102 equals to default attachments */
	public final static int MEDIA_ATTACHMENT_TYPE_DEFAULT_ATTACHMENT = 102;
	public final static int MEDIA_ATTACHMENT_TYPE_ACL = 104;
	
	/**
	 * qnnaire_fk and media_id are not null, so every insert must supply both; task_id, hash and
	 * data may stay NULL. Nothing is unique, so the same questionnaire and name can be inserted
	 * twice.
	 */
	public final static String DATABASE_CREATE_MEDIA_ATTACHMENT_TABLE = "create table " + DB_TABLE_MEDIA_ATTACHMENT + " (" + COL_MEDIA_ATTACHMENT_PERSIST_ID + " integer primary key autoincrement" 
	+ ", " + COL_MEDIA_ATTACHMENT_QNNAIRE + " text not null"
	+ ", " + COL_MEDIA_ATTACHMENT_TYPE + " integer"
	+ ", " + COL_MEDIA_ATTACHMENT_NAME + " text not null"
	+ ", " + COL_MEDIA_ATTACHMENT_DATA + " BLOB"
	+ ", " + COL_MEDIA_ATTACHMENT_HASH + " integer"
	+ ", " + COL_MEDIA_ATTACHMENT_TASK_ID + " text" 
	+ ");";
	
	public MediaAttachmentDbAdapter open() {
		// get writable instance
		super.openDatabase();
		return this;
	}
	
	/**
	 * A null hash or null data leaves that column out, so the row stores NULL there, and task_id
	 * is never set. Returns the new row id, or -1 when the insert fails.
	 */
	public long insertQuestionnaireAttachmentAttachment(String questionnaireName, String attachmentName, int type, Long hash, byte[] nullableData) {
		ContentValues attachmentValues = getAttachmentValues(attachmentName, type, hash, nullableData);
		attachmentValues.put(COL_MEDIA_ATTACHMENT_QNNAIRE, questionnaireName);
		
		return super.getDb().insert(DB_TABLE_MEDIA_ATTACHMENT, null, attachmentValues);
	}
	
	public long insertMediaAttachmentMetaDataForTask(String taskId, String attachmentName, int type, long hash) {
		// Task-bound rows carry metadata only: data is passed as null so no blob is written, and
		// the primitive hash is boxed to a non-null Long, so the hash column is always filled.
		ContentValues attachmentValues = getAttachmentValues(attachmentName, type, hash, null);
		attachmentValues.put(COL_MEDIA_ATTACHMENT_TASK_ID, taskId);
		//avoid DB not allowing null values
		attachmentValues.put(COL_MEDIA_ATTACHMENT_QNNAIRE, "");
		return super.getDb().insert(DB_TABLE_MEDIA_ATTACHMENT, null, attachmentValues);
	}
	
	/**
	 * Fills only the columns both insert paths share; the caller must add qnnaire_fk itself, since
	 * the table rejects rows without it.
	 */
	private ContentValues getAttachmentValues(String attachmentName, int type, Long hash, byte[] nullableData) {
		ContentValues attachmentValues = new ContentValues();
		attachmentValues.put(COL_MEDIA_ATTACHMENT_NAME, attachmentName);
		attachmentValues.put(COL_MEDIA_ATTACHMENT_TYPE, type);
		if (hash != null) {
			attachmentValues.put(COL_MEDIA_ATTACHMENT_HASH, hash);
		}
		if (nullableData != null) {
			attachmentValues.put(COL_MEDIA_ATTACHMENT_DATA, nullableData);
		}
		return attachmentValues;
	}
	
	public Cursor fetchMediaAttachment(String questionnaireName, String attachmentName) {
		String[] columns = {COL_MEDIA_ATTACHMENT_QNNAIRE, COL_MEDIA_ATTACHMENT_NAME, COL_MEDIA_ATTACHMENT_TYPE, COL_MEDIA_ATTACHMENT_DATA};
		// Matches questionnaire name and attachment name together; after duplicate inserts the
		// cursor may hold several rows.
		String selection = COL_MEDIA_ATTACHMENT_QNNAIRE + "=? AND " + COL_MEDIA_ATTACHMENT_NAME + "=?";
		String[] selectionArgs = new String[] {questionnaireName, attachmentName};
		Cursor cursor = super.getDb().query(DB_TABLE_MEDIA_ATTACHMENT, columns, selection, selectionArgs, null, null, null);
		return super.getPreparedCursor(cursor);
	}	
	

	public Cursor fetchAttachmentMetaDataOfQuestionnaire(String questionnaireName, int... mediaTypes) {
		String[] columns = {COL_MEDIA_ATTACHMENT_NAME, COL_MEDIA_ATTACHMENT_TYPE, COL_MEDIA_ATTACHMENT_HASH};
		// For name "q" with types 101 and 102 the selection becomes questionnaire_fk=? AND
		// (type=101 OR type=102); the int codes go straight into the SQL while the name stays a
		// bound argument.
		String selection = COL_MEDIA_ATTACHMENT_QNNAIRE + "=? AND " + buildWhereForAttachmentTypes(mediaTypes);
		String[] selectionArgs = new String[] {questionnaireName};
		Cursor cursor = super.getDb().query(DB_TABLE_MEDIA_ATTACHMENT, columns, selection, selectionArgs, null, null, null);
		return super.getPreparedCursor(cursor);
	}	
	
	private String buildWhereForAttachmentTypes(int... mediaTypes) {
		StringBuffer whereStatement = new StringBuffer();
		whereStatement.append("(");
		// Writes one type=N term per code; a single code 104 yields (type=104).
		for(int i=0; i < mediaTypes.length; i++) {
			whereStatement.append(COL_MEDIA_ATTACHMENT_TYPE + "=" + mediaTypes[i]);
			// Puts OR between terms only, never after the last one.
			if(i<mediaTypes.length -1) {
				whereStatement.append(" OR ");
			}
		}
		
		return whereStatement.append(")").toString();
	}
	
	public Cursor fetchMetaDataForAttachmentsOfTask(String taskId) {
		String[] columns = {COL_MEDIA_ATTACHMENT_NAME, COL_MEDIA_ATTACHMENT_HASH, COL_MEDIA_ATTACHMENT_TYPE};
		// Selects by task id alone, so questionnaire-bound rows, whose task_id is NULL, are never
		// returned.
		String selection = COL_MEDIA_ATTACHMENT_TASK_ID + "=?";
		String[] selectionArgs = new String[] {taskId};
		Cursor cursor = super.getDb().query(DB_TABLE_MEDIA_ATTACHMENT, columns, selection, selectionArgs, null, null, null);
		return super.getPreparedCursor(cursor);
	}
	
	/**
	 * Removes whole rows, data blob included; true if at least one row went.
	 */
	public boolean deleteMediaAttachmentMetaData(String questionnaireName, String attachmentName) {
		return getDb().delete(DB_TABLE_MEDIA_ATTACHMENT, COL_MEDIA_ATTACHMENT_QNNAIRE + "=? AND " + COL_MEDIA_ATTACHMENT_NAME + "=?", new String[] {questionnaireName, attachmentName}) > 0;
	}
	
	/**
	 * Drops every row of the questionnaire regardless of type.
	 */
	public boolean deleteAllMediaAttachmentsData(String questionnaireName) {
		return getDb().delete(DB_TABLE_MEDIA_ATTACHMENT, COL_MEDIA_ATTACHMENT_QNNAIRE + "=?", new String[] {questionnaireName}) > 0;
	}
	
	public boolean deleteMediaAttachmentMetaDataForTask(String taskId, String attachmentName) {
		return getDb().delete(DB_TABLE_MEDIA_ATTACHMENT, COL_MEDIA_ATTACHMENT_TASK_ID + "=? AND " + COL_MEDIA_ATTACHMENT_NAME + "=?", new String[] {taskId, attachmentName}) > 0;
	}
	
	public boolean deleteAllMediaAttachmentsDataForTask(String taskId) {
		return getDb().delete(DB_TABLE_MEDIA_ATTACHMENT, COL_MEDIA_ATTACHMENT_TASK_ID + "=?", new String[] {taskId}) > 0;
	}	
	
	
}
