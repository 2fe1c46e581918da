/*
 * Provides a one-argument jEP function that looks a key up in the application configuration and
 * pushes the value as a string. The lookup goes through the property DAO reached from the injected
 * DependencyInjection. A null or empty key yields an empty string.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * {@link PostfixMathCommand} for jEP to return the value of an {@link AppConfig} key.
 * 
 */
public class AppConfigFunction extends PostfixMathCommand {

	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(AppConfigFunction.class);

	public static final int NUMBER_OF_FUNCTION_PARAMS = 1;

	protected final DependencyInjection di;

	public AppConfigFunction(DependencyInjection di) {
		this.di = di;
	}

	@Override
	public void run(Stack inStack) {
		try {
			checkStack(inStack);
			String key = (String) inStack.pop();
			// Stays empty when the key is null or empty, so the function pushes a string whenever
			// the stack check succeeds.
			String result = "";
			// check inputs
			if (key != null && key.length() != 0) {
				result = AppConfig.get(key,"",this.di.dao().propertyDao());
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
