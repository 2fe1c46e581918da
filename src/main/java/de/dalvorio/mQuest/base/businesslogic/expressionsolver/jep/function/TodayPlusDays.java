/*
 * Computes today's date moved by a number of days given as the single JEP argument and pushes it
 * as a yyyyMMdd string. Input that is not numeric gives an empty string.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.MQuestLogicHelper;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Datumsfunktion mit jep
 * Liefert das Datum von heute + parameterwert(ganze Zahl)
 * Bei leerem String oder sonstwie übergebenen nicht numerischen Zeichen wird ein empty-String ergebnis geliefert.
 * Ansonsten wird das Datum in einem String geliefert.
 * 
 */
public class TodayPlusDays extends PostfixMathCommand {


	public static final int NUMBER_OF_FUNCTION_PARAMS = 1;
	private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor(TodayPlusDays.class.getName());


	public TodayPlusDays() {
		numberOfParameters = NUMBER_OF_FUNCTION_PARAMS;
	}

	@Override
	public int getNumberOfParameters() {
		return numberOfParameters;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void run(Stack stack) {
		try {
			checkStack(stack);

			String daysString = String.valueOf(stack.pop());
			// Checks the text before parsing, so a rejected argument pushes an empty string and
			// never reaches parseDouble.
			if (daysString == null
			    || !MQuestLogicHelper.isStringNumeric(daysString)) {
				stack.push("");
				return;
			}
			// The int cast truncates toward zero, so 2.9 adds two days and -1.5 subtracts one.
			int day_add = (int) Double.parseDouble(daysString);
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			// Calendar.add carries over month and year ends, e.g. adding 1 to December 31 gives
			// January 1 of the next year.
			c.add(Calendar.DATE, day_add);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			stack.push(sdf.format(c.getTime()));
		} catch (ParseException e) {
			logger.error("Could not solve TodayPlusDays - jep - function:", e);
		}
	}
}
