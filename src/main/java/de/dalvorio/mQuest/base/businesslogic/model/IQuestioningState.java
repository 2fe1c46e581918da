/*
 * Declares the state of one running questioning: the current and next survey element, the last
 * activated command, a status code, the questionnaire, result and task with their persist ids, and
 * the interviewer, language and training flag. getSurvey exposes these values bundled as a Survey.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.Hashtable;
import java.util.Vector;

public interface IQuestioningState {
	/**
	 * Status codes for getStatus and setStatus, distinct values 1 to 8; QuestioningState starts
	 * its status at -1, which is none of them.
	 */
	public static final int RUNNING_QNING=1, CANCELED_QNING=2, PAUSED_QNING=3, FINISHED_QNING=4, RESTARTED_QNING=5, QUESTIONNAIRE_PASSWORD_INCORRECT_QNING=6, END_COMPANION_SURVEY_PROCEED_WITH_MASTER = 7, END_MASTER_SURVEY_PROCEED_WITH_COMPANION = 8;

	public Survey getSurvey();  
	
	public ISurveyElement getCurrentSurveyElement();
	public void setCurrentSurveyElement(ISurveyElement surveyElement);
	
	public int getNextSurveyElementId();
	public void setNextSurveyElementId(int nextSurveyElementId);
	
	public int getActivatedCommand();
	public void setActivatedCommand(int activatedCommand);
	
	public IBQuestionnaire getBQuestionnaire();
	public void setBQuestionnaire(IBQuestionnaire bQuestionnaire);
	
	public IBResult getBResult();
	public void setBResult(IBResult bResult);
	
	public long getId();
	
	public int getCurrentSurveyElementId();
	public void setCurrentSurveyElementId(int currentSurveyElementId);
	
	public int getStatus();
	public void setStatus(int status);
	
	public String getQuestionnaireId();
	
	/**
	 * Despite its verb name this only stores a questionnaire id; getGotoExternQnId reads it back.
	 */
	public void gotoExternQnId(int gotoQnId);
	
	public int getGotoExternQnId();
	
	public boolean isFirstQuestionAlreadyAsked();
	public void setFirstQuestionAlreadyAsked(boolean firstQuestionAlreadyAsked);
	
	public boolean isValidateOverviewChapterLeft();
	public void setValidateOverviewChapterLeft(boolean validateLeftOverview);
	
	public void setPreQningForms(Vector forms);
	public Vector getPreQningForms();
	
	/**
	 * Callers can put entries into the returned table, since QuestioningState hands out its own
	 * instance.
	 */
	public Hashtable getPathCache();
	
	public int getResultPersistId();
	public int getQnnairePersistId();
	
	public String getInterviewer();
	public void setInterviewer(String interviewer);
	
	public String getTaskId();
	public void setTaskId(String taskId);
	
	public void setTrainingMode(boolean trainingMode);
	public boolean isTrainingMode();
	
	public IBTask getTask();
	public void setTask(IBTask task);
	
	public String getLanguage();
	public void setLanguage(String language);
}
