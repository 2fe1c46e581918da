package de.dalvorio.mQuestSurvey.dao.adapter;

import android.content.ContentValues;
import android.database.Cursor;

import de.dalvorio.mQuest.core.mese.persist.SharedReaderWriter;
import de.dalvorio.mQuest.tasks.PresetEntryTransferObject;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Adapter for the chapter_presets table. Rows are grouped by task id and chapter variable name,
 * and labels and parameters are stored as serialized BLOBs that readers must deserialize.
 */
public class ChapterPresetDbAdapter extends AbstractDbAdapter{

	public final static String DB_CHAPTER_PRESETS_TABLE = "chapter_presets";
	/** Just the PK */
	public final static String COL_CHAPTER_PRESET_PERSIST_ID = "_id";
	/** id of the task the preset belongs to */
	public final static String COL_TASK_ID = "task_id";
	/** name of the chapter variable*/
	public final static String COL_CHAPTER_VAR_NAME = "chapter_var_name";
	public final static String COL_INDEX = "idx";
	public final static String COL_LABELS = "labels";
	public final static String COL_PARAMETERS = "parameters";

	public final static String DATABASE_CREATE_CHAPTER_PRESETS_TABLE = "create table " + DB_CHAPTER_PRESETS_TABLE + " (" + COL_CHAPTER_PRESET_PERSIST_ID + " integer primary key autoincrement" + ", " + COL_TASK_ID + " text" + ", " + COL_CHAPTER_VAR_NAME + " text" + ", " + COL_INDEX + " integer" + ", " + COL_LABELS + " BLOB" + ", " + COL_PARAMETERS + " BLOB"
			+ " );";

	public ChapterPresetDbAdapter open() {
		// get writable instance
		super.openDatabase();
		return this;
	}

	/**
	 * 
	 * @param taskId
	 * @param chapterVarName
	 * @param dto
	 * @return the new rowid (PK) for the newly inserted row. Returns -1 if an
	 *         error occurrs
	 * @throws IOException if labels or parameters cannot be serialized
	 */
	public long insertPresetEntry(String taskId, String chapterVarName, PresetEntryTransferObject dto) throws IOException {
		ContentValues contentValues = new ContentValues();
		contentValues.put(COL_TASK_ID, taskId);
		contentValues.put(COL_CHAPTER_VAR_NAME, chapterVarName);
		// The labels below are copied into a new Hashtable before serializing, so the stored BLOB
		// is always a Hashtable whatever map type the DTO returns.
		contentValues.put(COL_INDEX, dto.getIndex());
		//labels need to be serialized--> BLOB
		contentValues.put(COL_LABELS, SharedReaderWriter.serializeObject(new Hashtable<String, String>(dto.getLabels())));
		//parameters need to be serialized--> BLOB
		contentValues.put(COL_PARAMETERS, SharedReaderWriter.serializeObject(dto.getParameters()));

		return super.getDb().insert(DB_CHAPTER_PRESETS_TABLE, null, contentValues);
	}

	/**
	 * Returns true only if at least one row was removed. A task without presets gives false, not
	 * an error.
	 */
	public boolean deletePresetsForTask(String taskId) {
		return super.getDb().delete(DB_CHAPTER_PRESETS_TABLE, COL_TASK_ID + "=?", new String[] { taskId }) > 0;
	}

	/**
	 * Returns all columns of every preset of the task. Labels and parameters come back as raw
	 * BLOBs.
	 */
	public Cursor fetchPresetsForTask(String taskId) {
		return super.getPreparedCursor(super.getDb().query(DB_CHAPTER_PRESETS_TABLE, null, COL_TASK_ID + "=?", new String[] {taskId}, null, null, null));		
	}



}
