package de.dalvorio.mQuest.base.businesslogic;

import de.dalvorio.mQuest.base.businesslogic.acl.DefaultMutableACLSource;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.impl.CompanionSurveyContext;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultInformationBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ResultsInformationBL;
import de.dalvorio.mQuest.base.businesslogic.impl.TemplateCoreContext;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyForm;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;
import de.dalvorio.mQuest.callback.SurveyControllerCallback;

import java.util.Map;

/**
 * Interface for survey/questioning functionality.
 */
public interface IQuestioningBD
{

	/**
	 * adopt data result from other user for this user-id with the given parameters
	 * 
	 * @param libStateId
	 * @param userId
	 * @param responseId
	 */
	public void adoptResult(final long libStateId, final int userId, final int responseId) throws MQuestBusinessException;

	/**
	 * set controller callback for the given library instance
	 * 
	 * @param controllerCallback
	 */
	public void setControllerCallback(final SurveyControllerCallback controllerCallback);

	/**
	 * confirm command will be called if questioning will be started
	 * 
	 * @param libStateId
	 * @param questionId
	 * @param response
	 * @return
	 * @throws MQuestBusinessException
	 */
	public IMessage confirmCommand(final long libStateId, final int questionId, final ISurveyElementResponse response)
			throws MQuestBusinessException;

	/**
	 * start questioning for given input parameters
	 * 
	 * @return the state id for the questioning
	 */
	public long startQning(final String questionnaireId, final String taskId, final String dataId)
			throws MQuestBusinessException;

	/**
	 * start questioning for given input parameters
	 * 
	 * @return the state id for the questioning
	 */
	public long startQning(final String questionnaireId, final String taskId, final String dataId, final String modDate)
			throws MQuestBusinessException;

	/**
	 * start questioning for given input parameters (training version)
	 * 
	 * @return the state id for the questioning
	 */
	public long startQningTraining(final String questionnaireId, final String taskId, final String dataId,
			final String modDate) throws MQuestBusinessException;

	/**
	 * start questioning with ready data resultId for given input parameters
	 * 
	 * @return the state id for the questioning
	 */
	public long startPausedQning(final String questionnaireId, final String taskId, final int resultId)
			throws MQuestBusinessException;

	/**
	 * start questioning with ready data resultId for given input parameters (training version)
	 * 
	 * @return the state id for the questioning
	 */
	public long startPausedQningTraining(final String questionnaireId, final String taskId, final int resultId)
			throws MQuestBusinessException;

	/**
	 * Unlike the start methods, this takes taskId before questionnaireId. Both are strings, so
	 * swapped arguments still compile and pass unnoticed.
	 */
	public long restartQning(final String taskId, final String questionnaireId, final int resultId)
			throws MQuestBusinessException;

	/**
	 * @param imagePassword
	 */
	public long setupSurveyContext(final String imagePassword, final int result_id);

	/**
	 * incorrect questionnaire password input from plausibility check
	 * @param libInstanceId
	 */
	public void incorrectQnnairePw(final long libInstanceId) throws MQuestBusinessException;

	/**
	 * gets the questionnaire for the current mQuest instance
	 * 
	 * @param libStateId
	 * @return
	 * @throws MQuestBusinessException
	 */
	public IQuestionnaire getQuestionnaire(final long libStateId) throws MQuestBusinessException;

	/**
	 * get the response of the given question
	 * 
	 * @param libStateId
	 * @param questionId
	 * @return
	 * @throws MQuestBusinessException
	 */
	public IBResponse loadResponse(final long libStateId, final int questionId) throws MQuestBusinessException;

	/**
	 * fill template
	 */
	public TemplateCoreContext fillTemplateContext(final long libInstanceId,
			final Map<String, String> templateCoreContextMap, final TemplateCoreContext coreContext)
			throws MQuestBusinessException;

	/**
	 * this method is used to get a ''companion survey context'' (convenience method to access all parameter information for the
	 * 'sub-survey'. All information are retrieved from the database and put into one java bean
	 * 
	 * @param libInstanceId
	 * @return the context of the sub-surveyform
	 */
	public CompanionSurveyContext getCompanionSurvey(final long libInstanceId) throws MQuestBusinessException;

	/**
	 * this method is used to get a ''master survey context'' (convenience method to access all parameter information for the 'managing
	 * parent survey'). All information are retrieved from the database and put into one java bean
	 * 
	 * @param libInstanceId
	 * @return the context of the master surveyform
	 */
	public CompanionSurveyContext getMasterSurvey(final long libInstanceId) throws MQuestBusinessException;

	/**
	 * Gets the calculated result as companion survey
	 * 
	 * @throws MQuestBusinessException
	 */
	public ICompositeQuestion getCompositeActionEventResult(final ISurveyElement currentElement,
			final IQuestion exitCondition, final long libStateId) throws MQuestBusinessException;

	/**
	 * The companion survey will start, we'll be needed after returning from this callback
	 */
	public void willStartCompanionSurvey(final long libInstanceId) throws MQuestBusinessException;

