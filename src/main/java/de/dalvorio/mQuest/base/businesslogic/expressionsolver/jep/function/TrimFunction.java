/*
 * Removes leading and trailing whitespace from the single JEP argument, taken as text, and pushes
 * the trimmed string back in its place on the evaluation stack.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Entfernen der Leerzeichen am Anfang und Ende eines Strings
 * 
 */
public class TrimFunction extends PostfixMathCommand {


	public static final int NUMBER_OF_FUNCTION_PARAMS = 1;


	private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor(TrimFunction.class.getName());

	public TrimFunction() {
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
				// String.trim strips every character up to U+0020 at both ends, so tabs and line
				// breaks go as well, e.g. "\t a b \n" becomes "a b".
				stack.push(value.trim());
			} else {
				stack.push("");
			}
		} catch (ParseException e) {
			// When the stack check fails nothing is pushed, and the error is only logged.
			logger.error("Could not solve ParseNumeric - jep - function:", e);
		}
	}
}
