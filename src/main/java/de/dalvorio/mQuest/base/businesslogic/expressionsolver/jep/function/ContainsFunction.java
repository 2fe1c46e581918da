package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * This class represents a jEP - function: Find out if given string contains other string
 * 
 */
public class ContainsFunction extends PostfixMathCommand {
	public static final int NUMBER_OF_FUNCTION_PARAMS = 2;

	private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor("de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ContainsFunction");

	/**
	 * constructor to define the number of function parameters
	 */
	public ContainsFunction() {
		super();
		// define the number of parameters needed
		this.numberOfParameters = NUMBER_OF_FUNCTION_PARAMS;
	}

	/**
	 * Callback method to find out the number of function parameters
	 */
	@Override
	public int getNumberOfParameters() {
		return this.numberOfParameters;
	}

	/**
	 * Call-back method to find out if the given string contains the given substring.
	 */
	@Override
	public void run(Stack stack) {
		try {
			// check the stack for parameters - if wrong parameter no. -> exception is thrown
			checkStack(stack);
			
			// get the parameter from the stack
			String substring = String.valueOf(stack.pop());
			String stringToCheck = String.valueOf(stack.pop());
			
			// if some value is null -> 0
			if(stringToCheck == null || substring == null) {
				stack.push(new Double(0));
			}
			else {
					
				double contains = 0;
				if (stringToCheck.indexOf(substring) >= 0) {
					contains = 1;
				}
				
				// push the result on the stack
                stack.push(new Double(contains));
			}
		}	
		catch (ParseException e) {
			logger.error("Could not solve Trim - jep - function:", e);
		}
	}
}
