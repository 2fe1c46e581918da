/*
 * Time helpers working in epoch milliseconds against the current device clock.
 */
package de.dalvorio.mQuestSurvey._mq.tools;

import java.util.Calendar;

public class DateTools {
	/**
	 * Negative seconds give a time in the past; the result is milliseconds since the epoch.
	 */
	public static long nowPlus(int seconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND, seconds);
		return calendar.getTimeInMillis();
	}

	/**
	 * The comparison is strict: when the current millisecond equals time, both this method and
	 * isNowAfter return false.
	 */
	public static boolean isNowBefore(long time) {
		Calendar ts = Calendar.getInstance();
		ts.setTimeInMillis(time);
		return Calendar.getInstance().before(ts);
	}

	public static boolean isNowAfter(long time) {
		Calendar ts = Calendar.getInstance();
		ts.setTimeInMillis(time);
		return Calendar.getInstance().after(ts);
	}
}
