/*
 * Runs one questioning session on the UI side and leaves each business decision to the questioning
 * business delegate. A start or restart method records the questioning id and loads the
 * questionnaire. It then switches the application language, calls initUI and shows the first form
 * or question. Each later command sends the current element's response to the delegate and shows
 * whatever element comes back. When no element comes back, the session either hands over to a
 * linked master or companion survey through the end listener, or it finishes and reports an end
 * state. Subclasses supply the display through the abstract show and error hooks.
 */
package de.dalvorio.mQuest.base.ui;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.QningEndListener;
import de.dalvorio.mQuest.base.SurveyLanguage;
import de.dalvorio.mQuest.base.businesslogic.IQuestioningBD;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.impl.CompanionSurveyContext;
import de.dalvorio.mQuest.base.businesslogic.impl.TemplateCoreContext;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyForm;
import de.dalvorio.mQuest.base.ui.model.CompositeUpdateContext;
import de.dalvorio.mQuest.base.ui.model.DynamicOverviewUpdateContext;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ICompositeQuestion;
import de.dalvorio.mQuest.base.ui.model.IMessage;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.base.ui.model.ISurveyElementResponse;
import de.dalvorio.mQuest.callback.SurveyControllerCallback;

import java.util.Map;
import java.util.Vector;

public abstract class AbstractQuestioningUI implements SurveyControllerCallback {
	
	/**
	 * Shared by all instances, and used only where an error is logged before or instead of the
	 * fatal-error hook.
	 */
	private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory
		.getLoggingAdaptor(AbstractQuestioningUI.class.getCanonicalName());
	
	/**
	 * The survey form now on screen; it is passed back to the delegate so that the delegate can
	 * return the form that follows it.
	 */
	protected ISurveyForm iSurveyForm;
	protected QningEndListener qningEndListener;
	/**
	 * Set by every start, restart and setup method, and passed to nearly every delegate call;
	 * clearState does not reset it.
	 */
	protected long qningId;
	protected String qnnaireName;

	protected IQuestionnaire questionnaire;
	/**
	 * The element now on screen; its response goes along with the next command, so it must be
	 * replaced only after that response has been read.
	 */
	protected ISurveyElement surveyElement;

	// Business Delegates
	protected IQuestioningBD qningBD;

	/** Initializes the current UI */
	protected abstract void initUI();

	/** Cleans up the UI */
	public abstract void cleanUp();
	
	protected abstract void showForm();
	protected abstract void showQuestion();
	
	protected abstract void showCompositeSurvey();
	protected abstract void canNotShowCompositeSurvey();
	protected abstract void showCompositeUpdate(CompositeUpdateContext ctx);

	protected abstract void didDeleteDynamicIteration(DynamicOverviewUpdateContext ctx);
	protected abstract void handleFatalError(Throwable pT, boolean pExitAfterError);
	
	protected abstract void surveyWillEnd(String questionnaireName);
	
	
	/**
	 * Takes the delegate from the factory singleton and registers this instance as its controller
	 * callback, so the delegate can call back, for example through surveyId.
	 */
	public AbstractQuestioningUI() {
		this.qningBD = AbstractQuestioningBaseFactory.getInstance().getQuestioningBD();
		this.qningBD.setControllerCallback(this);
	}
	
	/**
	 * Returns the id of the current questioning.
	 * @return The id of the current questioning
	 */
	@Override
	public long surveyId() {
		return qningId;
	}
	
	/**
	 * Starts the questioning without a task for the given questionnaire name.
	 * @throws MQuestBusinessException
	 */
	public void startQning(String questionnaireName) throws MQuestBusinessException {
		startQning(null, questionnaireName);
	}
	
	/**
	 * Starts the questioning with the questionnaire name given in parameter <code>questionnaireName</code>.
	 * Thereby the command invokes the surveyFormCommand call which leads to the following events:
	 *  <ul>
	 *  <li>If a SurveyForm has been defined for the start of the survey, the SurveyForm is displayed to the user.</li>
	 *  <li> if no SurveyForm has been defined, the questionCommand() is automatically invoked.</li>
	 *  <li>The questionCommand() method loads the next question from the business layer and <b>calls 
	 *      the showQuestion() method of this class for displaying the question to the user.</b></li>
	 *  </ul>
	 * @param questionnaireName
	 * @throws MQuestBusinessException 
	 */
	public void startQning(String taskId, String questionnaireName) throws MQuestBusinessException {
		startQning(taskId, questionnaireName, false);
	}
	
