/*
 * Builds card bytes by hand and checks that ApplicationDirectory, PermissionID and
 * SeparateDataPermission read them and write them back unchanged. parseField(bytes, offset)
 * returns the offset right behind the field it read, or 0 when it reads nothing.
 * fieldIntoByteArray(target, offset) writes the field and returns the same end offset, so a round
 * trip can be compared with the input length. tlv, concat and bytes assemble structures, while
 * directory and permission produce a whole directory and its entries, with products 1000, 1001,
 * ... so each entry can be told apart.
 */
package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.ApplicationDirectory.ApplicationDirectory;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.General.PermissionID;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.Permission.DirectoryEntryPermission;
import de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures.SeparateData.SeparateDataPermission;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * The VDV-KA structures as a card delivers them: tag, BER length, content; untagged parts without either; big-endian
 * integers; DateTimeCompact. Parsing and writing back give the same bytes.
 */
public class TrafficTicketTlvTest {

	/** 15.03.2024 13:45:30 as DateCompact + TimeCompact */
	static final byte[] DATE_TIME = bytes((34 << 9 | 3 << 5 | 15) >> 8, (34 << 9 | 3 << 5 | 15), (13 << 11 | 45 << 5 | 15) >> 8, (13 << 11 | 45 << 5 | 15));

	@Test
	public void applicationDirectoryParsesAndWritesBackWithShortAndLongBerLengths() {
		// The content is 93 + 31 * n bytes: one permission gives 124, below 0x80, one length byte;
		// two give 155, written 0x81 9B; sixteen give 589, written 0x82 02 4D.
		for (int permissions : new int[] { 1, 2, 16 }) { // content 124 (1 length byte), 155 (0x81 ..), 589 (0x82 ....)
			byte[] card = directory(permissions, 0);
			ApplicationDirectory directory = new ApplicationDirectory();
			assertEquals(card.length, directory.parseField(card, 0));
			assertEquals(permissions, directory.numberOfPermissions);
			assertEquals(12345L, directory.dirEnAppDat.dirEn_AppDatStaPart.appInstanceId.nmAppInstanceNumber);
			assertEquals("15.03.2024; 13:45:30", directory.dirEnAppDat.dirEn_AppDatStaPart.appValidityDateBegin.getString());
			// The last entry carries product 1000 + n - 1.
			DirectoryEntryPermission last = directory.dirEnPerDat_Array[permissions - 1];
			assertEquals(1000 + permissions - 1, last.verEinBerStaTeil.efmProdID.productNumber);
			// Masked so the comparison treats the 32-bit value as unsigned, whatever its sign as
			// read.
			assertEquals(0xFFFFFFFFL, last.verEinBerStaTeil.permissionID.permissionsNumber & 0xFFFFFFFFL);
			assertEquals(200, last.verEinBerStaTeil.permissionID.organisationsNumber);
			assertEquals(1, last.verEinBerDynTeil.perStatus);

			// An array of exactly the card's length: writing must fill it and stop at its end.
			byte[] written = new byte[card.length];
			assertEquals(card.length, directory.fieldIntoByteArray(written, 0));
			assertArrayEquals("written back, " + permissions + " permissions", card, written);
		}
	}

	@Test
	public void aStructureWithAnotherTagIsNotRead() {
		byte[] card = directory(1, 0);
		// The outer tag E0 is replaced, so nothing is read and no permission is counted.
		card[0] = (byte) 0xE1;
		ApplicationDirectory directory = new ApplicationDirectory();
		assertEquals(0, directory.parseField(card, 0));
		assertEquals(0, directory.numberOfPermissions);

		// an inner part with another tag is left unread, the entry around it ends where its length says
		card = directory(2, 0);
		// Offset for two permissions: 3 header bytes (E0 81 9B), the 26-byte application data E2,
		// the 18-byte priority list 90, then the first E9 entry, whose tag, length and 3-byte C0
		// part put its 83 tag 5 bytes in.
		card[3 + 26 + 18 + 5] = (byte) 0x82; // static part (83) of the first permission
		directory = new ApplicationDirectory();
		assertEquals(card.length, directory.parseField(card, 0));
		// That entry's static part stays unread, so its product is 0, while the second entry is
		// read in full.
		assertEquals(0, directory.dirEnPerDat_Array[0].verEinBerStaTeil.efmProdID.productNumber);
		assertEquals(1001, directory.dirEnPerDat_Array[1].verEinBerStaTeil.efmProdID.productNumber);
	}

	@Test
	public void truncatedOrMalformedInputIsNotRead() {
		byte[] card = directory(2, 0);
		for (int cut = 0; cut < card.length; cut++) {
			// Every shorter prefix, down to the empty array, is rejected as a whole.
			assertEquals("cut at " + cut, 0, new ApplicationDirectory().parseField(Arrays.copyOf(card, cut), 0));
		}
		// Untagged: no tag or length, 4 bytes of permission number and 2 of organisation.
		assertEquals(0, new PermissionID().parseField(bytes(0, 0, 0, 1, 0), 0)); // untagged: 6 bytes needed
		PermissionID id = new PermissionID();
		// Read from offset 1, the six bytes 00 00 01 00 and 00 02 give 256 and 2, and the field
		// ends at 7.
		assertEquals(7, id.parseField(bytes(9, 0, 0, 1, 0, 0, 2), 1));
		assertEquals(256, id.permissionsNumber);
		assertEquals(2, id.organisationsNumber);
		for (int badLength : new int[] { 0x80, 0x84 }) { // indefinite length, 4 length bytes
			byte[] malformed = card.clone();
			// The directory's first length byte is replaced; neither form is accepted.
			malformed[1] = (byte) badLength;
			assertEquals(0, new ApplicationDirectory().parseField(malformed, 0));
		}
	}

