/*
 * Converts the single JEP argument, taken as text, to upper case and pushes the result back in its
 * place on the evaluation stack.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Das Konvertieren eines Strings in Großbuchstaben
 * 
 */
public class UpperFunction extends PostfixMathCommand {


	public static final int NUMBER_OF_FUNCTION_PARAMS = 1;


	private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor(UpperFunction.class.getName());

	public UpperFunction() {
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
				// toUpperCase uses the JVM default locale and can change the length of the text,
				// e.g. "straße" becomes "STRASSE".
				stack.push(value.toUpperCase());
			} else {
				stack.push("");
			}
		} catch (ParseException e) {
			// When the stack check fails nothing is pushed, and the error is only logged.
			logger.error("Could not solve UpperFunction - jep - function:", e);
		}
	}

}
