package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Funktion um einen String (erster Parameter) gegen einen regulären Ausdruck
 * (zweiter Parameter) zu prüfen.
 * Ist der String null oder leer oder der reguläre Ausdruck null, wird ein
 * jep-Ergebnis 0.0 zurückgegeben, entsprechend false; bei einem Treffer 1.0
 *
 */
public class RegExFunction extends PostfixMathCommand {


	public static final int NUMBER_OF_FUNCTION_PARAMS = 2;


	private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor(RegExFunction.class.getName());

	public RegExFunction() {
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

			// Jep pops the last argument first, so the pattern is the second parameter and the
			// tested value is the first.
			String regExString = String.valueOf(stack.pop());
			String value = String.valueOf(stack.pop());
			boolean result = false;
			if (StringUtil.isNullOrEmptyString(value)
			    || regExString == null) {
				// An empty value yields 0.0 without evaluating the pattern, so even a pattern that
				// matches the empty string gives false here.
				stack.push(new Double(0.0));
			} else {
				// Matching is handed to the environment adaptor. Its boolean is mapped to 1.0 or
				// 0.0, Jep's numeric true and false.
				result = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().matchRegEx(value, regExString);
				double retVal = (result) ? 1.0 : 0.0;
				stack.push(new Double(retVal));
			}
		} catch (ParseException e) {
			logger.error("Could not solve Trim - regex match - function:", e);
		}
	}
}
