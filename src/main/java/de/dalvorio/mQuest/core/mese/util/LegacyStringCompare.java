/*
 * Compares two strings, ignoring case for ASCII letters, reading the sharp s as "ss" and folding
 * some codes in 196..252 onto plain letters. It returns a two-element array: ret[0] is negative,
 * zero or positive as with compareTo, and ret[1] is the position reached in string2.
 */
package de.dalvorio.mQuest.core.mese.util;

public class LegacyStringCompare {
	public static int[] compareStrings(String string1, String string2) {	
		int ret[] = new int[2];
		int len1 = string1.length(); 
		int len2 = string2.length();

		char stringarray1[] = string1.toCharArray();
		char stringarray2[] = string2.toCharArray();
		
		int offset1 = 0;
		int offset2 = 0;
		
		boolean b_sS1 = false;
		boolean b_sS1ai = false;
		boolean b_sS2 = false;
		boolean b_sS2ai = false;

		int i = 0;
		for (; (i + offset1) < len1 && (i + offset2) < len2; i++) {
			int c1 = stringarray1[i + offset1];
			int c2 = stringarray2[i + offset2];
			  
			// These flags record that one string's expanded sharp s was met by an 's' in the other
			// string. They matter only when breaking a tie at the end.
			if(b_sS1 && c2 == 's' && !b_sS2ai){
				b_sS1ai = true;
			}
			if(b_sS2 && c2 == 's' && !b_sS1ai){
				b_sS2ai = true;
			}

			if (c1 >= 'A' && c1 <= 'Z')
			{
				c1 = c1 + 32;
			}

			if (c2 >= 'A' && c2 <= 'Z') {
				c2 = c2 + 32;
			}

			if (c1 != c2) {
				// a sharp s is replaced by 's' and the position is read again, so it compares as "ss"
				if (c1 == 223) {
					stringarray1[i + offset1] = 115;  
					offset1 -= 1;
					c1 = 115;
					b_sS1 = true;
				}

				if (c2 == 223) {
					stringarray2[i + offset2] = 115;
					offset2 -= 1;
					c2 = 115;
					b_sS2 = true;
				}

				if ((c1 >= 196 && c1 <= 252) || (c2 >= 196 && c2 <= 252)) {
					if (c1 == 228 || c1 == 196) {
						c1 = 97;
					}
					if (c1 == 246 || c1 == 214) {
						c1 = 111;
					}
					if (c1 == 252 || c1 == 220) {
						c1 = 117;
					}
					if (c2 == 228 || c2 == 196) {
						c2 = 97;
					}
					if (c2 == 246 || c2 == 214) {
						c2 = 111;
					}
					if(c2 == 252 || c2 == 220) {
						c2 = 117;
					}
				}

				// A difference of exactly 32 counts as a case variant, so such pairs compare as
				// equal and the scan goes on.
				if (c1 != c2 && Math.abs(c1 - c2) != 32) {
					if (c1 >= 65 && c1 <= 90) {
						c1 += 32;
					}
					if (c2 >= 65 && c2 <= 90) {
						c2 += 32;
					}
					 
					ret[0] = c1 - c2;
					ret[1] = i+offset2;

					return ret;

				}
			}
		}
		
		ret[1] = i + offset2;
		int rest1 = len1 - offset1;
		int rest2 = len2 - offset2;

		// Example: "Straße" against "strasse" matches all the way through, with offset1 ending at
		// -1. That gives rest1 = 6 + 1 = 7, equal to rest2 = 7, and b_sS1ai was set when the
		// second 's' matched, so the result is [1, 7].
		if (rest1 == rest2) {
			if (b_sS1ai) {
				ret[0] = 1;
			} else if (b_sS2ai) {
				ret[0] = -1;
			}
		} else {
			ret[0] = rest1 - rest2;
		}

		return ret;
	}

}
