package de.dalvorio.core.mese.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Converts hashtables and vector to file format strings and vice versa.
 */
public abstract class StringUtil {

    /**
     * The key-value delimiter is split at its first occurrence, so a value may contain '=' but a
     * key may not.
     */
    protected static final char KEY_VALUE_DELIM = '=';

    /**
     * Neither keys nor values may contain ';', or string2Hashtable splits them apart.
     */
    protected static final char HASHTABLE_DELIM = ';';

    /**
     * Wraps the given token with an element to characters.
     * 
     * @param element
     *                the element the content will be wrapped with to characters
     * @param content
     *                the content that will be wrapped with the element to
     *                characters
     * @return the wrapped content
     */
    public static String wrapWithElement(String element, String content) {
	// Null element and content are both treated as empty, so two nulls give "<></>".
	if (content == null) {
	    content = "";
	}

	if (element == null) {
	    element = "";
	}

	return "<" + element + ">" + content + "</" + element + ">";
    }

    /**
     * Wraps the given token with quotation marks.
     * 
     * @param token the token the quotation marks will be appended to
     * @return the wrapped token
     */
    public static String wrapWithQuotationMarks(long token) {
	return "\"" + token + "\"";
    }

    /**
     * Wraps the given token with quotation marks.
     * 
     * @param token the token the quotation marks will be appended to
     * @return the wrapped token
     */
    public static String wrapWithQuotationMarks(String token) {
	// A null token gives a pair of quotation marks with nothing between them.
	return "\"" + (token == null ? "" : token) + "\"";
    }

    /**
     * Convert a hashtable into a fileformat string.
     * 
     * @param h
     *                the given hashtable.
     * @return the string.
     */
    public static String hashtable2String(Hashtable h) {
	// Produces "k1=v1; k2=v2" in the table's enumeration order. That order is insertion order only
	// for a SortedHashtable. A null table gives "".
	StringBuffer result = new StringBuffer("");

	if (h != null) {
	    // get keys enumeration
	    Enumeration e = h.keys();

	    while (e.hasMoreElements()) {
		// get key
		Object key = e.nextElement();
		// append key
		result.append(key);
		// append datafield delim
		result.append(KEY_VALUE_DELIM);
		// append value
		result.append(h.get(key));

		// if not last key of hashtable append separator
		if (e.hasMoreElements()) {
		    // A char plus a String concatenates, giving "; ". Two chars would add up to an int
		    // instead.
		    result.append(HASHTABLE_DELIM + " ");
		}
	    }
	}

	return result.toString();
    }

    /**
     * Convert a fileformat string into a hashtable.
     * 
     * @param s
     *                the given string.
     * @return the hashtable.
     */
    public static Hashtable string2Hashtable(String s) {
	// Null or empty input gives an empty table. Entries without '=' are skipped. Key and value are
	// trimmed, which removes the blank written after each ';'. A repeated key keeps its last
	// value.
	Hashtable target = new Hashtable();

	// generate vector of key-value-entrys
	Vector keyValueVec = string2Vector(s, HASHTABLE_DELIM);

	if (keyValueVec != null) {
	    // for each key-value-entry
	    for (int postFixNumbers = 0; postFixNumbers < keyValueVec.size(); postFixNumbers++) {
		// get key-value-entry
		String keyValuePair = (String) keyValueVec
			.elementAt(postFixNumbers);

		// if entry contains key-value combination
		if (keyValuePair.indexOf(KEY_VALUE_DELIM) >= 0) {
		    // put key-value into hashtable
		    target
			    .put(keyValuePair
				    .substring(
					    0,
					    keyValuePair
						    .indexOf(KEY_VALUE_DELIM))
				    .trim(), keyValuePair.substring(keyValuePair
				    .indexOf(KEY_VALUE_DELIM) + 1,
				    keyValuePair.length()).trim());
		}
	    }
	}

	return target;
    }

    /**
     * Convert a vector into a fileformat string.
     * 
     * @param vector
     *                the given vector.
     * @param separator
     *                the token that separates the vector elements in the
     *                resulting string
     * @return the string.
     */
    public static String vector2String(Vector vector,
	    String separator) {
	// A null vector gives "". A null element is appended as "null".
	StringBuffer buffer = new StringBuffer("");

	if (vector != null) {
	    // for each element
	    for (int i = 0; i < vector.size(); i++) {
		if (i > 0) {
		    buffer.append(separator);
		}

		buffer.append(vector.elementAt(i));
	    }
	}

	return buffer.toString();
    }

