package de.dalvorio.core.mese.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Class that contains util methods for date and time conversions using java.util.Calendar.
 */
public class DateTimeUtilExt {

    /**
     * Converts a cxFormat time string in a java.util.Date object.
     * (The Date object contains the time in the current date.)
     *
     * @param cxHHMM String representation of time in cxFormat.
     * @return java.util.Date object containing the time in cxHHMM.
     */
    public static Date getTime(String cxHHMM) {
        // Null or malformed input fails isValidTime and gives null.
        int[] hhmm = DateTimeUtil.getTimeOutOfCxFormat(cxHHMM);
        if (DateTimeUtil.isValidTime(hhmm)) {
            // The calendar starts at the current instant in the default time zone. Only hour and
            // minute are overwritten, so the date, seconds and milliseconds keep their current
            // values.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, hhmm[0]);
            c.set(Calendar.MINUTE, hhmm[1]);
            return c.getTime();
        }
        return null;
    }

    /**
     * Create a readable time representation out of a cxFormat time string.
     * The style is: DateFormat.SHORT
     *
     * @param cxHHMM   String representation of time in cxFormat.
     * @param language Language of the user.
     * @return String representation of time in a human readable format or null.
     */
    public static String getTimeString(String cxHHMM, String language) {
        Date date = getTime(cxHHMM);
        if (date != null) {
            // The locale is built from the language alone with an empty country, so regional
            // variants of the short time style are not selected.
            DateFormat formatter =
                    DateFormat.getTimeInstance(DateFormat.SHORT, new Locale(language, ""));
            return formatter.format(date);
        }
        return null;
    }

    /**
     * Converts a cxFormat date string in a java.util.Date object.
     *
     * @param cxYYYYMMDD String representation of date in cxFormat.
     * @return java.util.Date object containing the date in cxYYYYMMDD.
     */
    public static Date getDate(String cxYYYYMMDD) {
        int[] yyyymmdd = DateTimeUtil.getDateOutOfCxFormat(cxYYYYMMDD);
        if (DateTimeUtil.isValidDate(yyyymmdd)) {
            // The time of day keeps the current clock values, because only year, month and day are
            // set.
            Calendar c = Calendar.getInstance();
            // Calendar months are zero-based, hence the minus 1. The default calendar is lenient,
            // so a day such as 31 in a 30-day month rolls into the next month.
            c.set(yyyymmdd[0], yyyymmdd[1] - 1, yyyymmdd[2]);
            return c.getTime();
        }
        return null;
    }

    /**
     * Create a readable date representation out of a cxFormat date string.
     * The style is: DateFormat.MEDIUM
     *
     * @param cxYYYYMMDD String representation of date in cxFormat.
     * @param language   Language of the user.
     * @return String representation of date in a human readable format or null.
     */
    public static String getDateString(String cxYYYYMMDD, String language) {
        Date date = getDate(cxYYYYMMDD);
        if (date != null) {
            DateFormat formatter =
                    DateFormat.getDateInstance(DateFormat.MEDIUM, new Locale(language, ""));
            return formatter.format(date);
        }
        return null;
    }

    /**
     * Converts this date object to formatted string.
     *
     * @param date as long
     * @return the formatted string
     */
    public static String date2String(final long date){
          // The long is taken as milliseconds since the epoch.
          return date2String(new Date(date));
    }

    /**
     * Converts this date object to formatted string.
     *
     * @param date as date object
     * @return the formatted string
     */
    public static String date2String(final Date date){
        // Produces "yyyy-MM-dd HH:mm:ss" in the default time zone. The 24-hour field is used, so
        // the afternoon gives 13 to 23.
        StringBuffer dateStr_ = new StringBuffer("");
        Calendar aCal_=Calendar.getInstance();
        aCal_.setTime(date);
        dateStr_.append(aCal_.get(Calendar.YEAR))
            .append('-')
            .append(matchMonthType(aCal_.get(Calendar.MONTH)))
            .append('-')
            .append(StringUtil.fillUpWithLeadingZeros(aCal_.get(Calendar.DAY_OF_MONTH), 2))
            .append(' ')
            .append(StringUtil.fillUpWithLeadingZeros(aCal_.get(Calendar.HOUR_OF_DAY), 2))
            .append(':')
            .append(StringUtil.fillUpWithLeadingZeros(aCal_.get(Calendar.MINUTE), 2))
            .append(':')
            .append(StringUtil.fillUpWithLeadingZeros(aCal_.get(Calendar.SECOND), 2));
        return dateStr_.toString();
    }

    /**
     * Converts Calendar's zero-based month to a two-digit string, so 0 gives "01" and 11 gives
     * "12". Any value outside 0 to 11 gives null.
     */
    private static String matchMonthType(final int aMonth_) {
        switch (aMonth_) {
            case 0:
                return "01";
            case 1:
                return "02";
            case 2:
                return "03";
            case 3:
                return "04";
            case 4:
                return "05";
            case 5:
                return "06";
            case 6:
                return "07";
            case 7:
                return "08";
            case 8:
                return "09";
            case 9:
                return "10";
            case 10:
                return "11";
            case 11:
                return "12";
            default:
                break;
        }
        return null;
    }

}
