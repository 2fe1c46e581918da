/*
 * Stores a Calendar in a StrList record keyed by its daytype id, with the operation day as the
 * only payload. externalizeObject writes that payload, and internalizeObject builds a new Calendar
 * from the key and the payload.
 */
package de.dalvorio.mQuest.custom.pid001.persist.ridedata;

import de.dalvorio.mQuest.core.mese.persist.strlst.StrListRSObj;
import de.dalvorio.mQuest.custom.pid001.model.Calendar;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Date;

/**
 * StrList object containing {@link Calendar} objects.
 * 
 * 
 */
public class SLCalendarObject extends StrListRSObj {

	/**
	 * Embedded Calendar object
	 */
	private Calendar calendar;

	/**
	 * Default constructor
	 * 
	 */
	public SLCalendarObject() {

	}

	/**
	 * Constructor with calendar parameter
	 * 
	 * @param calendar
	 *            {@link Calendar} object
	 */
	public SLCalendarObject(Calendar calendar) {
		this.calendar = calendar;
		// The daytype id becomes the record key, so externalizeObject does not write it again.
		strKey = calendar.getDaytypeId();
	}

	@Override
	public StrListRSObj getNewObj() {
		return new SLCalendarObject();
	}

	@Override
	protected void externalizeObject(DataOutput out) throws IOException {
		// Writes the day as milliseconds since the epoch; a null operation day throws here.
		out.writeLong(calendar.getOperationDay().getTime());
	}

	@Override
	protected void internalizeObject(DataInput in) throws IOException {
		calendar = new Calendar();
		calendar.setDaytypeId(getKey());
		calendar.setOperationDay(new Date(in.readLong()));
	}

	/**
	 * @return the calendar
	 */
	public Calendar getCalendar() {
		return calendar;
	}

	@Override
	public int getType() {
		return 305;
	}

}
