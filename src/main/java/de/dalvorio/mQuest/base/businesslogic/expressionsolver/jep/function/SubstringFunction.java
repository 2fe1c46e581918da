/*
 * Cuts a substring out of a text for JEP expressions, given either a start index or a start and an
 * end index. The function accepts two or three arguments. run pops them in reverse order and uses
 * curNumberOfParameters to tell the two forms apart.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Gibt einen Substring anhand der Indexgrenzen zurück
 * 
 */
public class SubstringFunction extends PostfixMathCommand {

	private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor(SubstringFunction.class.getName());

	public SubstringFunction() {
		// -1 marks a variable argument count in JEP, so the override below decides which counts
		// are accepted.
		numberOfParameters = -1;
	}

	@Override
	public void run(Stack stack) {
		try {
			checkStack(stack);
			checkNumberOfParameters(stack.size());

			// pop argument
			Object param2 = stack.pop();
			Object param1 = stack.pop();
			// With two arguments param0 stays null, which selects the start-only form below.
			Object param0 = (curNumberOfParameters == 3) ? stack.pop() : null;

			Double indexEnd = null;
			Double indexStart = null;
			String fullStr = null;
			if (param0 != null) {
				indexEnd = (Double) param2;
				indexStart = (Double) param1;
				fullStr = (String) param0;
			} else {
				indexStart = (Double) param2;
				fullStr = (String) param1;
			}

			// Out-of-range indices give an empty string instead of an exception. For example,
			// "hello" with start 1 and end 3 gives "el", but with end 9 it gives "".
			if (fullStr != null
			    && fullStr.length() > 0
			    && indexStart != null
			    && fullStr.length() > indexStart.intValue()) {
				if (indexEnd == null) {
					stack.push(fullStr.substring(indexStart.intValue()));
				} else if (indexEnd.intValue() > indexStart.intValue()
				           && fullStr.length() >= indexEnd.intValue()) {
					stack.push(fullStr.substring(indexStart.intValue(), indexEnd.intValue()));
				} else {
					stack.push("");
				}
			} else {
				stack.push("");
			}
		} catch (Exception e) {
			logger.error("Could not solve SubstringFunction - jep - function:", e);
		}
	}

	@Override
	public boolean checkNumberOfParameters(int n) {
		return n == 2 || n == 3;
	}
}
