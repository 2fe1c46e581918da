/*
 * Provides a parameterless jEP function that pushes the index of the current dynamic chapter
 * iteration. It reads the current survey from the injected model, takes that survey's result and
 * asks the dynamic chapter business logic for the current iteration. Without a survey or an
 * iteration it pushes -1.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * {@link PostfixMathCommand} for jEP.
 * 
 * 
 */
public class IterationIndexFunction extends PostfixMathCommand {

	private static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.get(IterationIndexFunction.class);

	public static final int NUMBER_OF_FUNCTION_PARAMS = 0;

	protected final DependencyInjection di;

	public IterationIndexFunction(DependencyInjection di) {
		this.di = di;
	}

	@Override
	public void run(Stack inStack) {
		try {
			checkStack(inStack);

			Survey survey = this.di.model().survey();

			if (survey == null) {
				// The -1 marks that no survey is open; here and at the later return it is pushed
				// as a boxed Integer.
				inStack.push(-1);
				return;
			}
			IBResult result = survey.getResult();
			DynamicChapterIteration iteration = this.di.bl().dynamicChapterBL().getCurrentDynamicChapterIteration(result);
			if(iteration == null) {
				inStack.push(-1);
				return;
			}
			
			inStack.push(iteration.getIterationIndex());
		} catch (ParseException ex) {
			log.error("Error while checking stack!", ex);
		}
	}

	@Override
	public int getNumberOfParameters() {
		return NUMBER_OF_FUNCTION_PARAMS;
	}
}
