/*
 * Converts dates and times between compact digit strings ("cx format": yyyymmdd, and hmm or hhmm
 * of up to four digits), int arrays, and ISO or dotted legacy strings. The parse methods turn a
 * string into an int array, or return null when the length is wrong or a part is not numeric. The
 * format methods check the array with isValidDate or isValidTime, then pad month, day, hour and
 * minute with zeros. The String overloads of the ISO and legacy formatters chain parsing into
 * formatting, so any parse failure ends in null.
 */
package de.dalvorio.core.mese.util;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

/**
 * Class that contains util methods for date and time conversions.
 */
public class DateTimeUtil {

    /**
     * Marks an unset part; both validators reject an array holding it in any position.
     */
    public static final int UNASSIGNED = -1;

    /**
     * Indices into the three-element date array; HOUR and MINUTE below index the two-element time
     * array, so they reuse 0 and 1.
     */
    public static final int YEAR = 0;
    public static final int MONTH = 1;
    public static final int DAY = 2;
    public static final int HOUR = 0;
    public static final int MINUTE = 1;

    private static final String DATE_SEPARATOR = "-";
    private static final String LEGACY_DATE_SEPARATOR = ".";
    private static final String TIME_SEPARATOR = ":";

    /**
     * Longest accepted time string; strings of up to TIME_LENGTH_HOUR_0 characters are read as
     * minutes only, with hour 0.
     */
    private static final int TIME_MAX_LENGTH = 4;
    private static final int TIME_LENGTH_HOUR_0 = 2;
    

    // LOGGER
    private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory
	    .getLoggingAdaptor(DateTimeUtil.class.getName());

    private static final int DATE_MAX_LENGTH = 8;
    private static final int DATE_IDX_YEAR_START = 0;
    private static final int DATE_IDX_MONTH_START = 4;
    private static final int DATE_IDX_DAY_START = 6;

    /**
     * Needs exactly eight characters, split at offsets 0-4, 4-6 and 6-8 into year, month and day,
     * with no range check here; null input or any other length gives null.
     */
    public static int[] getDateOutOfCxFormat(String dateCxFormat) {
	if (dateCxFormat != null) {
	    if (dateCxFormat.length() == DATE_MAX_LENGTH) {
		try {
		int yyyy = Integer.parseInt(dateCxFormat.substring(
			DATE_IDX_YEAR_START, DATE_IDX_MONTH_START));
		int mm = Integer.parseInt(dateCxFormat.substring(
			DATE_IDX_MONTH_START, DATE_IDX_DAY_START));
		int dd = Integer.parseInt(dateCxFormat.substring(
			DATE_IDX_DAY_START, dateCxFormat.length()));
		
		return new int[] { yyyy, mm, dd };
		} catch (Exception e) {
		    // A non-numeric part is logged and falls through to the null return.
		    logger.error("Invalid cxFormat date: " + dateCxFormat, e);
		}
	    }
	}

	return null;

    }

    public static int[] getTimeOutOfCxFormat(String timeCxFormat) {
	if (timeCxFormat != null) {
	    if (timeCxFormat.length() > 0) {
		if (timeCxFormat.length() <= TIME_MAX_LENGTH) {
		    try {
			int h = 0;
			int m = 0;

			// For example "5" gives hour 0 and minute 5, and "45" gives hour 0 and minute 45.
			if (timeCxFormat.length() <= TIME_LENGTH_HOUR_0) {
			    h = 0;
			    m = Integer.parseInt(timeCxFormat.substring(
				    0, timeCxFormat.length()));
			} else {
			    int hourLength = 2;

			    // Three characters mean a one-digit hour, so "930" gives 9 and 30, while "1245"
			    // gives 12 and 45.
			    if (timeCxFormat.length() == 3) {
				hourLength = 1;
			    }

			    h = Integer
				    .parseInt(timeCxFormat.substring(0, hourLength));
			    m = Integer.parseInt(timeCxFormat.substring(
				    hourLength, timeCxFormat.length()));
			}

			return new int[] { h, m };
		    } catch (Exception e) {
			logger.error("Invalid cxFormat time: " + timeCxFormat, e);
		    }

		}
	    }
	}

	return null;
    }

    /**
     * Returns an empty string for an invalid array; only month and day are padded, and the year is
     * written as is.
     */
    public static String getCxDateFormat(int[] yyyymmdd) {
	String date = "";
	if (isValidDate(yyyymmdd)) {

	    StringBuffer b = new StringBuffer();

	    // yyyy
	    b.append(String.valueOf(yyyymmdd[0]));

	    // mm
	    if (String.valueOf(yyyymmdd[1]).length() == 1) {
		b.append("0");
	    }
	    b.append(String.valueOf(yyyymmdd[1]));

	    // dd
	    if (String.valueOf(yyyymmdd[2]).length() == 1) {
		b.append("0");
	    }
	    b.append(String.valueOf(yyyymmdd[2]));

	    date = b.toString();
	}
	
	return date;
    }

