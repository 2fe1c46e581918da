/*
 * Provides a one-argument jEP function that returns its argument unchanged. It pops the single
 * value and pushes the same object back, so after the call the stack holds exactly what it held
 * before.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

public class EmptyFunction extends PostfixMathCommand {

	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(EmptyFunction.class);
	
	public static final int NUMBER_OF_FUNCTION_PARAMS = 1;

	public EmptyFunction() {
	}

	@Override
	public void run(Stack inStack) {
		try {
			checkStack(inStack);
			Object editedValue = inStack.pop();
			inStack.push(editedValue);
		} catch (ParseException ex) {
			// A failed stack check is only logged, and nothing is popped or pushed.
			log.error("Error while checking stack!", ex);
		}
	}

	@Override
	public int getNumberOfParameters() {
		return NUMBER_OF_FUNCTION_PARAMS;
	}
}
