package de.dalvorio.core.mese.util;

/**
 * Small string helpers that behave the same on every supported Java platform.
 */
public class CompatibilityUtil {

    /**
     * @param s
     *                the string to test
     * @return true if the string is null or has length 0 (blanks are not
     *         considered empty)
     */
    public static boolean isEmpty(String s) {
	return s == null || s.length() == 0;
    }
}