    /**
     * Convert a fileformat string into a vector.
     * 
     * @param text the text that will be splitt at the specified delimiter
     * @param delim the delimiter
     * @return the vector with all elements contained within the input string
     */
    public static Vector string2Vector(String text, char delim) {
	// Null or empty text gives null. Every delimiter starts a new element, so "a;b;" gives ["a",
	// "b", ""] and ";" gives ["", ""].
	if (text == null || text.length() == 0) {
	    return null;
	}

	Vector vec = new Vector();
	int startPos = 0;
	int endPos = 0;

	do {
	    endPos = text.indexOf(delim, startPos);

	    if (endPos != -1) {
		vec.addElement(text.substring(startPos, endPos));
	    } else {
		// After the last delimiter this is the same as substring(startPos), the tail after the
		// final delimiter.
		vec.addElement(text
			.substring(text.lastIndexOf(delim) + 1));
	    }

	    startPos = endPos + 1;
	} while (endPos != -1);
	vec.trimToSize();
	
	Vector result = vec;
	if (vec.size() == 1 && vec.elementAt(0).equals("")) {
	    result = null;
	}
	
	return result;
    }

    /**
     * Convert an array of integers to a string.
     * 
     * @param intArray the array of integers
     * @return the string
     */
    public static String array2String(int[] intArray) {
        return array2String(intArray, "; ");
    }
    
    /**
     * Convert an array of integers to a string using a specified delimiter, i.e.
     * between the numbers in the resulting string there is the same specified delimiter.
     * 
     * @param intArray the array of integers
     * @param delimiter the delimiter that must be separated between each number in the string
     * @return the string
     */
    public static String array2String(int[] intArray, String delimiter) {
	StringBuffer buffer = new StringBuffer("");

	if (intArray != null) {
	    // for each element
	    for (int i = 0; i < intArray.length; i++) {
		if (i > 0) {
		    buffer.append(delimiter);
		}

		buffer.append(intArray[i]);
	    }
	}

	return buffer.toString();
    }

    /**
     * Convert an array of objects to a string.
     * 
     * @param objArray the array of objects
     * @return the string
     */
    public static String array2String(Object[] objArray) {
        return array2String(objArray, "; ");
    }
    
    /**
     * Convert an array of objects to a string using a specified delimiter, 
     * i.e. between the objects in the resulting string there is the same specified 
     * delimiter.
     * 
     * @param objArray the array of objects
     * @param delimiter the delimiter that must be separated between each object in the string
     * @return the string
     */
    public static String array2String(Object[] objArray, String delimiter) {
	StringBuffer buffer = new StringBuffer("");

	if (objArray != null) {
	    // for each element
	    for (int i = 0; i < objArray.length; i++) {
		if (i > 0) {
		    buffer.append(delimiter);
		}

		buffer.append(objArray[i]);
	    }
	}

	return buffer.toString();
    }

    /**
     * Returns true if the given string is null or empty.
     * 
     * @param s
     *                the given string
     * @return true or false
     */
    public static boolean isNullOrEmptyString(String s) {
	return (s == null || s.length() == 0);
    }

    /**
     * Fill up digits with leading zeros.
     * 
     * @param number the number that will be filled up with leading zeros
     * @param fillToLength defines the length of the resulting string (which is filled up with leading zeros)
     * @return the filled up string
     */
    public static String fillUpWithLeadingZeros(int number, int fillToLength) {
	// For example, (7, 3) gives "007". A longer number is returned unchanged. For a negative
	// number the zeros go before the sign, so (-5, 3) gives "0-5".
	StringBuffer fillUp = new StringBuffer("");

	String num = Integer.toString(number);
	if (num.length() < fillToLength) {
	    // begin with leading zeros
	    for (int i = 0; i < fillToLength - num.length(); i++) {
		fillUp.append('0');
	    }
	}
	fillUp.append(num);

	return fillUp.toString();
    }

