/*
 * Provides a one-argument jEP function that pops a claim name and pushes the matching token claim,
 * read from the property DAO, as a string.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * {@link PostfixMathCommand} for jEP.
 * 
 */
public class AuthDataFunction extends PostfixMathCommand {

	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(AuthDataFunction.class);

    public static final String AUTH_INFO_KEY_PREFIX = "mqkc_";
	public static final int NUMBER_OF_FUNCTION_PARAMS = 1;

	protected final DependencyInjection di;

	public AuthDataFunction(DependencyInjection di) {
		this.di = di;
	}

	@Override
	public void run(Stack inStack) {
		try {
			checkStack(inStack);
			String tokenKey = (String) inStack.pop();

            String result = this.di.dao().propertyDao().getTokenClaim(tokenKey);
			// A missing claim becomes an empty string, so the expression gets a string back. The
			// popped key is passed to the DAO unchecked, even when it is null or empty.
			if(result == null) {
                result = "";
            }

			inStack.push(result);
		} catch (ParseException ex) {
			log.error("Error while checking stack!", ex);
		}
	}

	@Override
	public int getNumberOfParameters() {
		return NUMBER_OF_FUNCTION_PARAMS;
	}
}
