package de.dalvorio.mQuestSurvey.utils.eTicketReader.TlvStructures;

/**
 * Big-endian conversions between byte arrays and integers, as used by the VDV-KA eTicket structures.
 * <p>
 * The readers return the value; the writers return the position behind the bytes written. Positions outside the
 * array throw {@link ArrayIndexOutOfBoundsException} (a {@link TLVParser} treats that as "not parsed").
 */
public final class Converters {

	private Converters() {
	}

	/** @return the unsigned value of the byte at pos (0..255) */
	public static int getUnsignedIntFromByte1(byte[] b, int pos) {
		return b[pos] & 0xFF;
	}

	/** @return the unsigned big-endian value of the two bytes at pos (0..65535) */
	public static int getUnsignedIntFromByte2(byte[] b, int pos) {
		return ((b[pos] & 0xFF) << 8) | (b[pos + 1] & 0xFF);
	}

	/** @return the unsigned big-endian value of the three bytes at pos (0..16777215) */
	public static int getUnsignedIntFromByte3(byte[] b, int pos) {
		return ((b[pos] & 0xFF) << 16) | ((b[pos + 1] & 0xFF) << 8) | (b[pos + 2] & 0xFF);
	}

	/** @return the unsigned big-endian value of the four bytes at pos (0..4294967295) */
	public static long getUnsignedLongFromByte4(byte[] b, int pos) {
		return getIntFromByte4(b, pos) & 0xFFFFFFFFL;
	}

	/** @return the signed (two's complement) big-endian value of the four bytes at pos */
	public static int getIntFromByte4(byte[] b, int pos) {
		return ((b[pos] & 0xFF) << 24) | ((b[pos + 1] & 0xFF) << 16) | ((b[pos + 2] & 0xFF) << 8) | (b[pos + 3] & 0xFF);
	}

	/**
	 * Writes the lowest numBytes bytes of value big-endian at pos.
	 *
	 * @return pos + numBytes
	 */
	public static int getIntIntoByteArray(int value, byte[] b, int pos, int numBytes) {
		return getLongIntoByteArray(value, b, pos, numBytes);
	}

	/**
	 * Writes the lowest numBytes bytes of value big-endian at pos.
	 *
	 * @return pos + numBytes
	 */
	public static int getLongIntoByteArray(long value, byte[] b, int pos, int numBytes) {
		for (int i = numBytes - 1; i >= 0; i--) {
			b[pos + i] = (byte) (value & 0xFF);
			value >>>= 8;
		}
		return pos + numBytes;
	}

	/**
	 * Copies len bytes from src (starting at srcPos) to dst (starting at dstPos).
	 *
	 * @return srcPos + len, the next position to read in src
	 */
	public static int copyByteArray(byte[] src, int srcPos, byte[] dst, int dstPos, int len) {
		System.arraycopy(src, srcPos, dst, dstPos, len);
		return srcPos + len;
	}
}
