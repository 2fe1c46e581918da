/*
 * Runs the settings screen's connection test against a StandIn server, once with no stored
 * password and once with a wrong one. In the first case the click starts the login screen. Its
 * dialog takes the password, the login's result is handed back to the settings screen, and then
 * the test reports the server as reachable. In the second case no login screen is handled, and the
 * connection test dialog reports the server as unreachable with an authentication error.
 * `serverState` and `text` read the fields of that dialog and are also used by the OIDC tests.
 */
package de.dalvorio.mQuestSurvey.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.survey.Interview;
import de.dalvorio.mQuestSurvey.testing.MQuestApp;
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
import org.robolectric.shadows.ShadowLooper;

/** The connection test of the settings screen, with the login it asks for; a wrong password (HTTP 401). */
@RunWith(RobolectricTestRunner.class)
public class ServerConnectionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Created fresh for each test in the rule's temporary folder and closed after it, so no state
	 * carries over between tests.
	 */
	private StandIn standIn;

	@Before
	public void setUp() throws Exception {
		MQuestApp.start();
		standIn = new StandIn(folder.getRoot().toPath());
	}

	@After
	public void tearDown() {
		standIn.close();
	}

	@Test
	public void asksForThePasswordThenReachesTheServer() throws Exception {
		// With null as the second argument, the test click leads to the login screen instead of
		// straight to a result.
		standIn.connect("manual", null);
		ShowAdminOptions settings = Robolectric.buildActivity(ShowAdminOptions.class).setup().get();
		settings.findViewById(R.id.admin_options_test).performClick();
		// The settings screen starts the login for a result. Robolectric only records that start,
		// so the test opens the recorded intent itself.
		Interview.await("the login screen", () -> shadowOf(settings).peekNextStartedActivityForResult() != null);
		Intent loginIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
		ShowLoginActivity login = MQuestApp.open(loginIntent);

		AlertDialog dialog = DialogFactory.getCurrentActiveDialog();
		// The login dialog is prefilled with the configured user; only the password has to be
		// typed.
		assertEquals(StandIn.USER, ((EditText) dialog.findViewById(R.id.login_dialog_user_input)).getText().toString());
		((EditText) dialog.findViewById(R.id.login_dialog_password_input)).setText(StandIn.PASSWORD);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the tasks the OK click posted to the main looper before the wait begins.
		ShadowLooper.idleMainLooper();
		Interview.await("the login result", () -> shadowOf(login).getResultCode() == 511);
		// The stored gateway password is kept encoded: decrypting it must give back exactly what
		// was typed.
		assertEquals(StandIn.PASSWORD, AbstractQuestioningBaseFactory.getInstance().getCxStringEncoder().decrypt(
				MQuestApp.properties().getUTF(MQuestConfigurationKeys.GATEWAY_PASSWORD, true, false)));
		// Robolectric does not deliver activity results, so the login's code 511 is passed to the
		// settings screen by hand; this is what lets it go on with the test.
		shadowOf(settings).receiveResult(loginIntent, 511, null);

		assertEquals(I18NTexts.getI18NText("DETAILS_DIALOG_REACHABLE"), serverState());
	}

	@Test
	public void aWrongPasswordIsReportedAsLoginFailure() throws Exception {
		standIn.connect("manual", "wrong");
		Robolectric.buildActivity(ShowAdminOptions.class).setup().get().findViewById(R.id.admin_options_test).performClick();

		assertEquals(I18NTexts.getI18NText("DETAILS_DIALOG_UNREACHABLE"), serverState());
		assertEquals(I18NTexts.getI18NText("SYNC_AUTH_ERROR"), text(R.id.details_dialog_qs_error_details));
	}

	/** The server line of the connection test's dialog once the test has answered. */
	static String serverState() {
		// The dialog can already be showing with an empty server line. Only its title together
		// with a non-empty reachable message marks the test as answered.
		Interview.await("the connection test", () -> DialogFactory.getCurrentActiveDialog() != null
				&& I18NTexts.getI18NText("CONFIG_TESTING_TITLE").contentEquals(shadowOf(DialogFactory.getCurrentActiveDialog()).getTitle())
				&& text(R.id.details_dialog_qs_reachable_msg).length() > 0);
		return text(R.id.details_dialog_qs_reachable_msg);
	}

	/**
	 * Reads a text field of whichever dialog is active at call time; the caller must have waited
	 * for the right dialog first.
	 */
	static String text(int id) {
		return ((TextView) DialogFactory.getCurrentActiveDialog().findViewById(id)).getText().toString();
	}
}
