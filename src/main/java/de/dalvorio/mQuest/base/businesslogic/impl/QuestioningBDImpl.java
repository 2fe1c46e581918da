/*
 * Drives a running questioning: it builds one of each business-logic helper around the injected
 * DAOs, passes itself to them as logic, DAO and model provider, and exposes start, navigation,
 * confirmation and companion-survey operations keyed by survey id. getNextSurveyElement wraps
 * nextSurveyElement in a transaction; that method stores the incoming response, lets a question,
 * chapter or composite handler set the next element id, and retrieveNextSurveyElement turns that
 * id into the element to show. The questioning state is shared by every step: handlers write its
 * next id, status and overview-validation flag, and later steps read them to finish, restart or
 * present.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.DataStructUtil;
import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.AppConfig;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.SurveyLanguage;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.IMQuestTaskBL;
import de.dalvorio.mQuest.base.businesslogic.IQuestioningBD;
import de.dalvorio.mQuest.base.businesslogic.acl.DefaultMutableACLSource;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestRuntimeException;
import de.dalvorio.mQuest.base.businesslogic.impl.audit.MarkCriteriaBL;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterChoice;
import de.dalvorio.mQuest.base.businesslogic.model.BChapterValidation;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBChapterResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BMessage;
import de.dalvorio.mQuest.base.businesslogic.model.impl.Chapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.CondtionsValidTO;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.config.MQuestPropertyKeys;
import de.dalvorio.mQuest.base.dao.ICounterDAO;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuest.base.dao.IQuestioningStateDAO;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyForm;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion;
import de.dalvorio.mQuest.base.ui.model.ICompositeResponse;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;
import de.dalvorio.mQuest.callback.SurveyControllerCallback;
import de.dalvorio.mQuest.mese.types.QuestionType;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * One object fills all five roles; bl(), dao() and model() each return this same instance, so a
 * helper built with this reaches every other helper and DAO through the accessors below.
 */
