/*
 * Exercises OIDC sign-in against a StandIn server from three entry points: the settings screen's
 * connection test, the start screen's sync, and a composite question screen's survey-data button.
 * In each case an AuthActivity is started for a result. `signIn` loads its page URL, posts the
 * login form over HTTP, and hands the redirect back to the WebView client, after which the result
 * is passed up the chain by hand. The second test shortens the access token's lifetime to check
 * refresh before sync and log upload, then logs out with data deletion. `grant` reads the server's
 * record of issued tokens from the temporary folder, so user, revocation and token identity can be
 * checked from outside the app.
 */
package de.dalvorio.mQuestSurvey.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.webkit.WebView;

import com.fasterxml.jackson.databind.JsonNode;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.auth.AuthActivity;
import de.dalvorio.mQuestSurvey._mq.auth.Authenticathor;
import de.dalvorio.mQuestSurvey._mq.auth.Token;
import de.dalvorio.mQuestSurvey.survey.Interview;
import de.dalvorio.mQuestSurvey.testing.MQuestApp;
import de.dalvorio.mQuestSurvey.testing.TestQuestionnaires;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestStart;
import de.dalvorio.mQuestSurvey.ui.activities.ShowAdminOptions;
import de.dalvorio.mQuestSurvey.ui.activities.logins.ShowLoginActivity;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

