package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.model.IBChapterPreset;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.ITaskDAO;

import java.util.List;
import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * This class represents a jEP - function: check if a chapter (identified by variable name) has a preset.
 * 
 */
public class ExistsPresetForChapterFunction extends PostfixMathCommand {
	public static final int NUMBER_OF_FUNCTION_PARAMS = 1;

	private static final IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory
			.getLoggingAdaptor(ExistsPresetForChapterFunction.class
					.getName());

	private final IBTask task;

	/**
	 * The task is resolved only once, here. With a null DAO or result, or when no task is found,
	 * every call yields 0.
	 */
	public ExistsPresetForChapterFunction(ITaskDAO dao, IBResult result) {
		if(dao == null || result == null) {
			this.task = null;
		} else {
			this.task = dao.getTaskById(result.getCorrespondingTaskId(), null);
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
	 * Call-back method to check if exists preset for chapter.
	 */
	@Override
	public void run(Stack stack) {
		// The chapter is declared outside the try so the log message in the catch can include it.
		String chapter = null;
		try {
			// check the stack for parameters - if wrong parameter no. -> exception is thrown
			checkStack(stack);

			// get the parameter from the stack
			chapter = String.valueOf(stack.pop());

			// if chapter value is null -> 0
			double exists = 0;
			if(chapter != null) {
				if (this.task != null && this.task.getChapterPresets() != null) {
					// Presets are keyed by the chapter variable name. The result is 1 only when
					// that key maps to a non-empty list.
					List<IBChapterPreset> list = (List<IBChapterPreset>) this.task.getChapterPresets()
							.get(chapter);
					if (list != null && !list.isEmpty()) {
						exists = 1;
					}
				}
			}
			// push the result on the stack
			stack.push(new Double(exists));
		} catch (ParseException e) {
			logger.error("Could not check if preset exists for chapter '" + chapter + "' - jep - function:", e);
		}
	}

}
