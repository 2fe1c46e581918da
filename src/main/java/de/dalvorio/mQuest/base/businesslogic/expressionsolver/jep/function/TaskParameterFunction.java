/*
 * Resolves a named task parameter for the task linked to the current result and pushes its trimmed
 * value onto the JEP stack. The constructor loads the task once and copies its parameters into a
 * table. run first asks getIterationTaskParams for the parameters of the current task-loop
 * iteration, which take precedence, and otherwise falls back to the task-wide table. A missing
 * task, name or value gives an empty string.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.impl.DynamicChapterBL;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBChapterPreset;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;

import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

import org.nfunk.jep.ParseException;
import org.nfunk.jep.function.PostfixMathCommand;

/**
 * Bietet den Zugriff auf Task-Parameter
 * 
 */
public class TaskParameterFunction extends PostfixMathCommand {


	public static final int NUMBER_OF_FUNCTION_PARAMS = 1;


	private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor(TaskParameterFunction.class.getName());

	/**
	 * result, qnnaire and dynChapterBL are kept to find the current dynamic chapter iteration on
	 * each call.
	 */
	private IBResult result;
	private IBQuestionnaire qnnaire;
	private DynamicChapterBL dynChapterBL;

	/**
	 * task and parameter are set only when the DAO, the properties DAO and the result are non-null
	 * and the task exists. Otherwise parameter stays null and run pushes empty strings.
	 */
	private IBTask task;
	private Hashtable parameter;

	public TaskParameterFunction(ITaskDAO dao, IMQuestPropertiesDAO propertiesDao, IBResult result, IBQuestionnaire qnnaire,
	    DynamicChapterBL dynChapterBL) {
		this.result = result;
		this.qnnaire = qnnaire;
		this.dynChapterBL = dynChapterBL;
		if (dao != null
		    && propertiesDao != null
		    && result != null) {
			task = dao.getTaskById(result.getCorrespondingTaskId(), propertiesDao.getApplicationLanguage());
			if (task != null) {
				// The entries are copied into a new table built at construction, and all later
				// lookups use that table.
				parameter = new Hashtable();
				parameter.putAll(task.getTaskParameter());
			}
		}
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

			String parmName = String.valueOf(stack.pop());
			if (parmName != null
			    && parameter != null) {
				String paramvalue;

				// Iteration parameters are worked out again on every call because the current
				// iteration can change between evaluations. A name found there hides the task-wide
				// value.
				Hashtable iterationTaskParameter = getIterationTaskParams();
				if (iterationTaskParameter.containsKey(parmName)) {
					paramvalue = (String) iterationTaskParameter.get(parmName);
				} else {
					paramvalue = (String) parameter.get(parmName);
				}
				if (paramvalue != null) {
					// Values are trimmed, e.g. " 42 " becomes "42".
					stack.push(paramvalue.trim());
				} else {
					stack.push("");
				}
			} else {
				stack.push("");
			}
		} catch (ParseException e) {
			logger.error("Could not get task parameter - jep - function:", e);
		}
	}

	/**
	 * Returns an empty table unless the result is in a dynamic iteration of type 102 and the
	 * questionnaire is known. In that case it reads the presets stored in the task under the
	 * iteration's chapter variable name and copies the parameters of the first preset whose index
	 * equals the iteration index. task is non-null here because run calls this only once parameter
	 * is set.
	 */
	private Hashtable getIterationTaskParams() {
		// Suche nach dynamischen Tasks
		Hashtable iterationTaskParameter = new Hashtable();

		if (dynChapterBL != null) {
			DynamicChapterIteration currentDynamicChapterIteration = dynChapterBL.getCurrentDynamicChapterIteration(result);

			// 102: Iterationstyp der Task-Schleife
			if (currentDynamicChapterIteration != null
			    && currentDynamicChapterIteration.getIterationType() == 102) {

				if (qnnaire != null) {
					IBChapter chapter = qnnaire.getChapter(currentDynamicChapterIteration.getParentChapterId());
					List<IBChapterPreset> presets = (List<IBChapterPreset>) task.getChapterPresets().get(chapter.getVarname());
					if (presets != null) {
						for (IBChapterPreset currpreset : presets) {
							if (currpreset.getIndex() == currentDynamicChapterIteration.getIterationIndex()) {
								iterationTaskParameter.putAll(currpreset.getParameters());
								break;
							}
						}
					}
				}
			}
		}
		return iterationTaskParameter;
	}
}