/** OIDC login (AuthActivity's WebView, token endpoint), refresh, logout and wipe; survey-data request. */
@RunWith(RobolectricTestRunner.class)
public class ServerOidcTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StandIn standIn;

	@Before
	public void setUp() throws Exception {
		MQuestApp.start();
		// Every test here starts with OIDC as the login mode and no token.
		standIn = new StandIn(folder.getRoot().toPath()).connect("oidc", null);
	}

	@After
	public void tearDown() {
		standIn.close();
	}

	@Test
	public void settingsScreenSignsInThroughTheLoginPageThenTestsTheConnection() throws Exception {
		ShowAdminOptions settings = Robolectric.buildActivity(ShowAdminOptions.class).setup().get();
		settings.findViewById(R.id.admin_options_test).performClick();
		Interview.await("the login screen", () -> shadowOf(settings).peekNextStartedActivityForResult() != null);
		Intent loginIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
		ShowLoginActivity login = MQuestApp.open(loginIntent);
		Interview.await("the sign-in page", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
		Intent authIntent = shadowOf(login).getNextStartedActivityForResult().intent;
		// The login screen itself starts AuthActivity, so the chain is settings → login →
		// AuthActivity, and results travel back the same way.
		AuthActivity auth = signIn(authIntent);
		shadowOf(login).receiveResult(authIntent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
		// The login screen reports success with 511 once it has exchanged the code for a token.
		Interview.await("the token", () -> shadowOf(login).getResultCode() == 511);
		Token token = Authenticathor.getToken(MQuestApp.app());
		assertEquals(StandIn.USER, token.getPreferredUsername());
		// The issuer is the server's own URL plus the realm path, so it changes with the port the
		// server runs on.
		assertEquals(standIn.url() + "/auth/realms/acme", token.getIssuer());
		// The server's grant record for the issued access token names the signed-in user.
		assertEquals("anna", grant(token.getAccessToken()).get("user").asText());

		shadowOf(settings).receiveResult(loginIntent, 511, null);
		assertEquals(I18NTexts.getI18NText("DETAILS_DIALOG_REACHABLE"), ServerConnectionTest.serverState());
	}

	/** The start screen's sync signs in; sync and log upload refresh the expired access token; the logout wipes and revokes. */
	@Test
	public void startScreenSyncSignsInRefreshesTheExpiredTokenAndLogoutWipesTheData() throws Exception {
		// With a 2-second access token, the 2100 ms sleeps below are enough to make it expire
		// between steps.
		standIn.put("server.properties", "accessTokenSeconds=2\n");
		// Enables these four commands in the start screen's menu.
		MQuestConfiguration.regCmds = "start;sync;uploadlog;logout";
		// Makes logout also remove stored questionnaires, which the final assertion checks.
		MQuestApp.properties().setUTF("delete_data_on_logout", "true", true);
		TestQuestionnaires survey = new TestQuestionnaires("Survey");
		survey.question(1, 3, "City?");
		// Stored locally as well as published below, so sync and logout have data to act on.
		survey.store();
		standIn.questionnaire(survey, 1);
		MQuestStart start = Robolectric.buildActivity(MQuestStart.class).setup().get();
		MQuestApp.clickMenu(start, I18NTexts.getI18NText("START_SCREEN_SYNC_COMMAND_LABEL"));
		Interview.await("the sign-in page", () -> shadowOf(start).peekNextStartedActivityForResult() != null);
		Intent authIntent = shadowOf(start).getNextStartedActivityForResult().intent;
		AuthActivity auth = signIn(authIntent);
		shadowOf(start).receiveResult(authIntent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
		awaitSyncReport();
		// Kept to prove the later sync received a new access token rather than reusing this one.
		String first = Authenticathor.getToken(MQuestApp.app()).getAccessToken();

		Thread.sleep(2100); // the access token expires: the next sync refreshes it first
		MQuestApp.clickMenu(start, I18NTexts.getI18NText("START_SCREEN_SYNC_COMMAND_LABEL"));
		awaitSyncReport();
		assertNotEquals(first, Authenticathor.getToken(MQuestApp.app()).getAccessToken());

		Thread.sleep(2100); // expired again: the start screen's log upload refreshes it first too
		// Counts the uploaded log files before the upload; the folder may not exist yet, and then
		// the count is 0.
		long logs = count(standIn.tenant("uploads/logs"));
		MQuestApp.clickMenu(start, I18NTexts.getI18NText("START_SCREEN_UPLOADLOG_COMMAND_LABEL"));
		// The upload's result dialog uses the command's own label as its title.
		ServerDownloadTest.awaitDialog(I18NTexts.getI18NText("START_SCREEN_UPLOADLOG_COMMAND_LABEL"));
		assertEquals(logs + 1, count(standIn.tenant("uploads/logs")));
		// Read before logout, which empties the stored tokens, so the grant record can still be
		// looked up afterwards.
		String refresh = MQuestApp.properties().getUTF("mqkc_refresh_token", true, true);

		MQuestApp.clickMenu(start, I18NTexts.getI18NText("START_SCREEN_LOGOUT_COMMAND_LABEL"));
		Interview.await("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Both effects are needed: the stored access token is emptied, and the server has marked
		// the refresh token revoked.
		Interview.await("the logout", () -> Authenticathor.getToken(MQuestApp.app()).getAccessToken().isEmpty()
				&& grant(refresh).get("revoked").asBoolean());
		// With delete_data_on_logout set, no questionnaire is left locally.
		assertEquals(0, AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO().getQuestionnaireList().length);
	}

	/** The cloud button of a composite screen signs in, then fills its fields from the survey-data proxy; 404: no data. */
	@Test
	public void surveyDataRequestFillsTheFieldsFromTheDataProxy() throws Exception {
		// The server's survey data answers customer 4711 with city Bonn and has no entry for any
		// other customer.
		standIn.put("Acme/surveydata.json", "[{\"query\": {\"customer\": \"4711\"}, \"response\": {\"city\": \"Bonn\"}}]");
		TestQuestionnaires survey = new TestQuestionnaires("Survey");
		survey.qn.setElementproperties("survey_data_request_endpoint=" + standIn.url() + "/dataproxy");
		// The chapter's questions share one composite screen whose request button sends question
		// 11's answer as "customer" and writes the "city" response into question 12.
		survey.chapter(10, "Customer").setElementProperties("composite=true\nsurvey_data_request=true");
		survey.question(11, 3, "Customer no.?").setProperties("survey_data_request_context=true\nsurvey_data_request_context_key=customer");
		survey.question(12, 3, "City?").setProperties("survey_data_request_response_key=city");
		survey.chapter(20, "End");
		survey.question(21, 5, "Bye");
		survey.store();

		Interview interview = Interview.fromStartScreen();
		List<EditText> fields = Interview.views(interview.screen.getWindow().getDecorView(), EditText.class);
		// A customer number with no entry, used to check the not-found case first.
		fields.get(0).setText("0000");
		View cloud = cloudButton(interview);
		cloud.performClick();
		// not signed in yet: the question screen signs in first, then asks
		Intent[] authIntent = new Intent[1];
		// Each poll consumes one recorded start, so other started activities are skipped until an
		// AuthActivity shows up; its intent is kept through the array because the lambda cannot
		// assign a local.
		Interview.await("the sign-in page", () -> {
			ShadowActivity.IntentForResult started = shadowOf(interview.screen).getNextStartedActivityForResult();
			authIntent[0] = started == null ? null : started.intent;
			return started != null && AuthActivity.class.getName().equals(started.intent.getComponent().getClassName());
		});
		AuthActivity auth = signIn(authIntent[0]);
		shadowOf(interview.screen).receiveResult(authIntent[0], shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
		shadowOf(MQuestApp.app()).clearNextStartedActivities(); // the sign-in page is no screen of the survey
		// After sign-in the pending request is sent, and 0000 gets the not-found message.
		Interview.await("no data", () -> I18NTexts.getI18NText("SURVEY_DATA_REQUEST_NOT_FOUND").equals(Interview.dialogMessage()));
		fields.get(0).setText("4711");
		cloud.performClick();
		System.gc(); // the request holds its callback weakly: the screen must keep it
		Interview.await("the data", () -> "Bonn".contentEquals(
				Interview.views(interview.screen.getWindow().getDecorView(), EditText.class).get(1).getText()));
		// After two next steps the interview is finished, and the first stored result for Survey
		// holds both answers.
		interview.next();
		interview.next();
		IBResult result = Interview.results("Survey").get(0);
		assertEquals(List.of("4711", "Bonn"), List.of(Interview.answer("Survey", result, 11), Interview.answer("Survey", result, 12)));
	}

	private static View cloudButton(Interview interview) {
		// The survey-data button is found by its content description; only the one with a click
		// listener counts.
		for (View v : Interview.views(interview.screen.getWindow().getDecorView())) {
			if ("button_show_help".contentEquals(String.valueOf(v.getContentDescription())) && v.hasOnClickListeners()) {
				return v;
			}
		}
		// Fails the test when the composite screen shows no such button.
		throw new AssertionError("no survey-data button");
	}

	private void awaitSyncReport() {
		// Remembers the dialog already showing, so a report left over from an earlier sync cannot
		// satisfy this wait.
		AlertDialog before = DialogFactory.getCurrentActiveDialog();
		Interview.await("the sync report", () -> DialogFactory.getCurrentActiveDialog() != before
				&& I18NTexts.getI18NText("SYNC_LOG_SUCCESS_ENTRIES").contentEquals(shadowOf(DialogFactory.getCurrentActiveDialog()).getTitle()));
	}

	private static long count(Path folder) throws java.io.IOException {
		if (!Files.isDirectory(folder)) {
			return 0;
		}
		// Walks subfolders too; the stream is closed by try-with-resources.
		try (Stream<Path> files = Files.walk(folder)) {
			return files.filter(Files::isRegularFile).count();
		}
	}

	/** The stand-in's record of an issued token. */
	private JsonNode grant(String token) {
		try {
			// Grants are keyed by token string. For an unknown token, Jackson's path returns a
			// missing node, whose asText is empty and asBoolean false, so waits keep polling
			// instead of failing.
			return StandIn.JSON.readTree(folder.getRoot().toPath().resolve(".stub/grants.json").toFile()).path(token);
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** AuthActivity shows the login page of the intent; the user signs in; the page redirects to the app. */
	static AuthActivity signIn(Intent authIntent) throws Exception {
		AuthActivity auth = MQuestApp.open(authIntent);
		WebView web = auth.findViewById(R.id.auth_webview);
		ShadowWebView page = shadowOf(web);
		// Robolectric's WebView only records the URL it was asked to load, so the page is fetched
		// and submitted by the test.
		Interview.await("the page loaded", () -> page.getLastLoadedUrl() != null);
		String redirect = signIn(page.getLastLoadedUrl(), StandIn.USER, StandIn.PASSWORD);
		// Handing the redirect to the activity's WebView client must be intercepted (true); this
		// is where the activity finishes the login.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, redirect));
		assertEquals(AuthActivity.RES_OIDC_LOGIN_OK, shadowOf(auth).getResultCode());
		return auth;
	}

	/** What the user does on the login page: its form posted with the credentials; returns the redirect. */
	static String signIn(String pageUrl, String user, String password) throws Exception {
		HttpURLConnection page = (HttpURLConnection) new URL(pageUrl).openConnection();
		String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// Takes the action of the last form in the page and unescapes &amp;. For example,
		// action="/login?x=1&amp;y=2" becomes "/login?x=1&y=2". If there is no form, the whole
		// HTML is left as the action.
		String action = html.replaceFirst("(?s).*<form[^>]*action=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
		// The action is resolved against the page URL, so relative actions work.
		HttpURLConnection post = (HttpURLConnection) new URL(new URL(pageUrl), action).openConnection();
		// Redirects are not followed, so the 302 and its Location header can be read directly.
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(("username=" + URLEncoder.encode(user, StandardCharsets.UTF_8) + "&password="
					+ URLEncoder.encode(password, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
		}
		// A successful login answers with a redirect; any other code fails here.
		assertEquals(302, post.getResponseCode());
		return post.getHeaderField("Location");
	}

	@Test
	public void aTokenInTheUrlSafeAlphabetNamesTheUser() {
		// payload {"preferred_username":"anna","name":">>>"} in base64url: '-' where base64 has '+'
		Token token = Token.from("{\"access_token\":\"eyQaoUjfSbNXDvK3KjS7.eyJwcmVmZXJyZWRfdXNlcm5hbWUiOiJhbm5hIiwibmFtZSI6Ij4-PiJ9.sig\","
				+ "\"expires_in\":300,\"refresh_expires_in\":1800,\"refresh_token\":\"r\",\"token_type\":\"Bearer\",\"id_token\":\"i\","
				+ "\"not-before-policy\":0,\"session_state\":\"s\",\"scope\":\"openid\"}");
		assertEquals("anna", token.getPreferredUsername());
	}
}