	@Test
	public void separateDataOfBothNetworks() {
		// MDV: 53 product bytes, then the location IDs start, end, via1..3 (type 1 B, number 3 B, organisation 2 B)
		byte[] mdv = tlv(0xEA, tlv(0x85, new byte[53], location(1, 4711), location(2, 70000), new byte[18]));
		SeparateDataPermission separate = new SeparateDataPermission(Network.MDV);
		assertEquals(mdv.length, separate.parseField(mdv, 0));
		assertEquals("1/4711", separate.getSeparateDataPermissionStaticPart().getStart().toString());
		assertEquals("2/70000", separate.getSeparateDataPermissionStaticPart().getEnd().toString());
		byte[] written = new byte[mdv.length];
		// Writing back must reproduce the input byte for byte.
		assertEquals(mdv.length, separate.fieldIntoByteArray(written, 0));
		assertArrayEquals(mdv, written);

		// ZVON: the list (DC) of type 4 holds two sub route numbers of 2 bytes
		byte[] zvon = tlv(0xEA, tlv(0x85, new byte[7], tlv(0xDC, bytes(4, 0, 0, 0, 0, 0, 0, 10, 0, 20))));
		separate = new SeparateDataPermission(Network.ZVON);
		assertEquals(zvon.length, separate.parseField(zvon, 0));
		// The last four list bytes, read as big-endian two-byte numbers, give 10 and 20.
		assertEquals(10, separate.getSeparateDataPermissionStaticPart().getList().getFrom());
		assertEquals(20, separate.getSeparateDataPermissionStaticPart().getList().getTo());
	}

	/** An application directory (E0) with the permissions 1000.., padding to the declared length; extra bytes behind. */
	public static byte[] directory(int permissions, int extra) {
		byte[] appStatic = concat(bytes(0, 0, 0x30, 0x39, 0, 100, 0x12), DATE_TIME, DATE_TIME); // instance 12345, org 100, version 1.2
		// E2 holds a 3-byte C0 part, the 17-byte 81 part and 4 padding bytes: 24 content bytes, 26
		// with tag and length.
		byte[] appData = tlv(0xE2, tlv(0xC0, bytes(7)), tlv(0x81, appStatic), new byte[4]);
		byte[] priorities = tlv(0x90, bytes(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16));
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		content.writeBytes(appData);
		content.writeBytes(priorities);
		for (int i = 0; i < permissions; i++) {
			content.writeBytes(permission(1000 + i));
		}
		// Before padding the content is 26 + 18 + 31 per permission, so the padding up to 93 + 31
		// * n is 49 zero bytes whatever the count.
		content.writeBytes(new byte[93 + 31 * permissions - content.size()]);
		// Extra zero bytes behind the structure let a caller check that reading stops at its
		// declared end.
		return concat(tlv(0xE0, content.toByteArray()), new byte[extra]);
	}

	/** A permission entry (E9): permission 4294967295 of organisation 200, the product, status 1. */
	public static byte[] permission(int product) {
		// 12 leading bytes plus two DateTimeCompact values make a 20-byte static part; the product
		// is written as two big-endian bytes.
		byte[] staticPart = concat(bytes(0xFF, 0xFF, 0xFF, 0xFF, 0, 200, product >> 8, product, 0, 100, 0, 100), DATE_TIME, DATE_TIME);
		// 3 + 22 + 4 = 29 content bytes, 31 with E9 and its length byte.
		return tlv(0xE9, tlv(0xC0, bytes(1)), tlv(0x83, staticPart), tlv(0x84, bytes(1, 0)));
	}

	static byte[] location(int type, int number) {
		// A 6-byte location: type, 3-byte big-endian number, organisation 100.
		return bytes(type, number >> 16, number >> 8, number, 0, 100);
	}

	/** Tag, BER length, content. */
	public static byte[] tlv(int tag, byte[]... parts) {
		byte[] content = concat(parts);
		int n = content.length;
		// BER length: below 0x80 one byte; up to 0xFF the prefix 0x81 and one byte; above that
		// 0x82 and two big-endian bytes.
		byte[] head = n < 0x80 ? bytes(tag, n) : n <= 0xFF ? bytes(tag, 0x81, n) : bytes(tag, 0x82, n >> 8, n);
		return concat(head, content);
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.writeBytes(part);
		}
		return out.toByteArray();
	}

	static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			// The cast keeps the low 8 bits, so callers may pass values such as product >> 8 or
			// 0xFF unmasked.
			b[i] = (byte) values[i];
		}
		return b;
	}
}
