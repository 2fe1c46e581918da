/*
 * Pushes the length of its single argument, taken as text, back onto the JEP stack as a Double.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Gibt die Länge des Strings zurück
 * 
 */
public class StringLengthFunction extends PostfixMathCommand {


	public static final int NUMBER_OF_FUNCTION_PARAMS = 1;


	private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor(StringLengthFunction.class.getName());

	public StringLengthFunction() {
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
				// Numbers are measured by their text form, e.g. a Double 12 becomes "12.0" and
				// gives 4.0, while "abc" gives 3.0.
				stack.push(new Double(value.length()));
			} else {
				stack.push(new Double(0.0));
			}
		} catch (ParseException e) {
			// When the stack check fails nothing is pushed, and the error is only logged.
			logger.error("Could not solve length - jep - function:", e);
		}
	}
}
