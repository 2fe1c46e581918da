/*
 * Holds the state of one questioning and lazily builds a Survey from its task, questionnaire,
 * result and training flag. Each setter for one of those four inputs clears the cached survey, so
 * the next getSurvey call rebuilds it with current values. Other setters leave the cache alone,
 * because the Survey reads the current element, path cache and sub-context id through this object,
 * passed as its Survey.State. Persist ids are copied when a questionnaire or result is set.
 */
package de.dalvorio.mQuest.base.businesslogic.model;

import de.dalvorio.mQuest.base.ui.model.ISurveyElement;

import java.util.Hashtable;
import java.util.Vector;

public class QuestioningState implements IQuestioningState, Survey.State {
	
	private IBQuestionnaire bQuestionnaire;
	private IBResult bResult;
	private IBTask task;
	
	private ISurveyElement surveyElement;
	private long id;
	private int nextSurveyElementId=-1;
	private boolean firstQuestionAlreadyAsked=false, validateLeftOverview=false;
	/**
	 * Fields set to -1 mean unset; the two persist ids stay 0 until a non-null questionnaire or
	 * result is set.
	 */
	private int activatedCommand=-1, currentSurveyElementId=-1, status=-1, qnnairePersistId, resultPersistId, gotoQnId=-1;
	private String qnnaireName, interviewer, taskId, language;
	private Vector preQningForms;
	/**
	 * Created once and never replaced, so getPathCache and pathCache return the same table and
	 * entries added through either are seen by the other.
	 */
	private Hashtable pathCache=new Hashtable();
	private Survey survey = null;
	private boolean trainingMode = false;

	/**
	 * Only id and name are set here; calling getSurvey before the setters builds a Survey holding
	 * null task, questionnaire and result.
	 */
	public QuestioningState(long id, String qnnaireName){
		this.id=id;
		this.qnnaireName=qnnaireName;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public IBResult getBResult() {
		return bResult;
	}

	/**
	 * Passing null keeps the old persist id: set a result with persist id 5, then null, and
	 * getResultPersistId still returns 5.
	 */
	public void setBResult(IBResult result) {
		survey = null;
		this.bResult = result;
		if (result != null) {
			resultPersistId = result.getPersistId();
		}
	}

	public IBQuestionnaire getBQuestionnaire() {
		return bQuestionnaire;
	}

	/**
	 * As with the result, a null questionnaire leaves qnnairePersistId at its last value.
	 */
	public void setBQuestionnaire(IBQuestionnaire questionnaire) {
		survey = null;
		this.bQuestionnaire = questionnaire;
		if(questionnaire!=null){
			qnnairePersistId=questionnaire.getPersistId();
		}
	}

	public int getActivatedCommand() {
		return activatedCommand;
	}

	public void setActivatedCommand(int activatedCommand) {
		this.activatedCommand = activatedCommand;
	}

	public String getQuestionnaireId() {
		return qnnaireName;
	}

	public String getInterviewer() {
		return interviewer;
	}

	public void setInterviewer(String interviewer) {
		this.interviewer = interviewer;
	}

	public int getCurrentSurveyElementId() {
		return currentSurveyElementId;
	}

	public void setCurrentSurveyElementId(int currentSurveyElementId) {
		this.currentSurveyElementId = currentSurveyElementId;
	}

	public ISurveyElement getCurrentSurveyElement() {
		return this.surveyElement;
	}
	
	public void setCurrentSurveyElement(ISurveyElement surveyElement){
		this.surveyElement = surveyElement;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getNextSurveyElementId() {
		return nextSurveyElementId;
	}

	public void setNextSurveyElementId(int nextSurveyElementId) {
		this.nextSurveyElementId = nextSurveyElementId;
	}

	public int getGotoExternQnId() {
		return gotoQnId;
	}

	/**
	 * The stored value stays -1 until this is first called.
	 */
	public void gotoExternQnId(int qnIndex) {
		this.gotoQnId=qnIndex;
	}

	public long getId() {
		return id;
	}

	public boolean isFirstQuestionAlreadyAsked() {
		return firstQuestionAlreadyAsked;
	}

	public void setFirstQuestionAlreadyAsked(boolean alreadyAsked) {
		this.firstQuestionAlreadyAsked=alreadyAsked;
	}

	public boolean isValidateOverviewChapterLeft() {
		return validateLeftOverview;
	}

	public void setValidateOverviewChapterLeft(boolean validateLeftOverview) {
		this.validateLeftOverview=validateLeftOverview;
	}

	public void setPreQningForms(Vector forms) {
		preQningForms=forms;
	}

	public Vector getPreQningForms() {
		return preQningForms;
	}

	public Hashtable getPathCache() {
		return this.pathCache;
	}

	public int getResultPersistId() {
		return this.resultPersistId;
	}

	public int getQnnairePersistId() {
		return qnnairePersistId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void setTrainingMode(boolean trainingMode) {
		survey = null;
		this.trainingMode=trainingMode;
	}

	public boolean isTrainingMode() {
		return trainingMode;
	}

	public IBTask getTask() {
		return task;
	}

	public void setTask(IBTask impl_task) {
		survey = null;
		this.task = impl_task;
	}

	/**
	 * Example: after getSurvey, calling setBResult(r) clears the cache, so the next call returns a
	 * new Survey holding r; a Survey fetched earlier still holds the old result.
	 */
	public Survey getSurvey() {
		if (survey == null) {
			survey = new Survey(id, task, bQuestionnaire, bResult, trainingMode, this);
		}
		return survey;
	}

	@Override
	public Hashtable pathCache() {
		return pathCache;
	}

	@Override
	public ISurveyElement currentSurveyElement() {
		return surveyElement;
	}

	@Override
	public long subContextId() {
		// Gives -1 when there is no result or its context is not dynamic; only then is
		// getSurveyContext read.
		return bResult != null && bResult.hasDynamicContext() ? bResult.getSurveyContext().getSubContextId() : -1L;
	}
}
