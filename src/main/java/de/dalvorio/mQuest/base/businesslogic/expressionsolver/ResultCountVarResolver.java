/*
 * Resolves the single variable RC to the number of results that are uploadable or waiting for
 * review, returned as a Double. Without a task id it counts the questionnaire's results, otherwise
 * the task's results. Each count builds a fresh ResultsInformationBL with the matching scope. Any
 * other name is logged and rejected with an exception.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

/**
 * this class is used to retrieve the current resultcount variable.
 * It uses the ResultsInformationBL class to resolve the amount of
 * uploadable and to-review results of the questionnaire or task.
 */
public class ResultCountVarResolver implements IVariableResolver {

	private static IMQuestLoggingAdaptor cat = 
		AbstractLoggingAdaptorFactory.getLoggingAdaptor("de.dalvorio.mQuest.base.businesslogic.expressionsolver.ResultCountVarResolver");

	/**
	 * A null task id selects questionnaire-level counting in getUploadableResultsCount.
	 */
	private String taskId;
	private IBQuestionnaire qnnaire;

	public ResultCountVarResolver(String taskId, IBQuestionnaire qnnaire) {
		this.taskId = taskId;
		this.qnnaire = qnnaire;
	}

	public Object solveVar(String varName) {
		// Only the exact, case-sensitive name "RC" is accepted.
		if(varName == null || !varName.equals("RC")) {
			cat.error("couldn't resolve resultcount var");
			throw new IllegalStateException();
		}
		
		return getUploadableResultsCount();
	}

	
	private Double getUploadableResultsCount() {
		Double result = null;
		
		if(taskId == null) {
			// no task available in context - working in stand-alone questionnaire
			result = getUploadableResultsCountOfQnnaire();
		} else {
			// working in task
			result = getUploadableResultsCountOfTask();
		}
		
		return result;
	}
	
	
	/**
	 * Uses a ResultsInformationBL scoped to the questionnaire id with no task. When it has no
	 * results, the count is 0 and the id list and review count are never queried.
	 */
	private Double getUploadableResultsCountOfQnnaire() {
		final int resultCnt;
		ResultsInformationBL resultsBl = 
			new ResultsInformationBL(null, qnnaire.getQuestionnaireId());
		if(resultsBl.hasResults()) {
			int[] uploadableResultIds = resultsBl.getUploadableResultIdList();
			int toReviewResultCount = resultsBl.getToReviewResultCount();
			// A null id array counts as zero; for example, 2 results to review plus 3 uploadable
			// ids give 5.0.
			resultCnt = toReviewResultCount + (uploadableResultIds == null ? 0 : uploadableResultIds.length);  
		} else {
			resultCnt = 0;
		}
		return new Double(resultCnt);
	}
	
	/**
	 * Works like the questionnaire case but scoped to the task id alone, using the task-specific
	 * queries of ResultsInformationBL.
	 */
	private Double getUploadableResultsCountOfTask() {
		final int resultCnt;
		ResultsInformationBL resultsBl = 
			new ResultsInformationBL(taskId, null);
		if(resultsBl.hasResultsOfTask()) {
			int[] uploadableResultIds = resultsBl.getUploadableResultIdListOfTask();
			int toReviewResultCount = resultsBl.getToReviewResultCountOfTask();
			resultCnt = toReviewResultCount + (uploadableResultIds == null ? 0 : uploadableResultIds.length);  
		} else {
			resultCnt = 0;
		}
		
		
		return new Double(resultCnt);
	}

}
