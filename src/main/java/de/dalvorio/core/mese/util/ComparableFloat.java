package de.dalvorio.core.mese.util;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * A decimal number parsed from its text form that can be compared and checked
 * exactly (based on {@link BigDecimal}, no floating point rounding).
 * <p>
 * Accepted are plain decimal numbers with an optional sign, e.g. "12", "-0.5",
 * "+3.", ".25". A comma is accepted as decimal separator if the text contains
 * no point ("1,5" is read as 1.5). Exponents, grouping characters, "NaN" and
 * "Infinity" are rejected.
 */
public class ComparableFloat {

    private static final Pattern DECIMAL_PATTERN = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)");

    private final String text;

    private final BigDecimal value;

    /**
     * Parses the given number text.
     * 
     * @param number
     *                the decimal number as text (surrounding blanks are ignored)
     * @throws NumberFormatException
     *                 if the text is null or not a decimal number
     */
    public ComparableFloat(String number) throws NumberFormatException {
	if (number == null) {
	    throw new NumberFormatException("number must not be null");
	}

	String trimmed = number.trim();
	if (trimmed.indexOf(',') >= 0 && trimmed.indexOf('.') < 0) {
	    trimmed = trimmed.replace(',', '.');
	}

	if (!DECIMAL_PATTERN.matcher(trimmed).matches()) {
	    throw new NumberFormatException("not a decimal number: '" + number + "'");
	}

	this.text = trimmed;
	this.value = new BigDecimal(trimmed);
    }

    /**
     * @return true if both numbers have the same value (1.0 equals 1)
     */
    public boolean isEqualTo(ComparableFloat other) {
	return this.value.compareTo(other.value) == 0;
    }

    public boolean isGreaterThan(ComparableFloat other) {
	return this.value.compareTo(other.value) > 0;
    }

    public boolean isGreaterThanOrEqualTo(ComparableFloat other) {
	return this.value.compareTo(other.value) >= 0;
    }

    public boolean isLessThan(ComparableFloat other) {
	return this.value.compareTo(other.value) < 0;
    }

    public boolean isLessThanOrEqualTo(ComparableFloat other) {
	return this.value.compareTo(other.value) <= 0;
    }

    /**
     * Checks the number of digits before the decimal point (sign and leading
     * zeros are not counted, 0.5 has no whole digit).
     * 
     * @param wholeDigits
     *                the maximum number of whole number digits
     * @return true if the integer part has at most wholeDigits digits
     */
    public boolean fitsPrecision(int wholeDigits) {
	String integerPart = this.value.abs().toBigInteger().toString();
	int digits = "0".equals(integerPart) ? 0 : integerPart.length();
	return digits <= wholeDigits;
    }

    /**
     * Checks the number of significant digits after the decimal point
     * (trailing zeros are not counted, 1.50 has one decimal digit).
     * 
     * @param decimalDigits
     *                the maximum number of decimal digits
     * @return true if the number has at most decimalDigits decimal digits
     */
    public boolean fitsScale(int decimalDigits) {
	return Math.max(0, this.value.stripTrailingZeros().scale()) <= decimalDigits;
    }

    /**
     * @param normalized
     *                if true the normalized form is returned: plain notation
     *                with a point as decimal separator, without sign '+',
     *                leading zeros and trailing decimal zeros ("+007.50"
     *                becomes "7.5", "-0" becomes "0"); otherwise the parsed
     *                text as given (trimmed, comma replaced by point)
     * @return the number as text
     */
    public String toString(boolean normalized) {
	if (!normalized) {
	    return this.text;
	}
	if (this.value.signum() == 0) {
	    return "0";
	}
	return this.value.stripTrailingZeros().toPlainString();
    }
}
