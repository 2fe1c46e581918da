/*
 * Service exception whose error code can be reassigned after construction; the constant is one
 * such code.
 */
package de.dalvorio.mQuest.base.businesslogic.exception;

public class UpdateConflictException extends MQuestServiceException {

	public static final int SYNC_CONFLICT_CANNOT_UPDATE_QUESTIONNAIRE_DUE_TO_PAUSED_DATASETS = 50010;
	
	public UpdateConflictException(String title, String message) {
		super(title, message);
	}
	
	public void setErrorCode(int errorCode){
		this.errorCode = errorCode;
	}
}
