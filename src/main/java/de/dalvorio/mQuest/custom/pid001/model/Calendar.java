package de.dalvorio.mQuest.custom.pid001.model;

import java.util.Date;

/**
 * This class represents the operation day of a day type.
 *
 */
public class Calendar {

	/**
	 * Operation day
	 */
	private Date operationDay;
	
	/**
	 * Day type identifier
	 */
	private String daytypeId;

	/**
	 * SLCalendarObject writes this as epoch milliseconds through getTime, so it must be set before
	 * storing.
	 */
	public Date getOperationDay() {
		return operationDay;
	}

	public void setOperationDay(Date operationDay) {
		this.operationDay = operationDay;
	}

	public String getDaytypeId() {
		return daytypeId;
	}

	public void setDaytypeId(String daytypeId) {
		this.daytypeId = daytypeId;
	}
}