	/**
	 * The companion survey starts
	 */
	public void didStartCompanionSurvey(final int qnnaireId, final String taskId, final long libInstanceId)
			throws MQuestBusinessException;

	/**
	 * The companion survey did end
	 */
	public void didEndCompanionSurvey(final long libInstanceId) throws MQuestBusinessException;

	/**
	 * The master survey did end
	 */
	public void didEndMasterSurvey(final long libInstanceId) throws MQuestBusinessException;

	/**
	 * get the participant number
	 */
	public int getResultId(final long libInstanceId) throws MQuestBusinessException;

	/**
	 * Get the task id
	 */
	public String getTaskId(final long libInstanceId) throws MQuestBusinessException;

	/**
	 * Returns the survey state as a plain int code for the survey bound to libInstanceId.
	 */
	public int getSurveyState(final long libInstanceId) throws MQuestBusinessException;

	/**
	 * Finishes the survey bound to libInstanceId. Further calls with that id depend on the
	 * implementation.
	 */
	public void finishSurvey(final long libInstanceId) throws MQuestBusinessException;

	/**
	 * returns surveyHistoryId or -1
	 */
	public int getStartQuestionId(final long libInstanceId) throws MQuestBusinessException;

	/**
	 * handles API calls with destination 'end'
	 */
	public void interruptQuestioningState(final long libInstanceId);

	/**
	 * the answer of an element, the library needs this while calculating the next question return null to go to next element in current
	 * sequence
	 * 
	 * @throws MQuestBusinessException
	 * 
	 */
	public ISurveyElement getNextSurveyElement(final int elementId, final ISurveyElementResponse response,
			final long libInstanceId) throws MQuestBusinessException;

	/**
	 * Get the element at the current position
	 */
	public ISurveyElement getCurrentSurveyElement(final long libInstanceId) throws MQuestBusinessException;

	/**
	 * Get the next form around which the question is displayed. -> This could be a complete new ISurveyForm or a part of one or two
	 * steps forward, if the user pressed backward.
	 */
	public ISurveyForm getNextSurveyForm(final long libInstanceId, final ISurveyForm oldSurveyForm)
			throws MQuestBusinessException;

	/**
	 * This implementation of the method will LOAD the element from the datastorage again, for performance issues it would be better to
	 * keep a surveyplan in the memory, this is needed for the concept of the carousel.
	 * 
	 * @throws MQuestBusinessException
	 */
	public ISurveyElement refreshSurveyElement(final String modDate, final ISurveyElementResponse response,
			final long libInstanceId) throws MQuestBusinessException;

	/**
	 * Removes one iteration of a dynamic element, chosen by dynamicPosition, and returns a survey
	 * element as the result.
	 */
	public ISurveyElement deleteDynamicIteration(final ISurveyElement element, final int dynamicPosition,
			final long libInstanceId) throws MQuestBusinessException;

	/**
	 * Provides the access control source for the given element within the running survey.
	 */
	public DefaultMutableACLSource getACLSource(final long libInstanceId, final ISurveyElement element)
			throws MQuestBusinessException;

	/**
	 * the answer of an element, the library needs this while calculating the next question
	 * 
	 * @throws MQuestBusinessException
	 * 
	 */
	public ISurveyElement doGoto(final long libInstanceId, final int targetElement, final ISurveyElementResponse tmpResponse)
			throws MQuestBusinessException;

	/**
	 * validate and save the given survey element
	 */
	public IMessage validateAndSaveResponse(final ISurveyElement element, final long libInstanceId)
			throws MQuestBusinessException;

	/**
	 * Filters choices for the given string
	 */
	public IChoice[] filterChoicesWithInput(final long libInstanceId, final ISurveyElement surveyElement, final String feedbackText)
			throws MQuestBusinessException;

	/**
	 * save responses
	 */
	public void saveResponse(final long libInstanceId, final IBResponse dataResponse) throws MQuestBusinessException;

	/**
	 * Gets the filter cache key for the given survey element and the running survey
	 */
	public String getFilterInputCache(final long libInstanceId, final ISurveyElement surveyElement)
			throws MQuestBusinessException;

	/**
	 * Gets the media variable name
	 */
	public String getMediaVarname(final long libInstanceId, final ISurveyElement surveyElement)
			throws MQuestBusinessException;
	
	/**
	 * Returns expression with its replacements applied, in the context of the survey bound to
	 * libInstanceId.
	 */
	public String getReplacedExpressionText(final String expression, final long libInstanceId) throws MQuestBusinessException;

	/**
	 * Unlike most methods here, this one and getQuestionVariable take no instance id, so they are
	 * not tied to a running survey by argument.
	 */
	public ISurveyElement buildCompositeSurvey();
	
	public QuestionVariable getQuestionVariable(final String key);
	
	/**
	 * Single-result information, while getResultsInformation below returns information about
	 * several results of the same survey.
	 */
	public ResultInformationBL getResultInformation(final long libInstanceId) throws MQuestBusinessException;
	
	public ResultsInformationBL getResultsInformation(final long libInstanceId) throws MQuestBusinessException;
}
