/*
 * Provides one shared SQLite connection for the survey app and owns its schema. On first creation
 * a private helper builds every table in its latest form; when the stored version is older, it
 * runs a chain of migration patches one version step at a time. initDatabaseContext must set the
 * static context before getInstance builds the singleton, whose helper then opens the file lazily
 * through openDatabase or openReadableDatabase. Every instance method shares the db field, so
 * getDatabase, dropTableIfExists and the transaction calls rely on an earlier open;
 * startTransaction performs that open itself.
 */
package de.dalvorio.mQuestSurvey.dao.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import de.dalvorio.mQuestSurvey.dao.migration.patches.AclMigrationPatch;
import de.dalvorio.mQuestSurvey.dao.migration.patches.Android2xAclMigrationPatch;
import de.dalvorio.mQuestSurvey.utils.MQuestPreferences;

public class SQLiteDbAccess {

	/**
	 * Current connection: null until one of the open methods runs. After closeDatabase it still
	 * holds the closed connection, which lets openDatabase detect the closed state and reopen.
	 */
	private SQLiteDatabase db;
	private DatabaseHelper databaseHelper;
	/**
	 * Singleton built on the first getInstance call and reused afterwards.
	 */
	private static SQLiteDbAccess dbAccess;
	/**
	 * Static so the nested helper and migration patch 4 can reach it without an instance of the
	 * outer class.
	 */
	private static Context applicationContext;

	// must be called before getInstance() so the database helper can be created
	public static void initDatabaseContext(Context context) {
		applicationContext = context;
	}

	public Context getApplicationContext() {
		return applicationContext;
	}

	public static SQLiteDbAccess getInstance() {
		if (dbAccess == null) {
			// Fails fast here instead of handing a null context to the helper constructor.
			if (applicationContext == null)
				throw new IllegalStateException(
						"Cannot initialize database access - application context has not been initialized yet!");
			dbAccess = new SQLiteDbAccess();
		}
		return dbAccess;
	}

	private SQLiteDbAccess() {
		databaseHelper = new DatabaseHelper(applicationContext);
	}

	public void openReadableDatabase() {
		// Replaces db even when a writable connection is already held; SQLiteOpenHelper normally
		// hands back that same writable connection unless it can only open the file read-only.
		db = databaseHelper.getReadableDatabase();
	}

	/**
	 * Returns null before any open call, and a closed connection after closeDatabase.
	 */
	public SQLiteDatabase getDatabase() {
		return db;
	}

	public synchronized void openDatabase() {
		// Reuses a connection that is still open. A null or closed one is obtained again through
		// the helper, and this is the point where onCreate or onUpgrade may run.
		if (db == null || !db.isOpen())
			this.db = databaseHelper.getWritableDatabase();
	}

	public void closeDatabase() {
		// Does nothing when nothing was opened or the connection is already closed; the reference
		// itself is kept.
		if (db != null) {
			if (db.isOpen())
				db.close();
		}
	}

	public void dropTableIfExists(String tableName) {
		// The name is concatenated into the SQL unquoted, so it must be a plain table identifier,
		// and db must already be open.
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
	}

	public void startTransaction() {
		// Opening first guarantees beginTransaction runs on a non-null, open connection. Callers
		// then call transactionSuccessful before endTransaction to commit.
		openDatabase();
		db.beginTransaction();
	}