    /**
     * isAsterisksOnly
     * 
     * @param text
     *                String
     * @return boolean
     */
    public static boolean isAsterisksOnly(String text) {
	// Null or empty text gives false. Any character other than '*' gives false.
	boolean onlyAsterisks = false;

	// null or empty text is not asterisks only
	if (text != null && text.length() != 0) {
	    // get every character
	    for (int i = 0; i < text.length(); i++) {
		// character is not an asterisk, not only asterisks
		if (text.charAt(i) != '*') {
		    onlyAsterisks = false;
		    break;
		} else {
		    onlyAsterisks = true;
		}
	    }
	}

	return onlyAsterisks;
    }

    public static boolean containsAsterisks(String text) {
	return text != null && text.length() != 0
		&& text.indexOf('*') != -1;
    }

    /**
     * Contains only digits and simple letters.
     * 
     * @param text
     *                String
     * 
     * @return boolean
     */
    public static boolean isDigitsAndLettersOnly(String text) {

	// The bytes come from the platform default charset. Only ASCII 0-9, A-Z and a-z pass, so any
	// other character, including accented letters, gives false.
	boolean digitsAndLettersOnly = false;

	// null or empty text is not digits and letters only
	if (text != null && text.length() != 0) {

	    // convert the given string into a byte array
	    byte[] textBytes = text.getBytes();

	    for (int i = 0; i < textBytes.length; i++) {
		// only digits and letters allowed: A-Z a-z 0-9
		if ((textBytes[i] > 47 && textBytes[i] < 58)
			|| (textBytes[i] > 64 && textBytes[i] < 91)
			|| (textBytes[i] > 96 && textBytes[i] < 123)) {
		    digitsAndLettersOnly = true;
		} else {
		    digitsAndLettersOnly = false;
		    break;
		}
	    }
	}

	return digitsAndLettersOnly;

    }

    /**
     * Contains whitespace character.
     * WhiteSpace defined as " \n\r\t\f"
     * 
     * @param text
     *                String
     * 
     * @return boolean
     */
    public static boolean containsWhitespace(String text) {
	boolean containsWhitespace = false;

	// Only these five characters count. Null text gives false.
	char[] whitespace = new char[] { '\n', '\r', '\t', '\f', ' ' };

	// contains no text
	if (text != null) {
	    for (int i = 0; i < whitespace.length; i++) {
		if (text.indexOf(whitespace[i]) != -1) {
		    containsWhitespace = true;
		    break;
		}
	    }
	}
	return containsWhitespace;
    }

    /**
     * Sorts the specified set of Strings with the bubblesort algorithm.
     * 
     * @param stringsToSort The string array that must be sorted.
     * @param ascending true if sorting is in ascending order, otherwise false
     * @param ignoreCase true if case senesitiveness must be ignored, otherwise false
     * @return the sorted string array
     */
    public static String[] sortStrings(String[] stringsToSort,
	    boolean ascending, boolean ignoreCase) {
	// Works on a copy, so the input array is left unchanged. Each outer pass moves element i+1
	// down to its place among the sorted ones before it. Elements must be non-null, because new
	// String(null) throws.
	String temp = null;
	String[] sortedStrings = null;

	if (stringsToSort != null) {
	    // initialize sorting
	    sortedStrings = new String[stringsToSort.length];
	    System.arraycopy(stringsToSort, 0, sortedStrings, 0,
		    stringsToSort.length);

	    for (int i = 0; i < sortedStrings.length - 1; i++) {
		for (int k = i; k >= 0; k--) {
		    String pre = new String(sortedStrings[k]);
		    String post = new String(sortedStrings[k + 1]);

		    if (ignoreCase) {
			// toLowerCase uses the default locale.
			pre = pre.toLowerCase();
			post = post.toLowerCase();
		    }

		    int diff = pre.compareTo(post);
		    if (ascending) // ascending
		    {
			if (diff > 0) {
			    temp = sortedStrings[k];
			    sortedStrings[k] = sortedStrings[k + 1];
			    sortedStrings[k + 1] = temp;
			}
		    } else // descending
		    {
			if (diff < 0) {
			    temp = sortedStrings[k];
			    sortedStrings[k] = sortedStrings[k + 1];
			    sortedStrings[k + 1] = temp;
			}
		    }
		}
	    }
	}

	return sortedStrings;
    }

