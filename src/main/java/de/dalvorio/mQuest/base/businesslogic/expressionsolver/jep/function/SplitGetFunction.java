package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Gibt das mit dem dritten Parameter (ab 1) angegebene Element des ersten
 * Parameters zurück.<br>
 * Bei Parameter 1 = "a,b,c,d" und Parameter 2 = "," erhält man mit Parameter 3
 * 1,2,3,4 jeweils die Zeichenketten 'a' , 'b', 'c' und 'd'
 * 
 */
public class SplitGetFunction extends PostfixMathCommand {


	public static final int NUMBER_OF_FUNCTION_PARAMS = 3;


	private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor(SplitGetFunction.class.getName());

	public SplitGetFunction() {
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

			// The third parameter is a 1-based position and must be a number. Position 1 selects
			// the first part.
			Double index = (Double) stack.pop() - 1;
			String regex = String.valueOf(stack.pop());
			String value = String.valueOf(stack.pop());
			if (value != null && regex != null && index >= 0) {
				// This uses the same literal-separator split as split-count: "a,b,c,d" with ","
				// and 2 gives "b". Positions below 1 or beyond the last part give "". A fractional
				// position is truncated, so 2.7 selects "b".
				String[] split = value.split(String.format("\\%s", regex));
				if (index < split.length) {
					stack.push(split[index.intValue()]);
				} else {
					stack.push("");
				}
			} else {
				stack.push("");
			}
		} catch (ParseException e) {
			logger.error("Could not solve split-count - jep - function:", e);
		}
	}
}
