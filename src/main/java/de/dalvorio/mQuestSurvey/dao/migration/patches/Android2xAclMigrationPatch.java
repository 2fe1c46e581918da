/*
 * Converts every ACL table into an fts3 virtual table with key, key_normalized and value_N string
 * columns. loadAclMetaList reads name pairs and value counts from acl_management. For each entry,
 * apply opens a transaction, loads all rows into memory as ContentValues, drops and recreates the
 * table and reinserts the rows. The transaction is marked successful only after the last insert.
 * On any failure the entry goes through dropAclTable and the loop moves on, so one broken ACL does
 * not stop the others.
 */
package de.dalvorio.mQuestSurvey.dao.migration.patches;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuestSurvey.dao.adapter.AclDbAdapter;
import de.dalvorio.mQuestSurvey.dao.adapter.SQLiteMigrationPatch;

import java.util.ArrayList;
import java.util.List;

/**
 * For SQLite migration of ACL tables.
 * 
 * This patch converts all ACL tables into fts3 virtual tables with string-columns.
 */
public class Android2xAclMigrationPatch extends SQLiteMigrationPatch {
	/**
	 * One acl_management row; numberOfValues sets how many value_N columns are read from the old
	 * table and created in the new one.
	 */
	class AclTableMeta {
		String questionnaireName;
		String aclName;
		int numberOfValues;
		
		public AclTableMeta(String questionnaireName, String aclName, int numberOfValues) {
			this.questionnaireName = questionnaireName;
			this.aclName = aclName;
			this.numberOfValues = numberOfValues;
		}
		
		public String tableName() {
			return AclDbAdapter.getAclTableName(questionnaireName, aclName);
		}
		
	}
	
	@Override
	public void apply(SQLiteDatabase sqlDb) {
		IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor("MQUEST.MIGRATION");
		
		log.info("Starting Acl-Migration");
		
		List<AclTableMeta> allAclEntries = loadAclMetaList(sqlDb, log);
		for (AclTableMeta aclMeta : allAclEntries) {
			Cursor c = null;
			String tableName = aclMeta.tableName();
			try {
				sqlDb.beginTransaction();
				c = sqlDb.query(aclMeta.tableName(), null, null, null, null, null, null);
				c = getPreparedCursor(c);
				// continue still runs the finally block, which ends the transaction without it
				// being marked successful; nothing has been changed at that point.
				if (c == null) continue; // acl is empty...
				
				List<ContentValues> aclEntries = getAclEntriesFromCursor(aclMeta, c);
				// The rows are in memory now, so the cursor is released before the table it reads
				// from is dropped.
				closeCursor(c);
				
				// Drop, create and the inserts share one transaction, so a failure before
				// setTransactionSuccessful leaves the original table in place when endTransaction
				// runs.
				sqlDb.execSQL(String.format("DROP TABLE %1$s", tableName));
				sqlDb.execSQL(String.format("CREATE VIRTUAL TABLE %1$s USING fts3(key, key_normalized, %2$s)", tableName, getAclValueColumnNames(aclMeta.numberOfValues)));
				for (ContentValues originalValues : aclEntries) {
					sqlDb.insert(tableName, null, originalValues);
				}
				
				// commit only if everything before succeeded
				sqlDb.setTransactionSuccessful();
			}
			catch (Throwable t) {
				log.error("Error migrating acl-table: " + tableName, t);
				dropAclTable(sqlDb, aclMeta, log);
			}
			finally {
				sqlDb.endTransaction();
				closeCursor(c);
			}
		}
	}

	/**
	 * Drops the ACL table, overwrites the hash of matching media attachments with a fixed value
	 * and deletes the management row; any error here is only logged.
	 */
	private void dropAclTable(SQLiteDatabase sqlDb, AclTableMeta aclMeta, IMQuestLoggingAdaptor log) {
		try {
			sqlDb.execSQL(String.format("DROP TABLE %1$s", aclMeta.tableName()));
			// invalidate the hash of the acl media attachments of this table
			ContentValues a = new ContentValues();
			a.put("hash", 1337);
			// media_id LIKE aclName% matches every attachment id that starts with the ACL name,
			// e.g. "stations" matches "stations_v2".
			sqlDb.update("media_attachment", a, "qnnaire_fk=? AND type=104 AND media_id LIKE ?", new String[] {aclMeta.questionnaireName, aclMeta.aclName + "%"});
			
			// remove the ACL-management entry as well
			sqlDb.delete("acl_management", "qnnaire_name=? AND acl_name=?", new String[] {aclMeta.questionnaireName, aclMeta.aclName});	
		}
		catch (Throwable t1) {
			log.error("Error during error fallback of acl-migration for: " + aclMeta.questionnaireName + "/" + aclMeta.aclName, t1);
		}
	}

	/**
	 * Returns one entry per management row; if reading fails partway, the rows gathered so far are
	 * kept and the error is logged.
	 */
	private List<AclTableMeta> loadAclMetaList(SQLiteDatabase sqlDb, IMQuestLoggingAdaptor log) {
		List<AclTableMeta> result = new ArrayList<AclTableMeta>();
		Cursor c = null;
		try {
			c = sqlDb.rawQuery(
					String.format("SELECT %1$s, %2$s, %3$s FROM %4$s", "qnnaire_name", "acl_name", "number_of_values", "acl_management"),
					null);
			c = getPreparedCursor(c);
			if (c == null) return result;
			
			do {
				AclTableMeta t = new AclTableMeta(c.getString(0), c.getString(1), c.getInt(2));
				result.add(t);
			} while (c.moveToNext());
		}
		catch (Throwable t) {
			log.error("Error finding acl tables to migrate: " + t.getMessage(), t);
		}
		finally {
			closeCursor(c);
		}
		return result;
	}

	/**
	 * Builds the new column list, e.g. 3 gives "value_0,value_1,value_2".
	 */
	private String getAclValueColumnNames(int numberOfValues) {
		List<String> columnNames = new ArrayList<String>();
		for (int i = 0; i < numberOfValues; i++) {
			String newName = "value_" + i;
			columnNames.add(newName);
		}
		return TextUtils.join(",", columnNames);
	}

	/**
	 * Reads from the cursor's current row to the end, copying key into both key and key_normalized
	 * and each value_0 to value_{n-1} under its own name.
	 */
	private List<ContentValues> getAclEntriesFromCursor(AclTableMeta aclMeta, Cursor c) {
		List<ContentValues> allOriginalEntries = new ArrayList<ContentValues>();
		do {
			String key = c.getString(c.getColumnIndex("key"));
			ContentValues v = new ContentValues();
			v.put("key", key);
			v.put("key_normalized", key);
			for (int i = 0; i < aclMeta.numberOfValues; i++) {
				String originalColumnName = "value_" + i;
				String value = c.getString(c.getColumnIndex(originalColumnName));
				v.put(originalColumnName, value);
			}
			allOriginalEntries.add(v);
		} while (c.moveToNext());
		return allOriginalEntries;
	}

	@Override
	public void revert(SQLiteDatabase sqlDb) {
		// nothing to do here
	}

}
