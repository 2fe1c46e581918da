/*
 * Drives the start screen's options menu the way a user does, in Robolectric. Each test starts the
 * app with a server configured and chooses which commands the menu registers through
 * configure("reg_cmds", ...). It then opens the task list, clicks entries by their translated
 * titles, and follows the activity started or dialog shown down to the stored properties that
 * should change. Titles come from I18NTexts at the moment of use, so after a language change the
 * same keys yield the new texts. The helpers at the end rebuild the options menu on every call, so
 * a configuration set after the screen opened is seen by the next lookup, and the properties DAO
 * is the shared state the assertions read.
 */
package de.dalvorio.mQuestSurvey.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.management.AppInfoActivity;
import de.dalvorio.mQuestSurvey.survey.Interview;
import de.dalvorio.mQuestSurvey.testing.MQuestApp;
import de.dalvorio.mQuestSurvey.zxing.Zxing;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** The start-screen menu's commands as a user opens them, the rules which commands are offered, project data. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenMenuTest {

	private IMQuestPropertiesDAO properties;

	@Before
	public void startWithServer() {
		// The order matters: the app is started before the server is configured and before its
		// properties DAO is fetched.
		MQuestApp.start();
		MQuestApp.configureServer();
		properties = MQuestApp.properties();
	}

	@After
	public void forget() {
		// JUnit runs this after every test, passed or failed, so the next test starts after
		// MQuestApp.reset() and not from this test's configuration.
		MQuestApp.reset();
	}

	@Test
	public void configurationStoresTheServerSettingsAndTheScannedConfiguration() throws Exception {
		// The commands are configured before the task list opens; the menu offers the registered
		// ones.
		MQuestApp.configure("reg_cmds", "configuration;qr_configuration;switch_profile");
		MQuestStart start = MQuestApp.openTaskList();
		MQuestApp.clickMenu(start, text("START_SCREEN_QUESTSERVER_CONFIG_DIALOG_COMMAND_LABEL"));
		ShowAdminOptions options = MQuestApp.open(MQuestApp.nextStarted(start));
		// The trailing space is deliberate: the assertion below expects the host stored without
		// it.
		change(options.findPreference(MQuestConfigurationKeys.GATEWAY_HOST), "srv.example ");
		change(options.findPreference(MQuestConfigurationKeys.GATEWAY_PASSWORD), "secret");
		// Flips the check box to the opposite of what it shows; the assertion below expects
		// "true", which holds only when the box starts unchecked.
		change(options.findPreference(MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING),
				!((CheckBoxPreference) options.findPreference(MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING)).isChecked());

		assertEquals("srv.example", properties.getUTF(MQuestConfigurationKeys.GATEWAY_HOST, true, true));
		// Changing a server setting by hand also stores the settings profile "manual".
		assertEquals("manual", properties.getUTF(MQuestConfigurationKeys.SETTINGS_PROFILE, true, true));
		String password = properties.getUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, true, true);
		// The password is not stored as typed; decrypting the stored value with the factory's
		// string encoder must give it back.
		assertNotEquals("secret", password);
		assertEquals("secret", AbstractQuestioningBaseFactory.getInstance().getCxStringEncoder().decrypt(password));
		assertEquals("true", properties.getUTF(MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING, true, true));

		// qr_configuration: the scanner's result is applied as the configuration
		MQuestApp.clickMenu(start, text("START_SCREEN_QR_CONFIGURATION_COMMAND_LABEL"));
		Intent scan = MQuestApp.nextStarted(start);
		// Hands the scanner's answer back to the start screen as its activity result; SCAN_RESULT
		// holds one key=value setting per line, here a host that replaces the one typed above and
		// a mandator id.
		Shadows.shadowOf(start).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "gateway_host=qr.example\nmandator_id=m7"));
		assertEquals("qr.example", properties.getUTF(MQuestConfigurationKeys.GATEWAY_HOST, true, true));
		assertEquals("m7", properties.getUTF(MQuestConfigurationKeys.MANDATOR_ID, true, true));

		// switch_profile: the connection presets
		MQuestApp.clickMenu(start, "Switch connection");
		assertEquals(MQuestWelcome.class.getName(), MQuestApp.nextStarted(start).getComponent().getClassName());
	}

	@Test
	public void languageChangesTheTextsShown() {
		MQuestStart start = MQuestApp.openTaskList();
		// Read before the change, to prove afterwards that the label differs.
		String englishSync = text("START_SCREEN_SYNC_COMMAND_LABEL");
		MQuestApp.clickMenu(start, text("START_SCREEN_LANGUAGE_CONF_COMMAND_LABEL"));
		ShowLanguageOptions options = MQuestApp.open(MQuestApp.nextStarted(start));

		// Calls the preference's listener directly, as the list dialog would when "de" is chosen.
		change(options.findPreference(MQuestConfigurationKeys.APPLICATION_LANGUAGE), "de");

		assertEquals("de", properties.getUTF(MQuestConfigurationKeys.APPLICATION_LANGUAGE, true, true));
		assertNotEquals(englishSync, text("START_SCREEN_SYNC_COMMAND_LABEL"));
		// A rebuilt menu shows the new label, so the menu takes its titles when it is prepared.
		assertTrue(menu(start).contains(text("START_SCREEN_SYNC_COMMAND_LABEL")));

		// a stored language that is not offered any more: the screen opens and a language can be chosen
		MQuestApp.clickMenu(start, text("START_SCREEN_LANGUAGE_CONF_COMMAND_LABEL"));
		Intent again = MQuestApp.nextStarted(start);
		// The unknown language is stored after the intent is taken but before the screen is
		// created, so the screen opens with a value its list does not offer.
		properties.setUTF(MQuestConfigurationKeys.APPLICATION_LANGUAGE, "xx", true);
		change(MQuestApp.<ShowLanguageOptions>open(again).findPreference(MQuestConfigurationKeys.APPLICATION_LANGUAGE), "en");
		assertEquals("en", properties.getUTF(MQuestConfigurationKeys.APPLICATION_LANGUAGE, true, true));
	}

	@Test
	public void aboutAndSystemOverviewShowTheAppsValues() {
		MQuestStart start = MQuestApp.openTaskList();
		MQuestApp.clickMenu(start, text("ABOUT_BOX_TITLE"));
		AppInfoActivity about = MQuestApp.open(MQuestApp.nextStarted(start));
		// The version label only has to contain the version string; the text around it is not
		// checked.
		assertTrue(((TextView) about.findViewById(R.id.appinfo_version)).getText().toString().contains("21.5.2"));

		MQuestApp.clickMenu(start, text("START_SCREEN_SYSTEM_OVERVIEW_COMMAND_LABEL"));
		SystemOverview overview = MQuestApp.open(MQuestApp.nextStarted(start));
		ListView rows = overview.findViewById(R.id.system_overview_list);
		// The list's adapter is set later, so the test polls for it before reading rows.
		MQuestApp.await("the overview", () -> rows.getAdapter() != null);
		// Rows are found by their translated label, see value().
		assertEquals("127.0.0.1", value(rows.getAdapter(), text("GENERIC_SERVER")));
		assertEquals("9", value(rows.getAdapter(), text("SUMMARY_MSG_PORT_TITLE")));
	}

	@Test
	public void interviewerStoresTheNameTypedIntoItsDialog() {
		MQuestStart start = MQuestApp.openTaskList();
		// Here the command is registered after the task list has opened, and the click below still
		// finds it.
		MQuestApp.configure("reg_cmds", "interviewer");
		MQuestApp.clickMenu(start, text("START_SCREEN_INTERVIEWER_CONF_COMMAND_LABEL"));
		// null: no dialog was shown before, so any dialog counts.
		Dialog name = MQuestApp.awaitDialog(null);
		((EditText) name.findViewById(R.id.interviewername_input)).setText("Anna");
		MQuestApp.press(name, DialogInterface.BUTTON_POSITIVE);
		// The name is stored exactly as typed, under USER_NAME.
		assertEquals("Anna", properties.getUTF(MQuestConfigurationKeys.USER_NAME, true, true));
	}

	@Test
	public void adminCommandsRunOnlyWithTheAdminPassword() {
		// The server configuration command needs this password; a command outside adm_cmds does
		// not, as the About check below shows.
		MQuestApp.configure("admin_password", "1234");
		MQuestStart start = MQuestApp.openTaskList();

		MQuestApp.clickMenu(start, text("START_SCREEN_QUESTSERVER_CONFIG_DIALOG_COMMAND_LABEL"));
		Dialog check = MQuestApp.awaitDialog(null);
		((EditText) check.findViewById(R.id.pwText)).setText("4321");
		MQuestApp.press(check, DialogInterface.BUTTON_POSITIVE);
		// A wrong password starts no activity.
		assertNull(Shadows.shadowOf(start).getNextStartedActivity());

		// a command outside adm_cmds runs without asking
		MQuestApp.clickMenu(start, text("ABOUT_BOX_TITLE"));
		assertEquals(AppInfoActivity.class.getName(), MQuestApp.nextStarted(start).getComponent().getClassName());

		MQuestApp.clickMenu(start, text("START_SCREEN_QUESTSERVER_CONFIG_DIALOG_COMMAND_LABEL"));
		// The password dialog answered earlier is passed, so a new one is awaited and not the old
		// one.
		check = MQuestApp.awaitDialog(check);
		((EditText) check.findViewById(R.id.pwText)).setText("1234");
		MQuestApp.press(check, DialogInterface.BUTTON_POSITIVE);
		assertEquals(ShowAdminOptions.class.getName(), MQuestApp.nextStarted(start).getComponent().getClassName());
	}

	@Test
	public void theMenuOffersTheConfiguredCommandsThatAreNotHidden() {
		// about is registered but hidden, and web_link has no title yet, so only sync and language
		// remain, in the registered order.
		MQuestApp.configure("reg_cmds", "sync;about;language;web_link", "hide_cmds", "about");
		MQuestStart start = MQuestApp.openTaskList();
		assertEquals(List.of(text("START_SCREEN_SYNC_COMMAND_LABEL"), text("START_SCREEN_LANGUAGE_CONF_COMMAND_LABEL")),
				menu(start));

		// web_link is offered once its title is configured
		MQuestApp.configure(MQuestConfigurationKeys.MENU_ITEM_LINK_TITLE, "Help",
				MQuestConfigurationKeys.MENU_ITEM_LINK_URL, "https://help.example/");
		// menu() rebuilds the menu, so the title configured after the screen opened shows up as
		// the third entry.
		assertEquals("Help", menu(start).get(2));
		MQuestApp.clickMenu(start, "Help");
		Intent browser = MQuestApp.nextStarted(start);
		// The link opens as an ACTION_VIEW intent carrying the configured URL.
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://help.example/", browser.getDataString());
	}

	@Test
	public void projectDataShowsTheQuestionnaireOfTheRunningSurvey() throws Exception {
		MQuestApp.storeSurvey("QN1", "none");
		MQuestStart start = MQuestApp.openTaskList();
		ListView tasks = MQuestApp.awaitTasks(start);
		// Builds the first task row's view and taps its start button, which starts the
		// questionnaire.
		tasks.getAdapter().getView(0, null, tasks).findViewById(R.id.start_screen_task_item_startQuestioning).performClick();
		Interview survey = new Interview();
		survey.screen = start;
		// After follow(), screen is expected to be a question screen, as the cast below requires.
		survey.follow();

		((AbstractQuestionTypeActivity) survey.screen).processCommand(13);
		Dialog projectData = MQuestApp.awaitDialog(null);
		// Only the endings of the two texts are checked.
		assertTrue(((TextView) projectData.findViewById(R.id.projectData_qn_name)).getText().toString().endsWith(": QN1"));
		assertTrue(((TextView) projectData.findViewById(R.id.projectData_uuid)).getText().toString().endsWith("uuid-QN1"));
	}

	@Test
	public void restoreBringsBackTheDataOfTheChosenBackup() {
		MQuestApp.configure("reg_cmds", "backupdata;recover_backupdata");
		properties.setUTF(MQuestConfigurationKeys.USER_NAME, "Anna", true);
		// Backups that existed before; the one this test makes is the entry missing from this
		// list.
		List<String> before = Arrays.asList(AbstractEnvAdaptorFactory.getInstance().listBackups());
		MQuestStart start = MQuestApp.openTaskList();
		MQuestApp.clickMenu(start, text("BACKUP_DATA_CONFIRM_DIALOG_TITLE"));
		Dialog ask = MQuestApp.awaitDialog(null);
		// Confirms the backup; the dialog that reports it done is closed so it is not mistaken for
		// the next one.
		MQuestApp.press(ask, DialogInterface.BUTTON_POSITIVE);
		Dialog done = MQuestApp.awaitDialog(ask);
		done.dismiss();
		// Changed after the backup, so the restore must bring back "Anna".
		properties.setUTF(MQuestConfigurationKeys.USER_NAME, "Ben", true);

		MQuestApp.clickMenu(start, text("START_SCREEN_RECOVER_BACKUPDATA_COMMAND_LABEL"));
		ListView backups = ((androidx.appcompat.app.AlertDialog) MQuestApp.awaitDialog(done)).getListView();
		// Taps every entry that was not there before, which is the backup made above.
		for (int i = 0; i < backups.getAdapter().getCount(); i++) {
			if (!before.contains(String.valueOf(backups.getAdapter().getItem(i)))) {
				backups.performItemClick(null, i, i);
			}
		}
		// Confirms the restore in the dialog that follows the choice; the app then restarts
		// through MQuestInitializeActivity.
		MQuestApp.press(MQuestApp.awaitDialog(ShadowDialog.getLatestDialog()), DialogInterface.BUTTON_POSITIVE);
		assertEquals(MQuestInitializeActivity.class.getName(), MQuestApp.nextStarted(start).getComponent().getClassName());
		assertEquals("Anna", properties.getUTF(MQuestConfigurationKeys.USER_NAME, true, true));
	}

	@Test
	public void moveDataCopiesTheDataToTheDevicesStorage() throws Exception {
		MQuestApp.configure("reg_cmds", "movedata");
		MQuestStart start = MQuestApp.openTaskList();
		MQuestApp.clickMenu(start, text("START_SCREEN_MOVEDATA_COMMAND_LABEL"));
		Dialog done = MQuestApp.awaitDialog(null);
		// The dialog's message is the generic "command done" text in the current language.
		assertEquals(text("START_SCREEN_COMMAND_DONE_MSG"), String.valueOf(Shadows.shadowOf((android.app.AlertDialog) done).getMessage()));
		try (Stream<Path> files = Files.walk(MQuestApp.app().getExternalFilesDir(null).toPath());
				ZipFile data = new ZipFile(files.filter(f -> f.toString().endsWith("/Move/" + f.getFileName())).findFirst().get().toFile())) {
			assertTrue(data.getName().endsWith("_mQuestData.zip"));
			// Any entry ending in .db counts as the database.
			assertTrue("holds the database", data.stream().anyMatch(entry -> entry.getName().endsWith(".db")));
		}
	}

	@Test
	public void theScannerAppSettingDecidesWhichScannerScansTheConfiguration() {
		MQuestApp.configure("reg_cmds", "qr_configuration;extern_scanner_app_setting");
		MQuestStart start = MQuestApp.openTaskList();
		String setting = text("START_SCREEN_EXTERN_SCANNER_APP_SETTING_COMMAND_LABEL");
		// Off at first: the built-in scanner is used and is asked for QR codes only.
		assertFalse(menuItem(start, setting).isChecked());
		MQuestApp.clickMenu(start, text("START_SCREEN_QR_CONFIGURATION_COMMAND_LABEL"));
		assertEquals("QR_CODE", MQuestApp.nextStarted(start).getStringExtra(Zxing.EXTRA_SCAN_FORMATS));

		MQuestApp.clickMenu(start, setting);
		// The item's check mark follows the stored setting, so the test waits until the rebuilt
		// menu shows it on.
		MQuestApp.await("the setting", () -> menuItem(start, setting).isChecked());
		MQuestApp.clickMenu(start, text("START_SCREEN_QR_CONFIGURATION_COMMAND_LABEL"));
		// With the scanner app, the formats extra is not set at all.
		assertNull("the scanner app scans all formats", MQuestApp.nextStarted(start).getStringExtra(Zxing.EXTRA_SCAN_FORMATS));
	}

	@Test
	public void fontSizeStoresTheChosenSize() {
		MQuestStart start = MQuestApp.openTaskList();
		MQuestApp.clickMenu(start, text("START_SCREEN_CHANGE_FONT_SIZE_COMMAND_LABEL"));
		android.app.AlertDialog sizes = (android.app.AlertDialog) MQuestApp.awaitDialog(null);
		// Chooses the sixth size in the list and confirms it; the test expects it to be stored as
		// 20.
		sizes.getListView().performItemClick(null, 5, 5);
		MQuestApp.press(sizes, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Integer.valueOf(20), properties.getInt(MQuestConfigurationKeys.FONT_SIZE, true, false));
	}

	@Test
	public void globalVariablesGetTheirValuesButReservedOnesStay() {
		MQuestApp.configure("reg_cmds", "gv");
		properties.setGlobalVarValue("region", "north");
		MQuestStart start = MQuestApp.openTaskList();
		// vendor is not set by the test; its current value is read to build the text of its list
		// entry.
		String vendor = properties.getGlobalVarValue("vendor");

		// List entries read "name: value".
		editGlobalVariable(start, "region: north", "south");
		assertEquals("south", properties.getGlobalVarValue("region"));
		editGlobalVariable(start, "vendor: " + vendor, "other");
		// Typing over vendor leaves its value unchanged.
		assertEquals("the platform's variable stays", vendor, properties.getGlobalVarValue("vendor"));

		// The "new variable" entry asks for the name first; awaitDialog waits past that dialog for
		// the one that asks for the value.
		type(MQuestApp.awaitDialog(editGlobalVariable(start, text("GLOBAL_VARIABLE_NEW"), "city")), "Bonn");
		assertEquals("Bonn", properties.getGlobalVarValue("city"));
		type(MQuestApp.awaitDialog(editGlobalVariable(start, text("GLOBAL_VARIABLE_NEW"), "model")), "x");
		// model is reserved as well, so the value typed for it is not stored.
		assertNotEquals("a reserved name", "x", properties.getGlobalVarValue("model"));
	}

	/** gv: chooses the list entry and types the text into the dialog it opens; returns that dialog. */
	private static Dialog editGlobalVariable(MQuestStart start, String entry, String text) {
		// Remembered so that the list dialog awaited below is a new one.
		Dialog previous = ShadowDialog.getLatestDialog();
		MQuestApp.clickMenu(start, text("START_SCREEN_GV_COMMAND_LABEL"));
		Dialog list = MQuestApp.awaitDialog(previous);
		ListView entries = ((androidx.appcompat.app.AlertDialog) list).getListView();
		// Entries are compared by their string form; the first match is tapped and its input
		// dialog filled and confirmed.
		for (int i = 0; i < entries.getAdapter().getCount(); i++) {
			if (entry.equals(String.valueOf(entries.getAdapter().getItem(i)))) {
				entries.performItemClick(null, i, i);
				Dialog input = MQuestApp.awaitDialog(list);
				type(input, text);
				return input;
			}
		}
		// No entry with that text makes the test fail.
		throw new AssertionError("no entry " + entry);
	}

	private static void type(Dialog input, String text) {
		((EditText) input.findViewById(R.id.mq_dialog_text_input_field)).setText(text);
		// The positive button confirms what was typed.
		MQuestApp.press(input, DialogInterface.BUTTON_POSITIVE);
	}

	private static MenuItem menuItem(Activity activity, String title) {
		RoboMenu menu = preparedMenu(activity);
		for (int i = 0; i < menu.size(); i++) {
			// contentEquals because a title is a CharSequence and need not be a String.
			if (title.contentEquals(menu.getItem(i).getTitle())) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	private static String text(String key) {
		// Resolved on each call, so the result follows the language stored at that moment.
		return I18NTexts.getI18NText(key);
	}

	/** Changes a preference as its dialog or check box does when the user is done. */
	private static void change(Preference preference, Object value) {
		// The value is stored by the listener the screen registered; a preference without one
		// would throw a NullPointerException here.
		preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
	}

	/** The options menu as Android prepares it when the user opens it. */
	private static RoboMenu preparedMenu(Activity activity) {
		// A new RoboMenu on each call: onCreateOptionsMenu fills it and onPrepareOptionsMenu then
		// adjusts it, so it reflects the configuration at the time of the call.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	private static List<String> menu(Activity activity) {
		RoboMenu menu = preparedMenu(activity);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			// String.valueOf turns a null title into "null" instead of failing.
			titles.add(String.valueOf(menu.getItem(i).getTitle()));
		}
		return titles;
	}

	@SuppressWarnings("unchecked")
	private static String value(ListAdapter rows, String label) {
		for (int i = 0; i < rows.getCount(); i++) {
			// Each adapter item is a map with "label" and "value" keys.
			Map<String, String> row = (Map<String, String>) rows.getItem(i);
			if (label.equals(row.get("label"))) {
				return row.get("value");
			}
		}
		throw new AssertionError("no row " + label);
	}
}
