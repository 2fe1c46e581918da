package de.dalvorio.mQuestSurvey.traffic;

import static de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TrafficTicketTlvTest.directory;
import static de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.TrafficTicketTlvTest.tlv;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.survey.Interview;
import de.dalvorio.mQuestSurvey.testing.TestQuestionnaires;
import de.dalvorio.mQuestSurvey.testing.TrafficFixture;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.NfcTicketReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * NFC into a question on a device with NFC turned on. The hardware's part is the intent Android delivers to the survey
 * screen: a tag (for eTickets an ISO-DEP card answering the reader's commands with the records given here) or an NDEF
 * message.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficNfcTest {

	/** the records of the card: SFI 1 the application directory, SFI 2 the separate permission data */
	static byte[] directory, separateData;

	/**
	 * The survey screen reads NFC only on a device that has the feature, the permission and an
	 * enabled adapter.
	 */
	@Before
	public void setUp() throws Exception {
		TrafficFixture.freshApp();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.NFC);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
	}

	@Test
	@Config(shadows = Card.class)
	public void anETicketIsReadIntoTheQuestion() throws Exception {
		// Static because Robolectric creates the Card shadow itself; transceive reads the records
		// from here.
		directory = directory(2, 0);
		separateData = tlv(0xEA, tlv(0x85, new byte[53], new byte[] { 1, 0, 0x12, 0x67, 0, 100 },
				new byte[] { 2, 1, 0x11, 0x70, 0, 100 }, new byte[18]));
		TestQuestionnaires tickets = new TestQuestionnaires("Tickets");
		tickets.question(1, 3, "Ticket products").setChoiceType(27);
		// The property lines make the question read an eTicket and choose which ticket field
		// becomes its answer.
		tickets.questions.get(0).setProperties("questioning_question_nfc_reader=true\nquestioning_question_nfc_eticket_field=product");
		tickets.question(2, 3, "Ticket route").setChoiceType(27);
		tickets.questions.get(1).setProperties("questioning_question_nfc_reader=true\nquestioning_question_nfc_eticket_field=MDV:route");
		tickets.store();
		Interview interview = Interview.fromStartScreen();

		deliver(interview, new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, isoDepTag()));
		// Reading the card runs off the main thread, so the test waits for the answer to appear.
		Interview.await("the ticket", () -> answer(interview).length() > 0);
		assertEquals("1000;1001", answer(interview));

		interview.next();
		// Each question needs its own tag delivery. The card answers with the same records both
		// times.
		deliver(interview, new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, isoDepTag()));
		Interview.await("the route", () -> answer(interview).length() > 0);
		assertEquals("1/4711 - 2/70000", answer(interview));
	}

	@Test
	public void anNdefTextTagIsReadIntoTheQuestion() throws Exception {
		TestQuestionnaires tags = new TestQuestionnaires("Tags");
		tags.question(1, 3, "Seat tag").setChoiceType(27);
		tags.questions.get(0).setProperties("questioning_question_general_nfc_reader=true");
		tags.store();
		Interview interview = Interview.fromStartScreen();
		// The scan button arms the general reader before the tag arrives.
		interview.click(R.id.nfc_scan_button);

		NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", "Seat 12B"));
		deliver(interview, new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { message }));
		TextView lastScan = interview.screen.findViewById(R.id.tv_nfc_last_scan);
		Interview.await("the scan", () -> lastScan.getText().toString().endsWith("Seat 12B"));

		// the foreground dispatch has no filters: Android delivers an NDEF tag as a discovered tag
		interview.click(R.id.nfc_scan_button);
		NdefMessage next = new NdefMessage(NdefRecord.createTextRecord("en", "Seat 7A"));
		deliver(interview, new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { next }));
		Interview.await("the second scan", () -> ((TextView) interview.screen.findViewById(R.id.tv_nfc_last_scan)).getText()
				.toString().endsWith("Seat 7A"));
	}

	/** The text field of the question shown (the survey list binds the answer into a new one). */
	private static String answer(Interview interview) {
		return Interview.views(interview.screen.getWindow().getDecorView(), EditText.class).get(0).getText().toString();
	}

	/** As Android delivers a tag to the survey screen that has the NFC foreground dispatch (single top). */
	private static void deliver(Interview interview, Intent intent) {
		// Delivers the tag the way Android hands it to a single-top screen that holds the
		// foreground dispatch: through onNewIntent, without a new screen.
		new Instrumentation().callActivityOnNewIntent(interview.screen, intent);
		Interview.await("the main thread", () -> true);
	}

	private static Tag isoDepTag() {
		// Tag has no public constructor, so the hidden static factory is called through
		// reflection. There is one empty extras Bundle for its one technology.
		return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
				ClassParameter.from(byte[].class, new byte[] { 4, 1, 2, 3 }),
				ClassParameter.from(int[].class, new int[] { 3 /* TagTechnology.ISO_DEP */ }),
				ClassParameter.from(Bundle[].class, new Bundle[] { new Bundle() }),
				ClassParameter.from(long.class, 0L));
	}

	/** A VDV-KA card: answers SELECT of the application and READ RECORD of SFI 1 and 2 with status 9000. */
	@Implements(IsoDep.class)
	public static class Card extends ShadowIsoDep {
		@Override
		@Implementation
		protected byte[] transceive(byte[] apdu) {
			// ISO 7816-4 SELECT (INS A4): Lc is at byte 4 and the AID follows from byte 5. Only
			// the VDV-KA application's AID is answered with 9000.
			if (apdu[1] == (byte) 0xA4 && Arrays.equals(Arrays.copyOfRange(apdu, 5, 5 + apdu[4]), NfcTicketReader.VDV_KA_AID)) {
				return new byte[] { (byte) 0x90, 0 };
			}
			// READ RECORD (INS B2) carries the SFI in the top five bits of P2. The record number
			// in P1 is ignored, so every record of a file is the same.
			byte[] record = apdu[1] == (byte) 0xB2 ? ((apdu[3] >> 3) == 1 ? directory : (apdu[3] >> 3) == 2 ? separateData : null) : null;
			if (record == null) {
				// 6A82 tells the reader that the file or record was not found.
				return new byte[] { 0x6A, (byte) 0x82 };
			}
			// A response is the record followed by status 9000.
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			answer.writeBytes(record);
			answer.write(0x90);
			answer.write(0);
			return answer.toByteArray();
		}
	}
}
