package de.dalvorio.mQuest.core.mese.security;

import java.util.regex.Pattern;

/**
 * Standard Base64 (RFC 4648 alphabet with padding) encoding and decoding,
 * delegating to {@link java.util.Base64}.
 */
public class Base64 {

	private static final Pattern WHITESPACE = Pattern.compile("\\s+");

	private Base64() {
	}

	/**
	 * @param source
	 *            the bytes to encode
	 * @return the Base64 text without line breaks, null if source is null
	 */
	public static String encodeBytes(byte[] source) {
		if (source == null) {
			return null;
		}
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	/**
	 * Decodes Base64 text. Whitespace (blanks, tabs, line breaks) is ignored. Like
	 * the iharder Base64 class this replaces, invalid input gives null instead of
	 * an exception.
	 * 
	 * @param encoded
	 *            the Base64 text
	 * @return the decoded bytes; null if encoded is null or not valid Base64
	 */
	public static byte[] decode(String encoded) {
		if (encoded == null) {
			return null;
		}
		try {
			return java.util.Base64.getDecoder().decode(WHITESPACE.matcher(encoded).replaceAll(""));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
