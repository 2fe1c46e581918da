package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures;

import java.util.Arrays;

/**
 * Base of the VDV-KA eTicket structures: reads a structure from and writes it into a byte array.
 * <p>
 * Binary layout:
 * <ul>
 * <li>Untagged structures ({@code hasTag == false}) are {@code length} content bytes, no tag and no length byte. Their
 * only version is 1.</li>
 * <li>Tagged structures are one tag byte, a BER length ({@code 0x00-0x7F}; {@code 0x81 LL}; {@code 0x82 HH LL};
 * {@code 0x83 HH MM LL}) and that many content bytes. The length counts the content only.</li>
 * <li>Integers are big-endian (see {@link Converters}).</li>
 * </ul>
 * Subclasses map between {@link #version} and {@link #length} ({@link #setLengthFromVersion()},
 * {@link #setVersionFromLength()}) and read/write their content ({@link #parseInternalFields(byte[], int)},
 * {@link #internalFieldsIntoByteArray(byte[], int)}). Variable-length structures return 0 as length from
 * {@link #setLengthFromVersion()} and accept every length in {@link #setVersionFromLength()}.
 */
public abstract class TLVParser {

	/** The only version defined for the structures. */
	private static final int DEFAULT_VERSION = 1;

	/** Version of the structure; -1 if the length read does not belong to a known version. */
	protected int version = DEFAULT_VERSION;

	/** Length of the content in bytes (without tag and length bytes). */
	protected int length = 0;

	/** Transport network whose layout the structure follows; null when it does not depend on the network. */
	protected Network network;

	private final boolean tlvHasTag;
	private final byte tlvTag;

	public TLVParser(boolean hasTag, byte tag) {
		this(hasTag, tag, null);
	}

	public TLVParser(boolean hasTag, byte tag, Network network) {
		this.tlvHasTag = hasTag;
		this.tlvTag = tag;
		this.network = network;
	}

	/**
	 * Sets {@link #length} according to {@link #version}.
	 *
	 * @return false if the version is unknown (length 0, version -1)
	 */
	protected abstract boolean setLengthFromVersion();

	/**
	 * Sets {@link #version} according to {@link #length}.
	 *
	 * @return false if no version has that length (version -1)
	 */
	protected abstract boolean setVersionFromLength();

	/**
	 * Reads the content starting at offset.
	 *
	 * @return the position behind the fields read
	 */
	protected abstract int parseInternalFields(byte[] b, int offset);

	/**
	 * Writes the content starting at offset.
	 *
	 * @return the position behind the fields written
	 */
	protected abstract int internalFieldsIntoByteArray(byte[] b, int offset);

	/**
	 * Reads the structure starting at offset.
	 * <p>
	 * A tagged structure is only read if the byte at offset is its tag; its content is parsed if its length belongs to
	 * a known version, otherwise it is skipped. Truncated or malformed input is not read.
	 *
	 * @return the position behind the structure (as declared by its length), or offset if nothing was read
	 */
	public int parseField(byte[] b, int offset) {
		if (b == null || offset < 0 || offset >= b.length) {
			return offset;
		}
		try {
			if (!tlvHasTag) {
				version = DEFAULT_VERSION;
				if (!setLengthFromVersion() || length <= 0 || offset + length > b.length) {
					return offset;
				}
				parseInternalFields(b, offset);
				return offset + length;
			}

			if (b[offset] != tlvTag) {
				return offset;
			}
			int pos = offset + 1;
			if (pos >= b.length) {
				return offset;
			}
			int first = b[pos++] & 0xFF;
			int contentLength;
			if (first < 0x80) {
				contentLength = first;
			} else {
				int lengthBytes = first & 0x7F;
				if (lengthBytes == 0 || lengthBytes > 3 || pos + lengthBytes > b.length) {
					return offset;
				}
				contentLength = 0;
				for (int i = 0; i < lengthBytes; i++) {
					contentLength = (contentLength << 8) | (b[pos++] & 0xFF);
				}
			}
			if (pos + contentLength > b.length) {
				return offset;
			}

			length = contentLength;
			if (setVersionFromLength()) {
				parseInternalFields(b, pos);
			}
			return pos + contentLength;
		} catch (RuntimeException e) {
			// truncated or inconsistent data: not parsed
			return offset;
		}
	}

	/**
	 * Writes the structure starting at offset. Bytes of the declared length that the content does not fill are 0.
	 *
	 * @return the position behind the structure, or offset if nothing was written (unknown version, too little space)
	 */
	public int fieldIntoByteArray(byte[] b, int offset) {
		if (b == null || offset < 0 || offset > b.length) {
			return offset;
		}
		try {
			if (!tlvHasTag) {
				version = DEFAULT_VERSION;
				if (!setLengthFromVersion() || length <= 0 || offset + length > b.length) {
					return offset;
				}
				Arrays.fill(b, offset, offset + length, (byte) 0);
				internalFieldsIntoByteArray(b, offset);
				return offset + length;
			}

			if (!setLengthFromVersion()) {
				return offset;
			}
			byte[] variableContent = null;
			int contentLength = length;
			if (contentLength <= 0) {
				// variable length: the content decides
				variableContent = new byte[b.length - offset];
				contentLength = internalFieldsIntoByteArray(variableContent, 0);
				length = contentLength;
			}
			int lengthBytes = berLengthSize(contentLength);
			int contentStart = offset + 1 + lengthBytes;
			if (contentStart + contentLength > b.length) {
				return offset;
			}

			b[offset] = tlvTag;
			writeBerLength(contentLength, b, offset + 1);
			if (variableContent != null) {
				System.arraycopy(variableContent, 0, b, contentStart, contentLength);
			} else {
				Arrays.fill(b, contentStart, contentStart + contentLength, (byte) 0);
				internalFieldsIntoByteArray(b, contentStart);
			}
			return contentStart + contentLength;
		} catch (RuntimeException e) {
			return offset;
		}
	}

	private static int berLengthSize(int contentLength) {
		if (contentLength < 0x80) {
			return 1;
		} else if (contentLength <= 0xFF) {
			return 2;
		} else if (contentLength <= 0xFFFF) {
			return 3;
		}
		return 4;
	}

	private static void writeBerLength(int contentLength, byte[] b, int pos) {
		int size = berLengthSize(contentLength);
		if (size == 1) {
			b[pos] = (byte) contentLength;
		} else {
			b[pos] = (byte) (0x80 | (size - 1));
			Converters.getIntIntoByteArray(contentLength, b, pos + 1, size - 1);
		}
	}
}
