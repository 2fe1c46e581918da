/*
 * Formats the current time with a date pattern taken from the JEP evaluation stack and pushes the
 * formatted text in the pattern's place.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

public class PrintTimeFunction extends PostfixMathCommand {


	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(PrintTimeFunction.class);


	public PrintTimeFunction() {
		super();
	}

	// Locale fest auf Englisch
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void run(Stack stack) {
		try {
			checkStack(stack);
			String format = (String) stack.pop();
			try {
				// The fixed English locale keeps month and day names the same on every device,
				// e.g. the pattern "MMM" gives English month abbreviations.
				SimpleDateFormat ft = new SimpleDateFormat(format, Locale.ENGLISH);
				stack.push(ft.format(new Date()));
			} catch (Throwable t) {
				log.info(String.format("Cannot format date with pattern: [%s]", format));
				stack.push("");
			}

		} catch (ParseException e) {
			log.error("Error while parsing (print-time) function!", e);
		}
	}

	@Override
	public int getNumberOfParameters() {
		// Exactly one argument, the pattern.
		return 1;
	}

}
