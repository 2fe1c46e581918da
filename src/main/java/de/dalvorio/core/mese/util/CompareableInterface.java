package de.dalvorio.core.mese.util;

/**
 * Comparison of two strings, used by {@link StringUtil#sortStrings(String[], CompareableInterface)}.
 */
public interface CompareableInterface {

    /**
     * @param a
     *                the first string
     * @param b
     *                the second string
     * @return a negative value, zero or a positive value as a is less than,
     *         equal to or greater than b
     */
    int compare(String a, String b);
}
