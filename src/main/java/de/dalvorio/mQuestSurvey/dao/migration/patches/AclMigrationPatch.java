/*
 * Rebuilds each ACL table listed in acl_management as an fts3 virtual table that adds a
 * key_normalized column filled with a copy of key. For each management row it reads the table's
 * columns, builds a _temp fts3 table, copies the rows over, renames the old table to _original,
 * moves the temp table into the old name and drops _original. An SQLException on one ACL removes
 * every table under its three names along with its management row, and the loop goes on to the
 * next ACL; revert does nothing.
 */
package de.dalvorio.mQuestSurvey.dao.migration.patches;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import de.dalvorio.mQuestSurvey.dao.adapter.AclDbAdapter;
import de.dalvorio.mQuestSurvey.dao.adapter.SQLiteMigrationPatch;

import java.util.ArrayList;
import java.util.List;

/**
 * for SQLite3 - migration of acl-tables.
 * 
 * Moves every ACL-table into a SQLite fts3 virtual table.
 */
public class AclMigrationPatch extends SQLiteMigrationPatch {
	
	@Override
	public void apply(SQLiteDatabase sqlDb) {
		// A null cursor from getPreparedCursor ends the patch at once; the do-while reads the
		// current row before moving, so the cursor must already sit on a row.
		Cursor listAcls = getPreparedCursor(sqlDb.rawQuery(
				String.format("SELECT %1$s, %2$s FROM %3$s", "qnnaire_name", "acl_name", "acl_management"),
				null));
		if (listAcls == null) return;
		do {
			String questionnaireName = listAcls.getString(0);
			String aclName = listAcls.getString(1);
			String specificAclTableName = AclDbAdapter.getAclTableName(questionnaireName, aclName);
			
			try {
				List<String> originalColumnNames = getTableColumnNames(sqlDb, specificAclTableName);
				// copy all columns except the first one
				String toCopy = TextUtils.join(",", originalColumnNames.subList(1, originalColumnNames.size()));
				sqlDb.execSQL(String.format("CREATE VIRTUAL TABLE %1$s_temp USING fts3(key, key_normalized, %2$s)", specificAclTableName, toCopy));
				sqlDb.execSQL(String.format("INSERT INTO %1$s_temp (key, key_normalized, %2$s) SELECT key, key, %3$s FROM %4$s", specificAclTableName, toCopy, toCopy, specificAclTableName));
				// The old table must give up its name before the temp table can be renamed into
				// it.
				sqlDb.execSQL(String.format("ALTER TABLE %1$s RENAME TO %2$s_original", specificAclTableName, specificAclTableName));
				sqlDb.execSQL(String.format("ALTER TABLE %1$s_temp RENAME TO %2$s", specificAclTableName, specificAclTableName));
				// The old data is dropped only once the new table holds the name and the copied
				// rows.
				sqlDb.execSQL(String.format("DROP TABLE %1$s_original", specificAclTableName));
			}
			catch (SQLException ex) {
				// something went wrong, so drop all tables of this acl together with its management entry.
				sqlDb.execSQL(String.format("DROP TABLE IF EXISTS %1$s", specificAclTableName));
				// IF EXISTS lets this cleanup run whichever step failed, since any of the three
				// names may or may not exist at that point.
				sqlDb.execSQL(String.format("DROP TABLE IF EXISTS %1$s_temp", specificAclTableName));
				sqlDb.execSQL(String.format("DROP TABLE IF EXISTS %1$s_original", specificAclTableName));
				sqlDb.delete("acl_management", "qnnaire_name=? AND acl_name=?", new String[] {questionnaireName, aclName});
			}
		} while (listAcls.moveToNext());
		listAcls.close();
	}

	private List<String> getTableColumnNames(SQLiteDatabase sqlDb, String tableName) {
		List<String> columnNames = new ArrayList<String>();
		Cursor tableInfo = sqlDb.rawQuery(String.format("PRAGMA table_info(%1$s)", tableName), null);
		if (!tableInfo.moveToFirst()) {
			tableInfo.close();
			throw new SQLException(String.format("no columns found for table %1$s", tableName));
		}
		do {
			columnNames.add(tableInfo.getString(tableInfo.getColumnIndex("name")));
		}
		while (tableInfo.moveToNext());
		tableInfo.close();
		return columnNames;
	}

	@Override
	public void revert(SQLiteDatabase sqlDb) {
		// nothing to do here...
	}

}
