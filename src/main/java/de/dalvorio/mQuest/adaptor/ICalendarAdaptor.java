/*
 * Declares a platform-neutral calendar that is set to an instant with setTime and then read one
 * field at a time with get. Its constants have the same values as java.util.Calendar's field,
 * month, weekday, AM/PM and style constants. One number can mean different things: 2 is MONTH when
 * passed to get, but MARCH when compared with the month get returns.
 */
package de.dalvorio.mQuest.adaptor;

import java.util.Date;

/**
 * Description:
 * Enables calendar creation
 * on different platforms; supports basic date manipulations
 *
 */
public interface ICalendarAdaptor {

	public static final int ALL_STYLES = 0;
	/**
	 * Months are zero-based, so JANUARY is 0 and DECEMBER is 11; UNDECIMBER (12) is a thirteenth
	 * month.
	 */
	public static final int JANUARY = 0;
	public static final int APRIL = 3;
	public static final int MARCH = 2;
	public static final int OCTOBER = 9;
	public static final int WEDNESDAY = 4;
	public static final int HOUR_OF_DAY = 11;
	public static final int LONG = 2;
	/**
	 * Weekdays run from SUNDAY = 1 to SATURDAY = 7, so the week starts on Sunday.
	 */
	public static final int SUNDAY = 1;
	public static final int JUNE = 5;
	public static final int DST_OFFSET = 16;
	public static final int NOVEMBER = 10;
	public static final int THURSDAY = 5;
	public static final int HOUR = 10;
	public static final int UNDECIMBER = 12;
	public static final int SECOND = 13;
	public static final int AUGUST = 7;
	public static final int MILLISECOND = 14;
	public static final int SHORT = 1;
	public static final int SEPTEMBER = 8;
	public static final int DAY_OF_YEAR = 6;
	public static final int DAY_OF_WEEK = 7;
	public static final int AM = 0;
	public static final int AM_PM = 9;
	public static final int MAY = 4;
	public static final int DAY_OF_MONTH = 5;
	public static final int DAY_OF_WEEK_IN_MONTH = 8;
	public static final int ZONE_OFFSET = 15;
	public static final int YEAR = 1;
	public static final int FEBRUARY = 1;
	public static final int JULY = 6;
	public static final int FRIDAY = 6;
	public static final int MONDAY = 2;
	public static final int WEEK_OF_MONTH = 4;
	public static final int PM = 1;
	public static final int WEEK_OF_YEAR = 3;
	public static final int MONTH = 2;
	public static final int ERA = 0;
	public static final int DECEMBER = 11;
	public static final int DATE = 5;
	public static final int TUESDAY = 3;
	public static final int MINUTE = 12;
	/**
	 * This is one more than the highest field code, DST_OFFSET (16), so valid field codes run from
	 * 0 to 16.
	 */
	public static final int FIELD_COUNT = 17;
	public static final int SATURDAY = 7;
	/**
	 * The field argument is a field code such as YEAR or MONTH, and the value read comes from the
	 * instant given to the last setTime call.
	 */
	int get(int field);

	void setTime(Date date);

}
