/*
 * Checks the app's uploads to a local mQuest server stub. It covers a result sent at the end of a
 * survey while its drawn media waits for Wi-Fi, a result kept after the server refuses the login
 * and sent once the password is right, and the app's log file both shown and uploaded. setUp only
 * starts the app and the server; each test then connects with the password it needs, which is how
 * the wrong-password case is set up. Uploaded data is read back from the server's data folder
 * through StandIn.tenant and StandIn.json.
 */
package de.dalvorio.mQuestSurvey.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.logging.MQuestAndroidLoggingAdaptor;
import de.dalvorio.mQuestSurvey.survey.Interview;
import de.dalvorio.mQuestSurvey.testing.MQuestApp;
import de.dalvorio.mQuestSurvey.testing.TestQuestionnaires;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestStart;
import de.dalvorio.mQuestSurvey.ui.commands.MediaSyncCommando;
import de.dalvorio.mQuestSurvey.ui.controller.QuestioningController;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/** The upload after a survey, media held back until Wi-Fi, the start screen's result upload; HTTP 401. */
@RunWith(RobolectricTestRunner.class)
public class ServerUploadTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StandIn standIn;

	@Before
	public void setUp() throws Exception {
		MQuestApp.start();
		// No connect here, because each test chooses its own password.
		standIn = new StandIn(folder.getRoot().toPath());
	}

	@After
	public void tearDown() {
		standIn.close();
	}

	@Test
	public void resultGoesUpAfterTheSurveyItsNoteLaterOnWifi() throws Exception {
		standIn.connect("manual", StandIn.PASSWORD);
		// Uploads the result as soon as the survey ends, while the next setting lets media
		// responses go only over Wi-Fi.
		MQuestApp.properties().setUTF(MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING, "true", true);
		MQuestApp.properties().setUTF(MQuestConfigurationKeys.SYNC_MEDIA_RESPONSES_ONLY_ON_WIFI_CONNECTION, "true", true);
		TestQuestionnaires survey = new TestQuestionnaires("Survey");
		survey.question(1, 3, "City?");
		survey.question(2, 8, "Sketch").setChoiceType(18);
		survey.store();

		Interview interview = Interview.fromStartScreen();
		// Read before answering, because the sketch file stored on the device is named with this
		// result id.
		int resultId = QuestioningController.getInstance().getRecordResultID();
		interview.type("Bonn");
		interview.next();
		View note = interview.screen.findViewById(R.id.note_view);
		// Drawing needs the view to be laid out, which shows as a non-zero width.
		Interview.await("the note", () -> note.getWidth() > 0);
		Interview.draw(note, 10, 10, 50, 60, 80, 20);
		interview.next();
		File sketch = new File(MQuestApp.app().getFilesDir(), "media/Survey-q2-" + resultId + "!.png");
		// The drawn bytes are kept to compare with what the server receives later.
		byte[] drawn = Files.readAllBytes(sketch.toPath());
		interview.follow();

		Interview.await("the upload", () -> Files.exists(standIn.tenant("uploads/results/Survey/1.json")));
		assertEquals("Bonn", standIn.json("uploads/results/Survey/1.json").at("/responseList/0/responseText").asText());
		Interview.await("the start screen", () -> interview.follow() instanceof MQuestStart);
		assertTrue(Interview.results("Survey").isEmpty());
		// The result went up, but no media folder exists yet because the network is not Wi-Fi.
		assertFalse("media only on Wi-Fi", Files.exists(standIn.tenant("uploads/media")));

		ConnectivityManager network = MQuestApp.app().getSystemService(ConnectivityManager.class);
		NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
		shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		// Marks the active network as Wi-Fi, so the media sync is allowed to send the sketch.
		shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), wifi);
		new MediaSyncCommando(interview.screen, new String[] { "Survey - V1" }).startCommand();
		ServerDownloadTest.awaitDialog(I18NTexts.getI18NText("CHOICE_DIALOG_RESULTS_UPLOADED_TITLE"));
		// On the server the sketch is named Survey-q2-1.png, and its bytes must equal the drawing
		// read earlier.
		assertArrayEquals(drawn, Files.readAllBytes(standIn.tenant("uploads/media/Survey/Survey-q2-1.png")));
	}

	@Test
	public void aRejectedLoginKeepsTheResultForTheNextUpload() throws Exception {
		// A wrong password, so the server refuses the login.
		standIn.connect("manual", "wrong");
		// Limits the start screen's menu to these commands, resultupload among them.
		MQuestConfiguration.regCmds = "start;sync;resultupload";
		TestQuestionnaires survey = new TestQuestionnaires("Survey");
		survey.question(1, 3, "City?");
		survey.choices(survey.question(2, 1, "Transport?"), "Bus", "Train", "Bike");
		survey.choices(survey.question(3, 2, "Colours?"), "Red", "Blue", "Green", "White");
		survey.store();
		Interview interview = Interview.fromStartScreen();
		interview.type("Bonn");
		interview.next();
		interview.clickText("Train");
		interview.next();
		interview.clickText("Blue");
		interview.clickText("White");
		interview.next();
		interview.follow();

		MQuestStart start = Robolectric.buildActivity(MQuestStart.class).setup().get();
		MQuestApp.clickMenu(start, I18NTexts.getI18NText("START_SCREEN_RESULTUPLOAD_COMMAND_LABEL"));
		ServerDownloadTest.awaitDialog(I18NTexts.getI18NText("SYNC_AUTH_ERROR"));
		assertEquals(1, Interview.results("Survey").size());
		// The refused login left no uploads folder for Acme on the server.
		assertFalse(Files.exists(standIn.tenant("uploads")));

		// The correct password; the same start screen retries the upload.
		standIn.connect("manual", StandIn.PASSWORD);
		MQuestApp.clickMenu(start, I18NTexts.getI18NText("START_SCREEN_RESULTUPLOAD_COMMAND_LABEL"));
		ServerDownloadTest.awaitDialog(I18NTexts.getI18NText("CHOICE_DIALOG_RESULTS_UPLOADED_TITLE"));
		JsonNode uploaded = standIn.json("uploads/results/Survey/1.json").get("responseList");
		assertEquals("Bonn", uploaded.get(0).get("responseText").asText());
		// Transport got Train and Colours got Blue and White, so the expected [2] and [2, 4] show
		// that only the picked choices are uploaded, by their ids.
		assertEquals("just the chosen choices", "[2] [2, 4]", chosen(uploaded, 2) + " " + chosen(uploaded, 3));
		assertTrue(Interview.results("Survey").isEmpty());
	}

	/** The choice ids that the uploaded response to the question names. */
	private static List<Integer> chosen(JsonNode responses, int questionId) {
		// Collects in order across every response with that question id; a question without a
		// response gives an empty list.
		List<Integer> ids = new ArrayList<>();
		for (JsonNode response : responses) {
			if (response.get("questionId").asInt() == questionId) {
				response.get("choosenAnswerList").forEach(choice -> ids.add(choice.get("choiceId").asInt()));
			}
		}
		return ids;
	}

	@Test
	public void theLogIsShownAndGoesUpToTheServer() throws Exception {
		standIn.connect("manual", StandIn.PASSWORD);
		MQuestConfiguration.regCmds = "uploadlog;displaylog";
		MQuestStart start = Robolectric.buildActivity(MQuestStart.class).setup().get();
		// The log is read before any menu use, so the shown and uploaded text must start with, or
		// contain, this content.
		String log = new String(Files.readAllBytes(new File(MQuestAndroidLoggingAdaptor.getLogFilePath(start)).toPath()),
				StandardCharsets.UTF_8);
		assertTrue("the app's log file is written", log.contains("INFO"));

		MQuestApp.clickMenu(start, I18NTexts.getI18NText("START_SCREEN_DISPLAYLOG_COMMAND_LABEL"));
		AlertDialog shown = ServerDownloadTest.awaitDialog(I18NTexts.getI18NText("START_SCREEN_DISPLAYLOG_COMMAND_LABEL"));
		// startsWith, not equals, because more lines can be logged after the file was read.
		assertTrue(String.valueOf(shadowOf(shown).getMessage()).startsWith(log));

		MQuestApp.clickMenu(start, I18NTexts.getI18NText("START_SCREEN_UPLOADLOG_COMMAND_LABEL"));
		ServerDownloadTest.awaitDialog(I18NTexts.getI18NText("START_SCREEN_UPLOADLOG_COMMAND_LABEL"));
		try (Stream<Path> files = Files.walk(standIn.tenant("uploads"))) {
			// The uploaded file's name is not fixed, so the first regular file under a logs folder
			// is taken; if none exists, get throws and the test fails.
			String uploaded = new String(Files.readAllBytes(files.filter(f -> f.toString().contains("/logs/") && Files.isRegularFile(f)).findFirst().get()),
					StandardCharsets.UTF_8);
			assertTrue(uploaded.contains("Native DeviceId") && uploaded.contains(log));
		}
	}
}