    /**
     * sortStrings
     * 
     * @param stringToSort
     *                String[]
     * @param comparator
     *                CompareableInterface
     * @return String[]
     */
    public static String[] sortStrings(String[] stringToSort,
	    CompareableInterface comparator) {
	// Pairs are swapped when compare returns a negative value. Afterwards compare(a[k], a[k+1]) is
	// never negative for neighbours, so the order runs from greatest to least under the
	// comparator.
	String temp = null;
	String[] sortedStrings = null;

	if (stringToSort != null) {
	    // initialize sorting
	    sortedStrings = new String[stringToSort.length];
	    System.arraycopy(stringToSort, 0, sortedStrings, 0,
		    stringToSort.length);

	    for (int i = 0; i < sortedStrings.length - 1; i++) {
		for (int k = i; k >= 0; k--) {
		    int comparable = comparator.compare(
			    new String(sortedStrings[k]), new String(
				    sortedStrings[k + 1]));
		    if (comparable < 0)
		    {
			temp = sortedStrings[k];
			sortedStrings[k] = sortedStrings[k + 1];
			sortedStrings[k + 1] = temp;
		    }
		}
	    }
	}

	return sortedStrings;
    }

    /**
     * Convert a vector of strings into a string array.
     * 
     * @param vector
     *                the given vector.
     * @return the string array.
     */
    public static String[] vector2StringArray(Vector vector) {
	// Every element must be a String, or the cast throws ClassCastException.
	if (vector == null) {
	    return null;
	}

	String[] result = new String[vector.size()];

	for (int i = 0; i < vector.size(); i++) {
	    result[i] = (String) vector.elementAt(i);
	}

	return result;
    }

    /**
     * Fills an int up to width digits with leading zeros.
     * 
     * @param i
     *                int
     * @param digits
     *                int
     * @return Strings
     */
    public static String digits(int i,
	    int digits) {
	// For example, (5, 3) gives "005". A negative number is padded before its sign.
	String result = "" + i;
	while (result.length() < digits) {
	    result = "0" + result;
	}
	return result;
    }

    /**
     * Fills up an iteger with leading spaces till it have 'len' characters.
     * 
     * @param len
     * @param i
     * @return
     */
    public static String spaces(int i,
	    int len) {
	// For example, (42, 5) gives "   42".
	String result = "" + i;
	while (result.length() < len) {
	    result = " " + result;
	}
	return result;
    }

    /**
     * Replaces all occurrences of a pattern that occur in a source string with
     * other content.
     * 
     * @param source
     *                String - the string in which the replacement should occur
     * @param patternToReplace
     *                String
     * @param patternToInsert
     *                String
     * @return String - the source string with the inserted new pattern
     */
    public static String replace(String source,
	    String patternToReplace,
	    String patternToInsert) {
	// An empty pattern is rejected because indexOf("") matches at the current position and the
	// loop would never advance.
	if (patternToReplace == null || patternToReplace.equals("")) {
	    throw new IllegalArgumentException(
		    "Old pattern must have content.");
	}

	StringBuffer result = new StringBuffer();
	int oldIndex = 0;
	int newIndex = 0;
	// Matches do not overlap and are taken left to right, so replacing "aa" with "b" in "aaa"
	// gives "ba". A null source throws NullPointerException.
	while ((newIndex = source.indexOf(patternToReplace, oldIndex)) >= 0) {
	    result.append(source.substring(oldIndex, newIndex));
	    result.append(patternToInsert);
	    oldIndex = newIndex + patternToReplace.length();
	}

	result.append(source.substring(oldIndex));
	return result.toString();
    }

    /**
     * Returns a vector containing all elements of 'allElements', that are not
     * in 'exludeElements'.
     * 
     * @param allElements
     *                String[]
     * @param exludeElements
     *                String[]
     * @return Vector
     */
    public static Vector getExclusiveSubset(String[] allElements,
	    String[] exludeElements) {
	// Both arrays must be non-null, and so must every entry of exludeElements. Duplicates in
	// allElements are kept.
	Vector subsetOfAll = new Vector();

	for (int i = 0; i < allElements.length; i++) {
	    boolean notInSecond = true;

	    String currentInAll = allElements[i];

	    for (int j = 0; j < exludeElements.length; j++) {
		String currentInSecond = exludeElements[j];
		if (currentInSecond.equals(currentInAll)) {
		    notInSecond = false;
		    break;
		}
	    }

	    if (notInSecond) {
		subsetOfAll.addElement(currentInAll);
	    }
	}

	return subsetOfAll;
    }

