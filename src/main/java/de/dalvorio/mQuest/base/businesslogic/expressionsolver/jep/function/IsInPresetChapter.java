package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.impl.DynamicChapterBL;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.ITaskDAO;

import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * This class represents a jEP - function: Find out if we are in a preset chapter.
 * 
 */
public class IsInPresetChapter extends PostfixMathCommand {
	/**
	 * The function takes no arguments; the answer comes entirely from the constructor.
	 */
	public static final int NUMBER_OF_FUNCTION_PARAMS = 0;

	private static final IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory
			.getLoggingAdaptor(IsInPresetChapter.class
					.getName());

	/**
	 * The flag is computed once in the constructor, so run reports the state at construction time.
	 * A change of iteration needs a new instance.
	 */
	private boolean isInPresetChapter = false;

	public IsInPresetChapter(IBQuestionnaire questionnaire, IBResult result, DynamicChapterBL dynamicChapterBL, ITaskDAO dao) {
		// The flag stays false unless all dependencies are present, the result's task exists and
		// the current dynamic chapter iteration has iteration type 102.
		if(questionnaire != null && result != null && dynamicChapterBL != null && dao != null && dao.getTaskById(result.getCorrespondingTaskId(), null) != null) {
			DynamicChapterIteration currentDynamicChapterIteration = dynamicChapterBL.getCurrentDynamicChapterIteration(result);
			if (currentDynamicChapterIteration != null && currentDynamicChapterIteration.getIterationType() == 102) {
				this.isInPresetChapter = true;
			}
		}
		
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
	 * Call-back method to find out if the current iteration is a preset chapter.
	 */
	@Override
	public void run(Stack stack) {
		try {
			// check the stack for parameters - if wrong parameter no. -> exception is thrown
			checkStack(stack);

			// push the result on the stack (if present, 1 otherwise 0)
			stack.push(this.isInPresetChapter ? Double.valueOf(1) : Double.valueOf(0));
		} catch (ParseException e) {
			logger.error("Could not check if in preset chapter - jep - function:", e);
		}
	}
}