	/**
	 * Starts the questioning in training mode with the questionnaire name given in parameter
	 * <code>questionnaireName</code>. Otherwise it behaves like <code>startQning(String, String)</code>.
	 * @param questionnaireName
	 * @throws MQuestBusinessException 
	 */
	public void startQningTraining(String taskId, String questionnaireName) throws MQuestBusinessException {
		startQning(taskId, questionnaireName, true);
	}
	
	/**
	 * The order matters: the id comes first, then the questionnaire and language, then initUI,
	 * because surveyFormCommand may call showForm or showQuestion right away and those need an
	 * initialised UI.
	 */
	private void startQning(String taskId, String questionnaireName, boolean isTrainingMode) throws MQuestBusinessException {
		this.qnnaireName = questionnaireName;
		String language = AbstractQuestioningBaseFactory.getInstance()
						.getMQuestPropertiesDAO().getQnnaireLanguage();
		if (isTrainingMode) {
			this.qningId = this.qningBD.startQningTraining(taskId, 
					qnnaireName, language,
					AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().getInterviewer());
		} else {
			this.qningId = 
			this.qningBD.startQning(taskId,
									qnnaireName,
									language,
									AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().getInterviewer());
		}
		this.questionnaire = this.qningBD.getQuestionnaire(this.qningId);
		adaptSysLangToQningLangIfEnabled(questionnaire.getCurrentLanguage());
		initUI();
		surveyFormCommand();
	}
	
	/**
	 * Same sequence as a normal start, but the delegate is told before the questionnaire is
	 * loaded, and didStartCompanionSurvey runs only after the first form or question has been
	 * requested.
	 */
	public void startCompanionSurvey(String taskId, String questionnaireName, String qrData, int directionId) throws MQuestBusinessException {
		this.qnnaireName = questionnaireName;
		String language = AbstractQuestioningBaseFactory.getInstance()
						.getMQuestPropertiesDAO().getQnnaireLanguage();
		
		this.qningId = this.qningBD.startQning(taskId, qnnaireName, language,	AbstractQuestioningBaseFactory.getInstance()
																		.getMQuestPropertiesDAO().getInterviewer());
		
		this.qningBD.willStartCompanionSurvey(this.qningId);
		this.questionnaire = this.qningBD.getQuestionnaire(this.qningId);
		adaptSysLangToQningLangIfEnabled(questionnaire.getCurrentLanguage());
		initUI();
		surveyFormCommand();
		this.qningBD.didStartCompanionSurvey(directionId, qrData, this.qningId);
	}
	
	/**
	 * Skips any survey form and goes straight to command 17; unlike the start methods, business
	 * errors go to handleFatalError instead of being thrown.
	 */
	public void startPausedQning(String questionnaireName, int qningId) {
		this.qnnaireName = questionnaireName;
		try {
			String language = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().getQnnaireLanguage();
			this.qningId = this.qningBD.startPausedQning(questionnaireName, language, qningId);
			this.questionnaire = this.qningBD.getQuestionnaire(this.qningId);
			adaptSysLangToQningLangIfEnabled(questionnaire.getCurrentLanguage());
			initUI();
			questionCommand(17);
			
		} catch (MQuestBusinessException pE) {
			handleFatalError(pE, true);
		}
	}
	
	public void startPausedQningTraining(String questionnaireName, int qningId) {
		this.qnnaireName = questionnaireName;
		try {
			String language = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().getQnnaireLanguage();
			this.qningId = this.qningBD.startPausedQningTraining(questionnaireName, language, qningId);
			this.questionnaire = this.qningBD.getQuestionnaire(this.qningId);
			adaptSysLangToQningLangIfEnabled(questionnaire.getCurrentLanguage());
			initUI();
			questionCommand(17);
			
		} catch (MQuestBusinessException pE) {
			handleFatalError(pE, true);
		}
	}

