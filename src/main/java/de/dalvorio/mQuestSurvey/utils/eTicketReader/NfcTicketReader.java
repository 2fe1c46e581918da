package de.dalvorio.mQuestSurvey.utils.eTicketReader;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.ApplicationDirectory.ApplicationDirectory;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.General.LocationID;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Network;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Permission.DirectoryEntryPermission;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.SeparateData.List;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.SeparateData.SeparateDataPermission;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.SeparateData.SeparateDataPermissionStaticPart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Reads VDV-KA eTickets (ISO 14443-4 / {@link IsoDep}) with the NFC foreground dispatch of the survey screen.
 * <p>
 * Card dialogue ({@link #readCard(IsoDep)}): SELECT of the VDV-KA application ({@link #VDV_KA_AID}), READ RECORD 1
 * of SFI 1 (the application directory, tag E0, with its permission entries E9) and READ RECORD 1 of SFI 2 (the
 * separate permission data, tag EA). ISO 7816-4 status words 61xx (GET RESPONSE) and 6Cxx (repeat with Le) are
 * followed. The bytes read are handed to {@link #parseTicket(byte[], byte[], String)}, which makes the answer text.
 */
public class NfcTicketReader {

	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(NfcTicketReader.class.getName());

	/** NFC is available and the foreground dispatch is enabled. */
	public static final int NFC_ENABLED = 100;
	/** The device has NFC, but it is turned off (or the dispatch could not be enabled). */
	public static final int NFC_DISABLED = 101;
	/** The device has no NFC. */
	public static final int NFC_NOT_AVAILABLE = 102;
	/** The question names no ticket field ({@link NfcReader#getElementPropertyForeTicket}). */
	public static final int NO_TICKET_PROPERTY = 103;
	/** The intent carries no ISO-DEP tag. */
	public static final int NO_TAG = 104;
	/** Reading has started; the result arrives at the {@link IReadNfcComplete}. */
	public static final int READ_STARTED = 105;

	/** AID of the VDV-KA application. */
	public static final byte[] VDV_KA_AID = {(byte) 0xD2, 0x76, 0x00, 0x01, 0x35, 0x4B, 0x41, 0x4E, 0x4D, 0x30, 0x31, 0x00};

	/** Short file identifier of the application directory record (E0). */
	public static final int SFI_APPLICATION_DIRECTORY = 1;
	/** Short file identifier of the separate permission data record (EA). */
	public static final int SFI_SEPARATE_DATA = 2;

	private static final int SW_OK = 0x9000;
	private static final int CONNECT_TIMEOUT_MS = 3000;

	private NfcTicketReader() {
	}

	/**
	 * Lets the survey screen receive ISO-DEP tags while it is in the foreground (call in onResume).
	 *
	 * @param context
	 *            the survey activity
	 * @return {@link #NFC_ENABLED}, {@link #NFC_DISABLED} or {@link #NFC_NOT_AVAILABLE}
	 */
	public static int setupForegroundDispatch(Context context, NfcAdapter adapter) {
		if (adapter == null || !(context instanceof Activity)) {
			return NFC_NOT_AVAILABLE;
		}
		if (!adapter.isEnabled()) {
			return NFC_DISABLED;
		}
		Activity activity = (Activity) context;
		try {
			Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// mutable: the NFC service adds the tag to the intent
			int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
			PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, flags);
			IntentFilter[] filters = new IntentFilter[] {new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)};
			String[][] techLists = new String[][] {new String[] {IsoDep.class.getName()}};
			adapter.enableForegroundDispatch(activity, pendingIntent, filters, techLists);
			return NFC_ENABLED;
		} catch (RuntimeException e) {
			log.error("Could not enable the NFC foreground dispatch", e);
			return NFC_DISABLED;
		}
	}

	/**
	 * Ends the foreground dispatch (call in onPause).
	 */
	public static void stopForegroundDispatch(Context context, NfcAdapter adapter) {
		if (adapter == null || !(context instanceof Activity)) {
			return;
		}
		try {
			adapter.disableForegroundDispatch((Activity) context);
		} catch (RuntimeException e) {
			log.info("Could not disable the NFC foreground dispatch: " + e);
		}
	}

	/**
	 * Reads the ticket on the tag of the intent in a background thread and reports the text of the configured field
	 * to the callback on the UI thread.
	 *
	 * @param intent
	 *            the NFC intent (extra {@link NfcAdapter#EXTRA_TAG})
	 * @param callback
	 *            receives the text or the error
	 * @param context
	 *            the survey activity
	 * @param ticketProperty
	 *            the value of {@link NfcReader#getElementPropertyForeTicket}
	 * @return {@link #NO_TICKET_PROPERTY} if ticketProperty is missing, {@link #NO_TAG} if the intent has no ISO-DEP tag
	 *         (the callback gets an error), else {@link #READ_STARTED}
	 */
	public static int startReader(Intent intent, final IReadNfcComplete callback, Context context, final String ticketProperty) {
		if (ticketProperty == null || ticketProperty.trim().length() == 0) {
			return NO_TICKET_PROPERTY;
		}
		Tag tag = intent != null ? (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG) : null;
		final IsoDep isoDep = tag != null ? IsoDep.get(tag) : null;
		if (isoDep == null) {
			postResult(callback, null);
			return NO_TAG;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String text = null;
				try {
					byte[][] records = readCard(isoDep);
					text = parseTicket(records[0], records[1], ticketProperty);
				} catch (Exception e) {
					log.error("Could not read the eTicket", e);
				}
				postResult(callback, text);
			}
		}, "eTicket reader").start();
		return READ_STARTED;
	}

	private static void postResult(final IReadNfcComplete callback, final String text) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (text == null || text.length() == 0) {
					callback.onReadError();
				} else {
					callback.onReadComplete(text);
				}
			}
		});
	}

	/**
	 * Card dialogue (see the class comment).
	 *
	 * @return {application directory bytes, separate data bytes}; the latter null if the card has none
	 * @throws IOException
	 *             if the card is lost or the application or its directory cannot be read
	 */
	public static byte[][] readCard(IsoDep isoDep) throws IOException {
		try {
			isoDep.connect();
			isoDep.setTimeout(CONNECT_TIMEOUT_MS);
			byte[] select = new byte[5 + VDV_KA_AID.length + 1];
			select[0] = 0x00;
			select[1] = (byte) 0xA4;
			select[2] = 0x04;
			select[3] = 0x00;
			select[4] = (byte) VDV_KA_AID.length;
			System.arraycopy(VDV_KA_AID, 0, select, 5, VDV_KA_AID.length);
			Response selected = transceive(isoDep, select);
			if (selected.sw != SW_OK) {
				throw new IOException("VDV-KA application not found, SW " + Integer.toHexString(selected.sw));
			}
			Response directory = transceive(isoDep, readRecord(1, SFI_APPLICATION_DIRECTORY));
			if (directory.sw != SW_OK) {
				throw new IOException("Application directory not readable, SW " + Integer.toHexString(directory.sw));
			}
			Response separateData = transceive(isoDep, readRecord(1, SFI_SEPARATE_DATA));
			return new byte[][] {directory.data, separateData.sw == SW_OK ? separateData.data : null};
		} finally {
			try {
				isoDep.close();
			} catch (IOException e) {
				// card gone, nothing to close
			}
		}
	}

	private static byte[] readRecord(int record, int sfi) {
		// READ RECORD, P2 = SFI << 3 | 100b (record number in P1), Le = 00 (up to 256 bytes)
		return new byte[] {0x00, (byte) 0xB2, (byte) record, (byte) ((sfi << 3) | 0x04), 0x00};
	}

	private static final class Response {
		final byte[] data;
		final int sw;

		Response(byte[] data, int sw) {
			this.data = data;
			this.sw = sw;
		}
	}

	/** Sends the command, following 6Cxx (wrong Le) and 61xx (more data: GET RESPONSE). */
	private static Response transceive(IsoDep isoDep, byte[] command) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] apdu = command;
		for (int round = 0; round < 32; round++) {
			byte[] raw = isoDep.transceive(apdu);
			if (raw == null || raw.length < 2) {
				throw new IOException("Invalid card response");
			}
			int sw = ((raw[raw.length - 2] & 0xFF) << 8) | (raw[raw.length - 1] & 0xFF);
			int sw1 = sw >> 8;
			if (sw1 == 0x6C) {
				apdu = command.clone();
				apdu[apdu.length - 1] = (byte) (sw & 0xFF);
				continue;
			}
			data.write(raw, 0, raw.length - 2);
			if (sw1 == 0x61) {
				apdu = new byte[] {0x00, (byte) 0xC0, 0x00, 0x00, (byte) (sw & 0xFF)};
				continue;
			}
			return new Response(data.toByteArray(), sw);
		}
		throw new IOException("Card response chain too long");
	}

	/**
	 * Makes the answer text from the records read.
	 * <p>
	 * ticketProperty is {@code [MDV:|ZVON:]field}. Fields of the permission entries of the application directory (one
	 * value per permission, joined by ";"): {@code product} (EFM product number), {@code product_org} (its
	 * organisation), {@code permission} (permission number), {@code permission_org}, {@code valid_from},
	 * {@code valid_to}, {@code status}. Of the application: {@code application} (NM application instance number),
	 * {@code application_org}, {@code application_valid_from}, {@code application_valid_to}. Of the separate data
	 * (needs the network): {@code start}, {@code end}, {@code via1}..{@code via3} (MDV location IDs, "type/number"),
	 * {@code route} (MDV "start - end"), {@code list} (ZVON "from-to"). {@code all}: every structure as text.
	 *
	 * @param applicationDirectory
	 *            the record starting with the application directory (E0)
	 * @param separateData
	 *            the record starting with the separate permission data (EA), may be null
	 * @return the text, null if the records do not hold the field
	 */
	public static String parseTicket(byte[] applicationDirectory, byte[] separateData, String ticketProperty) {
		if (ticketProperty == null) {
			return null;
		}
		String field = ticketProperty.trim();
		Network network = null;
		int colon = field.indexOf(':');
		if (colon >= 0) {
			network = parseNetwork(field.substring(0, colon).trim());
			field = field.substring(colon + 1).trim();
		}
		field = field.toLowerCase(Locale.ROOT);

		ApplicationDirectory directory = null;
		if (applicationDirectory != null && applicationDirectory.length > 0) {
			ApplicationDirectory parsed = new ApplicationDirectory();
			if (parsed.parseField(applicationDirectory, 0) > 0) {
				directory = parsed;
			}
		}
		SeparateDataPermission separate = null;
		if (network != null && separateData != null && separateData.length > 0) {
			SeparateDataPermission parsed = new SeparateDataPermission(network);
			if (parsed.parseField(separateData, 0) > 0) {
				separate = parsed;
			}
		}

		switch (field) {
		case "application":
			return directory != null ? String.valueOf(directory.dirEnAppDat.dirEn_AppDatStaPart.appInstanceId.nmAppInstanceNumber) : null;
		case "application_org":
			return directory != null ? String.valueOf(directory.dirEnAppDat.dirEn_AppDatStaPart.appInstanceId.organisationsNumber) : null;
		case "application_valid_from":
			return directory != null ? directory.dirEnAppDat.dirEn_AppDatStaPart.appValidityDateBegin.getString() : null;
		case "application_valid_to":
			return directory != null ? directory.dirEnAppDat.dirEn_AppDatStaPart.appValidityDateEnd.getString() : null;
		case "product":
		case "product_org":
		case "permission":
		case "permission_org":
		case "valid_from":
		case "valid_to":
		case "status":
			return directory != null ? permissionValues(directory, field) : null;
		case "start":
		case "end":
		case "via1":
		case "via2":
		case "via3":
		case "route":
		case "list":
			return separate != null ? separateDataValue(separate, network, field) : null;
		case "all":
			return describe(directory, separate);
		default:
			log.info("Unknown eTicket field " + ticketProperty);
			return null;
		}
	}

	private static Network parseNetwork(String name) {
		for (Network network : Network.values()) {
			if (network.name().equalsIgnoreCase(name)) {
				return network;
			}
		}
		return null;
	}

	private static String permissionValues(ApplicationDirectory directory, String field) {
		Set<String> values = new LinkedHashSet<>();
		int permissions = Math.min(directory.numberOfPermissions, ApplicationDirectory.MAX_PERMISSIONS);
		for (int i = 0; i < permissions; i++) {
			DirectoryEntryPermission permission = directory.dirEnPerDat_Array[i];
			String value;
			switch (field) {
			case "product":
				value = String.valueOf(permission.verEinBerStaTeil.efmProdID.productNumber);
				break;
			case "product_org":
				value = String.valueOf(permission.verEinBerStaTeil.efmProdID.organisationsNumber);
				break;
			case "permission":
				value = String.valueOf(permission.verEinBerStaTeil.permissionID.permissionsNumber & 0xFFFFFFFFL);
				break;
			case "permission_org":
				value = String.valueOf(permission.verEinBerStaTeil.permissionID.organisationsNumber);
				break;
			case "valid_from":
				value = permission.verEinBerStaTeil.validateBegin.getString();
				break;
			case "valid_to":
				value = permission.verEinBerStaTeil.validateEnd.getString();
				break;
			default:
				value = String.valueOf(permission.verEinBerDynTeil.perStatus & 0xFF);
				break;
			}
			values.add(value);
		}
		return values.isEmpty() ? null : join(new ArrayList<>(values));
	}

	private static String separateDataValue(SeparateDataPermission separate, Network network, String field) {
		SeparateDataPermissionStaticPart part = separate.getSeparateDataPermissionStaticPart();
		if (network == Network.ZVON) {
			if (!"list".equals(field)) {
				return null;
			}
			List list = part.getList();
			return list.getTypeDefinition() == 0 ? null : list.getFrom() + "-" + list.getTo();
		}
		switch (field) {
		case "start":
			return location(part.getStart());
		case "end":
			return location(part.getEnd());
		case "via1":
			return location(part.getVia1());
		case "via2":
			return location(part.getVia2());
		case "via3":
			return location(part.getVia3());
		case "route":
			String start = location(part.getStart());
			String end = location(part.getEnd());
			return start != null && end != null ? start + " - " + end : null;
		default:
			return null;
		}
	}

	private static String location(LocationID location) {
		if (location.getLocationType() == 0 && location.getLocationNumber() == 0) {
			return null;
		}
		return location.toString();
	}

	private static String describe(ApplicationDirectory directory, SeparateDataPermission separate) {
		StringBuilder text = new StringBuilder();
		if (directory != null) {
			text.append(directory.dirEnAppDat.toString());
			int permissions = Math.min(directory.numberOfPermissions, ApplicationDirectory.MAX_PERMISSIONS);
			for (int i = 0; i < permissions; i++) {
				DirectoryEntryPermission permission = directory.dirEnPerDat_Array[i];
				text.append(permission.toString());
				text.append(permission.verEinBerStaTeil.permissionID.toString());
				text.append(permission.verEinBerStaTeil.efmProdID.toString());
				text.append("Valid: ").append(permission.verEinBerStaTeil.validateBegin.getString()).append(" - ")
						.append(permission.verEinBerStaTeil.validateEnd.getString()).append('\n');
			}
		}
		if (separate != null) {
			SeparateDataPermissionStaticPart part = separate.getSeparateDataPermissionStaticPart();
			text.append(SeparateDataPermission.NAME).append('\n');
			text.append("Start: ").append(part.getStart()).append(", End: ").append(part.getEnd()).append('\n');
			text.append("List: ").append(part.getList().getFrom()).append('-').append(part.getList().getTo()).append('\n');
		}
		String result = text.toString().trim();
		return result.length() == 0 ? null : result;
	}

	private static String join(java.util.List<String> values) {
		StringBuilder text = new StringBuilder();
		for (String value : values) {
			if (text.length() > 0) {
				text.append(';');
			}
			text.append(value);
		}
		return text.toString();
	}
}
