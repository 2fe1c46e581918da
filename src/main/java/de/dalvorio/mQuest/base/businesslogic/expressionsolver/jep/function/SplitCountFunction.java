package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Liefert die Anzahl der Teile, in die der erste Parameter durch das
 * Trennzeichen (zweiter Parameter) zerlegt wird.<br>
 * Wurde eine Kommaseparierte Str. von 3 Elementen übergeben, so liefert diese
 * Funktion 3 zurück
 * 
 */
public class SplitCountFunction extends PostfixMathCommand {


	public static final int NUMBER_OF_FUNCTION_PARAMS = 2;


	private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor(SplitCountFunction.class.getName());

	public SplitCountFunction() {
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

			// The separator is the second parameter and is popped first.
			String regex = String.valueOf(stack.pop());
			String value = String.valueOf(stack.pop());
			if (value != null && regex != null) {
				// A backslash is prefixed so that a punctuation separator is matched literally:
				// "a.b.c" with "." gives 3. Trailing empty parts are dropped, so "a,b," gives 2,
				// and "" gives 1.
				stack.push(new Double(value.split(String.format("\\%s", regex)).length));
			} else {
				stack.push(new Double(0.0));
			}
		} catch (ParseException e) {
			logger.error("Could not solve split-count - jep - function:", e);
		}
	}
}
