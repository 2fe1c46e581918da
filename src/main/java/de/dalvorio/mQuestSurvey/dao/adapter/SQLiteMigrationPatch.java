package de.dalvorio.mQuestSurvey.dao.adapter;

import android.database.sqlite.SQLiteDatabase;

/**
 * A step of the database schema migration from one database version to the next one.
 * 
 * @see SQLiteDbAccess
 */
public abstract class SQLiteMigrationPatch extends AbstractDbAdapter {

	/**
	 * Migrates the database from the previous version to the version of this patch.
	 * 
	 * @param db the database being upgraded
	 */
	public abstract void apply(SQLiteDatabase db);

	/**
	 * Reverts the changes of {@link #apply(SQLiteDatabase)}.
	 * 
	 * @param db the database being downgraded
	 */
	public abstract void revert(SQLiteDatabase db);
}