	/**
	 * Resumes through command 170, which endSurvey also counts in the same end-state group as 16,
	 * 1 and 19.
	 */
	public void restartQning(String questionnaireName, int qningId) {
		this.qnnaireName = questionnaireName;
		try {
			String language = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().getQnnaireLanguage();
			this.qningId = this.qningBD.restartQning(questionnaireName, language, qningId);
			this.questionnaire = this.qningBD.getQuestionnaire(this.qningId);
			adaptSysLangToQningLangIfEnabled(questionnaire.getCurrentLanguage());
			initUI();
			questionCommand(170);
			
		} catch (MQuestBusinessException pE) {
			handleFatalError(pE, true);
		}
	}
	
	/**
	 * Like restartQning, with the companion notifications around the first question; here the
	 * will-start notice comes after the questionnaire has been loaded.
	 */
	public void restartCompanionSurvey(String questionnaireName, int qningId, String qrData, int directionId) {
		this.qnnaireName = questionnaireName;
		try {
			String language = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().getQnnaireLanguage();
			this.qningId = this.qningBD.restartQning(questionnaireName, language, qningId);
			this.questionnaire = this.qningBD.getQuestionnaire(this.qningId);
			this.qningBD.willStartCompanionSurvey(this.qningId);
			adaptSysLangToQningLangIfEnabled(questionnaire.getCurrentLanguage());
			initUI();
			questionCommand(170);
			this.qningBD.didStartCompanionSurvey(directionId, qrData, this.qningId);
			
		} catch (MQuestBusinessException pE) {
			handleFatalError(pE, true);
		}
	}
	
	/**
	 * Only binds id, questionnaire and language; it neither initialises the UI nor shows anything.
	 */
	public void setupSurveyContext(String qnnaireName, int qningId) {
		this.qnnaireName = qnnaireName;				
		try {
			this.qningId = this.qningBD.setupSurveyContext(qnnaireName, qningId);
			this.questionnaire = this.qningBD.getQuestionnaire(this.qningId);
			this.adaptSysLangToQningLangIfEnabled(questionnaire.getCurrentLanguage());

		} catch (MQuestBusinessException pE) {
			handleFatalError(pE, true);
		}
	}
	
	/**
	 * When the delegate returns null, surveyElement keeps its previous value and only
	 * canNotShowCompositeSurvey runs.
	 */
	public void buildCompositeSurvey() {
		ISurveyElement srvyElmt = this.qningBD.buildCompositeSurvey();
		if (srvyElmt != null) {
			initUI();
			this.surveyElement = srvyElmt;
			showCompositeSurvey();
		} else {
			canNotShowCompositeSurvey();
		}
	}
	
	/**
	 * Once the last form has been passed, the delegate returns null, iSurveyForm becomes null, and
	 * the flow moves on to questions with command 16.
	 */
	protected void surveyFormCommand() {
		try {
			this.iSurveyForm = this.qningBD.getNextSurveyForm(this.qningId, this.iSurveyForm);
			if (this.iSurveyForm != null) {
				showForm();
			} else {
				// Only invoke questionCommand() if there is no SurveyForm to display
				questionCommand(16);
			}
		} catch (MQuestBusinessException pE) {
			handleFatalError(pE, true);
		}
	}
	
	/**
	 * With no current element, the delegate receives a null response and the training flag stays
	 * false. The flag is read before the element is replaced, because finishQning needs it once
	 * the delegate returns null.
	 */
	public void questionCommand(int commandId) {
		ISurveyElementResponse sereresp = null;
		boolean isTrainingMode = false;
		try {
			if (this.surveyElement != null) {
				sereresp = this.surveyElement.getResponse();
				isTrainingMode = this.isTrainingMode();
			}
			this.surveyElement = this.qningBD.getNextSurveyElement(commandId,	sereresp, this.qningId);
			if (this.surveyElement != null) {
				showQuestion();
			} else {
				finishQning(this.qningId, commandId, isTrainingMode);
			}
		} catch (MQuestBusinessException pE) {
			handleFatalError(pE, true);
		} catch (Throwable pT) {
			// Anything that is not a business exception, such as a runtime exception from a
			// subclass hook, is logged with the command id before the fatal handler runs.
			logger.error("An unknown error occurred while processing a command (" + commandId + ")!", pT);
			handleFatalError(pT, true);
		}
	}
	
