/*
 * Wraps one java.util.Calendar so callers can set a Date and then read single fields through
 * ICalendarAdaptor.
 */
package de.dalvorio.mQuest.core.adaptor;

import de.dalvorio.mQuest.adaptor.ICalendarAdaptor;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 *@see de.dalvorio.mQuest.adaptor.ICalendarAdaptor
 *
 */
public class CalendarStdAdapter implements ICalendarAdaptor {
	private Calendar cal;
	
	{
		// Each adaptor owns its own calendar, built with the English locale and the default time
		// zone, and get reads whatever setTime stored last.
		cal = Calendar.getInstance(Locale.ENGLISH);
	}

	public int get(int field) {
		return cal.get(field);
	}
	
	public void setTime(Date date) {
		cal.setTime(date);
	}
}
