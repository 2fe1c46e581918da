/*
 * Service exception that also carries a count of synced results. Its questionnaire name and both
 * flags are supplied through the constructor instead of being set afterwards.
 */
package de.dalvorio.mQuest.core.businesslogic.exception;

import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;

public class MQuestUploadResultServiceException extends MQuestServiceException{
	private static final long serialVersionUID = 1L;
	/**
	 * Set only by the constructor and read back through the getter, with no range check.
	 */
	private int amountOfSyncedResults;
	
	public MQuestUploadResultServiceException(String title, String message, String strQuestionnaireName,
											  boolean detailsPossible, boolean stopMultipleServiceCall, int amountOfSyncedResults) {
		super(title, message);
		this.setConcernedQuestionnaire(strQuestionnaireName);
		this.setDetailsPossible(detailsPossible);
		this.setStopMultipleServiceCall(stopMultipleServiceCall);
		this.amountOfSyncedResults = amountOfSyncedResults;
	}

	public int getAmountOfSyncedResults() {
		return amountOfSyncedResults;
	}
}