    /**
     * Pads each part to two digits, so {9, 5} gives "0905", which getTimeOutOfCxFormat reads back
     * as 9 and 5.
     */
    public static String getCxTimeFormat(int[] hhmm) {
	String time = "";
	if (isValidTime(hhmm)) {

	    StringBuffer b = new StringBuffer();

	    // hh
	    if (String.valueOf(hhmm[0]).length() == 1) {
		b.append("0");
	    }
	    b.append(String.valueOf(hhmm[0]));

	    // mm
	    if (String.valueOf(hhmm[1]).length() == 1) {
		b.append("0");
	    }
	    b.append(String.valueOf(hhmm[1]));

	    time = b.toString();
	}
	
	return time;
    }

    private static final int DATE_NUM_PARTS = 3;

    public static boolean isValidDate(int[] yyyymmdd) {
	if (yyyymmdd != null && yyyymmdd.length == DATE_NUM_PARTS) {
	    // Only the UNASSIGNED marker and the upper bounds 12 and 31 are checked.
	    if (yyyymmdd[YEAR] != UNASSIGNED && yyyymmdd[MONTH] != UNASSIGNED
		    && yyyymmdd[DAY] != UNASSIGNED && yyyymmdd[MONTH] <= 12
		    && yyyymmdd[DAY] <= 31) {
		return true;
	    }
	}

	return false;
    }

	private static final int TIME_NUM_PARTS = 2;

    public static boolean isValidTime(int[] hhmm) {
	if (hhmm != null && hhmm.length == TIME_NUM_PARTS) {
	    // Hour may reach 24 and minute 59; the only other check is against UNASSIGNED.
	    if (hhmm[HOUR] != UNASSIGNED && hhmm[MINUTE] != UNASSIGNED
		    && hhmm[HOUR] <= 24 && hhmm[MINUTE] <= 59) {
		return true;
	    }
	}

	return false;
    }

    /**
     * Returns null for an invalid array, unlike getCxDateFormat, which returns an empty string.
     */
    public static String getIsoDateFormat(int[] yyyymmdd) {
	String date = null;

	if (isValidDate(yyyymmdd)) {

	    StringBuffer b = new StringBuffer();

	    // yyyy
	    b.append(yyyymmdd[0]);
	    b.append(DATE_SEPARATOR);

	    // mm
	    if (String.valueOf(yyyymmdd[1]).length() == 1) {
		b.append("0");
	    }
	    b.append(yyyymmdd[1]);
	    b.append(DATE_SEPARATOR);

	    // dd
	    if (String.valueOf(yyyymmdd[2]).length() == 1) {
		b.append("0");
	    }
	    b.append(yyyymmdd[2]);

	    date = b.toString();
	}

	return date;
    }

    public static String getIsoDateFormat(String yyyymmddCxFormat) {
	return getIsoDateFormat(getDateOutOfCxFormat(yyyymmddCxFormat));
    }

    public static String getIsoTimeFormat(int[] hhmm) {
	String time = null;

	if (isValidTime(hhmm)) {

	    StringBuffer b = new StringBuffer();

	    // hh
	    if (String.valueOf(hhmm[0]).length() == 1) {
		b.append("0");
	    }
	    b.append(hhmm[0]);
	    b.append(TIME_SEPARATOR);

	    // mm
	    if (String.valueOf(hhmm[1]).length() == 1) {
		b.append("0");
	    }
	    b.append(hhmm[1]);

	    time = b.toString();
	}

	return time;
    }

    public static String getIsoTimeFormat(String cxTimeFormat) {
	return getIsoTimeFormat(getTimeOutOfCxFormat(cxTimeFormat));
    }

	/**
	 * Parses the cx string itself, then writes day, month and year separated by dots, padding day
	 * and month to two digits; null when parsing or validation fails.
	 */
	public static String getLegacyDateFormat(final String yyyymmddCxFormat) {
        String date = null;
        	int[] yyyymmdd = getDateOutOfCxFormat(yyyymmddCxFormat);
	
        	if (isValidDate(yyyymmdd)) {
		StringBuffer b = new StringBuffer();
	
        	    // dd
        	    if (String.valueOf(yyyymmdd[2]).length() == 1) {
        		b.append("0");
        	    }
        	    b.append(yyyymmdd[2]);
        	    b.append(LEGACY_DATE_SEPARATOR);
		
        	    // mm
        	    if (String.valueOf(yyyymmdd[1]).length() == 1) {
        		b.append("0");
        	    }
        	    b.append(yyyymmdd[1]);
		b.append(LEGACY_DATE_SEPARATOR);

		    // yyyy
        	    b.append(yyyymmdd[0]);
	
        	    date = b.toString();
	}
	
        	return date;
    }
    
	private static final int ISO8601_MILLIS_LENGTH = 10;

    /**
     * Converts specified timestamp to the universal format (long).
     * 
     * A timestamp with 10 digits is treated as seconds and converted to
     * milliseconds; any other timestamp is returned unchanged.
     * 
     * @param timestamp
     *                the timestamp to convert to universal format
     * @return the milliseconds timestamp since January 01, 1970 00:00:00 GMT
     */
    public static long getUniversalTimestamp(final long timestamp) {
        long result = timestamp;
        String lengthCheck = String.valueOf(timestamp);
        // -> seconds entered, convert to millis
        if (lengthCheck.length() == ISO8601_MILLIS_LENGTH) {
            result = timestamp * 1000;
        }
        return result;
    }
    
}