	public void transactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		// Commits if transactionSuccessful was called since startTransaction; otherwise the
		// transaction's changes are rolled back.
		db.endTransaction();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper implements
			IMQuestSQLiteConstants {

		public DatabaseHelper(Context context) {
			// Name and version come from IMQuestSQLiteConstants. Comparing that version with the
			// one stored in the file decides whether onCreate or onUpgrade runs on open.
			super(context, MR_DATABASE_NAME, null, MR_DATABASE_VERSION);
		}

		/**
		 * Ordered migration chain: the patch at index i moves the schema from version i+1 to i+2.
		 * A new schema change belongs at the end of this array with the database version raised by
		 * one, and the same change must be mirrored in createMQuestTables.
		 */
		private static final SQLiteMigrationPatch[] PATCHES = {

		new SQLiteMigrationPatch() { // Patch from version 1 to 2

					@Override
					public void apply(SQLiteDatabase db) {
						// version 2 form: the columns of PATCHES[4], [9] and [10] are added by those
						db.execSQL("create table tasks (_id integer primary key autoincrement, task_id text, name text, version integer, status integer, questionnaire_name_fk text, start_timestampe integer, due_timestamp integer, end_timestamp integer, finish_type integer, reject_abort_enabled integer, short_descripton BLOB, detail_description BLOB, parameters BLOB, type integer);");

						db.execSQL("create table media_to_task (media_file_name text, task_id text);");

						db.execSQL("create table reviews (_id integer primary key autoincrement, questionnaire_name_fk text, questionnaire_version integer, result_id_fk integer, serverside_result_id integer,corrected_variable_name text, username text, device_id text, last_changed integer );");
					}

					@Override
					public void revert(SQLiteDatabase db) {
						// Drops the three tables created by this patch's apply; IF EXISTS keeps it
						// from failing when one is already gone.
						db.execSQL("DROP TABLE IF EXISTS tasks");
						db.execSQL("DROP TABLE IF EXISTS media_to_task");
						db.execSQL("DROP TABLE IF EXISTS reviews");
					}
		},

		// patch 2
		new SQLiteMigrationPatch() {

			@Override
			public void apply(SQLiteDatabase db) {
				db.execSQL("create table chapter (_id integer primary key autoincrement, questionnaire_name_fk text, id integer, raw_name blob, count integer, permutation integer, is_overview integer, is_complete integer, parent_id integer, required_moutofn integer, rotation_schedule text, element_properties blob, raw_text blob, is_dynamic integer, varname text, filter_expression text, raw_dynamic_chapter_iteration_prefix blob, order_index integer);");
			}

			@Override
			public void revert(SQLiteDatabase db) {
				db.execSQL("DROP TABLE IF EXISTS chapter");
			}

		},

		// patch 3
		new SQLiteMigrationPatch() {
			@Override
			public void apply(SQLiteDatabase db) {
			// Requires the response, result and media_attachment tables to exist already. SQLite
			// fills the new columns of existing rows with their DEFAULT, so old responses get
			// iteration id -1 and old attachments get hash 1.
			String sql = "ALTER TABLE response ADD COLUMN dynamic_chapter_iteration_id integer DEFAULT -1";
			db.execSQL(sql);
			String sql2 = "ALTER TABLE result ADD COLUMN dynamic_chapter_result_data BLOB";
			db.execSQL(sql2);
			String sql3 = "ALTER TABLE result ADD COLUMN survey_context_data BLOB";
			db.execSQL(sql3);
			String sql4 = "ALTER TABLE media_attachment ADD COLUMN hash integer DEFAULT 1";
			db.execSQL(sql4);

			}

			// Left empty, so a revert across this step keeps the added columns.
			@Override
			public void revert(SQLiteDatabase db) {

			}
		},
		// patch 4
		new SQLiteMigrationPatch() {
			@Override
			public void apply(SQLiteDatabase db) {

				db.execSQL("create table chapter_presets (_id integer primary key autoincrement, task_id text, chapter_var_name text, idx integer, labels BLOB, parameters BLOB );");

				String sql = "ALTER TABLE media_attachment ADD COLUMN task_id text";
				db.execSQL(sql);

				// Besides the schema change, stores two boolean preference flags as true through
				// the static application context. Unlike the SQL, these writes are not undone if
				// the surrounding upgrade transaction rolls back.
				MQuestPreferences preferences = new MQuestPreferences();
				preferences.setPreferenceValue(applicationContext, "cxVernamToCxStringEncoderMigrationPerformed", true);
				preferences.setPreferenceValue(applicationContext, "mQuestPreferencesMigrationNecessary", true);
			}

			@Override
			public void revert(SQLiteDatabase db) {
				db.execSQL("DROP TABLE IF EXISTS chapter_presets");
			}
		},
		new SQLiteMigrationPatch() {
			@Override
			public void apply(SQLiteDatabase db) {
				// Existing tasks get availability 0; the notify_at_start column added next also
				// starts at 0.
				String sql2 = "ALTER TABLE tasks ADD COLUMN availability integer DEFAULT 0";

				db.execSQL(sql2);
				String notification = "ALTER TABLE tasks ADD COLUMN notify_at_start bool DEFAULT 0";
				db.execSQL(notification);
			}

			@Override
			public void revert(SQLiteDatabase db) {

			}
		},
		new SQLiteMigrationPatch() {
			@Override
			public void apply(SQLiteDatabase db) {
				// Existing questionnaires receive the category 'none'.
				String sql = "ALTER TABLE questionnaire ADD COLUMN questionnaire_category text DEFAULT 'none'";
				db.execSQL(sql);
			}

			@Override
			public void revert(SQLiteDatabase db) {

			}

		},
		new SQLiteMigrationPatch() {
			@Override
			@SuppressWarnings("deprecation")
			public void apply(SQLiteDatabase db) {
				// HONEYCOMB_MR2 is API level 13, so devices below it run the Android 2.x variant
				// of the ACL migration and all others run the regular one.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2){
					new Android2xAclMigrationPatch().apply(db);
				}else{
					new AclMigrationPatch().apply(db);
				}
			}

			@Override
			public void revert(SQLiteDatabase db) {

			}

		},
		new SQLiteMigrationPatch() {
			@Override
			public void apply(SQLiteDatabase db) {
				// Existing ACL rows receive the placeholder task id '- none -'.
				String taskIdForeignKey = "ALTER TABLE acl_management ADD COLUMN task_id text DEFAULT '- none -'";
				db.execSQL(taskIdForeignKey);
			}

			@Override
			public void revert(SQLiteDatabase db){

			}

		},
        new SQLiteMigrationPatch() {
            @Override
            public void apply(SQLiteDatabase db){
                // creates the counters table
                String createCounters = "create table counters (_id integer primary key autoincrement, task_id TEXT NOT NULL, namespace text, name TEXT NOT NULL, value NUMERIC NOT NULL, UNIQUE (task_id, namespace, name) ON CONFLICT REPLACE);";
                // UNIQUE with ON CONFLICT REPLACE means inserting an existing task_id, namespace
                // and name combination deletes the old row and stores the new one, so a counter is
                // overwritten instead of rejected. Rows whose namespace is NULL never collide,
                // because SQLite treats NULLs as distinct in UNIQUE constraints.
                db.execSQL(createCounters);
            }

            @Override
            public void revert(SQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS counters");
            }
        },
		new SQLiteMigrationPatch() {

			@Override
			@SuppressWarnings("deprecation")
			public void apply(SQLiteDatabase db) {
				// Existing tasks receive training 0.
				String trainingFlagSql = "ALTER TABLE tasks ADD COLUMN training integer DEFAULT 0";
				db.execSQL(trainingFlagSql);
			}

			@Override
			public void revert(SQLiteDatabase db) {}
		},
				new SQLiteMigrationPatch() {

					@Override
					@SuppressWarnings("deprecation")
					public void apply(SQLiteDatabase db) {
						// Fills every existing media_to_task row with placeholder values: status
						// 201, 'none' for the text columns, and -1 for the ids and file index.
						db.execSQL("ALTER TABLE media_to_task ADD COLUMN status integer DEFAULT 201");
						db.execSQL("ALTER TABLE media_to_task ADD COLUMN type text DEFAULT 'none'");
						db.execSQL("ALTER TABLE media_to_task ADD COLUMN questionnaire_name text DEFAULT 'none'");
						db.execSQL("ALTER TABLE media_to_task ADD COLUMN question_varname text DEFAULT 'none'");
						db.execSQL("ALTER TABLE media_to_task ADD COLUMN data_set_id integer DEFAULT -1");
						db.execSQL("ALTER TABLE media_to_task ADD COLUMN server_side_id integer DEFAULT -1");
						db.execSQL("ALTER TABLE media_to_task ADD COLUMN timestamp text DEFAULT 'none'");
						db.execSQL("ALTER TABLE media_to_task ADD COLUMN file_index integer DEFAULT -1");

					}

					@Override
					public void revert(SQLiteDatabase db) {
					}
				}
		};

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Builds the newest schema directly, already including the columns the patches add. No
			// patch runs on a fresh database, so any patch change must also be repeated here.
			createMQuestTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Example: stored version 3 and new version 5 runs PATCHES[2] and then PATCHES[3],
			// moving the schema from 3 to 4 and from 4 to 5. Equal versions fall through both
			// branches and change nothing.
			if (oldVersion < newVersion) {
				for (int version = oldVersion; version < newVersion; version++)
					PATCHES[version - 1].apply(db); // database versions start with 1, patch indices with 0
			} else if (oldVersion > newVersion) {
				// Walks downward starting at oldVersion - 1 while the version is still above
				// newVersion, calling revert on the patch at index version - 1.
				for (int version = oldVersion - 1; version > newVersion; version--)
					PATCHES[version - 1].revert(db); // database versions start with 1, patch indices with 0
			}
		}

		private void createMQuestTables(SQLiteDatabase db) {
			db.execSQL("create table questionnaire (_id integer primary key autoincrement, questionnaire_name text not null, questionnaire_data BLOB, questionnaire_index_map BLOB, questionnaire_tree BLOB, questionnaire_category text);");
			db.execSQL("create table question (_id integer primary key autoincrement, question_id integer, questionnaire_id integer, question_data BLOB);");
			db.execSQL("create table results (_id integer primary key autoincrement, questionnaire_name_fk text not null, results_data BLOB, result_id_stats BLOB);");
			db.execSQL("create table result (_id integer primary key autoincrement, questionnaire_name_fk text not null, results_data BLOB, questioning_tree_data BLOB, response_ids BLOB, dynamic_chapter_result_data BLOB, survey_context_data BLOB);");
			db.execSQL("create table response (_id integer primary key autoincrement, result_id_fk integer, question_id_fk integer, response_data BLOB, dynamic_chapter_iteration_id integer);");
			db.execSQL(" create table properties (_id integer primary key autoincrement, key text unique, value text);");
			db.execSQL(" create table quotas (_id integer primary key autoincrement, qnnaire text, varname text, value integer);");
			db.execSQL("create table acl_management(_id integer primary key autoincrement, task_id text, qnnaire_name text, acl_name text, acl_type integer, number_of_values integer);");
			// The hash and task_id columns here match what patches 3 and 4 add to older databases.
			db.execSQL("create table media_attachment (_id integer primary key autoincrement, qnnaire_fk text not null, type integer, media_id text not null, data BLOB, hash integer, task_id text);");
			// availability, notify_at_start and training correspond to the columns added by
			// PATCHES[4] and PATCHES[9].
			db.execSQL("create table tasks (_id integer primary key autoincrement, task_id text, name text, version integer, status integer, questionnaire_name_fk text, start_timestampe integer, due_timestamp integer, end_timestamp integer, finish_type integer, reject_abort_enabled integer, short_descripton BLOB, detail_description BLOB, parameters BLOB, type integer, availability integer, notify_at_start integer, training integer);");


			// The columns after task_id correspond to those added by PATCHES[10].
			db.execSQL("create table media_to_task (media_file_name text, task_id text, status integer, type text, questionnaire_name text, question_varname text, data_set_id integer, server_side_id integer, timestamp text, file_index integer);");

			db.execSQL("create table reviews (_id integer primary key autoincrement, questionnaire_name_fk text, questionnaire_version integer, result_id_fk integer, serverside_result_id integer,corrected_variable_name text, username text, device_id text, last_changed integer );");

			db.execSQL("create table chapter (_id integer primary key autoincrement, questionnaire_name_fk text, id integer, raw_name blob, count integer, permutation integer, is_overview integer, is_complete integer, parent_id integer, required_moutofn integer, rotation_schedule text, element_properties blob, raw_text blob, is_dynamic integer, varname text, filter_expression text, raw_dynamic_chapter_iteration_prefix blob, order_index integer);");

			db.execSQL("create table chapter_presets (_id integer primary key autoincrement, task_id text, chapter_var_name text, idx integer, labels BLOB, parameters BLOB );");
            // Creates the counters table
            String createCounters = "create table counters (_id integer primary key autoincrement, task_id TEXT NOT NULL, namespace text, name TEXT NOT NULL, value NUMERIC NOT NULL, UNIQUE (task_id, namespace, name) ON CONFLICT REPLACE);";
            db.execSQL(createCounters);
        }

		private void dropMQuestTables(SQLiteDatabase db) {
			// IF EXISTS on each statement lets this run against a database where some tables were
			// never created.
			db.execSQL("DROP TABLE IF EXISTS questionnaire");
			db.execSQL("DROP TABLE IF EXISTS question");
			db.execSQL("DROP TABLE IF EXISTS results");
			db.execSQL("DROP TABLE IF EXISTS result");
			db.execSQL("DROP TABLE IF EXISTS response");
			db.execSQL("DROP TABLE IF EXISTS properties");
			db.execSQL("DROP TABLE IF EXISTS quotas");
			db.execSQL("DROP TABLE IF EXISTS acl_management");
			db.execSQL("DROP TABLE IF EXISTS media_attachment");
			db.execSQL("DROP TABLE IF EXISTS tasks");
			db.execSQL("DROP TABLE IF EXISTS media_to_task");
			db.execSQL("DROP TABLE IF EXISTS reviews");
			db.execSQL("DROP TABLE IF EXISTS chapter");
			db.execSQL("DROP TABLE IF EXISTS chapter_presets");

		}
	}
}
