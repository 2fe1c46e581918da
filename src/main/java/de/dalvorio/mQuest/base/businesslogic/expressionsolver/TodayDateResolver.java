/*
 * Reads the environment calendar and returns today's date as a yyyyMMdd Double, whatever the
 * variable name.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.ICalendarAdaptor;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

import java.util.Calendar;

/**
 * returns todays date in ISO format as a number, e.g. 20081017.
*/
public class TodayDateResolver implements IVariableResolver {

	public Object solveVar(String varName) {
		ICalendarAdaptor calendar = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor()
				.getCalendarInstance();
		
		String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		// Zero-padding keeps the digit count fixed: 5 March 2008 becomes "2008" + "03" + "05",
		// which is 20080305.
		if(day.length() == 1) {
			day = "0" + day;
		}
		
		// Calendar.MONTH is zero-based, hence the +1.
		String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		if(month.length() == 1) {
			month = "0" + month;
		}
		
		String year = String.valueOf(calendar.get(Calendar.YEAR));
		
		return new Double(year + month + day);
	}

}