public class QuestioningBDImpl implements IQuestioningBD, DependencyInjection,
		ISurveyLogicProvider, ISurveyDaoProvider, ISurveyModelProvider {

	private static final boolean DEBUG_MODE = false;
	/**
	 * Static, so every instance of this class logs through the same adaptor.
	 */
	static IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory.getLoggingAdaptor(QuestioningBDImpl.class.getName());
	/**
	 * Stays null until setControllerCallback is called. survey() reads the survey id from it
	 * without a null check, so the callback must be set before survey(), loadResponse,
	 * getCompositeActionEventResult or a backward step on a question; proceedWithContiuousSurvey
	 * is the only reader that tolerates null.
	 */
	private SurveyControllerCallback surveyControllerCallback = null;
	private IQuestionnaireDAO qnnaireDAO;
	private IResultsDAO resultsDAO;
	private ITaskDAO taskDAO;
	private IMQuestPropertiesDAO propertyDAO;
	private TreeBL treeBL;
	private QuestioningStateBL qningStateBL;
	private IMQuestTaskBL taskBL;
	private DynamicChapterBL dynamicChapterBL;
	private SequenceBL sequenceBL;
	private QuestioningSequenceGeneratorBL questioningSequenceGeneratorBL;
	private ChoiceAnswerBL choiceAnswerBL;
	private ResponseValueBL responseValueBL;
	private CompareLoopsBL compareLoopsBL;
	private ExpressionBL expressionBL;
	private AclBL aclBL;
	private ValidationBL validationBL;
	private QuickTestBL quickTestBL;
	private ConditionBL conditionBL;
	private ChapterStateBL chapterStateBL;
	private ChapterBL chapterBL;
	private CommandBL commandBL;
	private CompositeBL compositeBL;
	private ChoiceFilterBL choiceFilterBL;
	private GlobalVarBL globalVarBL;
	private CounterBL counterBL;
	private SurveyEndBL surveyEndBL;
	private CompanionSurveyBL companionSurveyBL;
	private AdoptDataSetsBL adoptDataSetsBL;
	private SurveyFormBL surveyFormBL;
	private PrepareElementBL prepareElementBL;
	private SurveyStartBL surveyStartBL;
	private ResponseBL responseBL;
	private PermutationBL permutationBL;

	/**
	 * Only four DAOs are kept in fields; the questioning-state DAO goes only to QuestioningStateBL
	 * and the counter DAO only to CounterBL. Helpers built with this receive the reference while
	 * later helper fields are still unassigned, so the assignment order decides which accessors
	 * already return non-null inside each helper's constructor.
	 */
	public QuestioningBDImpl(IQuestionnaireDAO qnnaireDAO, IResultsDAO resultsDAO, IQuestioningStateDAO qningStateDAO,
			IMQuestPropertiesDAO propertyDAO, ITaskDAO taskDAO, ICounterDAO counterDAO) {

		this.qnnaireDAO = qnnaireDAO;
		this.resultsDAO = resultsDAO;
		this.taskDAO = taskDAO;
		this.propertyDAO = propertyDAO;

		// TreeBL, QuestioningStateBL and MQuestTaskBL are the only helpers that do not receive
		// this facade.
		treeBL = new TreeBL();
		qningStateBL = new QuestioningStateBL(qningStateDAO, qnnaireDAO, resultsDAO);
		taskBL = new MQuestTaskBL(taskDAO, resultsDAO, propertyDAO);
		dynamicChapterBL = new DynamicChapterBL(this);
		sequenceBL = new SequenceBL(this);
		questioningSequenceGeneratorBL = new QuestioningSequenceGeneratorBL(this);
		choiceAnswerBL = new ChoiceAnswerBL(this);
		responseValueBL = new ResponseValueBL(this);
		compareLoopsBL = new CompareLoopsBL(this);
		expressionBL = new ExpressionBL(this);
		aclBL = new AclBL(this);
		validationBL = new ValidationBL(this);
		quickTestBL = new QuickTestBL(this);
		conditionBL = new ConditionBL(this);
		chapterStateBL = new ChapterStateBL(this);
		chapterBL = new ChapterBL(this);
		commandBL = new CommandBL(this);
		compositeBL = new CompositeBL(this);
		choiceFilterBL = new ChoiceFilterBL(this);
		globalVarBL = new GlobalVarBL(this);
		// CounterBL is the only helper that receives both a DAO and the facade.
		counterBL = new CounterBL(counterDAO, this);
		surveyEndBL = new SurveyEndBL(this);
		companionSurveyBL = new CompanionSurveyBL(this);
		adoptDataSetsBL = new AdoptDataSetsBL(this);
		surveyFormBL = new SurveyFormBL(this);
		prepareElementBL = new PrepareElementBL(this);
		surveyStartBL = new SurveyStartBL(this);
		responseBL = new ResponseBL(this);
		permutationBL = new PermutationBL(this);
	}

	/**
	 * Fetches all six DAOs from the factory singleton, so the factory must be configured before
	 * this constructor runs.
	 */
	public QuestioningBDImpl() {
		this(AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO(), 
			 AbstractQuestioningBaseFactory.getInstance().getResultsDAO(),
			 AbstractQuestioningBaseFactory.getInstance().getQuestioningStateDAO(), 
			 AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO(),
			 AbstractQuestioningBaseFactory.getInstance().getTaskDAO(), 
			 AbstractQuestioningBaseFactory.getInstance().getCounterDAO());
	}


	/**
	 * The provider accessors hand out the single helper instances created in the constructor;
	 * repeated calls return the same object for the life of this facade.
	 */
	@Override
	public AclBL aclBL() {
		return aclBL;
	}

	@Override
	public QuestioningStateBL qningStateBL() {
		return qningStateBL;
	}

	@Override
	public ExpressionBL expressionBL() {
		return expressionBL;
	}

	@Override
	public DynamicChapterBL dynamicChapterBL() {
		return dynamicChapterBL;
	}

	@Override
	public SequenceBL sequenceBL() {
		return sequenceBL;
	}

	@Override
	public ConditionBL conditionBL() {
		return conditionBL;
	}

	@Override
	public GlobalVarBL globalVarBL() {
		return globalVarBL;
	}

	@Override
	public TreeBL treeBL() {
		return treeBL;
	}

	@Override
	public ResponseValueBL responseValueBL() {
		return responseValueBL;
	}

	/**
	 * Exposes the field questioningSequenceGeneratorBL under the interface's survey-based name.
	 */
	@Override
	public QuestioningSequenceGeneratorBL surveySequenceGeneratorBL() {
		return questioningSequenceGeneratorBL;
	}

	@Override
	public ChoiceFilterBL choiceFilterBL() {
		return choiceFilterBL;
	}

	@Override
	public IMQuestTaskBL taskBL() {
		return taskBL;
	}

	@Override
	public CompanionSurveyBL companionSurveyBL() {
		return companionSurveyBL;
	}
	
	@Override
	public CommandBL commandBL(){
		return commandBL;		
	}

	@Override
	public ChapterStateBL chapterStateBL() {
		return chapterStateBL;
	}

	@Override
	public ChapterBL chapterBL() {
		return chapterBL;
	}

	@Override
	public CompositeBL compositeBL() {
		return compositeBL;
	}

	@Override
	public ChoiceAnswerBL choiceAnswerBL() {
		return choiceAnswerBL;
	}

	@Override
	public SurveyFormBL surveyFormBL() {
		return surveyFormBL;
	}

	@Override
	public SurveyStartBL surveyStartBL() {
		return surveyStartBL;
	}

	@Override
	public SurveyEndBL surveyEndBL() {
		return surveyEndBL;
	}

	@Override
	public ResponseBL responseBL() {
		return responseBL;
	}

	@Override
	public PrepareElementBL prepareElementBL() {
		return prepareElementBL;
	}

	@Override
	public ValidationBL validationBL() {
		return validationBL;
	}

	@Override
	public CompareLoopsBL compareLoopsBL() {
		return compareLoopsBL;
	}

	@Override
	public QuickTestBL quickTestBL() {
		return quickTestBL;
	}

	@Override
	public PermutationBL permutationBL() {
		return permutationBL;
	}

	/**
	 * The DAO accessors return exactly the DAOs passed to the constructor.
	 */
	@Override
	public IQuestionnaireDAO questionnaireDao() {
		return qnnaireDAO;
	}

	@Override
	public IResultsDAO resultDao() {
		return resultsDAO;
	}

	@Override
	public ITaskDAO taskDao() {
		return taskDAO;
	}

	@Override
	public IMQuestPropertiesDAO propertyDao() {
		return propertyDAO;
	}

	@Override
	public Survey survey() {
		// The id comes from the controller callback, not from a parameter, so this reflects
		// whichever survey the controller currently drives.
		long surveyId = surveyControllerCallback.surveyId();
		try {
			// A missing state surfaces as a business exception, which is logged here and turned
			// into a null return, so callers must check for null.
			return qningStateBL.getQningState(surveyId).getSurvey();
		} catch (MQuestBusinessException e) {
			cat.error("Cannot find survey-state for ID: " + surveyId, e);
			return null;
		}
	}

	@Override
	public long startQning(String password, String taskId, String qnnaireCode, String language)
			throws MQuestBusinessException {
		// Normal start: the final flag passed to SurveyStartBL is false; startQningTraining passes
		// true.
		return surveyStartBL.startQning(password, taskId, qnnaireCode, language, false);
	}

	@Override
	public long startQning(String taskId, String qnnaireCode, String language) throws MQuestBusinessException {
		// Starts without a password by delegating with null.
		return startQning(null, taskId, qnnaireCode, language);
	}

	@Override
	public long startQningTraining(String password, String taskId, String qnnaireCode, String language)
			throws MQuestBusinessException {
		return surveyStartBL.startQning(password, taskId, qnnaireCode, language, true);
	}

	@Override
	public long startPausedQning(String taskId, String qnnaireCode, int resultId) throws MQuestBusinessException {
		// Resumes with the training flag off and returns the id of the resumed state; the
		// questionnaire code is not passed on.
		return surveyStartBL.resumeQning(taskId, resultId, false).getId();
	}

	@Override
	public long startPausedQningTraining(String taskId, String qnnaireCode, int resultId)
			throws MQuestBusinessException {
		return surveyStartBL.resumeQning(taskId, resultId, true).getId();
	}

	@Override
	public long restartQning(String taskId, String qnnaireCode, int resultId) throws MQuestBusinessException {
		// Restarts a paused result from the beginning: it resumes the state, prunes the sequence
		// tree between the start question and the paused question, clears the result sequence and
		// points the paused id back at the start question.
		IQuestioningState qning = surveyStartBL.resumeQning(taskId, resultId, false);
		int startQuestionID = qning.getBQuestionnaire().getStartQuestionId();
		IBResult result = qning.getBResult();
		int pausedQuestionID = result.getPausedQuestionID();
		// Must run before the paused id is overwritten below, since it is given the old paused id
		// as the end of the range to clear.
		sequenceBL.clearSequenceTreeTillGotoID(startQuestionID, pausedQuestionID, qning.getBQuestionnaire(), result,
				qning.getPathCache());
		result.setResultSequence(null);
		result.setPausedQuestionID(startQuestionID);
		// The local task count is decremented for every result status except 8; either way the
		// result is then stored with status 3 under the task id.
		if (result.getStatus() != 8) {
			LocalCounter counter = LocalCounter.getLocalCounter(result.getCorrespondingTaskId(), taskId);
			counter.decLocalCount();
		}
		result.setStatus(3);
		resultsDAO.storeResult(result, taskId);
		return qning.getId();
	}

	@Override
	public long setupSurveyContext(String taskId, int surveyContextId) {
		// Delegates directly; the returned long comes from SurveyStartBL.
		return surveyStartBL.setupSurveyContext(taskId, surveyContextId);
	}

	@Override
	public ISurveyElement buildCompositeSurvey() {
		return compositeBL.buildCompositeSurvey();
	}

	@Override
	public ISurveyForm getNextSurveyForm(long surveyId, ISurveyForm surveyForm) throws MQuestBusinessException {
		return surveyFormBL.getNextSurveyForm(surveyId, surveyForm);
	}

	/**
	 * Ends the result via SurveyEndBL and then lets endSurveyHook replace status 4 or 2 with 7 or
	 * 8 for companion-linked surveys, so the hook always sees the status left by SurveyEndBL.
	 */
	private void finishQningResult(IQuestioningState qningState) throws MQuestBusinessException {
		surveyEndBL.finishQningResult(qningState);
		endSurveyHook(qningState);
	}

	@Override
	public int getSurveyState(long surveyId) throws MQuestBusinessException {
		// Throws when no state exists for the id, as it relies on getQningState.
		return qningStateBL.getQningState(surveyId).getStatus();
	}

	@Override
	public ISurveyElement getNextSurveyElement(int command, ISurveyElementResponse currentResponse, long surveyId)
			throws MQuestBusinessException {
		ISurveyElement nextSurveyElement = null;
		// Every call, including the nested ones from proceedWithContiuousSurvey and doGoto, opens
		// its own transaction through the factory's manager.
		IMQuestTransactionManager tm = AbstractQuestioningBaseFactory.getInstance().getMQuestTransactionManager();
		try {
			tm.startTansaction();
			// setTransactionSuccessful is only reached when nextSurveyElement returns normally;
			// any exception skips it and the finally block ends the transaction unmarked.
			nextSurveyElement = nextSurveyElement(command, currentResponse, surveyId);
			tm.setTransactionSuccessful();
		} catch (MQuestBusinessException e) {
			if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == AbstractQuestioningBaseFactory.THIN_CLIENT) {
				// handleThinException always throws, so in the thin-client environment the
				// original exception escapes and the rethrow below is only reached in other
				// environments.
				handleThinException(e);
			}
			throw e;
		} catch (Exception e) {
			if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == AbstractQuestioningBaseFactory.THIN_CLIENT) {
				handleThinException(e);
			}
			// Outside the thin client any non-business exception is logged and replaced by a
			// business exception whose title and text come from the localized property keys.
			cat.error("A fatal exception occoured, finish current questioning", e);
			throw new MQuestBusinessException(propertyDAO.getI18NText("ALERT_ERROR_DIALOG_TITLE"),
					propertyDAO.getI18NText("QUESTIONING_FATAL_ERROR_MES"));
		} finally {
			// Runs on every path, success or failure, so each startTansaction above is paired with
			// exactly one endTransaction.
			tm.endTransaction();
		}
		return nextSurveyElement;
	}

	@Override
	public void finishSurvey(long surveyId) throws MQuestBusinessException {
		surveyEndBL.finishQuestioningRelatedPropertiesAndTasks(surveyId);
	}

	/**
	 * Runtime exceptions are rethrown unchanged; checked ones are wrapped as the cause of a new
	 * MQuestRuntimeException, so callers in the thin client only ever see unchecked exceptions.
	 */
	private void handleThinException(Throwable e) {
		if (e instanceof RuntimeException) {
			throw (RuntimeException) e;
		} else {
			MQuestRuntimeException re = new MQuestRuntimeException();
			re.initCause(e);
			throw re;
		}
	}

	/**
	 * Core of one navigation step: it prepares the state for the command, stores the response or
	 * the result, runs the handler that sets the next element id, reacts to the status the handler
	 * left, resolves and prepares the next element and stores state and result. It calls itself
	 * for hidden UI questions and re-enters the public entry point for goto and continuous
	 * surveys.
	 */
	private ISurveyElement nextSurveyElement(int command, ISurveyElementResponse response, long surveyId)
			throws MQuestBusinessException {
		// Commands 16, 17 and 170 clear the variable definitions held by ExpressionBL and AclBL
		// before the state is loaded, so expressions and ACLs are re-parsed for the session.
		if (command == 16 || command == 17 || command == 170) {
			cleanVarDefinitions();
		}
		IQuestioningState qningState = qningStateBL.getQningState(surveyId);
		ISurveyElement currentSE = qningState.getCurrentSurveyElement();
		// Command 101 bypasses storing, counters and status handling entirely: the current chapter
		// is replaced by a copy with marked criteria, set as current element and id, and returned
		// without preparing or persisting the state.
		if (command == 101) {
			IBChapter chapter = (IBChapter)currentSE;
			MarkCriteriaBL bl = new MarkCriteriaBL(this);
			IBChapter markedChapter = bl.markCriteriaInSubChapter(chapter);
			qningState.setCurrentSurveyElement(markedChapter);
			qningState.setCurrentSurveyElementId(markedChapter.getChapterId());
			return markedChapter;
		}
		// Command 16 initializes the new questioning first; when QuickTestBL yields a goto id,
		// doGoto takes over and re-enters getNextSurveyElement with command 20, so the rest of
		// this method is skipped for this call.
		if (command == 16) {
			surveyStartBL.initNewQning(qningState);
			Integer initialQuestion = quickTestBL.initializeAndGetGotoId();
			if (initialQuestion != null) {
				return doGoto(surveyId, initialQuestion.intValue(), response);
			}
		} else if (response != null && currentSE != null && response.getSurveyElementId() != currentSE.getSurveyElementId()) {
			// the response belongs to another element, keep showing the current one
			return currentSE;
		}
		// The mapping runs before the command is stored on the state, so the handlers see 19
		// instead of 1 on chapter-overview types outside Android and iOS.
		command = mapChapterOverviewNavigation(command, currentSE);
		qningState.setActivatedCommand(command);

		// store start time when the first question is reached
		IBResult result = qningState.getBResult();
		// The start time is only set when command 1 arrives and the element property for taking
		// the start time after the first question is on; otherwise the start time set elsewhere is
		// kept.
		if (command == 1
				&& ElementPropertiesReader.isResultStarttimeAfterFirstQn(qningState)) {
			qningState.setFirstQuestionAlreadyAsked(true);
			result.setStarttime(System.currentTimeMillis());
		}
		// The end time is refreshed on every step, so the stored result always carries the time of
		// the last interaction.
		result.setEndtime(System.currentTimeMillis());
		
		// For all commands except 16, 17, 170, 20, 14 and 3 the composite is made consistent and
		// the current element is appended to the response sequence before any response is stored.
		if (command != 16
				&& command != 17
				&& command != 170
				&& command != 20
				&& command != 14
				&& command != 3) {
			compositeBL.ensureCompositeConsistency(qningState);
			sequenceBL.addToResponseSequence(qningState.getCurrentSurveyElement());
		}
		// Holds a handler message that did not keep the user on the current element, so it can be
		// attached to the next element after navigation.
		IMessage exceptionMsg = null;
		try {
			// Messages from the previous step are cleared so that only messages from this step are
			// shown.
			if (currentSE != null)
				currentSE.deleteMessages();
			// store the response before the next page is prepared,
			// as the page must be filled with the new data then.
			if (response != null && command != 19
					&& command != 14
					&& command != 3) {
				// in all other cases store result and response
				if (currentSE != null && currentSE.getType() != 9
						&& !QuestionType.isSurveyElementOfTypeChapter(currentSE)) {
					// current ui-question in the questionnaire is really a
					// question
					IBResponse bResponse = (IBResponse) response;
					// Only real questions reach this store: for a composite (type 9) or chapter
					// element with a non-null response under the listed commands neither the
					// response nor the result is stored in this block.
					bResponse.setEndtime(System.currentTimeMillis());
					resultsDAO.storeResponse(result, bResponse, qningState.getQuestionnaireId());
					// Media questions of type 8 with choice types other than 21 and 30 keep one
					// mapping from the media file name to the task: it is written when the
					// response text is non-empty and deleted when it is null or empty.
					if (currentSE.getType() == 8
							&& currentSE.getChoiceType() != 21
							&& currentSE.getChoiceType() != 30) {
						String mediaFileName = responseValueBL.getMediaFileName(qningState, currentSE);
						if (!StringUtil.isNullOrEmptyString(bResponse.getResponseText())) {
							String mappedTaskId = result.getCorrespondingTaskId();
							AbstractQuestioningBaseFactory.getInstance().getTaskDAO().storeMediaTaskMapping(mediaFileName, mappedTaskId);
						} else {					
							AbstractQuestioningBaseFactory.getInstance().getTaskDAO().deleteMappingForMediaFile(mediaFileName);
						}
					} else if (currentSE.getType() == 8 && currentSE.getChoiceType() == 30) {
						// Choice type 30 may hold several files: every mapping under the base name
						// is removed first, then one mapping per ';'-separated entry is written
						// unless the custom grid camera property is set. Example: base name "M"
						// and response "a.jpg;b.jpg" yield mappings for "M+a.jpg" and "M+b.jpg".
						String baseMediaFileName = responseValueBL.getMediaFileName(qningState, currentSE);						
						String mappedTaskId = result.getCorrespondingTaskId();
						AbstractQuestioningBaseFactory.getInstance().getTaskDAO().deleteMappingsForMediaFilePrefix(baseMediaFileName);
						if (!StringUtil.isNullOrEmptyString(bResponse.getResponseText())
								&& !ElementPropertiesReader.getBoolValue(currentSE, MQuestPropertyKeys.CLIENT_QUESTION_DN_CUSTOM_GRID_CAMERA, false)) {
							// store for each image an own task-mapping entry
							String[] imageFileNames = bResponse.getResponseText().split(";");
							for (int i = 0; i < imageFileNames.length; i++) {
								String mediaFileName = baseMediaFileName + "+" + imageFileNames[i];
								AbstractQuestioningBaseFactory.getInstance().getTaskDAO().storeMediaTaskMapping(mediaFileName, mappedTaskId);
							}
						}
					}
				}

			} else {
				// store result only
				resultsDAO.storeResult(result, qningState.getQuestionnaireId());
			}

			// handle command to determine the next survey element
			if (null != currentSE && 9 == currentSE.getType()) {
				// Dispatch is by the type of the current element: 9 goes to the composite handler,
				// chapter types to the chapter handler and everything else, including a null
				// current element, to the question handler. Each cast only succeeds for a response
				// of the matching kind or null.
				compositeBL.exploitActivatedCmdForCompositeQn(qningState, (ICompositeResponse) response);
			} else if (currentSE != null && QuestionType.isSurveyElementOfTypeChapter(currentSE.getType())) {
				exploitActivatedCmdForChapter(qningState, (IBChapterResponse) response);
			} else {
				exploitActivatedCmdForQuestion(qningState, (IBResponse) response);
			}

			// process all appropriate counter at once
			counterBL.processCounterExpressions(qningState);

		}
		// handle messages thrown while processing the command
		catch (MQuestI18nMessageException e) {
			// A handler's localized exception becomes a message on the current element. When the
			// next id the handler left equals the current id, the user stays: a question is taken
			// out of the response tree, the state is stored and the element re-prepared with -1
			// before returning it.
			exceptionMsg = getMessage(e);
			currentSE.addMessage(exceptionMsg);
			// When the ids differ, processing continues and the message kept in exceptionMsg is
			// attached to the next element below.
			if (qningState.getNextSurveyElementId() == currentSE.getSurveyElementId()) {
				if (QuestionType.isSurveyElementOfTypeQuestion(currentSE)) {
					sequenceBL.removeFromResponseResultTree(qningState.getBQuestionnaire(), result, currentSE);
				}
				qningStateBL.storeQningState(qningState);
				prepareElementBL.prepareSurveyElementToShow(qningState.getCurrentSurveyElement(), -1);
				return currentSE;
			}
		}
		// Statuses 2 and 3, as set by the exit, pause and cancel handlers, end the result here and
		// return null without resolving a next element.
		if (qningState.getStatus() == 2
				|| qningState.getStatus() == 3) {
			// finalize questioning
			finishQningResult(qningState);
			return null;
		}
		// Status 5 finishes this result and immediately starts the next one in the same state.
		if (qningState.getStatus() == 5) {
			return proceedWithContiuousSurvey(qningState);
		}
		// retrieve the next question/chapter to be filled in
		ISurveyElement nextSurveyElement = null;
		try {
			// The handlers only set a next id; this turns it into a question, chapter overview,
			// dynamic-chapter overview or validation element, and may return null at the end of
			// the questioning.
			nextSurveyElement = retrieveNextSurveyElement(qningState);
			if (nextSurveyElement != null && exceptionMsg != null) {
				nextSurveyElement.addMessage(exceptionMsg);
			}

			// For a composite question only the first selected choice counts because of the break.
			// Example: command 19 whose first selected chapter choice has type 2 builds with
			// command 2; a first selected choice of type 1 builds with 19.
			if (chapterBL.isCompositeQuestion(qningState.getBQuestionnaire(), nextSurveyElement)) {
				boolean chapterOverviewReturnSelected = false;
				if (command == 19 && response != null) {
					IChoice[] choices = response.getSelectedChoices();
					for (int i = 0; i < choices.length; i++) {
						if (choices[i].isSelected()) {
							if (((BChapterChoice) choices[i]).getChapterChoiceType() == 2) {
								chapterOverviewReturnSelected = true;
							}
							break;
						}
					}
				}
				nextSurveyElement = compositeBL.buildCompositeQuestion(chapterOverviewReturnSelected ? 2 : command, qningState.getBQuestionnaire(), (IBQuestion) nextSurveyElement, qningState.getBResult(), qningState.getPathCache());
				// The built composite has its own element id, which replaces the id set while
				// resolving the sub-question.
				qningState.setCurrentSurveyElementId(nextSurveyElement.getSurveyElementId());
			}

			qningState.setCurrentSurveyElement(nextSurveyElement);
		} catch (MQuestI18nMessageException e) {
			// An exception while resolving keeps the user where they are; when the next element
			// was already resolved it becomes the target of the message. The state is stored but
			// the element is not prepared again.
			if (nextSurveyElement != null) {
				currentSE = nextSurveyElement;
			}
			if (currentSE != null) {
				currentSE.addMessage(getMessage(e));
			}
			qningStateBL.storeQningState(qningState);
			return currentSE;
		}

		// Status 4 after resolving updates quotas first; a questionnaire of type 2 then continues
		// with a new result, any other type finishes and returns null.
		if (qningState.getStatus() == 4) {
			conditionBL.updateQuotas(qningState, aclBL);
			if (qningState.getBQuestionnaire().getType() == 2) {
				return proceedWithContiuousSurvey(qningState);
			}
			finishQningResult(qningState);
			return null;
		}

		// assign questioncommands (e.g. BACK/BEGIN/NEXT) to current question
		// only if the questioning is still incomplete
		command = commandBL.mapCmdToEitherNextOrBack(qningState, nextSurveyElement, response);

		// take global vars values if start questioning
		if (qningState.getActivatedCommand() == 16 ||
				qningState.getActivatedCommand() == 170 ||
				qningState.getActivatedCommand() == 17) {
			// Global variables are only initialized on 16, 17 and 170; the flag passed on is true
			// for 17 and 170 and false for 16.
			try {
				globalVarBL.initializeGlobalVarValues(qningState, qningState.getActivatedCommand() == 17 ||
						qningState.getActivatedCommand() == 170);
			} catch (MQuestI18nMessageException e) {
				// In the thin client an initialization error is dropped silently; elsewhere it is
				// shown as a message on the next element.
				if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() != AbstractQuestioningBaseFactory.THIN_CLIENT) {
					nextSurveyElement.addMessage(getMessage(e));					
				}
			}
		}		
		
		// The paused id is set to the element about to be shown and stored with the result, so a
		// later resume starts at this element.
		result.setPausedQuestionID(nextSurveyElement.getSurveyElementId());
		// store questioning-state
		resultsDAO.storeResult(result, qningState.getQuestionnaireId());

		// Prepared with the command as remapped by CommandBL, not with the command the caller
		// sent.
		prepareElementBL.prepareSurveyElementToShow(qningState.getCurrentSurveyElement(), command);

		// A hidden UI question is never shown: its response is computed, validated and stored via
		// a recursive call with the same command, so a chain of hidden questions is walked one
		// call per question until a visible element or the end is reached.
		if (ElementPropertiesReader.isHiddenUiQuestion(nextSurveyElement)) {
			// handle hidden UI-questions
			int subContextId = result.getSurveyContext().getSubContextId();
			IBQuestion nextQuestion = (IBQuestion) nextSurveyElement;
			// The response is built for the current dynamic sub-context, so hidden questions
			// inside an iteration read that iteration's values.
			IBResponse nextResponse = responseBL.getNextQuestionResponse(nextQuestion, subContextId, command).response;
			try {
				validationBL.validate(qningState.getBQuestionnaire(), result, nextQuestion, nextResponse);
				responseValueBL.modifyUIN(qningState.getQuestionnaireId(), nextQuestion, result, nextResponse);
			} catch (Exception e) {
				// reset the response if it could not be validated
				nextResponse.setResponseText("");
			}

			// handle case of resumed questioning
			// store last qn. for a paused question
			qningState.setCurrentSurveyElement(nextSurveyElement);
			// The state is stored before recursing so that the nested call loads this hidden
			// question as its current element.
			qningStateBL.storeQningState(qningState);

			// A null text is replaced by the empty string before the response is passed on and
			// stored by the recursive call.
			if (nextResponse.getResponseText() == null) {
				nextResponse.setResponseText("");
			}
			// The recursive call runs inside the transaction already opened by
			// getNextSurveyElement, since it calls the private method directly.
			nextSurveyElement = nextSurveyElement(command, nextResponse, surveyId);
			return nextSurveyElement;
		}

		// handle case of resumed questioning
		// store last surveyelement for a paused question
		qningStateBL.storeQningState(qningState);

		return nextSurveyElement;
	}

	/**
	 * Ends the current result, optionally lets the controller act between surveys, starts the next
	 * result through the public entry point with command 16 and then links companion data sets
	 * from the old result to the new one.
	 */
	private ISurveyElement proceedWithContiuousSurvey(IQuestioningState state) throws MQuestBusinessException {
		finishQningResult(state);
		// The upload action only runs when this property parses as true and a controller callback
		// is set.
		String uploadAfterContinuousQnnaire = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO()
				.getUTF(MQuestConfigurationKeys.UPLOAD_RESULTS_AFTER_QNING, true, true);
		if (Boolean.parseBoolean(uploadAfterContinuousQnnaire) && null != surveyControllerCallback) {
			surveyControllerCallback.doActionBetweenContinuousSurveys();
		}
		// The companion context and the old result id are read before the restart, so the hook can
		// compare the id before and after the new result is created.
		CompanionSurveyContext linkedSurvey = getCompanionSurveyContext(state);
		int resultIdBeforeNextQuestioning = state.getResultPersistId();
		// Re-enters the transactional entry point, so the new questioning runs in a nested
		// transaction of its own.
		ISurveyElement nextSurveyElement = getNextSurveyElement(16, null,	state.getId());
		continuousSurveyHook(linkedSurvey, resultIdBeforeNextQuestioning, state.getResultPersistId());
		return nextSurveyElement;
	}

	/**
	 * Outside Android and iOS, command 1 on an element of type 101, 102 or 103 is turned into 19.
	 * Example: desktop, type 102, command 1 returns 19; on Android the same input returns 1, and
	 * command 2 is never changed.
	 */
	private int mapChapterOverviewNavigation(int command, ISurveyElement nextSurveyElement) {
		if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() != AbstractQuestioningBaseFactory.ANDROID
				&& AbstractQuestioningBaseFactory.getInstance().getEnvironment() != AbstractQuestioningBaseFactory.IOS_ENV
				&& command == 1 && null != nextSurveyElement
				&& (nextSurveyElement.getType() == 101
						|| nextSurveyElement.getType() == 102
						|| nextSurveyElement.getType() == 103)) {
			// outside these environments "next" on a chapter-overview is handled as a chapter selection
			command = 19;
		}
		return command;
	}

	/**
	 * Runs in its own transaction and returns the same element object, mutated. Without a deletion
	 * the element is returned unchanged.
	 */
	@Override
	public ISurveyElement deleteDynamicIteration(ISurveyElement element, int iteration, long surveyId)
			throws MQuestBusinessException {
		IMQuestTransactionManager tm = AbstractQuestioningBaseFactory.getInstance().getMQuestTransactionManager();
		try {
			tm.startTansaction();
			IQuestioningState state = qningStateBL.getQningState(surveyId);
			IBQuestionnaire questionnaire = state.getBQuestionnaire();
			IBResult result = state.getBResult();
			boolean iterationDeleted = dynamicChapterBL.deleteIteration(element.getSurveyElementId(), iteration,
					questionnaire, result);
			if (iterationDeleted) {
				IChoice[] choices = element.getChoices();
				// The choice at the deleted iteration's index is removed, so choice indices follow
				// iteration positions.
				choices = SurveyModel.removeChoiceAtIndex(choices, iteration);
				IBChapter chapter = (IBChapter) element;
				chapter.setChoices(choices);
				// The chapter loaded from the DAO only supplies the raw text in the current
				// language; its expressions are replaced and the result is written back onto the
				// caller's element.
				chapter = qnnaireDAO.getChapter(questionnaire.getQuestionnaireId(), chapter.getChapterId(),
						questionnaire.getCurrentLanguage());
				String replacedText = expressionBL.getReplacedExpressionsText(chapter.getText(), questionnaire, result,
						element.getSurveyElementId());
				chapter = (IBChapter) element;
				chapter.setText(replacedText);
			}
			// Reached only when no exception occurred; the finally block ends the transaction
			// either way.
			tm.setTransactionSuccessful();
		} finally {
			tm.endTransaction();
		}
		return element;
	}

	/**
	 * Reacts to a change in one sub-question of a composite: all sub-responses are stored, the
	 * composite is rebuilt for that selection, set as current element and prepared with command 1.
	 * Returns null when the chapter does not support such events.
	 */
	@Override
	public ICompositeQuestion getCompositeActionEventResult(ISurveyElement currentCompositeQn, IQuestion originQuestion, long surveyId)
			throws MQuestBusinessException {
		// survey() resolves the survey through the controller callback while the state below uses
		// surveyId, so both must refer to the same survey.
		Survey survey = survey();
		if (survey == null) {
			throw new MQuestBusinessException("Error", "Cannot load survey data!");
		}
		IBQuestionnaire qnnaire = survey.getQuestionnaire();
		IBResult result = survey.getResult();
		IQuestioningState qningState = qningStateBL.getQningState(surveyId);
		Chapter chapter = qnnaire.getChapter(((IBQuestion) currentCompositeQn).getChapterId());
		if (chapter != null && supportsCompositeActionEvents(chapter)) {
			ICompositeQuestion questionToComposite = (ICompositeQuestion) currentCompositeQn;
			for (int i = 0; i < questionToComposite.getCompositeQnList().size(); i++) {
				IQuestion questionToStore = (IQuestion) questionToComposite.getCompositeQnList().get(i);
				// Type 5 sub-questions are skipped when storing, as elsewhere where responses are
				// stored.
				if (questionToStore.getType() != 5) {
					resultsDAO.storeResponse(result, (IBResponse) questionToStore.getResponse(),
							qningState.getQuestionnaireId());
				}
			}
			ICompositeQuestion cpsQn = compositeBL.getChangedCompositeDueToSubQuestionSelection(
					questionToComposite, (IBQuestion) originQuestion, qningState);
			qningState.setCurrentSurveyElement((IBQuestion) cpsQn);
			prepareElementBL.prepareCompositeQuestion((IBQuestion) cpsQn, survey, 1);
			return cpsQn;
		}
		return null;
	}

	/**
	 * True when either of the two composite properties is set on the element; both default to
	 * false.
	 */
	private boolean supportsCompositeActionEvents(ISurveyElement surveyElement) {
		return  ElementPropertiesReader.getBoolValue(surveyElement, "questioning_chapter_composite_matrix_with_audio", false) ||
				ElementPropertiesReader.getBoolValue(surveyElement, "questioning_chapter_question_composite", false);
	}

	@Override
	public String getMediaVarname(long surveyId, ISurveyElement element) throws MQuestBusinessException {
		IQuestioningState state = qningStateBL.getQningState(surveyId);
		// The media variable name depends on the current result as well as the questionnaire, not
		// only on the element's variable name.
		return responseValueBL.getMediaVarname(state.getBQuestionnaire(), state.getBResult(), element.getVarname());
	}

	/**
	 * Returns null when validation succeeds and the response is stored; a localized validation
	 * failure is returned as a message and the response is not stored. Other business exceptions
	 * propagate.
	 */
	@Override
	public IMessage validateAndSaveResponse(ISurveyElement element, long surveyId) throws MQuestBusinessException {
		IQuestioningState state = qningStateBL.getQningState(surveyId);
		IBQuestion question = (IBQuestion) element;
		IBResponse response = (IBResponse) question.getResponse();
		IMessage message = null;
		try {
			validationBL.validate(state.getBQuestionnaire(), state.getBResult(), question, response);
			resultsDAO.storeResponse(state.getBResult(), response, state.getQuestionnaireId());
		} catch (MQuestI18nMessageException e) {
			message = getMessage(e);
		}
		return message;
	}

	@Override
	public IChoice[] filterChoicesWithInput(long surveyId, ISurveyElement element, String filterInput)
			throws MQuestBusinessException {
		IQuestioningState state = qningStateBL.getQningState(surveyId);
		// Filtering is scoped to the current result's persist id.
		return choiceFilterBL.getFilteredChoices(filterInput, element, state.getBResult().getPersistId());
	}

	@Override
	public String getFilterInputCache(long surveyId, ISurveyElement element)
			throws MQuestBusinessException {
		IQuestioningState state = qningStateBL.getQningState(surveyId);
		// The cached filter input is looked up by result persist id and element id, so it matches
		// what filterChoicesWithInput used.
		return choiceFilterBL.getCachedFilterInput(state.getBResult().getPersistId(), element.getSurveyElementId());
	}

	@Override
	public TemplateCoreContext fillTemplateContext(long surveyId,
			Map<String, String> activeChoice,
			TemplateCoreContext currentContext) throws MQuestBusinessException {

		// A new TemplateBL is created per call; it fills the passed context in place, and that
		// same object is returned.
		TemplateBL templateBL = new TemplateBL(this);
		templateBL.fillTemplateContext(surveyId, activeChoice, currentContext);
		return currentContext;
	}

	@Override
	public String getReplacedExpressionText(String text, long surveyId) throws MQuestBusinessException {
		IQuestioningState state = qningStateBL.getQningState(surveyId);
		IBQuestionnaire questionnaire = state.getBQuestionnaire();
		IBResult result = state.getBResult();
		int currentSurveyElementID = state.getCurrentSurveyElementId();
		// Expressions are resolved against the current element id held in the state, not against
		// an element passed by the caller.
		return expressionBL.getReplacedExpressionsText(text, questionnaire, result,
				currentSurveyElementID);
	}

	@Override
	public ResultsInformationBL getResultsInformation(long surveyId) throws MQuestBusinessException {
		IQuestioningState state = qningStateBL.getQningState(surveyId);
		// A new information object is built on every call from the task and questionnaire ids of
		// the state.
		return new ResultsInformationBL(resultsDAO, state.getTaskId(), state.getQuestionnaireId());
	}

	@Override
	public ResultInformationBL getResultInformation(long surveyId) throws MQuestBusinessException {
		IQuestioningState state = qningStateBL.getQningState(surveyId);
		return new ResultInformationBL(resultsDAO, state.getBResult());
	}

	@Override
	public int getResultId(long surveyId) throws MQuestBusinessException {
		IQuestioningState state = qningStateBL.getQningState(surveyId);
		IBResult result = state.getBResult();
		// -1 signals that the state has no result yet.
		if (result != null) {
			return result.getPersistId();
		} else {
			return -1;
		}
	}

	/**
	 * Turns the activated command on a question into the next element id on the state. Each
	 * handled command returns early; unhandled commands such as 19 or 22 fall through to staying
	 * on the current element, while 30 and 31 leave the next id as it was, and 8 and 9 throw.
	 */
	private void exploitActivatedCmdForQuestion(IQuestioningState qningState, IBResponse response)
			throws MQuestBusinessException {
		IBQuestion bQuestion = (IBQuestion) qningState.getCurrentSurveyElement();
		IBResult bResult = qningState.getBResult();
		int cmd = qningState.getActivatedCommand();
		// delete current question from tree if a user left a questioning
		if (cmd == -1) {
			sequenceBL.removeElementIdFromResultSequenceTree(qningState.getBQuestionnaire(), bResult, qningState.getCurrentSurveyElementId(), false);
			bResult.setStatus(4);
			qningState.setStatus(3);
			qningState.setNextSurveyElementId(-1);
			return;
		}
		if (cmd == 14 || cmd == 3) {
			surveyEndBL.handleExitSurveyCmd(qningState, bResult);
			return;
		}
		// go to quick test target
		if (cmd == 20) {
			responseValueBL.modifyUIN(qningState.getQuestionnaireId(), bQuestion, bResult, response);
			qningState.setNextSurveyElementId(quickTestBL.getNextPreGotoQuestionId());
			quickTestBL.setFirstQnOfQuickTest(qningState.getNextSurveyElementId());
			return;
		}
		// Command 170 starts from element id 0, so the first showable element of the questionnaire
		// becomes next.
		if (cmd == 170) {
			qningState.setNextSurveyElementId(sequenceBL.getFollowingShowableElement(0, qningState.getBQuestionnaire(), bResult, qningState.getPathCache()));
			return;
		}
		// take next question(if exists), test questioning conditions
		if (cmd == 1) {
			// Validation runs before modifyUIN and before the global variable is set, so an
			// invalid response throws and leaves both untouched; type 5 and hidden UI questions
			// skip this check.
			if (bQuestion.getType() != 5 && !ElementPropertiesReader.isHiddenUiQuestion(bQuestion)) {
				// response need to be revised first.
				// Except, it's an UI-Question...
				validationBL.validate(qningState.getBQuestionnaire(), bResult, bQuestion, response);
				responseValueBL.modifyUIN(qningState.getQuestionnaireId(), bQuestion, bResult, response);
			}
			// set response value to related global var if related
			setResponseToGlobalVar(qningState, bQuestion, bResult);
			
			// While a quick test has not reached its goto target, the pre-goto question overrides
			// every condition check.
			if (quickTestBL.isQuickTestActive() && !quickTestBL.isGotoTargetReached()) {
				qningState.setNextSurveyElementId(quickTestBL.getNextPreGotoQuestionId());
				return;
			}
			// test for views upon next questions
			CondtionsValidTO vt = conditionBL.checkPostConditions(bQuestion, qningState.getBQuestionnaire(), bResult, qningState.getPathCache(), aclBL);
			// The next id is set before a validation text is thrown, because nextSurveyElement
			// compares it with the current id. Example: goto id equal to the current id keeps the
			// user on the question with the message; any other goto id carries the message to that
			// element.
			if (vt != null) {
				qningState.setNextSurveyElementId(vt.gotoQuest);
				if (!StringUtil.isNullOrEmptyString(vt.validationtext)) {
					throw new MQuestI18nMessageException(propertyDAO.getI18NText("CONDTION_VALIDATION_TITLE"),
							vt.validationtext, 2);
				}
			} else {
				qningState.setNextSurveyElementId(sequenceBL.getFollowingShowableElement(bQuestion.getSurveyElementId(),
						qningState.getBQuestionnaire(), bResult, qningState.getPathCache()));
			}
			// Once the quick test has reached its target, its post-goto action may replace the id
			// chosen by the conditions.
			if (quickTestBL.isQuickTestActive() && quickTestBL.isGotoTargetReached()) {
				qningState.setNextSurveyElementId(quickTestBL.postGotoTargetAction(qningState));
			}
			return;
		}
		// revise new question if a user takes a backjump
		if (cmd == 2) {
			// response need to be revised first
			if (bQuestion.getType() != 5 && MQuestConfiguration.dataLogging) {
				validationBL.validate(qningState.getBQuestionnaire(), bResult, bQuestion, response);
				responseValueBL.modifyUIN(qningState.getQuestionnaireId(), bQuestion, bResult, response);
			}
			int currentQuestionId = bQuestion.getSurveyElementId();
			// The previous element is computed before the current one is removed from the tree, so
			// the lookup still sees the current path.
			int previousQuestionId = sequenceBL.getPreviousShowableElementId(currentQuestionId, bResult, qningState.getBQuestionnaire(), qningState.getPathCache());
			// leaving a dynamic chapter backwards may delete the whole iteration
			if (dynamicChapterBL.deleteDynamicIterationOnLeavingBackwards(previousQuestionId, survey())) {
				// When leaving the dynamic chapter backwards deletes the iteration, the
				// sub-context is reset to -1 instead of removing the current element from the
				// tree.
				qningState.getBResult().getSurveyContext().setSubContextId(-1);
			}
			else {
				sequenceBL.removeElementIdFromResultSequenceTree(qningState.getBQuestionnaire(), bResult, qningState.getCurrentSurveyElementId(), false);
			}

			//In case of is at the beginning
			if(previousQuestionId == -1){
				// -1 means no previous element exists, so the user stays on the current question.
				previousQuestionId = qningState.getCurrentSurveyElementId();
			}

			// if quicktest is active, handle there dependent un-named question
			previousQuestionId = quickTestBL.isQuickTestActive() ?
					quickTestBL.handlePrevious(qningState.getCurrentSurveyElementId(), previousQuestionId, qningState) :
					previousQuestionId;

			qningState.setNextSurveyElementId(previousQuestionId);
			return;
		}
		// delete current question from tree if a user pauses a questioning
		if (cmd == 4) {
			// A pause stores the response only for non-type-5 questions and only with data logging
			// enabled; afterwards the question is removed from the tree and the state ends with
			// status 3.
			if (bQuestion.getType() != 5) {
				// store response if it's not an UI-question
				if (MQuestConfiguration.dataLogging) {
					validationBL.validate(qningState.getBQuestionnaire(), bResult, bQuestion, response);
					responseValueBL.modifyUIN(qningState.getQuestionnaireId(), bQuestion, bResult, response);
				}
			}
			sequenceBL.removeElementIdFromResultSequenceTree(qningState.getBQuestionnaire(), bResult, qningState.getCurrentSurveyElementId(), false);

			bResult.setStatus(4);
			qningState.setStatus(3);
			qningState.setNextSurveyElementId(-1);
			// The false flag marks a pause from a question; the chapter handler passes true.
			surveyEndBL.handlePauseSurveyCommand(qningState, false);
			return;
		}
		// Commands 26 and 27 end the questioning like -1: the current question leaves the tree and
		// the result gets status 4, the state status 3.
		if (cmd == 26 || cmd == 27) {
			sequenceBL.removeElementIdFromResultSequenceTree(qningState.getBQuestionnaire(), bResult, qningState.getCurrentSurveyElementId(), false);

			bResult.setStatus(4);
			qningState.setStatus(3);
			qningState.setNextSurveyElementId(-1);
			return;
		}
		if (cmd == 30) {
			// Command 30 is left to ChapterBL, which sets whatever next id it needs; command 31
			// changes nothing, so the next id stays as before.
			chapterBL.handleCancelChapterCmd(qningState);
			return;
		}
		if (cmd == 31) {
			return;
		}
		// Commands 7 and 16 both restart from element id 0, while 10 continues after the current
		// element and 11 stays on it.
		if (cmd == 7) {
			qningState.setNextSurveyElementId(sequenceBL.getFollowingShowableElement(0, qningState.getBQuestionnaire(), bResult, qningState.getPathCache()));
			return;
		}
		if (cmd == 8) {
			throw new MQuestBusinessException(propertyDAO.getI18NText("ALERT_ERROR_DIALOG_TITLE"),
					"Action (END) is not supported!");
		}
		if (cmd == 9) {
			throw new MQuestBusinessException(propertyDAO.getI18NText("ALERT_ERROR_DIALOG_TITLE"),
					"Action (GOTO) is not supported!");
		}
		if (cmd == 10) {
			qningState.setNextSurveyElementId(sequenceBL.getFollowingShowableElement(qningState.getCurrentSurveyElementId(),
					qningState.getBQuestionnaire(), bResult, qningState.getPathCache()));
			return;
		}
		if (cmd == 11) {
			qningState.setNextSurveyElementId(qningState.getCurrentSurveyElementId());
			return;
		}
		if (cmd == 16) {
			// revise new question if a user start the questioning
			qningState.setNextSurveyElementId(sequenceBL.getFollowingShowableElement(0, qningState.getBQuestionnaire(), bResult, qningState.getPathCache()));
			return;
		}
		// continue with the validated chapter or the paused question
		if (cmd == 17) {
			// With an active chapter validation the validated chapter becomes next; a validated
			// chapter id of 0 gives -1, which makes retrieveNextSurveyElement hand over to the
			// end-of-questioning check. Without validation the paused question id is used.
			if (bResult.getChapterValidation() != null && bResult.getChapterValidation().hasActiveValidations()) {
				if (bResult.getChapterValidation().getActiveValidation().getCurrentValidatedChpId() == 0) {
					qningState.setNextSurveyElementId(-1);
				} else {
					// the chapter which will be validated next or is currently validated
					qningState.setNextSurveyElementId(bResult.getChapterValidation().getActiveValidation().getCurrentValidatedChpId());
				}
			} else {
				qningState.setNextSurveyElementId(bResult.getPausedQuestionID());
			}
			return;
		}
		if (cmd == 18) {
			chapterBL.handlePauseChapterCmd(qningState);
			return;
		}
		// stay on the same page
		qningState.setNextSurveyElementId(qningState.getCurrentSurveyElementId());
	}

	/**
	 * Passes ResponseValueBL along so that GlobalVarBL derives the value from the stored response.
	 */
	private void setResponseToGlobalVar(IQuestioningState qningState, IBQuestion bQuestion, IBResult bResult) {
		globalVarBL.setResponseToGlobalVar(responseValueBL, qningState.getBQuestionnaire(), bQuestion, bResult);
	}

	/**
	 * Turns the activated command on a chapter element into the next element id. Commands it does
	 * not handle leave the next id unchanged; unlike the question handler there is no fallback to
	 * staying on the current element.
	 */
	private void exploitActivatedCmdForChapter(IQuestioningState qningState,
			IBChapterResponse response)
			throws MQuestI18nMessageException {
		IBResult bResult = qningState.getBResult();
		IBQuestionnaire qnnaire = qningState.getBQuestionnaire();
		ISurveyElement currSurveyElement = qningState.getCurrentSurveyElement();
		int cmd = qningState.getActivatedCommand();
		// a user pauses a questioning
		if (cmd == 4) {
			// The true flag marks a pause from a chapter element.
			surveyEndBL.handlePauseSurveyCommand(qningState, true);
			return;
		}
		if (cmd == 14) {
			surveyEndBL.handleExitSurveyCmd(qningState, bResult);
			return;
		}
		if (cmd == 26 || cmd == 27) {
			// Same ending as for questions, but the element is removed with the true flag used for
			// chapter elements.
			sequenceBL.removeElementIdFromResultSequenceTree(qningState.getBQuestionnaire(), bResult, qningState.getCurrentSurveyElementId(), true);

			bResult.setStatus(4);
			qningState.setStatus(3);
			qningState.setNextSurveyElementId(-1);
			return;
		}
		if (cmd == 2) {
			// when using overview-chapter navigation
			if (QuestionType.isSurveyElementOfTypeChapterOverview(currSurveyElement.getType())) {
				// The id before the overview is taken first; the selection handler then applies
				// its tree and flag changes, and its own next id is overwritten by this id.
				int sequenceElementIdBeforeChapterOverview = chapterBL.getSurveyElementIdBeforeChapterOverview(
						currSurveyElement.getSurveyElementId(), bResult, qnnaire,
						qningState.getPathCache());
				handleSelectChapterOverviewDestinationCmd(qningState, response);
				qningState.setNextSurveyElementId(sequenceElementIdBeforeChapterOverview);
			} else {
				// A dynamic-chapter overview goes back to the previous showable element; any other
				// chapter element stays where it is.
				if (QuestionType.isSurveyElementOfTypeDynamicChapterOverview(currSurveyElement.getType())) {
					// get the chapter visited directly before chapter-overview
					handlePreviousAtDynamicChapterOverview(qningState, currSurveyElement);					
				} else {
					qningState.setNextSurveyElementId(currSurveyElement.getSurveyElementId());
				}
			}
			return;
		}
		// test for views upon next chapter
		if (cmd == 1) {
			// when using overview-chapter navigation
			if (QuestionType.isSurveyElementOfTypeChapterOverview(currSurveyElement.getType())) {
				// Same order as for backward steps: the continue target is taken before the
				// selection handler runs and replaces the next id that handler set.
				int chapterBeforeContinueID = chapterBL.getNextSurveyElementIdForChapterOverview(currSurveyElement, qningState);
				handleSelectChapterOverviewDestinationCmd(qningState, response);
				qningState.setNextSurveyElementId(chapterBeforeContinueID);
			} else {
				if (QuestionType.isSurveyElementOfTypeDynamicChapterOverview(currSurveyElement.getType())) {
					handleNextAtDynamicChapterOverview(qningState, currSurveyElement);					
				} else {
					qningState.setNextSurveyElementId(currSurveyElement.getSurveyElementId());
				}
			}
			return;
		}
		// a chapter-overview destination was selected
		if (cmd == 19) {
			// Command 19 does not return, but none of the later command checks can match, so the
			// method ends after the handler.
			handleSelectChapterOverviewDestinationCmd(qningState, response);
		}
		if (cmd == 22) {
			handleAddDynamicChapterIterationCommmand(qningState);
			return;
		}
		if (cmd == 23) {
			// -1 means no valid iteration was selected; the user stays on the current element and
			// the error is logged.
			int iterationId = dynamicChapterBL.getSelectedDynamicChapterIterationId(response);
			if (iterationId != -1) {
				// Only the sub-context is switched here; the chapter context set when the overview
				// was built stays in force.
				dynamicChapterBL.updateDynamicSubContext(bResult, iterationId);
				DynamicChapterIteration iteration = dynamicChapterBL.getCurrentDynamicChapterIteration(bResult);
				getNextSurveyElementForDynamicChapterIteration(qningState, bResult, qnnaire, iterationId, iteration);
			} else {
				cat.error("Selected invalid dynamic-chapter-iteration!");
				// stay on the same element if the selection is invalid
				qningState.setNextSurveyElementId(currSurveyElement.getSurveyElementId());
			}
			return;
		}
		// Command 24 comes from an overview, so the overview-leave validation flag is cleared and
		// both the chapter context (from the iteration's parent) and the sub-context are switched
		// before navigating.
		if (cmd == 24) {
			// from chapteroverview
			qningState.setValidateOverviewChapterLeft(false);
			int iterationId = dynamicChapterBL.getSelectedDynamicChapterIterationId(response);
			if (iterationId != -1) {
				// set the current dynamic-chapter-context
				DynamicChapterIteration iteration = dynamicChapterBL.getDynamicChapterIteration(iterationId, bResult);
				dynamicChapterBL.updateDynamicContext(bResult, iteration.getParentChapterId());
				// set the current dynamic-chapter-iteration context
				dynamicChapterBL.updateDynamicSubContext(bResult, iterationId);

				getNextSurveyElementForDynamicChapterIteration(qningState, bResult, qnnaire, iterationId,
						iteration);
			} else {
				cat.error("Selected invalid dynamic-chapter-iteration!");
				// stay on the same element if the selection is invalid
				qningState.setNextSurveyElementId(currSurveyElement.getSurveyElementId());
			}
		}
	}

	/**
	 * Chooses where to enter a selected iteration. Example: iteration 12 with semicomplete entry
	 * 12 -> 345 continues at 345; iteration state 3 or no entry starts at the first showable
	 * element of the dynamic chapter.
	 */
	private void getNextSurveyElementForDynamicChapterIteration(IQuestioningState state, IBResult bResult,
			IBQuestionnaire qnnaire, int iterationId, DynamicChapterIteration iteration) {

		// if chapter hasn't been visited yet set current QN to first element of dynamic-chapter
		// yet otherwise goto last question stored in result
		Hashtable semicompletedChapters = bResult.getSemicompleteChapterIds();
		int nextSurveyElementId;
		// For iteration state 3 the iteration is removed from the sequence tree first, so its path
		// is rebuilt from the start.
		if (iteration.getIterationState() == 3) {
			// start again from the beginning of the iteration
			sequenceBL.removeElementIdFromResultSequenceTree(state.getBQuestionnaire(), bResult, iterationId, false);
			// The current element id is used as the dynamic chapter's id, which holds because this
			// is only reached from the chapter's overview.
			nextSurveyElementId = sequenceBL.getFirstShowableElementInDynamicChapter(
					state.getCurrentSurveyElementId(), qnnaire, bResult,
					state.getPathCache());
		} else {
			if (semicompletedChapters.containsKey(Integer.valueOf(iterationId))) {
				// goto last question within dyn. chapter
				nextSurveyElementId = ((Integer) semicompletedChapters.get(Integer.valueOf(iterationId)))
						.intValue();
			} else {
				// diff. to completed here first question is requested
				nextSurveyElementId = sequenceBL.getFirstShowableElementInDynamicChapter(
						state.getCurrentSurveyElementId(), qnnaire, bResult,
						state.getPathCache());
			}
		}
		state.setNextSurveyElementId(nextSurveyElementId);
	}

	private void handleNextAtDynamicChapterOverview(IQuestioningState state, ISurveyElement currSurveyElement)
			throws MQuestI18nMessageException {
		IBResult result = state.getBResult();
		ISurveyElement surveyElement = state.getCurrentSurveyElement();
		// Validation throws before the next id is changed or the context cleared, so a failure
		// leaves both as they were.
		dynamicChapterBL.validateMinDynamicIterations(surveyElement, result);
		int nextSequenceElementId = sequenceBL.getFollowingShowableElement(currSurveyElement.getSurveyElementId(), state.getBQuestionnaire(), result, state.getPathCache());
		dynamicChapterBL.clearSurveyElementContext(result);
		state.setNextSurveyElementId(nextSequenceElementId);
	}

	private void handlePreviousAtDynamicChapterOverview(IQuestioningState state, ISurveyElement currSurveyElement) {
		int currentQuestionId = currSurveyElement.getSurveyElementId();
		IBResult bResult = state.getBResult();
		// The previous element is computed before the overview is removed from the tree.
		int previousQuestionId = sequenceBL.getPreviousShowableElementId(currentQuestionId, bResult, state.getBQuestionnaire(), state.getPathCache());
		dynamicChapterBL.clearSurveyElementContext(state.getBResult());
		sequenceBL.removeElementIdFromResultSequenceTree(state.getBQuestionnaire(), bResult, 
				currSurveyElement.getSurveyElementId(), true);
		state.setNextSurveyElementId(previousQuestionId);
	}

	private void handleAddDynamicChapterIterationCommmand(IQuestioningState state)
			throws MQuestI18nMessageException {
		IBResult result = state.getBResult();
		ISurveyElement surveyElement = state.getCurrentSurveyElement();
		// The maximum is checked first, so no sub-tree or iteration is created when the limit is
		// reached.
		dynamicChapterBL.validateMaxDynamicIterations(surveyElement, result);
		IBTask task = state.getTask();
		IBQuestionnaire qnnaire = state.getBQuestionnaire();
		int surveyElementId = state.getCurrentSurveyElementId();
		// A sequence sub-tree is generated for the current dynamic chapter and attached to a new
		// iteration.
		SortedHashtable questioningSequenceSubTree = questioningSequenceGeneratorBL
				.generateQningSequenceSubTree(task, qnnaire, result, surveyElementId);
		DynamicChapterIteration iteration = dynamicChapterBL.createIterationForDynamicChapter(surveyElementId,
				result, questioningSequenceSubTree, qnnaire.getChapters());
		// The questioning tree is persisted right away, before navigation moves into the new
		// iteration.
		resultsDAO.updateQuestioningTree(result.getPersistId(), result.getQuestioningTree());

		if (cat.isDebugEnabled())
			cat.debug("Questioning-Tree Update: " + result.getQuestioningTree());

		// The new iteration becomes the sub-context before its first element is looked up.
		dynamicChapterBL.updateDynamicSubContext(result, iteration.getIterationId());
		int nextSequenceElementId = sequenceBL.getFirstShowableElementInDynamicChapter(surveyElementId, qnnaire, result, state.getPathCache());
		state.setNextSurveyElementId(nextSequenceElementId);
	}

	/**
	 * Only the first selected choice is handled. With no selection or a null choice array the
	 * handler is called with -1 for choice, chapter and type, so only the activated command steers
	 * it.
	 */
	private void handleSelectChapterOverviewDestinationCmd(IQuestioningState state, IBChapterResponse response)
			throws MQuestI18nMessageException {
		ISurveyElement currSurveyElement = state.getCurrentSurveyElement();
		IBResult result = state.getBResult();
		IChoice[] choices = response.getSelectedChoices();
		int currElement = -1, nextElement = -1, chapterChoiceType = -1;
		if (choices != null) {
			for (int i = 0; i < choices.length; i++) {
				if (choices[i].isSelected()) {
					BChapterChoice choice = (BChapterChoice) choices[i];
					currElement = choice.getChoiceId();
					nextElement = choice.getChapterId();
					chapterChoiceType = choice.getChapterChoiceType();
					handleOverviewChapterChoice(state,
							currSurveyElement, result, currElement, nextElement, chapterChoiceType, state
									.getActivatedCommand());
					return;
				}
			}
		}
		handleOverviewChapterChoice(state,
				currSurveyElement, result, currElement, nextElement, chapterChoiceType, state.getActivatedCommand());
	}

	/**
	 * Applies a chapter-overview selection and then always sets the next id to choiceId, after any
	 * branch-specific change. For type 101 with choice type 1 or command 1, an incomplete chapter
	 * without strict hierarchy validation sets the overview-leave validation flag.
	 */
	private void handleOverviewChapterChoice(IQuestioningState state, ISurveyElement currSurveyElement,
			IBResult result, int choiceId, int chapterId, int chapterChoiceType, int activatedCmd) {
		if (currSurveyElement.getType() == 101) {
			if (chapterChoiceType == 1 || activatedCmd == 1) {
				if (!chapterBL.isStrictValidationInHierarchy(currSurveyElement)) {
					if (!chapterStateBL.isChapterAndItsSubChapterComplete(currSurveyElement.getSurveyElementId(), result,
							state.getBQuestionnaire(), true, state.getPathCache(), true)) {
						state.setValidateOverviewChapterLeft(true);
					}
				}
			} else if (chapterChoiceType == 2 || activatedCmd == 2) {
				// from here any other chapter is allowed to leave, even uncompleted ones
				sequenceBL.removeElementIdFromResultSequenceTree(state.getBQuestionnaire(), result, state.getCurrentSurveyElementId(), true);
			} else {
				// Any other selection clears the flag and drops the chosen chapter from the tree
				// unless it is semicomplete, so a completed chapter is re-entered from a fresh
				// path.
				state.setValidateOverviewChapterLeft(false);
				if (!result.getSemicompleteChapterIds().containsKey(new Integer(chapterId)))
					sequenceBL.removeElementIdFromResultSequenceTree(state.getBQuestionnaire(), result, chapterId, false);
			}
		} else if (currSurveyElement.getType() == 102
				|| currSurveyElement.getType() == 103) {
			if (chapterChoiceType == 1 || activatedCmd == 1) {

				// Type 102 clears the chapter validation and the flag; type 103 also sets status 4
				// and choiceId -1, which makes the step end the questioning.
				if (currSurveyElement.getType() == 102) {
					// allow to leave any chapter-hierarchy
					chapterBL.removeChapterValidationFromResult(result);
					state.setValidateOverviewChapterLeft(false);
				} else if (currSurveyElement.getType() == 103) {
					// allow to leave any chapter-hierarchy
					chapterBL.removeChapterValidationFromResult(result);
					state.setStatus(4);
					choiceId = -1;
				}
			} else if (chapterChoiceType == 2 || activatedCmd == 2) {
				// this overview shall not be left by going back
				sequenceBL.removeElementIdFromResultSequenceTree(state.getBQuestionnaire(), result, state.getCurrentSurveyElementId(), true);
				// This assignment is repeated by the common assignment after the branches.
				state.setNextSurveyElementId(choiceId);
			} else {
				state.setValidateOverviewChapterLeft(false);
				if (result.getChapterValidation() != null) {
					// When the selection differs from the validation's next-after id, the reworked
					// chapter is recorded. Example: validated chapter 5 and selected chapter 7
					// whose parent is 5 give 7; otherwise the filtered parent of the selection is
					// used.
					if (result.getChapterValidation().getActiveValidation()
							.getNextIdAfterValidation() != choiceId) {
						int curReworkedChapterId = -1;
						IBChapter chapterSelected = state.getBQuestionnaire()
								.getChapter(choiceId);
						if (chapterSelected != null
								&& chapterSelected.getParent() == result.getChapterValidation().getActiveValidation().getCurrentValidatedChpId()) {
							// reached a direct subchapter
							curReworkedChapterId = choiceId;
						} else {
							// take chapter which is parent of the selected one
							// but differs in hierarchy from the chapter which
							// shall be validted
							curReworkedChapterId = sequenceBL.getFilteredParentIdOfElement(choiceId, result.getQuestioningTree(), state.getBQuestionnaire(), result, state.getPathCache());
						}
						result.getChapterValidation().getActiveValidation().setCurReworkedChapter(curReworkedChapterId);
					} else {
						// Selecting the validation's next-after id ends the active validation.
						result.getChapterValidation().removeCurrentChapterValidation(); // clean
					}
				}
			}
		}
		state.setNextSurveyElementId(choiceId);
		// An active quick test may replace the chosen destination.
		if (quickTestBL.isQuickTestActive()) {
			int quickTestModifiedNextId = quickTestBL.handleChapterNavigation(state, state.getCurrentSurveyElementId(),
					choiceId, chapterChoiceType);
			state.setNextSurveyElementId(quickTestModifiedNextId);
		}
	}

	/**
	 * With fast chapter navigation, finds the overview choice after the chapter being left and
	 * selects it when its type is 3. Example: choices A, B, C and leaving B checks C; leaving C
	 * gives index 3, equal to the length, so false is returned.
	 */
	private boolean handleImplicitSelectNextChapterDestination(IQuestioningState state, IBChapter overviewChapter,
			int referredToQuestionId) throws MQuestI18nMessageException {
		int next = 0;
		int leavingChapterId = 0;
		IBResult result = state.getBResult();
		leavingChapterId = sequenceBL.getFilteredParentIdOfElement(referredToQuestionId, result.getQuestioningTree(),
				state.getBQuestionnaire(), result, state.getPathCache());
		IChoice[] choices = overviewChapter.getChoices();
		// When no parent chapter is found, or it is not among the choices, next stays 0 and the
		// first choice is checked.
		if (leavingChapterId > -1) {
			for (int i = 0; i < choices.length; i++) {
				BChapterChoice choiceAsked = (BChapterChoice) choices[i];
				if (choiceAsked.getChapterId() == leavingChapterId) {
					next = i + 1;
					break;
				}
			}
		}
		// if next not reached
		if (next < choices.length) {
			BChapterChoice choiceAsked = (BChapterChoice) choices[next];
			int nextChapterId = choiceAsked.getChapterId();
			int chapterChoiceType = choiceAsked.getChapterChoiceType();
			if (3 == chapterChoiceType) {
				// The current element is added to the response sequence before the implicit
				// selection, which is processed as command 19.
				sequenceBL.addToResponseSequence(state.getCurrentSurveyElement());
				
				handleOverviewChapterChoice(state,
						overviewChapter, result, choiceAsked.getChoiceId(), nextChapterId, chapterChoiceType,
						19);
				return true;
			}
		}
		return false;
	}

	/**
	 * Resolves the next id into the element to show. Forward commands loop until a shown question
	 * or overview is found, command 2 resolves the target directly, and a set overview-leave
	 * validation flag skips both so that the end check below can return the chapter validation
	 * element.
	 */
	private ISurveyElement retrieveNextSurveyElement(IQuestioningState qningState) throws MQuestBusinessException {
		int currentSurveyElementId = qningState.getCurrentSurveyElementId();
		int nextSurveyElementId = qningState.getNextSurveyElementId();
		IBQuestionnaire qnnaire = qningState.getBQuestionnaire();
		IBResult result = qningState.getBResult();
		boolean validateOverviewChapterLeft = qningState.isValidateOverviewChapterLeft();
		IBQuestion nextQuestion = null;
		if (!validateOverviewChapterLeft) {
			if (qningState.getActivatedCommand() != 2) {
				boolean nextElementFound = false;
				// The loop only runs for ids above 0; an id of 0 or below ends it with no question
				// found.
				while (!nextElementFound && nextSurveyElementId >= 0 && nextSurveyElementId != 0) {
					IBChapter chapter = qnnaire.getChapter(nextSurveyElementId);
					if (chapter != null && chapter.isChapteroverview()) {
						IBChapter overviewChapter = retrieveChapterOverview(qningState, nextSurveyElementId, qnnaire, result, chapter);
						// Fast navigation only applies on commands 1 and 19; an implicit selection
						// sets a new next id and the loop starts over with it.
						if (ElementPropertiesReader.isFastChapterNavigationEnabled(chapter) &&
								((qningState.getActivatedCommand() == 1) || qningState.getActivatedCommand() == 19)) {
							if (handleImplicitSelectNextChapterDestination(qningState, overviewChapter, currentSurveyElementId)) {
								nextSurveyElementId = qningState.getNextSurveyElementId();
								continue; // search again for next element
							}
						}
						return overviewChapter;
					} else if (chapter != null && chapter.isDynamicChapter()) {
						ISurveyElement surveyElement = retrieveDynamicChapterOverview(qningState, chapter);
						List<DynamicChapterIteration> iterations = dynamicChapterBL.getDynamicChapterIterations(
								chapter.getSurveyElementId(), result);
						// When no iteration exists yet, the skip property is set and the command
						// is not 30, the first iteration is created automatically and the loop
						// continues at its first element instead of showing the overview.
						if (iterations != null && iterations.size() == 0 &&
								ElementPropertiesReader.isSkipFirstDynChapterViewAndStartFirstIterationEnabled(chapter) &&
								qningState.getActivatedCommand() != 30) {
							// add first iteration automatically
							sequenceBL.addElementIdToResultSequenceTree(qnnaire, result, surveyElement.getSurveyElementId(), qningState.getPathCache());
							this.handleAddDynamicChapterIterationCommmand(qningState);
							nextSurveyElementId = qningState.getNextSurveyElementId();
							continue; // search again for next element
						} else {
							return surveyElement;
						}
					}
					nextQuestion = qnnaireDAO.getQuestion(nextSurveyElementId, qnnaire);
					if (nextQuestion == null) {
						// An id that is neither a chapter handled above nor a question is an
						// error, reported with localized texts.
						throw new MQuestBusinessException(propertyDAO.getI18NText("QUESTIONING_QUESTION_ID_ERROR_TITLE"), propertyDAO.getI18NText("QUESTIONING_QUESTION_ID_ERROR_MSG"));
					} else {
						// Preconditions return the id to use instead of this question; the quick
						// test may then replace both the question and the current id.
						int skippedNextSurveyElementId = conditionBL.checkPreConditions(nextQuestion, result, qnnaire,
								qningState.getPathCache(), aclBL);
						if (quickTestBL.isQuickTestActive() && quickTestBL.isValidNextCmd(qningState.getActivatedCommand())) {
							nextQuestion = quickTestBL.handleQuickTestOnNext(qningState, nextQuestion,
									nextSurveyElementId, skippedNextSurveyElementId);
							nextSurveyElementId = quickTestBL.getNextQuestionID();
						}
						// Example: preconditions return 57 for question 42, so the loop retries
						// with 57; returning 42 itself means question 42 is shown.
						if (nextSurveyElementId != skippedNextSurveyElementId) {
							nextSurveyElementId = skippedNextSurveyElementId;
							continue;
						} else {
							if (quickTestBL.isQuickTestActive() && quickTestBL.isValidNextCmd(qningState.getActivatedCommand())) {
								quickTestBL.setPredecessor(qningState.getCurrentSurveyElement(),
										nextQuestion.getQuestionId(), qningState
												.getBQuestionnaire(), qningState.getBResult());
							}
							nextElementFound = true;
						}
					}
				}
				// A negative id at the end means the questioning has no further question on this
				// path.
				if (nextSurveyElementId < 0) {
					nextQuestion = null;
				}
			} else {
				// Backward navigation applies no preconditions; the target id came from the
				// previous-element lookup.
				IBChapter chapter = qnnaire.getChapter(nextSurveyElementId);
				if (chapter != null && chapter.isChapteroverview()) {
					return retrieveChapterOverviewOnPrevious(qningState, nextSurveyElementId,
							qnnaire, result, chapter);
				} else if (chapter != null && chapter.isDynamicChapter()) {
					return retrieveDynamicChapterOverview(qningState, chapter);
				}
				nextQuestion = retrieveQuestionOnPrevious(qningState, nextSurveyElementId, qnnaire,	result);
			}
		}

		if (nextQuestion == null) {
			// Without a question, and unless status 4 is already set, SurveyEndBL either finishes
			// or returns a chapter validation element to show instead.
			if (qningState.getStatus() != 4) {
				// check if chpVal took place and retriev the questioning-end
				// then
				ISurveyElement chapterValidationSequence = surveyEndBL.finishQuestioningOrRetrieveChapterValidation(
						qningState,
						result);
				if (chapterValidationSequence != null) {
					return chapterValidationSequence;
				}
			}
		} else {
			// The current id is updated here for questions; chapter branches set it inside their
			// own helpers.
			qningState.setCurrentSurveyElementId(nextQuestion.getQuestionId());
			
			if (quickTestBL.isQuickTestActive()) {
				quickTestBL.checkAndMarkAsReferencedQuestion(nextQuestion, qningState);
			}			
		}
		return nextQuestion;
	}

	/**
	 * Builds the overview for a forward step, or the validation overview when strict validation
	 * forbids leaving. Example: current question in chapter 20 whose parent is overview 10, next
	 * id 10: chapter 20 is dropped from the semicomplete chapters.
	 */
	private IBChapter retrieveChapterOverview(IQuestioningState qningState, int nextSurveyElementID,
											  IBQuestionnaire qnnaire, IBResult result, IBChapter chapter) {
		// if overview was returned from within the parent chapter delete the
		// visited chapters form result
		if (qningState.getActivatedCommand() == 1 || qningState.getActivatedCommand() == 19) {
			int currentChapterID = sequenceBL.getFilteredParentIdOfElement(qningState.getCurrentSurveyElementId(), result.getQuestioningTree(),
					qnnaire, result, qningState.getPathCache());
			int grandParentID = sequenceBL.getFilteredParentIdOfElement(currentChapterID,
					result.getQuestioningTree(), qnnaire, result, qningState.getPathCache());
			if (grandParentID == nextSurveyElementID) {
				result.getSemicompleteChapterIds().remove(new Integer(currentChapterID));
			}
		}
		// the user shall reference any chapter if strict validation is switched
		// off for the chapter-overview-question. Only handle if before strict
		// validation note in validation chapter were shown.
		if (chapterBL.showOverviewInRespectToValidation(nextSurveyElementID, qnnaire, result)) {
			if (quickTestBL.isQuickTestActive()) {
				quickTestBL.setPredecessor(qningState.getCurrentSurveyElement(), chapter.getChapterId(), qningState.getBQuestionnaire(), qningState.getBResult());
			}
			IBChapter overviewChapter = chapterBL.buildChapterQuestion(chapter, qningState.getPathCache());
			// Current and next id both point at the overview, so a later command acts on the
			// overview.
			qningState.setCurrentSurveyElementId(chapter.getChapterId());
			qningState.setNextSurveyElementId(chapter.getChapterId());
			return overviewChapter;
		} else {
			// if it isn't allowed to chapter-leave because validation is needed by
			// user
			return getValidationOverviewAgain(qningState, qnnaire, result);
		}
	}

	/**
	 * Unlike the forward variant, the current element is removed from the tree first and the next
	 * id is not set.
	 */
	private ISurveyElement retrieveChapterOverviewOnPrevious(IQuestioningState qningState,
			int nextSurveyElementID, IBQuestionnaire qnnaire, IBResult result,
			IBChapter chapter) {
		if (chapterBL.showOverviewInRespectToValidation(nextSurveyElementID, qnnaire, result)) {
			// delete current chapter-question
			sequenceBL.removeElementIdFromResultSequenceTree(qningState.getBQuestionnaire(), result, qningState.getCurrentSurveyElementId(), false);
			qningState.setCurrentSurveyElementId(chapter.getChapterId());
			return chapterBL.buildChapterQuestion(chapter, qningState.getPathCache());
		} else {
			// if it isn't allowed to chapter-leave because validation is needed by
			// user
			return getValidationOverviewAgain(qningState, qnnaire, result);
		}
	}

	/**
	 * The chapter context, iteration states and sub-context are reset before the overview is
	 * built, so the overview reflects all iterations of this chapter.
	 */
	private ISurveyElement retrieveDynamicChapterOverview(IQuestioningState qningState, IBChapter chapter) {
		IBResult result = qningState.getBResult();
		dynamicChapterBL.updateDynamicContext(result, chapter.getChapterId());
		dynamicChapterBL.updateDynamicChapterIterationState(qningState, chapter.getChapterId());
		dynamicChapterBL.clearSurveyElementSubContext(result);
		ISurveyElement surveyElement = dynamicChapterBL.buildDynamicChapterOverview(chapter);
		qningState.setCurrentSurveyElementId(surveyElement.getSurveyElementId());
		qningState.setNextSurveyElementId(surveyElement.getSurveyElementId());
		return surveyElement;
	}

	/**
	 * Loads the target of a backward step and removes it from the sequence tree, except for
	 * questions in smart-client composite chapters.
	 */
	private IBQuestion retrieveQuestionOnPrevious(IQuestioningState qningState, int nextSurveyElementID,
			IBQuestionnaire qnnaire, IBResult result) {
		IBQuestion nextSurveyElement = qnnaireDAO.getQuestion(nextSurveyElementID, qnnaire);
		
		if (nextSurveyElementID >= 0) {
			Chapter chapter = qningState.getBQuestionnaire().getChapter(nextSurveyElement.getChapterId());
			boolean isCompositeRelatedQn = chapter != null && chapterBL.isSmartClientComposite(chapter);
			if (!isCompositeRelatedQn) {
				// do not delete from sequence-tree if question has been loaded
				// before as of a composite-question
				sequenceBL.removeElementIdFromResultSequenceTree(qningState.getBQuestionnaire(), result, nextSurveyElementID, false);
			}
		}
		return nextSurveyElement;
	}

	/**
	 * Requires an active chapter validation on the result; it makes the validated chapter current,
	 * resets the reworked chapter to -1 and rebuilds the validation element from the chapters
	 * still incomplete.
	 */
	private IBChapter getValidationOverviewAgain(IQuestioningState qningState, IBQuestionnaire qnnaire,
			IBResult result) {
		BChapterValidation validation = result.getChapterValidation();
		// set this chapter as current one.
		// be sure next call of questStartQuestioning cmd retrieves validation.
		qningState.setCurrentSurveyElementId(validation.getActiveValidation().getCurrentValidatedChpId());
		// -1, as here the user came from entering i.e. back/next to an
		// overview-question or willed to leave it and now has the chance
		// to revise.
		// if he left the validation it will be set than again and the
		// curReworkedChapter be extracted
		validation.getActiveValidation().setCurReworkedChapter(-1);
		// incomplete complete chapters now can change because the user followed
		// the calle's back-ways
		IBChapter[][] incompleteChapters = chapterBL.getIncompleteChaptersOfChapter(result, qnnaire, validation
				.getActiveValidation().getCurrentValidatedChpId());
		return chapterBL.buildChapterValidationQuestion(
				validation.getActiveValidation().getNextIdAfterValidation(), validation
						.getActiveValidation().getCurrentValidatedChpId(), incompleteChapters, result,
				qnnaire);

	}

	@Override
	public ISurveyElement refreshSurveyElement(String selectedLang, ISurveyElementResponse response, long surveyId)
			throws MQuestBusinessException {
		// The application language is adapted on every call, even when the questionnaire language
		// does not change.
		SurveyLanguage.adaptAppLanguage(selectedLang);
		IQuestioningState qningState = qningStateBL.getQningState(surveyId);
		IBQuestionnaire qnnaire = qningState.getBQuestionnaire();
		String[] languages = qnnaire.getLanguages();
		// The questionnaire is only switched when the language differs from the current one and is
		// among the questionnaire's languages.
		if (selectedLang != null && !qningState.getLanguage().equals(selectedLang)
				&& DataStructUtil.arrayContains(languages, selectedLang)) {
			// store current input and get the new instance of current questionNaire / in opposite to initQnning
			// store first than set the new language to pickup the residue of global var
			if (response != null) {
				// don't want to use the interface methods from QuestioningBase they make use of the current language which is the old one.
				// so we have to do this on our own
				if (9 == qningState.getCurrentSurveyElement().getType())
				{
					// A composite stores each sub-question's response separately, skipping type 5
					// sub-questions.
					Vector compositeQnList = ((ICompositeQuestion) qningState.getCurrentSurveyElement()).getCompositeQnList();
					ICompositeResponse compositeResponse = (ICompositeResponse) response;
					for (int index = 0; index < compositeQnList.size(); index++) {
						IBQuestion question = (IBQuestion) compositeQnList.elementAt(index);
						if (question.getType() != 5) {
							IBResponse questionResponse = (IBResponse) compositeResponse.getReponse(question.getQuestionId());
							resultsDAO.storeResponse(qningState.getBResult(), questionResponse, qningState.getQuestionnaireId());
						}
					}
				}
				else {
					resultsDAO.storeResponse(qningState.getBResult(), (IBResponse) response, qningState.getQuestionnaireId());
				}
			}
			// The questionnaire is reloaded in the new language, and state, result and the gvLang
			// global variable are updated to match.
			qnnaire = qnnaireDAO.getQuestionnaire(qningState.getQuestionnaireId(), selectedLang);
			qningState.setLanguage(selectedLang);
			qningState.getBResult().setLanguage(selectedLang);
			qningState.setBQuestionnaire(qnnaire);
			propertyDAO.setGlobalVarValue("gvLang", selectedLang);
		}
		// The current element is reloaded by id from the possibly new questionnaire, so its texts
		// are in the selected language.
		int questionId = qningState.getCurrentSurveyElement().getSurveyElementId();
		IBQuestion nextSurveyElement = qnnaireDAO.getQuestion(questionId, qnnaire);
		if (chapterBL.isCompositeQuestion(qnnaire, nextSurveyElement)) {
			// Composites are rebuilt with command 1 and then prepared with -1.
			nextSurveyElement = compositeBL.buildCompositeQuestion(1, qningState.getBQuestionnaire(),
					nextSurveyElement, qningState.getBResult(), qningState.getPathCache());
		}
		// view as we were never here - might be not the BQuestion, instead CompositeQn
		qningState.setCurrentSurveyElement(nextSurveyElement);
		prepareElementBL.prepareSurveyElementToShow(nextSurveyElement, -1);
		return qningState.getCurrentSurveyElement();
	}

	@Override
	public ISurveyElement getCurrentSurveyElement(long surveyId) throws MQuestBusinessException {
		IQuestioningState qningState = qningStateBL.getQningState(surveyId);
		return qningState.getCurrentSurveyElement();
	}

	@Override
	public IQuestionnaire getQuestionnaire(long surveyId) throws MQuestBusinessException {
		IQuestioningState qningState = qningStateBL.getQningState(surveyId);
		return qningState.getBQuestionnaire();
	}

	@Override
	public ISurveyElement doGoto(long surveyId, int gotoTargetID, ISurveyElementResponse response)
			throws MQuestBusinessException {
		// Jumps to a target element for a quick test. A target changed by validation throws, -1
		// finishes the result, and an id that is neither a question nor a chapter overview leads
		// to finishing as well.
		IQuestioningState qningState = qningStateBL.getQningState(surveyId);
		IBQuestionnaire questionnaire = qningState.getBQuestionnaire();
		IBResult result = qningState.getBResult();
		int id = gotoTargetID;
		gotoTargetID = quickTestBL.validateGotoTarget(gotoTargetID, questionnaire, result);
		if (id != gotoTargetID) {
			throw new MQuestBusinessException(propertyDAO.getI18NText("QUICK_TEST_TITLE"),
					propertyDAO.getI18NText("QUICK_TEST_QUESTION_NOT_IN_QNING"));
		} else if (gotoTargetID == -1) {
			finishQningResult(qningState);
			return null;
		} else if (!sequenceBL.idBelongsToAQuestion(gotoTargetID, result, questionnaire)) {
			IBChapter chapter = questionnaire.getChapter(gotoTargetID);
			if (chapter != null && chapter.isChapteroverview()) {
				// A chapter-overview target is shown directly with activated command 18 and a
				// quick test that already counts as having reached its target.
				qningState.setCurrentSurveyElementId(chapter.getChapterId());
				qningState.setActivatedCommand(18); // fake
				qningState.setNextSurveyElementId(chapter.getChapterId());
				chapter = chapterBL.buildChapterQuestion(chapter, null);
				qningState.setCurrentSurveyElement(chapter);
				prepareElementBL.prepareSurveyElementToShow(chapter, -1);
				quickTestBL.initQuickTest(chapter.getSurveyElementId(), null);
				quickTestBL.setGotoTargetReached(true);
				quickTestBL.setFirstQnOfQuickTest(chapter.getSurveyElementId());
				return chapter;
			}
		}
		IBQuestion question = qnnaireDAO.getQuestion(gotoTargetID, qningState.getBQuestionnaire());
		if (question != null) {
			// For a question target the quick test is initialized with the collected references,
			// then a normal step with command 20 moves to its first pre-goto question.
			Vector list = quickTestBL.collectReferences(question, questionnaire, result);
			quickTestBL.initQuickTest(question.getQuestionId(), list);
			return getNextSurveyElement(20, response, surveyId);
		}
		finishQningResult(qningState);
		return null;
	}

	@Override
	public int getStartQuestionId(long surveyId) throws MQuestBusinessException {
		IQuestioningState qningState = qningStateBL.getQningState(surveyId);
		// Element id 0 stands for the start, so this returns the first showable element of the
		// questionnaire.
		return sequenceBL.getFollowingShowableElement(0, qningState.getBQuestionnaire(), qningState.getBResult(), qningState.getPathCache());
	}

	@Override
	public void adoptResult(long surveyId, int masterResultId, int companionResultId) throws MQuestBusinessException {
		IQuestioningState qningState = qningStateBL.getQningState(surveyId);
		// Delegates to AdoptDataSetsBL with the state of this survey.
		adoptDataSetsBL.adopt(qningState, masterResultId, companionResultId);
	}

	@Override
	public void interruptQuestioningState(long surveyId) {
		// Business exceptions are swallowed so that an interruption never fails the caller.
		try {
			surveyEndBL.finishQuestioningRelatedPropertiesAndTasks(
					surveyId);
		} catch (MQuestBusinessException be) {
			// ignore this error
		}
	}

	@Override
	public void incorrectQnnairePw(long surveyId) throws MQuestBusinessException {
		// Finishing the result also runs endSurveyHook.
		finishQningResult(qningStateBL.getQningState(surveyId));
	}

	@Override
	public IMessage confirmCommand(long surveyId, int activatedCommand, ISurveyElementResponse response)
			throws MQuestBusinessException {
		// Builds an optional confirmation message for a command before it is executed; null means
		// no confirmation is needed. Command 2 on a question also changes the response sequence
		// and tree.
		IQuestioningState state = qningStateBL.getQningState(surveyId);
		int cmd = activatedCommand;
		BMessage message = null;
		if (cmd == 14
				|| cmd == 3) {
			IBQuestionnaire qnnaire = state.getBQuestionnaire();
			// The cancel message offers keeping the result only outside training mode and when the
			// questionnaire keeps canceled results.
			boolean saveResult = !state.isTrainingMode() && qnnaire.isKeepCanceledResult();
			boolean enableResultSave = SurveyModel.isTrafficQuestionnaire(qnnaire);
			message = MessageBuilder.getCancelQuestioningMessage(qnnaire, saveResult, enableResultSave, cmd, propertyDAO);
		} else {
			if (cmd == 19) {
				message = chapterBL.getChapterValidationPwMessage(response, state);
				if (message == null) {
					message = chapterBL.getRestartCompletedChapterOrSimpleCompletionCheckValidation(response, state);
				}
			} else if (cmd == 23) {
				message = dynamicChapterBL.getDynamicChapterActionConfirmation(cmd, response, state);
			} else if (cmd == 4) {
				message = getWarning("MESSAGE_TYPE_TITLE_WARNING",
						"QUESTIONING_CONFIRM_PAUSE_QNING");
			} else if (cmd == 1) {
				// check for validation chapter
				BMessage validationChapterMsg = chapterBL.getStrictValidation(state);
				if (validationChapterMsg == null) {
					validationChapterMsg = chapterBL.getChapterValidationPasswordMessage(response, state);
				}
				if (validationChapterMsg == null) {
					validationChapterMsg = chapterBL.getSimpleCompletionCheckValidation(state);
				}
				if (validationChapterMsg == null) {
					validationChapterMsg = chapterBL.getChapterValidationConfirmationIfIncompleteChaptersAreLeftMessage(state);
				}
				message = validationChapterMsg;

				if (message == null) {
					message = dynamicChapterBL.getDynamicChapterActionConfirmation(1, response, state);
				}
			} else if (cmd == 2) {
				if (QuestionType.isSurveyElementOfTypeQuestion(state.getCurrentSurveyElement())) {
					IBResult result = state.getBResult();
					// The current question is added to the response sequence and later removed
					// from the response tree, so this confirmation has side effects.
					sequenceBL.addToResponseSequence(state.getCurrentSurveyElement());
					int newid = sequenceBL.getPreviousShowableElementId(state.getCurrentSurveyElementId(), result, state.getBQuestionnaire(), state.getPathCache());
					// Hidden questions are skipped backwards; the loop ends at -1 because
					// isHiddenQuestion is false for it.
					while (isHiddenQuestion(state.getBQuestionnaire(), newid)) {
						newid = sequenceBL.getPreviousShowableElementId(newid, result, state.getBQuestionnaire(), state.getPathCache());
					}
					sequenceBL.removeFromResponseResultTree(state.getBQuestionnaire(), result, state.getCurrentSurveyElement());
					int newIdAfterBL = newid;
					if (quickTestBL.isQuickTestActive()) {
						newIdAfterBL = quickTestBL.getPreviousShowableElementId(state.getCurrentSurveyElementId(), newid);
					}
					IBChapter previousElement = state.getBQuestionnaire().getChapter(newIdAfterBL);
					// A warning is given only when the previous element is an overview that is a
					// parent chapter of the current element and chapter navigation warnings are
					// enabled.
					if (previousElement != null && previousElement.isChapteroverview() && !AppConfig.areChapterNavigationWarningsDisabled()) {
						// warn when a subchapter is left by going back to its chapter-overview
						if (sequenceBL.isChapterParentOfElement(previousElement.getChapterId(), state.getCurrentSurveyElementId(), state.getBQuestionnaire().getChapters(), result)) {
							message = getWarning("MESSAGE_TYPE_TITLE_WARNING", "OVERVIEW_CHAPTER_DEST_LEAVE_BY_PREVIOUS");
						}
					}
				}
				if (null == message) {
					message = dynamicChapterBL.getDynamicChapterActionConfirmation(cmd, response, state);
				}
			} else if (cmd == 26) {
				if (companionSurveyBL.hasFinishedCompanionSurveyDataset(state)) {
					message = getWarning("MESSAGE_TYPE_TITLE_WARNING",
							"COMPANION_SURVEY_CONFIRM_RESTART");
				}
			} else if (cmd == 30) {
				message = getWarning("MESSAGE_TYPE_TITLE_WARNING",
						"QUESTIONING_CONFIRM_CANCEL_CHAPTER");
			}
		}
		return message;
	}

	/**
	 * False for -1 and for ids that do not load as a question.
	 */
	private boolean isHiddenQuestion(IBQuestionnaire qnnaire, int destID) {
		boolean isHidden = false;
		if (destID != -1) {
			IBQuestion nextQuestion = qnnaireDAO.getQuestion(destID, qnnaire);
			if (nextQuestion != null && ElementPropertiesReader.isHiddenUiQuestion(nextQuestion)) {
				isHidden = true;
			}
		}
		return isHidden;
	}

	@Override
	public DefaultMutableACLSource getACLSource(long surveyId, ISurveyElement surveyElement)
			throws MQuestBusinessException {
		IQuestioningState state = qningStateBL.getQningState(surveyId);
		DefaultMutableACLSource acl = aclBL.getQuestionAclSource(state.getBQuestionnaire(), state.getBResult(), (IBQuestion) surveyElement);
		// Both full-text search flags come from element properties and default to false.
		acl.setUseFullTextSearch(ElementPropertiesReader.getBoolValue(surveyElement,
				"questioning_question_acl_fulltextsearch", false));
		acl.setUseExtendedFullTextSearch(ElementPropertiesReader.getBoolValue(surveyElement,
				"questioning_question_acl_extended_fulltextsearch", false));
		return acl;
	}

	private IMessage getMessage(MQuestI18nMessageException e) {
		return MessageBuilder.buildMessageFromException(e);
	}

	private BMessage getWarning(String title,String msg) {
		return MessageBuilder.buildWarningMessage(title, msg, propertyDAO);
	}

	/**
	 * Must be called before any method that goes through survey().
	 */
	@Override
	public void setControllerCallback(SurveyControllerCallback surveyControllerCallback) {
		this.surveyControllerCallback = surveyControllerCallback;
	}
	
	private void cleanVarDefinitions() {
		expressionBL.cleanVarDefinitions();
		aclBL.cleanVarDefinitions();
	}
	
	@Override
	public QuestionVariable getQuestionVariable(String alias) {
		return expressionBL.parseQuestVar(alias);
	}
	
	@Override
	public IBResponse loadResponse(long surveyId, int questionId) throws MQuestBusinessException {
		// The survey comes from survey(), resolved through the controller callback; the response
		// is read for the current sub-context and null is returned when no survey is found.
		Survey survey = model().survey();
		if (survey == null) {
			return null;
		}
		int subContext = survey.getResult().getSurveyContext().getSubContextId();
		return responseBL.getQuestionResponse(questionId, subContext, survey).response;
	}
	
	@Override
	public void saveResponse(long surveyId, IBResponse response) throws MQuestBusinessException {
		IQuestioningState state = qningStateBL.getQningState(surveyId);
		resultsDAO.storeResponse(state.getBResult(), response, state.getQuestionnaireId());		
	}
	
	@Override
	public String getTaskId(long surveyId) throws MQuestBusinessException {
		IQuestioningState state = qningStateBL.getQningState(surveyId);
		// Null when either the state or its result is missing.
		if (state != null && state.getBResult() != null) {
			return state.getBResult().getCorrespondingTaskId();
		} else {
			return null;
		}
	}
	
	@Override
	public CompanionSurveyContext getCompanionSurvey(long surveyId) throws MQuestBusinessException {
		IQuestioningState state = qningStateBL.getQningState(surveyId);
		return companionSurveyBL.getCompanionSurvey(state);
	}
	
	@Override
	public CompanionSurveyContext getMasterSurvey(long surveyId) throws MQuestBusinessException {
		IQuestioningState state = qningStateBL.getQningState(surveyId);
		return companionSurveyBL.getMasterSurvey(state);
	}
	
	@Override
	public void willStartCompanionSurvey(long surveyId) throws MQuestBusinessException {
		companionSurveyBL.willStartCompanionSurvey(surveyId);
	}
	
	@Override
	public void didStartCompanionSurvey(int masterSurveyDataSetId, String companionSurveyCode, long surveyId) throws MQuestBusinessException {
		IQuestioningState state = qningStateBL.getQningState(surveyId);
		companionSurveyBL.didStartCompanionSurvey(masterSurveyDataSetId, companionSurveyCode, state);
	}
	
	@Override
	public void didEndMasterSurvey(long surveyId) throws MQuestBusinessException {
		IQuestioningState state = qningStateBL.getQningState(surveyId);
		companionSurveyBL.didEndMasterSurvey(state.getResultPersistId());
	}
	
	@Override
	public void didEndCompanionSurvey(long surveyId) throws MQuestBusinessException {
		IQuestioningState state = qningStateBL.getQningState(surveyId);
		companionSurveyBL.didEndCompanionSurvey(state.getResultPersistId());
	}
	
	/**
	 * Only statuses 4 and 2 are changed: a dataset linked to a master gets 7, and a questionnaire
	 * with a companion survey whose companion dataset is not finished gets 8.
	 */
	private void endSurveyHook(IQuestioningState state) {
		// mark the survey state when the linked master- or companion-part is missing
		if (state.getStatus() == 4 || state.getStatus() == 2) {
			if (companionSurveyBL.hasMasterSurveyDataset()) {
				state.setStatus(7);
			} else {
				if (SurveyModel.hasCompanionSurvey(state.getBQuestionnaire())) {
					if (!companionSurveyBL.hasFinishedCompanionSurveyDataset(state)) {
						state.setStatus(8);
					}
				}
			}
		}
	}
	
	/**
	 * A questionnaire with a companion survey yields the companion context; otherwise a master
	 * dataset yields the master context; without either null is returned.
	 */
	private CompanionSurveyContext getCompanionSurveyContext(IQuestioningState state) {
		// this is a master-survey
		if (SurveyModel.hasCompanionSurvey(state.getBQuestionnaire())) {
			return companionSurveyBL.getCompanionSurvey(state);
		} else {
			// this is a companion-survey
			if (companionSurveyBL.hasMasterSurveyDataset()) {
				return companionSurveyBL.getMasterSurvey(state);
			}
		}
		return null;
	}
	
	/**
	 * Moves the companion link to the new result. If the old result was the master and a companion
	 * exists (id not -1), the master is ended and a continuous master started; if it was the
	 * companion, the companion is ended and a continuous companion started.
	 */
	private void continuousSurveyHook(CompanionSurveyContext context, int previousId, int nextId) {
		if (context == null) {
			return;
		}
		if (previousId == context.getMasterSurveyDataSetId()) {
			if (context.getCompanionSurveyDataSetId() != -1) {
				companionSurveyBL.didEndMasterSurvey(previousId);
				companionSurveyBL.didStartContinousMasterSurvey(nextId, context.getMasterQuestionnaire(), context.getCompanionSurveyDataSetId());
			}
		} else if (previousId == context.getCompanionSurveyDataSetId()) {
			companionSurveyBL.didEndCompanionSurvey(previousId);
			companionSurveyBL.didStartContinousCompanionSurvey(nextId, context.getMasterSurveyDataSetId(), context.getMasterQuestionnaire());
		}
	}
	
	@Override
	public ISurveyLogicProvider bl() {
		return this;
	}

	@Override
	public ISurveyDaoProvider dao() {
		return this;
	}
	
	@Override
	public ISurveyModelProvider model() {
		return this;
	}
}
