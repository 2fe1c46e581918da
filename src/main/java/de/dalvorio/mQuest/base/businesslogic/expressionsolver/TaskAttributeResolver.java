/*
 * Maps a fixed set of TASK_* variable names to attributes of the task linked to a result. The task
 * is loaded once in the constructor through the task DAO for the given language, and every lookup
 * reads from that object. Timestamps come back as localized date-time text. TASK_CALLER and
 * TASK_ID are the two halves of a task id shaped like caller/id. Null or unknown names, and a
 * missing task, yield null.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.ITaskDAO;

import java.util.Date;

public class TaskAttributeResolver implements IVariableResolver {

	/**
	 * Holds null when the DAO finds no task for the result's task id; solveVar then returns null
	 * for every name.
	 */
	private final IBTask task;

	public TaskAttributeResolver(ITaskDAO taskDAO, String language, IBResult result) {
		task = taskDAO.getTaskById(result.getCorrespondingTaskId(), language);
	}
	
	public Object solveVar(String varName) {
		// The null check must come before isTaskVariable, which calls equals on the name.
		if (varName == null || !isTaskVariable(varName) || task == null) {
			return null;
		}
		
		if (varName.equals("TASK_DETAIL_DESCRIPTION")) return task.getDetailDescription();
		if (varName.equals("TASK_SHORT_DESCRIPTION")) return task.getShortDescription();
		if (varName.equals("TASK_START_TIME")) return getFormattedTimestamp(task.getStartTimestamp());
		if (varName.equals("TASK_END_TIME")) return getFormattedTimestamp(task.getEndTimestamp());
		if (varName.equals("TASK_DUE_TIME")) return getFormattedTimestamp(task.getDueTimestamp());
		if (varName.equals("TASK_ID")) {
            // For example, the id "caller/42" splits into ["caller", "42"], so TASK_ID gives "42".
            // An id without exactly two parts gives null.
            String[] callerAndTaskId = getTaskIdParts(task.getId());
            return callerAndTaskId != null ? callerAndTaskId[1] : null;
        }
		if (varName.equals("TASK_NAME")) return task.getName();
		if (varName.equals("TASK_TYPE")) return task.getTaskType();
		if (varName.equals("TASK_VERSION")) return task.getVersion();
		if (varName.equals("TASK_STATUS")) return task.getStatus();
		if (varName.equals("TASK_REJECT_ABORT")) return task.isRejectAbortEnabled();
		if (varName.equals("TASK_QUESTIONNAIRE")) return task.getQuestionnaire();
		if (varName.equals("TASK_FINISH_TYPE")) return task.getFinishType();
        if (varName.equals("TASK_CALLER")) {
            String[] callerAndTaskId = getTaskIdParts(task.getId());
            return callerAndTaskId != null ? callerAndTaskId[0] : null;
        }
		if (varName.equals("TASK_TRAINING")) return task.isTraining();
		
		return null;
	}
	
	/**
	 * Turns epoch milliseconds into a Date and formats it through the environment adaptor. It uses
	 * the application language from the properties, not the language passed to the constructor.
	 */
	public Object getFormattedTimestamp(long value) {
		return AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().formatDateTimeLocalized(
				AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().getApplicationLanguage(),
				new Date(value));
	}

    /**
     * Returns the parts only when the id contains a slash and splits into exactly two pieces.
     * "a/b/c" gives three pieces, and "a/" gives one because split drops trailing empty strings;
     * both return null.
     */
    private String[] getTaskIdParts(String origin) {
        String[] splitted = null;
        if (origin != null && origin.length() > 0 && origin.contains("/")) {
            String[] splittedTaskId = origin.split("/");
            if (splittedTaskId.length == 2) {
                splitted = splittedTaskId;
            }
        }
        return splitted;
    }

    /**
     * Must list the same names solveVar handles, because solveVar returns null for any name
     * missing here before it checks its own branches.
     */
    public static boolean isTaskVariable(String varName) {
		return (
				varName.equals("TASK_DETAIL_DESCRIPTION") ||
				varName.equals("TASK_SHORT_DESCRIPTION") ||
				varName.equals("TASK_START_TIME") ||
				varName.equals("TASK_DUE_TIME") ||
				varName.equals("TASK_END_TIME") ||
				varName.equals("TASK_ID") ||
				varName.equals("TASK_NAME") ||
				varName.equals("TASK_TYPE") ||
				varName.equals("TASK_VERSION") ||
				varName.equals("TASK_STATUS") ||
				varName.equals("TASK_REJECT_ABORT") ||
				varName.equals("TASK_QUESTIONNAIRE") ||
				varName.equals("TASK_FINISH_TYPE") ||
				varName.equals("TASK_CALLER") ||
				varName.equals("TASK_TRAINING")
				);
	}

}
