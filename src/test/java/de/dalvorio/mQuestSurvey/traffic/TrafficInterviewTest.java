/*
 * Drives the traffic survey end to end under Robolectric. The tests store the "Bus" questionnaire,
 * with its ride, route and stop lists, either through startRide or directly. They then work the
 * ride number, survey, count, manning and category screens by clicking their views. Results are
 * read straight from the rides and counts tables of mquest.db through rows(), which
 * TrafficCountRulesTest also imports. settle() idles the main looper between steps so that the
 * backend thread's count work shows before an assertion. openCountScreen keeps the classic
 * screen's tab host in the tabs field, and names() reads it later in the same test.
 */
package de.dalvorio.mQuestSurvey.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.custom.traffic.CountTabsActivity;
import de.dalvorio.mQuestSurvey.survey.Interview;
import de.dalvorio.mQuestSurvey.testing.MQuestApp;
import de.dalvorio.mQuestSurvey.testing.TestQuestionnaires;
import de.dalvorio.mQuestSurvey.testing.TrafficFixture;
import de.dalvorio.mQuestSurvey.traffic.ui.activities.CountActivity;
import de.dalvorio.mQuestSurvey.traffic.ui.activities.ManningActivity;
import de.dalvorio.mQuestSurvey.traffic.ui.activities.RideNumberActivity;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestStart;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.NUI;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.mquestserver.MQuestServerStub;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Traffic counting as the interviewer does it: a traffic questionnaire started on the start screen asks for the ride
 * number, the survey's count button opens the count screens, and the counts land in the count database (mquest.db).
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficInterviewTest {

	/**
	 * Gives the server stub in the sync test its own data directory, which JUnit deletes after
	 * each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * The static command list is saved when the test instance is built so the sync test can
	 * restore it in its finally block; without that, its "start;sync" would carry over into later
	 * tests in the same JVM.
	 */
	private final String regCmds = MQuestConfiguration.regCmds;
	/**
	 * Built anew in setUp and stored only by startRide or an explicit TrafficFixture.store. Tests
	 * may therefore change its element or text properties first, and those changes reach the
	 * stored questionnaire.
	 */
	private TestQuestionnaires bus;
	/** the classic count screen's tab host */
	private TabActivity tabs;

	@Before
	public void setUp() throws Exception {
		// Resets the app, the ride and count statics and the count database before anything is
		// stored.
		TrafficFixture.freshApp();
		bus = TrafficFixture.questionnaire("Bus", "Adults");
		// Question 1 is the boarding question and question 2 the alighting one; with these choice
		// types they list the ride's stops, as stopQuestionsOfferTheStopsOfTheRide checks.
		bus.question(1, 3, "Where did you board?").setChoiceType(15);
		bus.question(2, 3, "Where will you get off?").setChoiceType(16);
	}

	@Test
	public void theRideNumberStartsARideWhichTheNextInterviewContinues() throws Exception {
		Interview interview = startRide("4711");
		assertEquals(NUI.class, interview.screen.getClass());
		// After the ride number, the single ride is active with status 0 at stop index 1, and the
		// counts table holds one row per stop of route R1, named from the stop list.
		assertEquals(List.of("4711|1|0|1"), rows("SELECT rideID, active, status, currentStopIdx FROM rides"));
		assertEquals(List.of("1|S1|Main Station", "2|S2|Market", "3|S3|Harbour"),
				rows("SELECT stopIdx, stopID, stopName FROM counts ORDER BY stopIdx"));

		Interview next = Interview.fromStartScreen(); // the active ride goes on: no ride number, no second ride
		assertEquals(NUI.class, next.screen.getClass());
		assertEquals(1, rows("SELECT * FROM rides").size());
	}

	@Test
	public void aTrainingRideIsMarkedAsTraining() throws Exception {
		// Set before the ride starts so the new ride carries status 4 where a normal ride has 0.
		AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().setBoolean(MQuestConfigurationKeys.TRAINING_MODE, true, true);
		Interview interview = startRide("4711");
		assertEquals(NUI.class, interview.screen.getClass());
		assertEquals(List.of("4711|1|4"), rows("SELECT rideID, active, status FROM rides"));
	}

	@Test
	public void theCountScreenCountsAtTheSelectedStopAndWarnsPastALimit() throws Exception {
		// Appended before startRide stores the questionnaire; "5;1;9" limits category 1 to 5 in, 1
		// out and 9 manning.
		bus.qn.setElementproperties(bus.qn.getElementproperties() + "\ntraffic_count_limit_cat_1=5;1;9");
		CountActivity count = (CountActivity) openCountScreen(startRide("4711"));
		// The right button counts boarding (in) and the left counts alighting (out), as the final
		// row 1|2|1 shows.
		click(count, R.id.right_count_button_with_label);
		click(count, R.id.left_count_button_with_label);
		assertEquals("(1)", text(count, R.id.traffic_count_list_header_out_sum));
		// Taken before the second out click, so assertNotSame proves that click opened a new
		// dialog, the warning.
		AlertDialog waitScreen = ShadowAlertDialog.getLatestAlertDialog();
		// Out goes from 1, at the limit, to 2, past it, so this click is the one that warns.
		click(count, R.id.left_count_button_with_label); // out limit 1
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(waitScreen, warning);
		assertTrue(shadowOf(warning).getMessage().toString().contains("Alighting - limit: 1"));
		// The counts are stored even though the warning showed: two outs and one in at stop 1.
		assertEquals(List.of("1|2|1"), rows("SELECT stopIdx, cat1Out, cat1In FROM counts WHERE cat1Out IS NOT NULL"));
	}

	@Test
	public void countScreen2CountsOutInAndManningAndALongPressTakesACountBack() throws Exception {
		// Switches the survey's count button to the paged CountTabsActivity instead of the classic
		// tab host.
		bus.qn.setElementproperties(bus.qn.getElementproperties() + "\ntraffic_count_screen_2=true");
		Activity count = openCountScreen(startRide("4711"));
		assertEquals(CountTabsActivity.class, count.getClass());
		View page = ((RecyclerView) count.findViewById(R.id.count_tabs_pager)).getChildAt(0);
		click(page, R.id.mq_traffic_count_screen_out_button);
		click(page, R.id.mq_traffic_count_screen_out_button);
		click(page, R.id.mq_traffic_count_screen_in_button);
		click(page, R.id.mq_traffic_count_screen_manning_button);
		// Out was 2 after the two clicks; the long press takes one back, giving out 1, in 1,
		// manning 1.
		page.findViewById(R.id.mq_traffic_count_screen_out_button).performLongClick();
		settle();
		assertEquals(List.of("1|1|1|1"), rows("SELECT stopIdx, cat1Out, cat1In, cat1Manning FROM counts WHERE cat1Out IS NOT NULL"));
		assertEquals("Alighting\n(1)", text(page, R.id.mq_traffic_count_screen_column_title_1));
	}

	@Test
	public void aStopIsSelectedCorrectedAnnotatedManned_ResetAndLeftForTheNext() throws Exception {
		// Leaves in and out empty and limits only manning of category 1 to 10, so the manning of
		// 12 entered later warns.
		bus.qn.setElementproperties(bus.qn.getElementproperties() + "\ntraffic_count_limit_cat_1=;;10");
		Interview interview = startRide("4711");
		MQuestApp.clickMenu(interview.screen, I18NTexts.getI18NText("CHANGE_STOP_COUNT_FOCUS_BEHAVIOUR_MENU_TITLE")); // on
		settle();
		CountActivity count = (CountActivity) openCountScreen(interview);
		ListView stops = count.findViewById(R.id.stopslist);
		// Position 1 is the second stop, Market, with stopIdx 2.
		stops.performItemClick(stops.getChildAt(1), 1, 1); // Market
		click(count, R.id.left_count_button_with_label);

		click(count, R.id.correct_button);
		AlertDialog correct = ShadowAlertDialog.getLatestAlertDialog();
		List<EditText> fields = Interview.views(shadowOf(correct).getView(), EditText.class);
		// The first field takes the out count and the second the in count, replacing the single
		// out counted before.
		fields.get(0).setText("3");
		fields.get(1).setText("4");
		correct.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();

		click(count, R.id.manning_button);
		// Robolectric only records the intent of the manning screen, so the test builds that
		// activity from it. It then passes the result back with receiveResult, as Android would
		// deliver it.
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ManningActivity manning = Robolectric.buildActivity(ManningActivity.class, request).setup().get();
		Interview.views(manning.findViewById(R.id.manning_rows), EditText.class).get(0).setText("12");
		click(manning, R.id.manning_ok_button);
		shadowOf(count).receiveResult(request, shadowOf(manning).getResultCode(), shadowOf(manning).getResultIntent());
		// Manning 12 is past the limit of 10 set above.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Occupancy - limit: 10"));

		MQuestApp.clickMenu(count, I18NTexts.getI18NText("ADD_COMMENT_MENU_TITLE"));
		settle();
		AlertDialog comment = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(comment).getView()).setText("Door 2 broken");
		comment.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// One row for Market combines the correction, the manning and the comment.
		assertEquals(List.of("2|3|4|12|Door 2 broken"),
				rows("SELECT stopIdx, cat1Out, cat1In, cat1Manning, comment FROM counts WHERE stopIdx = 2"));
		assertEquals("(3)", text(count, R.id.traffic_count_list_header_out_sum));

		// Reset clears the stop's three counts to NULL rather than to 0.
		MQuestApp.clickMenu(count, I18NTexts.getI18NText("RESET_COUNT_TITLE"));
		settle();
		assertEquals(List.of("null|null|null"), rows("SELECT cat1Out, cat1In, cat1Manning FROM counts WHERE stopIdx = 2"));

		click(count, R.id.goto_questioning_button); // back to the survey, the next stop selected
		assertTrue(count.isFinishing());
		// Leaving from Market (index 2) moves the ride on to the next stop, index 3.
		assertEquals(List.of("3"), rows("SELECT currentStopIdx FROM rides"));
	}

	@Test
	public void chosenCountCategoriesGetTheirTabs() throws Exception {
		// Three categories give three checkboxes on the category screen and fill the flags cat1 to
		// cat3.
		bus.qn.setRawTextProperties(Map.of("categories", bus.i18n("Adults;Children;Bikes")));
		TrafficFixture.store(bus);
		Interview interview = Interview.fromStartScreen();
		((EditText) interview.screen.findViewById(R.id.ride_number_input)).setText("4711");
		interview.click(R.id.ride_number_ok_button);
		interview.follow(); // the categories to count on this ride
		assertEquals(List.of("Adults", "Children", "Bikes"), texts(interview.screen, CheckBox.class));
		// Unchecking Children, the second box, leaves cat1 and cat3 set; cat4 and cat5 stay 0
		// because only three categories exist.
		Interview.views(interview.screen.getWindow().getDecorView(), CheckBox.class).get(1).setChecked(false);
		interview.click(R.id.count_category_select_ok_button);
		interview.follow();
		assertEquals(List.of("1|0|1|0|0"), rows("SELECT cat1, cat2, cat3, cat4, cat5 FROM rides"));

		openCountScreen(interview);
		// Tabs exist only for the chosen categories, so Children has none.
		assertEquals(List.of("Adults", "Bikes"), names(tabs));
		MQuestApp.clickMenu(interview.screen, I18NTexts.getI18NText("TRAFFIC_COUNT_CATEGORY_SELECT"));
		interview.follow();
		Interview.views(interview.screen.getWindow().getDecorView(), CheckBox.class).get(0).setChecked(false);
		interview.click(R.id.count_category_select_ok_button);
		// follow() returns the rebuilt tab host, whose tabs now show only Bikes.
		assertEquals(List.of("Bikes"), names(interview.follow()));
		assertEquals(List.of("0|0|1|0|0"), rows("SELECT cat1, cat2, cat3, cat4, cat5 FROM rides"));
	}

	@Test
	public void endingTheRideClosesItAndTheSyncUploadsIt() throws Exception {
		CountActivity count = (CountActivity) openCountScreen(startRide("4711"));
		click(count, R.id.left_count_button_with_label);
		MQuestApp.clickMenu(count, I18NTexts.getI18NText("FINISH_RIDE_TITLE"));
		settle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog(); // "the ride cannot be resumed afterwards"
		assertEquals(I18NTexts.getI18NText("TRAFFIC_CANCEL_RIDE_LABEL"), shadowOf(confirm).getTitle().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// The finished ride stays in the table, inactive, until the sync removes it.
		assertEquals(List.of("4711|0"), rows("SELECT rideID, active FROM rides"));
		assertEquals(List.of("1|1", "2|null", "3|null"), rows("SELECT stopIdx, cat1Out FROM counts ORDER BY stopIdx"));

		Path data = folder.getRoot().toPath();
		// Gives the server stub an account that matches the gateway user, mandator and password
		// set below.
		Files.writeString(data.resolve("users.properties"), "anna@Acme=secret\n");
		MQuestServerStub server = MQuestServerStub.start(data, 0);
		try {
			IMQuestPropertiesDAO p = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();
			p.setUTF(MQuestConfigurationKeys.GATEWAY_PROTOCOL, "http", true);
			p.setUTF(MQuestConfigurationKeys.GATEWAY_HOST, "127.0.0.1", true);
			p.setUTF(MQuestConfigurationKeys.GATEWAY_PORT, String.valueOf(server.getPort()), true);
			p.setUTF(MQuestConfigurationKeys.MANDATOR_ID, "Acme", true);
			p.setUTF(MQuestConfigurationKeys.GATEWAY_USER, "anna", true);
			// The password is stored in the form produced by the app's string encoder, not as
			// plain text.
			p.setUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, AbstractQuestioningBaseFactory.getInstance().getCxStringEncoder().encrypt("secret"), true);
			// Adds sync to the start screen's commands so the sync menu item exists; it is
			// restored in finally.
			MQuestConfiguration.regCmds = "start;sync";
			MQuestStart start = Robolectric.buildActivity(MQuestStart.class).setup().get();
			MQuestApp.clickMenu(start, I18NTexts.getI18NText("START_SCREEN_SYNC_COMMAND_LABEL"));
			// Polls until the rides table is empty, because the sync deletes the ride locally only
			// after uploading it.
			Interview.await("the upload, then the ride's deletion", () -> rows("SELECT * FROM rides").isEmpty());
			// Uploads are filed by mandator and questionnaire name; exactly one file is expected
			// for the one ride.
			File[] uploads = data.resolve("Acme/uploads/rides/Bus").toFile().listFiles();
			assertEquals(1, uploads.length);
			JsonNode ride = new ObjectMapper().readTree(uploads[0]);
			assertEquals(4711, ride.get("rideID").asLong());
			assertFalse(ride.get("active").asBoolean());
			assertEquals("Main Station", ride.at("/counts/0/stopName").asText());
			assertEquals(1, ride.at("/counts/0/cat1Out").asInt());
			// All three stops are uploaded, including the two without counts.
			assertEquals(3, ride.get("counts").size());
		} finally {
			MQuestConfiguration.regCmds = regCmds;
			server.stop();
		}
	}

	@Test
	public void stopQuestionsOfferTheStopsOfTheRide() throws Exception {
		Interview interview = startRide("4711");
		// Boarding lists the stops in route order; after Market is picked, alighting lists the
		// stops behind it first, then the rest.
		assertEquals(List.of("Main Station [1]", "Market [2]", "Harbour [3]"), stops(interview)); // boarding: route order
		interview.clickText("Market [2]");
		interview.next();
		assertEquals(List.of("Harbour [3]", "Main Station [1]", "Market [2]"), stops(interview)); // alighting: behind it first
	}

	/** Starts the first task on the start screen and enters the ride number; returns the interview on its survey. */
	private Interview startRide(String number) throws Exception {
		// Stores the questionnaire on each call, so a test uses startRide at most once.
		TrafficFixture.store(bus);
		Interview interview = Interview.fromStartScreen();
		// The pre-questioning module puts the ride number screen ahead of the survey.
		assertEquals(RideNumberActivity.class, interview.screen.getClass());
		((EditText) interview.screen.findViewById(R.id.ride_number_input)).setText(number);
		interview.click(R.id.ride_number_ok_button);
		interview.follow();
		return interview;
	}

	/**
	 * Presses the survey's count button and returns the count screen. The classic screen is a tab host; Android embeds
	 * the count screen of the selected tab, Robolectric only holds its intent, so the test opens it.
	 */
	private Activity openCountScreen(Interview interview) {
		for (View view : Interview.views(interview.screen.getWindow().getDecorView())) {
			// The count button is found by its content description; every matching view is
			// clicked.
			if ("button_count".contentEquals(String.valueOf(view.getContentDescription()))) {
				view.performClick();
			}
		}
		Activity screen = interview.follow();
		// Screen 2 is returned directly; only the classic tab host needs its embedded count screen
		// built by hand.
		if (screen instanceof TabActivity) {
			tabs = (TabActivity) screen;
			screen = Robolectric.buildActivity(CountActivity.class,
					shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent()).setup().get();
			// Makes the tab host report the built CountActivity as its current activity, as
			// Android's embedding would.
			shadowOf(tabs).setCurrentActivity(screen);
			// Later menu clicks on interview.screen then reach the count screen rather than the
			// tab host.
			interview.screen = screen;
		}
		return screen;
	}

	/** Clicks and waits for the backend thread's work to show (counts run there one after the other). */
	private static void click(Activity screen, int id) throws InterruptedException {
		click(screen.getWindow().getDecorView(), id);
	}

	private static void click(View screen, int id) throws InterruptedException {
		screen.findViewById(id).performClick();
		settle();
	}

	private static void settle() throws InterruptedException {
		// Ten rounds of idling the main looper with a 20 ms sleep each give the backend thread
		// time to finish and deliver its posts.
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static List<String> names(Activity tabs) {
		List<String> names = new ArrayList<>();
		// Categories run 1 to 5, like the cat1 to cat5 columns; a category without a tab returns
		// null and is skipped.
		for (int category = 1; category <= 5; category++) { // the tabs' indicators, tagged cat-<category>
			TabHost.TabSpec tab = shadowOf(((TabActivity) tabs).getTabHost()).getSpecByTag("cat-" + category);
			if (tab != null) {
				names.add(((TextView) shadowOf(tab).getIndicatorAsView()).getText().toString());
			}
		}
		return names;
	}

	private static List<String> stops(Interview interview) {
		List<String> stops = new ArrayList<>();
		for (String text : texts(interview.screen, TextView.class)) {
			// Stop choices end with their index in brackets, as in "Market [2]"; other texts on
			// the screen are dropped.
			if (text.endsWith("]")) {
				stops.add(text);
			}
		}
		return stops;
	}

	private static List<String> texts(Activity screen, Class<? extends TextView> type) {
		List<String> texts = new ArrayList<>();
		for (TextView view : Interview.views(screen.getWindow().getDecorView(), type)) {
			texts.add(view.getText().toString());
		}
		return texts;
	}

	/** Rows of the count database, columns joined by "|". */
	static List<String> rows(String sql) {
		// Opens the app's database separately and read-only for each query and closes it
		// afterwards.
		String path = RuntimeEnvironment.getApplication().getDatabasePath("mquest.db").getPath();
		List<String> rows = new ArrayList<>();
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
				Cursor cursor = db.rawQuery(sql, null)) {
			while (cursor.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int c = 0; c < cursor.getColumnCount(); c++) {
					// A NULL column comes back as null and is appended as "null", which the
					// assertions expect.
					row.append(c > 0 ? "|" : "").append(cursor.getString(c));
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}
}