    /**
     * Splits up a string at 'splitIt'.
     * 
     * @param remaining
     *                split this string up
     * @param splitIt
     * @return String[]
     */
    public static String[] splitString(String remaining,
	    String splitIt) {
	// splitIt must be non-empty, or indexOf finds it at 0 forever. Empty tokens in the middle and
	// at the start are kept, but a trailing one is dropped, so "a,,b," split at "," gives ["a",
	// "", "b"].
	Vector splittedStrings = new Vector();

	int index = remaining.indexOf(splitIt);
	while (index != -1) {
	    splittedStrings.addElement(remaining.substring(0, index));
	    if (index <= remaining.length() - 1) {
		remaining = remaining.substring(index + splitIt.length());
	    } else {
		remaining = "";
	    }

	    index = remaining.indexOf(splitIt);
	}
	if (!remaining.equals("")) {
	    splittedStrings.addElement(remaining);
	}
	String[] result = new String[splittedStrings.size()];
	splittedStrings.toArray(result);
	return result;
    }

    /**
     * Generates an Int from a String.
     * 
     * @param text
     * @param defaultValue
     * @return
     */
    public static int intFromString(String text,
	    int defaultValue) {
	// Integer.parseInt(null) also throws NumberFormatException, so null text gives the default.
	int value = defaultValue;
	try {
	    value = java.lang.Integer.parseInt(text);
	} catch (NumberFormatException e) {
	    value = defaultValue;
	}
	return value;

    }
    
    /**
     * Splits a string into separate strings for each token into a list and optionally skips empty tokens.
     * 
     * @param string the string that should be splitted
     * @param splitAbove the character or string above the whole string gets splitted
     * @param skipEmpty true if empty tokens should be skipped, otherwise false
     * @return the list with all string tokens
     */
    public static List<String> split2List(final String string, final String splitAbove, final boolean skipEmpty) {
        if (string == null) return Collections.emptyList();
        
        // splitAbove is a regular expression, so "." or "|" must be escaped. String.split removes
        // trailing empty tokens. The list returned here cannot grow, nor can the empty list
        // returned for null.
        List<String> tokens = Arrays.asList(string.split(splitAbove));
        
        if (skipEmpty) {
            List<String> newTokens = new ArrayList<String>();
            for (String token : tokens) {
                if (token.length() > 0) {
                    newTokens.add(token);
                }
            }
            
            tokens = newTokens;
        }
        
        return tokens;
    }
    
    /**
     * Joins the specified string tokens to one string in the order of the tokens seperated by the defined seperator.
     * 
     * @param tokens the tokens that has to be joined to one string
     * @param separator the token that seperates the tokens in the resulting string
     * @return the one resulting string
     */
    public static String join(final List<String> tokens, final String separator) {
        StringBuffer buffer = new StringBuffer();
        
        // tokens must be non-null. Only the separator appended last is removed, so ["a"] with ","
        // gives "a". An empty separator leaves nothing to remove.
        for (String token : tokens) {
            buffer.append(token);
            buffer.append(separator);
        }
        
        if (buffer.length() > 0) {
            // remove the trailing separator
            buffer.delete(buffer.lastIndexOf(separator), buffer.length());
        }
        
        return buffer.toString();
    }
    
    /**
     * Joins the specified string tokens as key-value pairs to one string in the order of the map's keys,
     * each key followed by the key-value separator and its value.
     * 
     * @param map the tokens (as key-value pairs) that has to be joined to one string
     * @param separator the token that seperates the tokens from each other in the resulting string
     * @param keyValueSeparator the token that seperates the key from the value
     * @return the one resulting string
     */
    public static String join(final Map<String, String> map, final String separator, final String keyValueSeparator) {
        if (map == null || map.isEmpty()) return "";
        
        StringBuffer buffer = new StringBuffer();
        
        // Output follows the map's keySet order. A null value is written as "null".
        for (String key : map.keySet()) {
            buffer.append(key);
            buffer.append(keyValueSeparator);
            buffer.append(map.get(key));
            buffer.append(separator);
        }
        
        // remove the trailing separator
        buffer.delete(buffer.lastIndexOf(separator), buffer.length());
        
        return buffer.toString();
    }
    
    /**
     * Returns an empty string if null is given.
     * @param aStr String
     * @return String (never null)
     */
    public static String getEmptyStringIfNull(final String aStr) {
        String res = aStr;
        if (aStr == null) {
            res = "";
        }
        return res;
    }

}
