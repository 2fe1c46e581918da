/*
 * Drives a full sync from the start screen of a freshly started app against a local mQuest server
 * stub, then checks both sides: what the server's data folder received and what the device's DAOs
 * and properties hold afterwards. Each test first puts server files in place through StandIn, then
 * triggers the sync from the options menu and waits for the dialog the app shows when it ends. The
 * private sync helper accepts only a successful report, so the test that expects a failed sync
 * opens the menu itself. received reads the server's upload log, so the order of uploads can be
 * checked.
 */
package de.dalvorio.mQuestSurvey.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fasterxml.jackson.databind.JsonNode;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuestSurvey.push.Push;
import de.dalvorio.mQuestSurvey.survey.Interview;
import de.dalvorio.mQuestSurvey.testing.MQuestApp;
import de.dalvorio.mQuestSurvey.testing.TestQuestionnaires;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestStart;
import de.dalvorio.mQuestSurvey.ui.commands.RejectTaskCommand;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The full sync of the start screen (and the next one after a task was rejected); push registration. */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {

	/**
	 * Gives each test an empty folder that StandIn uses as the server's data folder, so fixtures
	 * and uploads never carry over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StandIn standIn;
	/**
	 * The base factory from the fresh start; the tests query its questionnaire and task DAOs after
	 * each sync.
	 */
	private AbstractQuestioningBaseFactory app;

	@Before
	public void setUp() throws Exception {
		// Must come before StandIn.connect, which writes the server settings through the base
		// factory of the running app.
		app = MQuestApp.start();
		standIn = new StandIn(folder.getRoot().toPath()).connect("manual", StandIn.PASSWORD);
		// Asks the server for a token at /push/token and hands it to Push as if the push service
		// had issued it; with push_enabled set next, the sync also sends a push registration,
		// which the first test expects as its second upload.
		Push.onNewToken(StandIn.JSON.readTree(new URL(standIn.url() + "/push/token")).get("token").asText());
		MQuestApp.properties().setUTF("push_enabled", "true", true);
	}

	@After
	public void tearDown() {
		// Restores MQuestConfiguration.regCmds, which some tests change, and stops the server.
		standIn.close();
	}

	@Test
	public void syncUploadsTheResultAndLoadsTasksUpdatesAndQuotas() throws Exception {
		TestQuestionnaires survey = new TestQuestionnaires("Survey");
		survey.question(1, 3, "City?");
		survey.store();
		Interview interview = Interview.fromStartScreen();
		interview.type("Bonn");
		interview.next();
		interview.follow();
		// The question is added only after the result exists, and the questionnaire is published
		// as version 2, so the test can check that the sync replaces the device's version 1.
		survey.question(2, 3, "Street?");
		standIn.questionnaire(survey, 2);
		TestQuestionnaires kunden = new TestQuestionnaires("Kunden");
		kunden.question(1, 3, "Name?");
		kunden.qn.setQuotas(new Hashtable<>(Map.of("qAll", "1 == 1")));
		standIn.questionnaire(kunden, 1);
		// The server sets the quota qAll of Kunden to 5, and the sync must store that value in the
		// device's properties.
		standIn.put("Acme/quotas.json", "{\"Kunden\": {\"qAll\": 5}}");
		standIn.put("Acme/tasks/visit17.json", "{\"name\": \"Visit 17\", \"questionnaireName\": \"Kunden\","
				+ " \"rejectAbortEnabled\": true, \"shortDescription\": {\"en\": \"Visit\"}, \"taskAvailability\": \"ALWAYS_VISIBLE_ALWAYS_STARTABLE\"}");
		// An attachment of the task; after the sync, the device must list exactly this file name
		// for visit17.
		standIn.put("Acme/tasks/visit17/acl/streets.acl", TestQuestionnaires.acl(TestQuestionnaires.texts("Main St")));

		// With null, the helper opens a new start screen, which is kept for the rejection below.
		MQuestStart start = sync(null);
		assertEquals(List.of("result results/Survey/1.json", "push-registration push/anna/de.dalvorio.mQuestSurvey.json"),
				received().subList(0, 2)); // a client log, if any, comes last
		assertEquals("Bonn", standIn.json("uploads/results/Survey/1.json").at("/responseList/0/responseText").asText());
		// Once uploaded, the result no longer stays on the device.
		assertTrue(Interview.results("Survey").isEmpty());
		assertEquals(2, app.getQnnaireDAO().getQuestionnaire("Survey", null).getVersion());
		assertEquals("Kunden", ((IBTask) app.getTaskDAO().getTaskById("visit17", null)).getQuestionnaire());
		assertEquals(Set.of("streets.acl"), app.getTaskDAO().getTaskAttachmentsMetaDataForTask("visit17").keySet());
		assertEquals(Integer.valueOf(5), MQuestApp.properties().getQuotaVarValue("Kunden", "qAll"));

		// the task rejected on the start screen is reported by the next sync and leaves the device
		new RejectTaskCommand(start, "visit17").startCommand();
		// Waits until the shown dialog asks to confirm the rejection, so the positive button
		// pressed next belongs to that dialog and not to the earlier sync report.
		Interview.await("the confirmation", () -> DialogFactory.getCurrentActiveDialog().isShowing()
				&& I18NTexts.getI18NText("CHOICE_DIALOG_CONFIRMATION_REJECT_TASK").contentEquals(
						shadowOf(DialogFactory.getCurrentActiveDialog()).getMessage()));
		DialogFactory.getCurrentActiveDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main thread before the task status is polled.
		ShadowLooper.idleMainLooper();
		Interview.await("the rejection", () -> ((IBTask) app.getTaskDAO().getTaskById("visit17", null)).getStatus() == 3);
		// The same start screen syncs again, so the rejection made there is what gets reported.
		sync(start);
		// The server records task states per user and task id, here anna and visit17.
		assertEquals("rejected", standIn.json("uploads/task-states.json").at("/anna/visit17/state").asText());
		assertNull(app.getTaskDAO().getTaskById("visit17", null));
	}

	/** Questionnaires the server does not know: the device's copy without results goes, a task's one is reported. */
	@Test
	public void questionnairesUnknownToTheServer() throws Exception {
		// Old is on the device with no results and unknown to the server, and task t1 names a
		// questionnaire Missing that the server lacks.
		TestQuestionnaires old = new TestQuestionnaires("Old");
		old.question(1, 3, "Name?");
		old.store();
		standIn.put("Acme/tasks/t1.json", "{\"name\": \"Task 1\", \"questionnaireName\": \"Missing\"}");
		MQuestStart start = Robolectric.buildActivity(MQuestStart.class).setup().get();
		// Kept so that a dialog from before the sync does not count as its report; the sync helper
		// is not used because it waits only for a successful report.
		AlertDialog before = DialogFactory.getCurrentActiveDialog();
		MQuestApp.clickMenu(start, I18NTexts.getI18NText("START_SCREEN_SYNC_COMMAND_LABEL"));
		Interview.await("the sync report", () -> DialogFactory.getCurrentActiveDialog() != before);
		assertEquals(I18NTexts.getI18NText("SYNC_LOG_HEADER_NO_SUCCESS"), shadowOf(DialogFactory.getCurrentActiveDialog()).getTitle());
		assertTrue(String.valueOf(shadowOf(DialogFactory.getCurrentActiveDialog()).getMessage())
				.contains(I18NTexts.getI18NText("FILE_DOES_NOT_EXIST_MSG")));
		// Old is gone from the device, while the task stays and still names Missing.
		assertEquals(0, app.getQnnaireDAO().getQuestionnaireList().length);
		assertEquals("Missing", ((IBTask) app.getTaskDAO().getTaskById("t1", null)).getQuestionnaire());
	}

	/** Push registration from the start screen, with the token the push service handed over. */
	@Test
	public void pushRegistrationSendsTheDeviceToken() throws Exception {
		// Puts the push command in the start screen's menu; StandIn.close restores the previous
		// value.
		MQuestConfiguration.regCmds = "start;sync;push";
		MQuestStart start = Robolectric.buildActivity(MQuestStart.class).setup().get();
		MQuestApp.clickMenu(start, I18NTexts.getI18NText("PUSH_REGISTRATION_TITLE"));
		Interview.await("the registration", () -> Files.exists(standIn.tenant("uploads/push/anna/de.dalvorio.mQuestSurvey.json")));
		JsonNode registration = standIn.json("uploads/push/anna/de.dalvorio.mQuestSurvey.json");
		// Platform, application id and the token Push stored in setUp must all match what the
		// server saved.
		assertEquals(List.of("Android", "de.dalvorio.mQuestSurvey", Push.getToken(MQuestApp.properties())),
				List.of(registration.get("platform").asText(), registration.get("applicationId").asText(),
						registration.get("deviceToken").asText()));
	}

	/** Chooses "sync" in the menu of the start screen (a new one if null) and waits for the sync report. */
	private static MQuestStart sync(MQuestStart start) {
		MQuestStart screen = start != null ? start : Robolectric.buildActivity(MQuestStart.class).setup().get();
		// Capturing the current dialog stops an earlier report from answering this wait; the title
		// check then accepts only a report titled as successful, so a failed sync is never
		// accepted here.
		AlertDialog before = DialogFactory.getCurrentActiveDialog();
		MQuestApp.clickMenu(screen, I18NTexts.getI18NText("START_SCREEN_SYNC_COMMAND_LABEL"));
		Interview.await("the sync report", () -> DialogFactory.getCurrentActiveDialog() != before
				&& I18NTexts.getI18NText("SYNC_LOG_SUCCESS_ENTRIES").contentEquals(shadowOf(DialogFactory.getCurrentActiveDialog()).getTitle()));
		return screen;
	}

	/** The kind and file of each upload the stand-in received, in order. */
	private List<String> received() throws Exception {
		List<String> lines = new ArrayList<>();
		for (String line : Files.readAllLines(standIn.tenant("uploads/received.log"))) {
			// Drops everything up to the second space, so "a b result results/Survey/1.json" gives
			// "result results/Survey/1.json"; a line with fewer than two spaces is kept whole,
			// because indexOf returns -1.
			lines.add(line.substring(line.indexOf(' ', line.indexOf(' ') + 1) + 1));
		}
		return lines;
	}
}
