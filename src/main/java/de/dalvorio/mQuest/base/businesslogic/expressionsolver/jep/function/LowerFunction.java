/*
 * A one-argument string function for the JEP expression parser: run takes the top operand from the
 * evaluation stack, turns it into text and pushes its lower-case form back, so one argument is
 * replaced by one result.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Das Konvertieren eines Strings in Kleinbuchstaben
 * 
 */
public class LowerFunction extends PostfixMathCommand {


	public static final int NUMBER_OF_FUNCTION_PARAMS = 1;


	private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor(LowerFunction.class.getName());

	public LowerFunction() {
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

			String value = String.valueOf(stack.pop());
			if (value != null) {
				// toLowerCase uses the JVM default locale, so the result for some letters can
				// depend on the device language.
				stack.push(value.toLowerCase());
			} else {
				stack.push("");
			}
		} catch (ParseException e) {
			// When the stack check fails nothing is pushed, and the failure only reaches the log.
			logger.error("Could not solve LowerFunction - jep - function:", e);
		}
	}
}
