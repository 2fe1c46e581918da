/*
 * Drives the start screen's download and delete commands against questionnaires stored on a
 * StandIn server, checking what ends up in the local questionnaire store. The first test publishes
 * two questionnaires, ticks one in the list screen, confirms, and checks its attachments, ACL
 * entries and start-screen task before deleting it again. The second removes the chosen
 * questionnaire's file from the server between listing and OK, and expects the missing-file
 * dialog. The helpers `choose`, `ok`, `labels` and `awaitDialog` share one pattern: read the
 * activity the start screen started for a result, act in it, then feed its result back by hand.
 */
package de.dalvorio.mQuestSurvey.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.survey.Interview;
import de.dalvorio.mQuestSurvey.testing.MQuestApp;
import de.dalvorio.mQuestSurvey.testing.TestQuestionnaires;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestStart;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** Questionnaire list, download of the chosen ones with attachments and ACLs, deletion; from the start screen. */
@RunWith(RobolectricTestRunner.class)
public class ServerDownloadTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StandIn standIn;
	private IQuestionnaireDAO questionnaires;

	@Before
	public void setUp() throws Exception {
		// The questionnaire store is taken from the started app, so assertions see exactly what
		// the download wrote.
		questionnaires = MQuestApp.start().getQnnaireDAO();
		// Connects with the right password so downloads go through without a login screen.
		standIn = new StandIn(folder.getRoot().toPath()).connect("manual", StandIn.PASSWORD);
	}

	@After
	public void tearDown() {
		standIn.close();
	}

	@Test
	public void downloadsTheChosenQuestionnaireWithAttachmentsAndDeletesIt() throws Exception {
		TestQuestionnaires kunden = new TestQuestionnaires("Kunden");
		kunden.choices(kunden.question(1, 1, "Transport?"), "Bus", "Train");
		kunden.question(2, 3, "City?").setAutoCompletionList("cities.acl");
		// Publishes this questionnaire as version 3; the list labels it "Kunden - V3".
		standIn.questionnaire(kunden, 3);
		// The ACL named by question 2 is placed under the questionnaire's version folder, at the
		// server path the download reads attachments from.
		standIn.put("Acme/questionnaires/Kunden/3/attachments/acl/cities.acl", TestQuestionnaires.acl(TestQuestionnaires.texts("Berlin", "Bonn")));
		standIn.put("Acme/questionnaires/Kunden/3/attachments/mediaAttachment/info.txt", "Welcome");
		TestQuestionnaires other = new TestQuestionnaires("Other");
		other.question(1, 3, "Name?");
		standIn.questionnaire(other, 1);

		MQuestStart start = Robolectric.buildActivity(MQuestStart.class).setup().get();
		MQuestApp.clickMenu(start, I18NTexts.getI18NText("START_SCREEN_DOWNLOAD_COMMAND_LABEL"));
		Activity list = choose(start, "Kunden - V3");
		// Both server questionnaires are listed, in this order, although only one is ticked.
		assertEquals(List.of("Kunden - V3", "Other - V1"), labels(list));
		ok(list, start, false);
		awaitDialog(I18NTexts.getI18NText("CHOICE_DIALOG_QUESTIONIGS_DOWNLOADED_TITLE"));

		// Only the ticked questionnaire is stored; "Other" stays on the server.
		assertArrayEquals(new String[] { "Kunden" }, questionnaires.getQuestionnaireList());
		assertEquals(new TreeSet<>(List.of("cities.acl", "info.txt")),
				new TreeSet<>(questionnaires.getQuestionnaireAttachmentsMetaData("Kunden").keySet()));
		// Media attachments land in the attachment base under mqAttach/<questionnaire>/ with their
		// original name and content.
		assertEquals("Welcome", Files.readString(new File(AbstractEnvAdaptorFactory.getAttachmentFileAdaptor().getAttachmentFileBase(),
				"mqAttach/Kunden/info.txt").toPath()));
		// Looking up "Bonn" in the downloaded cities.acl must find exactly one entry, proving the
		// list was imported and not only copied.
		assertEquals(1, AbstractQuestioningBaseFactory.getInstance().getAutoCompeletionDAO()
				.getAccurateACLEntry("- none -", "Kunden", "cities.acl", "Bonn", false, null, null, null, false, -1).length);
		Interview.await("the task on the start screen", () -> {
			// A new start screen is built on every poll, because only a freshly set up screen
			// loads the current task list.
			ListView tasks = Robolectric.buildActivity(MQuestStart.class).setup().get().findViewById(R.id.mquest_start_task_list);
			return tasks.getAdapter() != null && tasks.getAdapter().getCount() == 1;
		});

		MQuestApp.clickMenu(start, I18NTexts.getI18NText("START_SCREEN_DELETE_QNING_COMMAND_LABEL"));
		Activity delete = choose(start, "Kunden - V3");
		// Deleting needs the extra Yes in the confirmation dialog, unlike the download.
		ok(delete, start, true);
		// Deletion finishes asynchronously, so the list is polled until it is empty before the
		// other checks run.
		Interview.await("deletion", () -> questionnaires.getQuestionnaireList().length == 0);
		assertFalse(questionnaires.existsQuestionnaire("Kunden"));
		assertTrue(questionnaires.getQuestionnaireAttachmentsMetaData("Kunden").isEmpty());
	}

	/** 202 + code 2005: the chosen questionnaire was removed from the server after the list was shown. */
	@Test
	public void aQuestionnaireRemovedFromTheServerIsReportedAsMissing() throws Exception {
		TestQuestionnaires gone = new TestQuestionnaires("Gone");
		gone.question(1, 3, "Name?");
		standIn.questionnaire(gone, 1);
		MQuestStart start = Robolectric.buildActivity(MQuestStart.class).setup().get();
		MQuestApp.clickMenu(start, I18NTexts.getI18NText("START_SCREEN_DOWNLOAD_COMMAND_LABEL"));
		Activity list = choose(start, "Gone - V1");
		// The file is removed after the list was fetched but before OK, so the download request
		// fails on the server side.
		Files.delete(standIn.tenant("questionnaires/Gone/1/questionnaire.json"));
		ok(list, start, false);

		awaitDialog(I18NTexts.getI18NText("FILE_DOES_NOT_EXIST_TITLE"));
		// The failed download must leave nothing behind locally.
		assertFalse(questionnaires.existsQuestionnaire("Gone"));
	}

	/** Opens the list screen the start screen started for a result and ticks the entry. */
	static Activity choose(MQuestStart start, String label) throws Exception {
		// Each call consumes the next recorded start, so calls must follow the screens in the
		// order they were started.
		ShadowActivity shadow = shadowOf(start);
		Interview.await("a list screen", () -> shadow.peekNextStartedActivityForResult() != null);
		Intent intent = shadow.getNextStartedActivityForResult().intent;
		Activity list = MQuestApp.open(intent);
		ListView view = list.findViewById(android.R.id.list);
		// The label must be listed: indexOf gives -1 for a missing one, and no item is clicked
		// then.
		int position = labels(list).indexOf(label);
		// The position doubles as the item id, which is enough for a click on an array-backed
		// list.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
		return list;
	}

	/** Presses OK (and Yes in the confirmation), hands the screen's result to the start screen. */
	static void ok(Activity list, MQuestStart start, boolean confirm) {
		// Every button labelled "OK" anywhere in the view tree is clicked, not only the first.
		for (android.view.View v : Interview.views(list.getWindow().getDecorView())) {
			if (v instanceof Button && "OK".contentEquals(((Button) v).getText())) {
				v.performClick();
			}
		}
		if (confirm) {
			((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Lets the click on Yes run its posted work before the result is read.
			ShadowLooper.idleMainLooper();
		}
		// The list's own intent identifies the request to the start screen; its result code and
		// data are passed on as the list set them.
		shadowOf(start).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	static List<String> labels(Activity list) {
		ListView view = list.findViewById(android.R.id.list);
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// Items are turned into text with String.valueOf, giving the same labels the tests
			// compare against, in adapter order.
			labels.add(String.valueOf(view.getAdapter().getItem(i)));
		}
		return labels;
	}

	/** Waits for the app's dialog with the title and returns it. */
	static AlertDialog awaitDialog(String title) {
		// getTitle returns a CharSequence, so the title is compared with contentEquals rather than
		// equals.
		Interview.await("dialog " + title, () -> DialogFactory.getCurrentActiveDialog() != null
				&& title.contentEquals(shadowOf(DialogFactory.getCurrentActiveDialog()).getTitle()));
		return DialogFactory.getCurrentActiveDialog();
	}
}
