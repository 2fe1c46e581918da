/*
 * Each test drives the launcher through the test helper and checks three things: which screen the
 * returned intent starts, which tables the database file holds, and which properties were stored.
 * tables() reads sqlite_master straight from the file, so the schema checks do not rely on the
 * app's own DAOs. The upgrade test writes an old schema into that file before the app first
 * starts, so opening it has to take the upgrade path.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.context.service.MQuestServiceState;
import de.dalvorio.mQuestSurvey.testing.MQuestApp;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher starts mQuest, makes the database and decides between welcome and root screen. */
@RunWith(RobolectricTestRunner.class)
public class MQuestInitializeActivityTest {

	/**
	 * Both annotations sit on one method, so reset runs before and after every test. Each test
	 * then starts without a database or properties left over from another test.
	 */
	@Before
	@After
	public void freshStart() {
		MQuestApp.reset();
	}

	@Test
	public void firstStartMakesTheDatabaseAndOpensTheWelcomeWithTheConnectionPresets() {
		// A null link stands for a plain start from the launcher icon with nothing to apply.
		Intent next = MQuestApp.launch(null);

		assertEquals(MQuestWelcome.class.getName(), next.getComponent().getClassName());
		assertEquals(MQuestServiceState.RUNNING, MQuest.getInstance(MQuestApp.app()).getServiceState());
		// The check uses containsAll rather than equality because SQLite and Android add tables of
		// their own, such as sqlite_sequence for the autoincrement keys.
		assertTrue(tables().containsAll(Set.of("questionnaire", "question", "results", "result", "response",
				"properties", "quotas", "acl_management", "media_attachment", "tasks", "media_to_task", "reviews",
				"chapter", "chapter_presets", "counters")));

		// the presets of connection-config.json; "Manual" applies the manual profile and opens the server settings
		MQuestWelcome welcome = MQuestApp.open(next);
		ListView entries = welcome.findViewById(R.id.mquest_welcome_entries);
		// Exactly one preset entry is expected here.
		assertEquals(1, entries.getAdapter().getCount());
		TextView manual = entries.getAdapter().getView(0, null, entries).findViewById(android.R.id.text1);
		// Index 0 of getCompoundDrawables is the left drawable, which is where the entry shows its
		// icon.
		assertNotNull("the entry's icon", manual.getCompoundDrawables()[0]);
		// The click goes by position only; the view is null and the id is 0.
		entries.performItemClick(null, 0, 0);
		assertEquals(ShowAdminOptions.class.getName(), MQuestApp.nextStarted(welcome).getComponent().getClassName());
		assertEquals("manual", MQuestApp.properties().getUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, true, true));
	}

	@Test
	public void aConfiguredServerLeadsToTheRootScreen() {
		// The app is started and a server is configured before launch, so this launch finds a
		// configured server and skips the welcome screen.
		MQuestApp.start();
		MQuestApp.configureServer();

		Intent next = MQuestApp.launch(null);

		assertEquals(PreStartScreenActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aConfigLinkGivenToTheLauncherIsApplied() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(
				"combonsairesearch://configuration?gateway_host=srv.example&gateway_user=anna&gateway_password=secret"));

		// The link is passed in as the intent the launcher receives, and its query parameters are
		// applied before the next screen is chosen.
		Intent next = MQuestApp.launch(link);

		IMQuestPropertiesDAO properties = MQuestApp.properties();
		assertEquals("srv.example", properties.getUTF(MQuestConfigurationKeys.GATEWAY_HOST, true, true));
		assertEquals("anna", properties.getUTF(MQuestConfigurationKeys.GATEWAY_USER, true, true));
		String stored = properties.getUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, true, true);
		// The password is not stored as typed: the stored value differs from it, yet the factory's
		// string encoder decrypts it back.
		assertNotEquals("secret", stored);
		assertEquals("secret", AbstractQuestioningBaseFactory.getInstance().getCxStringEncoder().decrypt(stored));
		assertEquals(PreStartScreenActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aVersionOneDatabaseIsPatchedToTheCurrentVersion() throws Exception {
		// The path uses the app's own database name, so the app opens this file instead of
		// creating a new one.
		File file = MQuestApp.app().getDatabasePath("mQuestSurvey.db");
		// The databases directory may not exist yet in a fresh test app, and openOrCreateDatabase
		// needs it to exist.
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("create table questionnaire (_id integer primary key autoincrement, questionnaire_name text not null, questionnaire_data BLOB, questionnaire_index_map BLOB, questionnaire_tree BLOB)");
		old.execSQL("create table question (_id integer primary key autoincrement, question_id integer, questionnaire_id integer, question_data BLOB)");
		old.execSQL("create table results (_id integer primary key autoincrement, questionnaire_name_fk text not null, results_data BLOB, result_id_stats BLOB)");
		old.execSQL("create table result (_id integer primary key autoincrement, questionnaire_name_fk text not null, results_data BLOB, questioning_tree_data BLOB, response_ids BLOB)");
		old.execSQL("create table response (_id integer primary key autoincrement, result_id_fk integer, question_id_fk integer, response_data BLOB)");
		old.execSQL("create table properties (_id integer primary key autoincrement, key text unique, value text)");
		old.execSQL("create table quotas (_id integer primary key autoincrement, qnnaire text, varname text, value integer)");
		old.execSQL("create table acl_management(_id integer primary key autoincrement, qnnaire_name text, acl_name text, acl_type integer, number_of_values integer)");
		old.execSQL("create table media_attachment (_id integer primary key autoincrement, qnnaire_fk text not null, type integer, media_id text not null, data BLOB)");
		// The app only sees this row if the upgrade keeps the existing data.
		old.execSQL("insert into properties (key, value) values ('gateway_host', 'old.example')");
		// The user version of 1 tells the app that this file needs patching up to the current
		// schema.
		old.setVersion(1);
		old.close();

		AbstractQuestioningBaseFactory factory = MQuestApp.start();
		// Storing a task with a category only works on the newer tables, so it proves the patch
		// was applied.
		String task = MQuestApp.storeSurvey("QN1", "catA");

		assertEquals("old.example", MQuestApp.properties().getUTF(MQuestConfigurationKeys.GATEWAY_HOST, true, true));
		assertEquals("QN1", factory.getTaskDAO().loadQuestionnaireName(task));
		assertEquals("catA", factory.getQnnaireDAO().getAllCategories()[0].getCategoryId());
		assertTrue(tables().containsAll(Set.of("tasks", "media_to_task", "reviews", "chapter", "chapter_presets", "counters")));
	}

	private static Set<String> tables() {
		// A separate read-only connection lets the schema be read without going through the app's
		// DAOs.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(MQuestApp.app().getDatabasePath("mQuestSurvey.db").getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		// A TreeSet sorts the names, which makes a failing containsAll message easy to read.
		Set<String> tables = new TreeSet<>();
		try (Cursor cursor = db.rawQuery("select name from sqlite_master where type = 'table'", null)) {
			while (cursor.moveToNext()) {
				tables.add(cursor.getString(0));
			}
		}
		db.close();
		return tables;
	}
}