	/**
	 * A null result leaves everything unchanged. The result becomes the current element through a
	 * cast to IQuestion, and a ClassCastException there would end in the Throwable branch.
	 */
	public void compositeQuestionAction(IQuestion questionCtx) {
		try {
			ICompositeQuestion serecomp = this.qningBD.getCompositeActionEventResult(this.surveyElement, questionCtx, this.qningId);
			if (serecomp != null) {
				this.surveyElement = (IQuestion)serecomp;
				CompositeUpdateContext ctx = new CompositeUpdateContext();
				// Gives the position of the triggering child in the composite's list, or -1 if no
				// child has its id.
				ctx.triggerIndex = getElementIndexInComposite(serecomp, questionCtx);
				showCompositeUpdate(ctx);
			}
		} catch (MQuestBusinessException pE) {
			handleFatalError(pE, true);
		} catch (Throwable pT) {
			logger.error("Fatal error occurred during composite question update", pT);
			handleFatalError(pT, true);
		}
	}
	
	/**
	 * The delegate does not report whether an iteration was removed, so the choice count before
	 * and after is compared. For example, 5 before and 4 after reports idx2del, while 5 and 5
	 * reports -1. The returned element must have non-null choices, or the comparison throws into
	 * the Throwable branch.
	 */
	public void deleteDynamicIteration(int question, int idx2del) {
		try {
			int choicesizeBefore = 0;
			if (this.surveyElement.getChoices() != null) {
				choicesizeBefore = this.surveyElement.getChoices().length;
			}
			this.surveyElement = this.qningBD.deleteDynamicIteration(this.surveyElement, question, this.qningId);
			
			DynamicOverviewUpdateContext ctx = new DynamicOverviewUpdateContext();
			// an unchanged number of choices means that no iteration was removed
			if(choicesizeBefore==this.surveyElement.getChoices().length) {
				ctx.indexOfDeletedIteration = -1;
			} else {
				ctx.indexOfDeletedIteration = idx2del;
			}
			didDeleteDynamicIteration(ctx);
		} catch (MQuestBusinessException pE) {
			handleFatalError(pE, true);
		} catch (Throwable pT) {
			// The surveyElement may already have been replaced by the delegate's result, or be
			// null, in which case "???" is logged.
			String chapName=(this.surveyElement!=null)?(this.surveyElement.getVarname()):"???";
			String errMsg=String.format(
				"Unknown error while deleting iteration [%s] for chapter [%s]", 
				question, chapName
			);
			logger.error(errMsg, pT);
			handleFatalError(pT, true);
		}
	}
	
	/**
	 * A linear search by survey element id that returns the first match. For ids [10, 12, 15] and
	 * a child with id 12 it returns 1.
	 */
	private static int getElementIndexInComposite(ICompositeQuestion composite, ISurveyElement child) {
		Vector compqnlst = composite.getCompositeQnList();
		for (int i = 0; i < compqnlst.size(); i++) {
			ISurveyElement ele = (ISurveyElement)compqnlst.elementAt(i);
			if (ele.getSurveyElementId() == child.getSurveyElementId()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns null both when the delegate finds no message and after a fatal error, so callers
	 * cannot tell the two apart.
	 */
	public IMessage validateAndSaveInlineQuestionResponse(ISurveyElement surveyElement) {
		IMessage msg = null;
		try {
			msg = this.qningBD.validateAndSaveResponse(surveyElement, this.qningId);
		} catch (MQuestBusinessException pE) {
			handleFatalError(pE, true);
		}
		return msg;
	}
	
	/**
	 * Returns an empty array after a fatal error so that callers can still iterate.
	 */
	public IChoice[] filterChoicesWithInput(String filter) {

		try {
			return this.qningBD.filterChoicesWithInput(this.qningId, this.surveyElement, filter);
		} catch (MQuestBusinessException pE) {
			handleFatalError(pE, true);
			return new IChoice[0];
		}
	}

	/**
	 * Returns "" only after a failure; a null from the delegate is passed through.
	 */
	public String getFilterInputCache(ISurveyElement surveyElement) {
		String filter = "";
		try {
			filter = this.qningBD.getFilterInputCache(this.qningId, surveyElement);
		}
		catch (MQuestBusinessException pE) {
			handleFatalError(pE, true);
		}

		return filter;
	}

	/**
	 * Falls back to the unreplaced expression, so the caller always gets displayable text.
	 */
	public String getReplacedExpressionText(String expression) {
		String replacedExpr;
		try {
			replacedExpr = this.qningBD.getReplacedExpressionText(expression, qningId);
		} catch (MQuestBusinessException pE) {
			handleFatalError(pE, true);
			replacedExpr = expression;
		}
		
		return replacedExpr;
	}

	/**
	 * Has no error handling and does not depend on qningId.
	 */
	public QuestionVariable getQuestionVariable(String name) {
		return this.qningBD.getQuestionVariable(name);
	}
	
	public String getTaskId() {
		String taskId = null;
		try {
			taskId = this.qningBD.getTaskId(this.qningId);
		} catch (MQuestBusinessException pE) {
			handleFatalError(pE, true);
		}
		return taskId;
	}

	public void fillTemplateContext(long questioningId, Map<String, String> questionVariables, TemplateCoreContext ctx) {
		try {
			this.qningBD.fillTemplateContext(questioningId, questionVariables, ctx);
		} catch (MQuestBusinessException pE) {
			handleFatalError(pE, true);
		}
	}

	/**
	 * Unlike the other accessors, it only logs and returns null, without calling the fatal-error
	 * hook.
	 */
	public IBResponse getResponse(int surveyElementId) {
		try {
			return this.qningBD.loadResponse(this.qningId, surveyElementId);
		} catch (MQuestBusinessException e) {
			logger.error("Error loading response for survey-element: " + surveyElementId, e);
			return null;
		}
	}
	
	protected void finishQning(long pQnnarId, int cmd) throws MQuestBusinessException {
		
		finishQning(pQnnarId, cmd, false /* do not display training message */);
	}
	
	/**
	 * The survey state takes precedence over the command. State 7 switches to the master and state
	 * 8 to the companion, both with end notices. Otherwise command 26 or 27 switches without
	 * notices, and any other command finishes the survey and reports an end state.
	 */
	protected void finishQning(long pQnnarId, int cmd, boolean isTest) throws MQuestBusinessException {
		int state = this.qningBD.getSurveyState(pQnnarId);
		if (state == 7)	{
			switchToMasterSurvey(pQnnarId, true);
		} else if (state == 8) {
			switchToCompanionSurvey(pQnnarId, true);
		} else {
			switch (cmd) {
				case 26: {
					switchToCompanionSurvey(pQnnarId, false);
					break;
				} case 27: {
					switchToMasterSurvey(pQnnarId, false);
					break;
				} default: {
					this.qningBD.finishSurvey(pQnnarId);
					endSurvey(cmd, isTest);
					break;
				}
			}
		}
	}
	
	/**
	 * The end notices use the master's questionnaire name. The survey is finished and state is
	 * cleared in both cases, but the end listener stays set, and it must be non-null here.
	 */
	private void switchToCompanionSurvey(long pQnnarId, boolean masterFinished) throws MQuestBusinessException {
		CompanionSurveyContext ctx = this.qningBD.getCompanionSurvey(pQnnarId);
		if (masterFinished) {
			surveyWillEnd(ctx.getMasterQuestionnaire());
			this.qningBD.didEndMasterSurvey(pQnnarId);
		}
		this.qningBD.finishSurvey(pQnnarId);
		qningEndListener.switchToCompanionSurvey(ctx);
		clearState();
	}

	/**
	 * The mirror of switchToCompanionSurvey, except that the end notices use the companion
	 * questionnaire's name.
	 */
	private void switchToMasterSurvey(long pQnnarId, boolean companionFinished) throws MQuestBusinessException {
		CompanionSurveyContext ctx = this.qningBD.getMasterSurvey(pQnnarId);
		if (companionFinished) {
			surveyWillEnd(ctx.getCompanionQuestionnaire());
			this.qningBD.didEndCompanionSurvey(pQnnarId);
		}
		this.qningBD.finishSurvey(pQnnarId);
		qningEndListener.switchToMasterSurvey(ctx);
		clearState();
	}
	
	/**
	 * Maps the command that ended the session to a reported state. The default is 4. Commands 16,
	 * 170, 1 and 19 give 1, or 6 in test mode. Command 14 gives 3, or 7 in test mode. Command 4
	 * gives 2 whatever the mode. For example, 14 with isTest true reports 7.
	 */
	private void endSurvey(int questioningEndReason, boolean isTest) {
		cleanUp();

		int state = 4;
		switch (questioningEndReason) {
			case 16: 
			case 170:
			case 1:
			case 19: {
				state = isTest ? 6 : 1;
				break;
			}
			case 14: {
				state = isTest ? 7 : 3;
				break;
			}
			case 4: {
				state = 2;
				break;
			}
		}
		
		// Resets the language to the configured application language, undoing the switch to the
		// questionnaire's language that was made at start.
		I18NTexts.setSystemLanguage(
			AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().getUTF(MQuestConfigurationKeys.APPLICATION_LANGUAGE, false, false)
		);
		
		String questtionnaireId = null;
		if (this.questionnaire != null) {
			questtionnaireId = this.questionnaire.getQuestionnaireId();
		}
		this.qningEndListener.qningEnded(state, questtionnaireId);
		clearState();
		// The listener is cleared after notification, so a new one must be set before the next
		// session can end.
		this.qningEndListener = null;
	}
	
	/**
	 * Drops the delegate as well, so this instance cannot issue further commands; qningId and
	 * iSurveyForm keep their values.
	 */
	private void clearState() {
		this.surveyElement = null;
		this.qningBD = null;
		this.questionnaire = null;
	}
	
	/**
	 * Interrupts the questioning.
	 */
	public void interruptQuestioning() {
		// The UI is torn down first. The delegate is then told to mark the state only if it still
		// exists, since a survey that has already ended or switched has cleared it.
		cleanUp();
		// reset current status
		if(this.qningId > -1 && this.qningBD != null) {
			this.qningBD.interruptQuestioningState(this.qningId);
		}
		this.questionnaire = null;
		this.surveyElement = null;
		this.qningBD = null;
		this.qningEndListener = null;
	}
	
	/**
	 * Returns the qningEndListener.
	 * @return The call back
	 */
	public QningEndListener getQningEndListener() {
		return qningEndListener;
	}
	
	/**
	 * Sets the listener that is notified when the questioning ends.
	 * @param callback The callback
	 */
	public void setQningEndListener(QningEndListener callback) {
		qningEndListener = callback;
	}
	
	/**
	 * Reads the password from the questionnaire's element properties. It returns null when the
	 * property is absent, when the questionnaire is null, or after an error.
	 */
	public String getInterviewCancelPassword() {
		try {
			IQuestionnaire invokingQnnar = this.qningBD.getQuestionnaire(this.qningId);
			if (invokingQnnar != null) {
				ElementPropertiesReader elpr = new ElementPropertiesReader(invokingQnnar.getElementproperties());
				String pwd = elpr.getElementProperty("questioning_cancel_password", null);
				return pwd;
			}
		} catch (MQuestBusinessException pE) {
			logger.error("Error retrieving questionnaire (while trying to get the survey-cancel-password)!", pE);
			handleFatalError(pE, true);
		}
		return null;
	}
	
	private void adaptSysLangToQningLangIfEnabled(String questionnaireLanguage) {
		SurveyLanguage.adaptAppLanguage(questionnaireLanguage);
	} 
	
	/**
	 * True only when a result exists and its status is 6; business errors are swallowed and count
	 * as not training.
	 */
	protected boolean isTrainingMode() {
		boolean isTrainingMode = false;
		try {
			IBResult result = this.qningBD.getResultInformation(this.qningId).getResult();
			if(result != null) {
				isTrainingMode = result.getStatus() == 6;  
			}
		} catch (MQuestBusinessException mqe) {/* nothing to do */}
		
		return isTrainingMode;
	}
}
