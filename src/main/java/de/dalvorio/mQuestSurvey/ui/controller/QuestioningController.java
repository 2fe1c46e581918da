package de.dalvorio.mQuestSurvey.ui.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.I18nTextPropertyAccess;
import de.dalvorio.mQuest.base.QningEndListener;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.acl.DefaultMutableACLSource;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestServiceException;
import de.dalvorio.mQuest.base.businesslogic.impl.CompanionSurveyContext;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.MQuestConfigurationKeys;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.surveyformFramework.ui.model.ISurveyForm;
import de.dalvorio.mQuest.base.ui.AbstractQuestioningUI;
import de.dalvorio.mQuest.base.ui.ITextPropertySource;
import de.dalvorio.mQuest.base.ui.model.CompositeUpdateContext;
import de.dalvorio.mQuest.base.ui.model.DynamicOverviewUpdateContext;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.core.config.MQuestAdminBaseFactory;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.tools.LocalReceiverTools;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.custom.AndroidModuleFactory;
import de.dalvorio.mQuestSurvey.custom.IPostQuestioningAction;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestFormActivity;
import de.dalvorio.mQuestSurvey.ui.commands.AbstractMQuestCommand;
import de.dalvorio.mQuestSurvey.ui.commands.ShowStartAfterQuestioningEndedCommando;
import de.dalvorio.mQuestSurvey.ui.commands.ShowStartCommando;
import de.dalvorio.mQuestSurvey.ui.utils.DialogFactory;
import de.dalvorio.mQuestSurvey.ui.utils.IntentBuilder;
import de.dalvorio.mQuestSurvey.ui.utils.LocalBroadcastUtils;
import de.dalvorio.mQuestSurvey.ui.utils.ReflectionUtils;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapCache;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Android specific custom QuestioningController. Used to overwrite methods of the
 * original {@link AbstractQuestioningUI}.
 * 
 * This class is implemented as a singleton. After the survey ends, one should
 * clean up the survey. Note that the corresponding business delegate is NOT
 * destroyed.
 */
public class QuestioningController extends AbstractQuestioningUI implements QningEndListener, IQuestionTypeController, ITextPropertySource {

	private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor(
			QuestioningController.class.getName());

	private Activity context;

	private static QuestioningController questionningController;

	private boolean showAdoptAgain;

	private static final int NEXT_TRANSITION = 0;
	private static final int BACK_TRANSITION = 1;

	private int transistion = NEXT_TRANSITION;

	private long surveyElementId = 0;

	private int lastResultId = -1;

	public class BackgroundSyncCommand extends AbstractMQuestCommand {

		private int doneSyncJobs;
		private int totalSyncJobs;
		private boolean surveyEndedDuringBackgroundSync = false;

		public BackgroundSyncCommand(Activity activity) {
			super(activity);
		}


		public synchronized void addSyncJob() {
			totalSyncJobs++;
		}

		public synchronized void syncJobDone() {
			doneSyncJobs++;
			// Progress is only reported after runCmd has marked the survey as ended. Before that,
			// finished jobs are just counted.
			if (surveyEndedDuringBackgroundSync) {
				update();
			}
		}

		/**
		 * Until every job is counted done, this only refreshes the wait label, e.g. "(1/3)" after
		 * one of three syncs. Once done reaches total, confirmCommand runs and the counters reset
		 * for the next survey.
		 */
		private synchronized void update() {
			if (totalSyncJobs > doneSyncJobs) {
				String label = I18NTexts.getI18NText("SYNC_WAIT_RESULT_LABEL") + " (" + doneSyncJobs + "/" + totalSyncJobs + ")";
				LocalBroadcastUtils.setWaitLabel(QuestioningController.this.context, label);
			} else {
				confirmCommand.execute();
				totalSyncJobs = 0;
				doneSyncJobs = 0;
				surveyEndedDuringBackgroundSync = false;
			}
		}

		@Override
		public void runCmd() {
			// The flag must be set before update() so that later syncJobDone calls keep refreshing
			// the label and can trigger the confirm.
			surveyEndedDuringBackgroundSync = true;
			update();
		}
	}

	/**
	 * Field initializers run before any start method assigns context, so this command is built
	 * with a null activity. update() reads the outer context field when it runs, so its wait label
	 * always goes to the current activity.
	 */
	private BackgroundSyncCommand backgroundSyncCommand = new BackgroundSyncCommand(context);


	public BackgroundSyncCommand getBackgroundSyncCommand() {
		return backgroundSyncCommand;
	}

	private SurveyTimeoutController surveyTimeoutController;

	/** Creates a new QuestioningController. */
	private QuestioningController() {
		qningEndListener = this;
		surveyTimeoutController = new SurveyTimeoutController();
	}

	/**
	 * Synchronized so that only one instance is created. Each new instance, including one made
	 * after cleanQuestioningController, registers itself as the text property source.
	 */
	public static synchronized QuestioningController getInstance() {
		if (questionningController == null) {
			questionningController = new QuestioningController();
			I18nTextPropertyAccess.getInstance().setITextPropertySource(questionningController);
		}
		return questionningController;
	}

	/** Initialize the business delegate used for this survey. */
	private void initializeSurveyBusinessDelegate() {
		// The delegate is fetched only once per instance and then reused by every start and
		// navigation call.
		if (qningBD == null) {
			qningBD = MQuest.getInstance(context).getBaseFactory().getQuestioningBD();
		}
	}

	@Override
	protected void initUI() {
		// Nothing to do
	}

	/**
	 * Starts a new survey based on the given questionnaire.
	 * 
	 * @param context
	 *            The context of the activity
	 * @param questionnaireId
	 *            The ID of the questionnaire on which the survey is based on
	 * @param languageID
	 *            The language to be used in the survey
	 * @throws MQuestBusinessException
	 */
	public void startQuestioning(Activity context, String questionnaireId, String languageID) throws MQuestBusinessException {
		this.context = context;
		initializeSurveyBusinessDelegate();
		super.startQning(questionnaireId, languageID);
		// Timeout values are taken from the questionnaire field as it stands after the start call,
		// so this must follow it.
		initializeSurveyValues();
		// The wait screen is stopped only after the survey is fully set up. If an earlier step
		// throws, it is left as is.
		LocalBroadcastUtils.stopWaitScreen(context);
	}

	/**
	 * Starts a new training survey based on the given questionnaire.
	 * 
	 * @param context
	 *            The context of the activity
	 * @param questionnaireId
	 *            The ID of the questionnaire on which the survey is based on
	 * @param languageID
	 *            The language to be used in the survey
	 * @throws MQuestBusinessException
	 */
	public void startQuestioningTraining(Activity context, String questionnaireId, String languageID) throws MQuestBusinessException {
		this.context = context;
		initializeSurveyBusinessDelegate();
		super.startQningTraining(questionnaireId, languageID);
		initializeSurveyValues();
		LocalBroadcastUtils.stopWaitScreen(context);
	}

	/**
	 * Starts a new companion survey based on specified questionnaire and a specified data-set.
	 * 
	 * @param context
	 *            The context the survey is started in.
	 * @param questionnaireName
	 *            The name of the questionnaire the survey is based on.
	 * @param languageID
	 *            The ID of the language used.
	 * @param resultID
	 *            The data-set the companion survey is stored for.
	 * @param questionnaireLinkId
	 *            the ID which defines the link between the questionnaires.
	 * @throws MQuestBusinessException
	 */
	public void startCompanionSurvey(Activity context, String questionnaireName, String languageID, int resultID, String questionnaireLinkId) throws MQuestBusinessException {
		this.context = context;
		initializeSurveyBusinessDelegate();
		super.startCompanionSurvey(questionnaireName, languageID, questionnaireLinkId, resultID);
		initializeSurveyValues();
		LocalBroadcastUtils.stopWaitScreen(context);
	}

	/**
	 * Restarts a companion survey.
     *  @param context
     *            The context the survey is started in.
	 * @param questionnaireId
	 *            The name of the questionnaire the survey is based on.
	 * @param resultID
      *            The data-set the companion survey is stored for.
     */
	public void restartCompanionSurvey(Activity context, String questionnaireId, int resultID, String languageID, int questionnaireLinkId) throws MQuestBusinessException {
		this.context = context;
		initializeSurveyBusinessDelegate();
		super.restartCompanionSurvey(questionnaireId, resultID, languageID, questionnaireLinkId);
		initializeSurveyValues();
		LocalBroadcastUtils.stopWaitScreen(context);
	}

	/**
	 * Starts a paused training survey with given questionnaire name and result ID.
	 * 
	 * @param qnnaireName
	 *            Name of the questionnaire the paused context is started in
	 * @param resultID
	 *            The result ID of the paused survey
	 * @throws MQuestBusinessException
	 */
	public void startPauseQuestioningTraining(Activity context, String qnnaireName, int resultID) throws MQuestBusinessException {
		this.context = context;
		initializeSurveyBusinessDelegate();
		super.startPausedQningTraining(qnnaireName, resultID);
		initializeSurveyValues();
		LocalBroadcastUtils.stopWaitScreen(context);
	}

	/**
	 * Starts a paused survey with given questionnaire name and result ID.
	 * 
	 * @param qnnaireName
	 *            Name of the questionnaire the paused context is started in
	 * @param resultID
	 *            The result ID of the paused survey
	 * @throws MQuestBusinessException
	 */
	public void startPauseQuestioning(Activity context, String qnnaireName, int resultID) throws MQuestBusinessException {
		this.context = context;
		initializeSurveyBusinessDelegate();
		super.startPausedQning(qnnaireName, resultID);
		initializeSurveyValues();
		LocalBroadcastUtils.stopWaitScreen(context);
	}

	/**
	 * Restart the last survey.
	 * 
	 * @param qnnaireName
	 *            Name of the questionnaire
	 * @param resultId
	 *            The result ID of the survey
	 */
	public void restartQning(Activity context, String qnnaireName, int resultId) {
		this.context = context;
		initializeSurveyBusinessDelegate();
		super.restartQning(qnnaireName, resultId);
		initializeSurveyValues();
		LocalBroadcastUtils.stopWaitScreen(context);
	}

	public void presentDataSetSummary(Activity context, String qnnaireName, int resultId) {
		this.context = context;
		initializeSurveyBusinessDelegate();

		super.setupSurveyContext(qnnaireName, resultId);
		super.buildCompositeSurvey();
		initializeSurveyValues();
		LocalBroadcastUtils.stopWaitScreen(context);
	}

	@Override
	protected void showCompositeSurvey() {
		final Intent intent = IntentBuilder.getIntentForSurveyElementType(context, surveyElement);
		intent.putExtra("questionActivityContext", 4);
		context.runOnUiThread(new Runnable() {

			public void run() {
				context.startActivityForResult(intent, 999);
			}
		});
	}

	@Override
	protected void canNotShowCompositeSurvey() {

	}




	private void initializeSurveyValues() {
		surveyTimeoutController.initializeCancelSurveyValues(questionnaire);
	}

	/**
	 * Show the next question. Takes the currently given answers and use them to determine the next question automatically.
	 * 
	 * @param context
	 *            The context of the activity
	 * @param command
	 *            Command which dertermines the kind of question
	 * @throws MQuestBusinessException
	 */
	public void showNextQuestion(Activity context, int command) throws MQuestBusinessException {
		transistion = NEXT_TRANSITION;
		this.context = context;
		initializeSurveyBusinessDelegate();
		questionCommand(command);
	}

	/** Adds a new iteration to the current dynamic loop. */
	public void addDynamicLoop(Activity context) {
		transistion =  NEXT_TRANSITION;
		this.context = context;
		initializeSurveyBusinessDelegate();
		this.questionCommand(22);
	}

	/**
	 * Show the previous question. Takes the currently given answers and use them to determine the previous question automatically.
	 * 
	 * @param context
	 *            the context of the activity
	 */
	public void showPreviuosQuestion(Activity context, ISurveyElement surveyElement) {
		// Stored for showQuestion, which picks the slide direction from it.
		transistion = BACK_TRANSITION;
		this.context = context;
		initializeSurveyBusinessDelegate();
        this.surveyElement = surveyElement;
		questionCommand(2);
	}

	/** Pause the questioning and show the start page. */
	public void pauseQuestioning() {
		this.questionCommand(4);
	}

	/** Exit the questioning, the user can do this from the start page. */
	public void exitQuestioning() {
		this.questionCommand(14);
	}



	/** Restart the questioning, the user can do this from the start page. */
	public void restartContQning() {
		this.questionCommand(3);
	}

	public boolean isKeepCanceledResult() {
		return questionnaire.isKeepCanceledResult();
	}


	public void pauseChapter() {
		this.questionCommand(18);
	}

	public void cancelChapter() {
		this.questionCommand(30);
	}

	@Override
	public boolean isTrainingMode() {
		return super.isTrainingMode();
	}

	/**
	 * Set the new questionnaire language.
	 * 
	 * @param newLanguageId
	 *            the id of the new language
	 * @param useAsDefault
	 *            if the selected language should be used as default for subsequent calls
	 */
	public void setNewLang(String newLanguageId, boolean useAsDefault) {
		try {
			surveyElement = qningBD.refreshSurveyElement(newLanguageId, surveyElement.getResponse(), qningId);
			// Reloaded so that getCurrentLanguage and gvLang reflect the language just applied.
			questionnaire = qningBD.getQuestionnaire(qningId);

			// Survey specific global variable "gvLang"
			IMQuestPropertiesDAO propertiesDao = MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO();
			propertiesDao.setGlobalVarValue("gvLang", questionnaire.getCurrentLanguage());

			String key = MQuestConfigurationKeys.USE_SELECTED_LANG_IN_SURVEY_AS_DEFAULT_SURVEY_LANG;
			// The default flag is stored on every call, but the language itself is persisted only
			// when useAsDefault is true.
			propertiesDao.setBoolean(key, useAsDefault, true);
			if (useAsDefault) {
				key = MQuestConfigurationKeys.QUESTIONING_LANGUAGE;
				propertiesDao.setUTF(key, newLanguageId, true);
			}
			showQuestion();
		} catch (Exception ex) {
			// Any failure while switching languages shows the error dialog without returning to
			// the start page.
			handleFatalError(ex, false);
		}
	}

	public void refreshQuestion() {
		try {
            // This only rebuilds the current element in the current language with its existing
            // response. It does not show it.
            surveyElement = qningBD.refreshSurveyElement(getCurrentLanguage(), surveyElement.getResponse(), qningId);
		} catch (MQuestBusinessException e) {
			handleFatalError(e, false);
		}
	}

	/**
	 * Clean up the questionning after the survey has finished This should be done always when ending a survey, in order to prevent a
	 * memory leak.
	 */
	@Override
	public void cleanUp() {
		// Only the bitmap cache is released here. Controller state and the timeout are cleared by
		// cleanQuestioningController.
		BitmapCache.getInstance().removeAll();
	}

	@Override
	protected void showForm() {
		// Holds the launching activity so that it is finished once the form activity has been
		// started.
		final Activity contextToFinish = context;		
		Intent formActivitiy = new Intent(QuestioningController.this.context, MQuestFormActivity.class);     
        context.startActivity(formActivitiy);
		contextToFinish.finish();
	}

	@Override
	protected void showCompositeUpdate(CompositeUpdateContext updateContext) {
		LocalReceiverTools.UpdateContext localBCUpdateContext = new LocalReceiverTools.UpdateContext(
				LocalReceiverTools.MQUEST_UI_UPDATE_TYPE_COMPOSITE_ACTION, updateContext.triggerIndex);
		LocalBroadcastUtils.activityUpdate(context, localBCUpdateContext);
	}

	@Override
	protected void didDeleteDynamicIteration(DynamicOverviewUpdateContext updateContext) {
		LocalReceiverTools.UpdateContext localBCUpdateContext = new LocalReceiverTools.UpdateContext(
				LocalReceiverTools.MQUEST_UI_UPDATE_TYPE_DELETE_DYNAMIC_ITERATION, updateContext.indexOfDeletedIteration);
		LocalBroadcastUtils.activityUpdate(context, localBCUpdateContext);
	}

	@Override
	protected void showQuestion() {
		final Intent intent = IntentBuilder.getIntentForSurveyElementType(context, surveyElement);
		final Method overridePendingTransistion = ReflectionUtils.getMethod(Activity.class, "overridePendingTransition", new Class[] {int.class, int.class}); 

		// this is used to clear activities from the activity stack
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("questionActivityContext", 1);

		// Captured at scheduling time so that the activity that was current when the question was
		// requested is the one finished, even if the context field changes before the runnable
		// runs.
		final Activity contextToFinish = context;
		contextToFinish.runOnUiThread(new Runnable() {

			public void run() {
				// Android applies overridePendingTransition only when it directly follows
				// startActivity or finish, so it must stay right after this call.
				QuestioningController.this.context.startActivity(intent);
				// When the reflective lookup yields null, the question is shown without a custom
				// animation.
				if(overridePendingTransistion!=null){
					try{
						// Showing the same element again, for example after a language change or a
						// refresh, fades. A new element slides in the direction of the last
						// transition and its ID is remembered for the next comparison.
						if(surveyElementId==surveyElement.getSurveyElementId()){
							overridePendingTransistion.invoke(context, android.R.anim.fade_in,android.R.anim.fade_out );
						}else{
							if(transistion == NEXT_TRANSITION){
								overridePendingTransistion.invoke(context, R.anim.activity_open_enter, R.anim.activity_open_exit);
							}else if(transistion == BACK_TRANSITION){
								overridePendingTransistion.invoke(context, R.anim.activity_close_enter, R.anim.activity_close_exit);

							}
							surveyElementId = surveyElement.getSurveyElementId();
						}
					}catch(Exception e){
						if(logger!=null){
							logger.error("Error during initialization of transition",e);
						}
					}
				}
					contextToFinish.finish();;	
			}
		});
	}

	/** Cleans the QuestioningController that no questioning is currently in progress. */
	public static void cleanQuestioningController() {
		// The timeout is stopped before the reference is dropped, because once the instance is
		// dropped nothing here can reach its timer. The business delegate held by the old instance
		// is left untouched.
		if(questionningController!=null){
			questionningController.surveyTimeoutController.stopSurveyTimeout();
		}
		questionningController = null;
	}

	/**
	 * Returns the survey languages from the questionnaire.
	 * 
	 * @return The survey languages
	 */
	public String[] getQuestionnaireLanguages() {
		return questionnaire.getLanguages();
	}


	@Override
	public ISurveyElement getCurrentSurveyElement() {
		return this.surveyElement;
	}



	@Override
	public long getQningId() {
		return qningId;
	}


	public String getCurrentLanguage() {
		return questionnaire.getCurrentLanguage();
	}

	/**
	 * Show the error screen
	 * 
	 * @param t
	 *            The occurred exception
	 * @param returnToStart
	 *            Determines if the start page should be shown after the dialog
	 */
	@Override
	public void handleFatalError(Throwable t, boolean returnToStart) {
		// This clears only the static reference. This instance keeps its context, which is still
		// used below to display the dialog.
		cleanQuestioningController();
		String title = I18NTexts.getI18NText("QUESTIONING_FATAL_ERROR_TITLE");
		String message = I18NTexts.getI18NText("QUESTIONING_FATAL_ERROR_MES");
		// Business exceptions supply their own title and message. Any other throwable gets the
		// generic localized texts.
		if (t instanceof MQuestBusinessException) {
			MQuestBusinessException ex = (MQuestBusinessException) t;
			title = ex.getTitle();
			message = ex.getMessage();
		}
		logger.error("Fatal Error in questioning", t);
		if (returnToStart) {
			DialogFactory.displayOkDialog(context, title, message, 1, new ShowStartCommando(context));
		} else {
			DialogFactory.displayOkDialog(context, title, message, 1, null);
		}
	}

	public ISurveyForm getSurveyForm() {
		return this.iSurveyForm;
	}

	/**
	 * Opens a survey form based on an {@link ISurveyForm} object. Should be called after a delegate is initialized.
	 */
	@Override
	public void surveyFormCommand() {
		super.surveyFormCommand();
	}

	@Override
	public IQuestionnaire getQuestionnaire() {
		return this.questionnaire;
	}

	@Override
	public String getTaskId() {
		IQuestioningState state = MQuest.getInstance(context).getBaseFactory().getQuestioningStateDAO().getQningState(qningId);
		return state != null ? state.getTaskId() : null;
	}

	@Override
	public int getRecordResultID() throws MQuestBusinessException {
		if (qningBD == null) {
			// Fails fast when no start or navigation call has initialized the delegate yet.
			throw new MQuestBusinessException("Cannot get data-set ID", "Core-delegate not initialized yet!");
		}
        	return qningBD.getResultId(qningId);
	}

	@Override
	public int getDataSetStatus() {
		// Returns -1 when there is no questioning state or no result attached to it.
		IQuestioningState state = MQuest.getInstance(context).getBaseFactory().getQuestioningStateDAO().getQningState(qningId);
		if (state == null) {
			return -1;
		}
		IBResult bResult = state.getBResult();
		if (bResult == null) {
			return -1;
		}
		return bResult.getStatus();
	}

	@Override
	public DefaultMutableACLSource getACLList(ISurveyElement surveyElement) throws MQuestBusinessException {
		return qningBD.getACLSource(qningId, surveyElement);
	}


	@Override
	public void switchToCompanionSurvey(CompanionSurveyContext context) {
		final Intent intent = IntentBuilder.switchSurveyIntent(this.context, context, 1001);
		ActivityTransition.switchFrom(this.context, intent);
	}

	@Override
	public void switchToMasterSurvey(CompanionSurveyContext context) {
		final Intent intent = IntentBuilder.switchSurveyIntent(this.context, context, 1002);
		ActivityTransition.switchFrom(this.context, intent);
	}

	@Override
	public void qningEnded(int resultID, String qnnaireName) {
		MQuest.getInstance(context);
		switch(MQuest.getConfiguration().getMode()){
		
		case MODULE:
		    // In module mode the controller is discarded before the start page is shown. Other
		    // modes keep it for the finish screen and the follow-up questionnaire.
		    QuestioningController.cleanQuestioningController();
			new ShowStartAfterQuestioningEndedCommando(context, resultID).execute();
			break;
        
		default:
		    // The follow-up name is read from the questionnaire of the survey that just ended.
		    String followUpQuestionnaireName = SurveyModel.getFollowUpQuestionnaireName((IBQuestionnaire) getQuestionnaire());
            Intent intent = IntentBuilder.finishSurveyIntent(context, resultID, qnnaireName, followUpQuestionnaireName);
            ActivityTransition.switchFrom(context, intent);
		}

	}

	@Override
	public void surveyWillEnd(String qnnaireName) {
		MQuest mquest = MQuest.getInstance(context);
		IBQuestionnaire questionnaire = mquest.getBaseFactory().getQnnaireDAO().getQuestionnaire(qnnaireName, "");
		if (questionnaire!=null){
			IPostQuestioningAction postQuestioningAction = AndroidModuleFactory.getPostQuestioningAction(questionnaire);
			if (postQuestioningAction!=null){
				// TODO get the resultID
				postQuestioningAction.action(questionnaire, -1, context);
			}
		}
	}

	@Override
	public void setContext(Activity context) {
		this.context = context;
	}

	/**
	 * Returns whether the current dataset has more recent values than the current survey to be shown to give the
	 * interviewer the ability to overtake the latest values.
	 */
	@Override
	public boolean isAdoptResulsEnabled() {
		if (questionnaire.getType() == 2) {
			ElementPropertiesReader epr = new ElementPropertiesReader(questionnaire.getElementproperties());
			if ((boolean)epr.getElementProperty("questioning_adopt_results_enabled", false)) {
				try {
					if (surveyElement.getSurveyElementId() == this.qningBD.getStartQuestionId(qningId)) {
						int lastFinishedResultId = qningBD.getResultsInformation(qningId).getLastFinishedResultId();
						if (lastFinishedResultId > -1) {
							// With lastResultId starting at -1, a first finished result 5 returns
							// true and is stored. Later calls keep returning true while the start
							// question stays current. After leaving it, returning with 5 again
							// gives false, while a newer result 6 gives true again.
							if (showAdoptAgain || (!showAdoptAgain && lastFinishedResultId != this.lastResultId)) {
								this.lastResultId = lastFinishedResultId;
								this.showAdoptAgain = true;
								return true;
							}
						}
					} else {
						// Any element other than the start question resets the flag, so the same
						// finished result is not offered again later.
						this.showAdoptAgain = false;
					}
				} catch (MQuestBusinessException e) {
					handleFatalError(e, true);
				}
			}
		}
		return false;
	}

	@Override
	public String getQnnaireName() {
		// Returns an empty name when no questionnaire is loaded.
		return questionnaire != null ? questionnaire.getQuestionnaireId() : "";
	}



	 
	public void adoptDataSet(int adoptMode, int resultId) throws MQuestBusinessException {
		qningBD.adoptResult(qningId, adoptMode, resultId);
		// Mode 2 also clears the flag, so the adopt offer for this result is not repeated.
		if (adoptMode == 2) {
			showAdoptAgain = false;
		}
		refreshQuestion();
		showQuestion();
	}

	@Override
	public String getMediaVarname() {
        try {
            return qningBD.getMediaVarname(qningId, surveyElement);
        } catch (MQuestBusinessException e) {
            handleFatalError(e, true);
        }
        // Reached only after a business exception, once the fatal error dialog is shown.
        return null;
    }

	public void scheduleSurveyTimeout() {
		if (!denySurveyTimeout()) {
			surveyTimeoutController.handleSurveyTimeout(context);
		}
	}

	private boolean denySurveyTimeout() {
		// Without a current element the timeout is never denied. Otherwise the element's own
		// property decides, and it defaults to false.
		if (surveyElement != null) {
			ElementPropertiesReader questionProperties = new ElementPropertiesReader(surveyElement.getElementProperties());
			return (boolean) questionProperties.getElementProperty("questioning_quesiton_deny_survey_timeout", false);
		}
		return false;
	}

	public void stopSurveyTimeout() {
		surveyTimeoutController.stopSurveyTimeout();

	}

	public boolean isSurveyTimeoutEnabled() {
		return surveyTimeoutController.isTimeoutEnabled();
	}

	@Override
	public void doActionBetweenContinuousSurveys() {
		// The AsyncTask is created and executed on the UI thread, so onPreExecute and
		// onPostExecute, and with them the job counters, also run there.
		context.runOnUiThread(new Runnable() {

			public void run() {
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected void onPreExecute() {
						// Counted before the background work starts, so the total is already known
						// when runCmd reports progress.
						backgroundSyncCommand.addSyncJob();
					}

					@Override
					protected Void doInBackground(Void... params) {
						try {
							BackgroundSyncSingleton.getInstance().syncResult(qnnaireName);
						} catch (Throwable ex) {
							logger.error("Error while synchronizing results in the background", ex);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						backgroundSyncCommand.syncJobDone();
					}

				}.execute();
			}

		});
	}

	private static class BackgroundSyncSingleton {

		private static BackgroundSyncSingleton instance;

		public static BackgroundSyncSingleton getInstance() {
			if (instance == null) {
				instance = new BackgroundSyncSingleton();
			}
			return instance;
		}

		/**
		 * Synchronized on the single instance, so result syncs from several continuous surveys run
		 * one after another.
		 */
		public synchronized void syncResult(String qnnaireName) throws MQuestServiceException {
			MQuestAdminBaseFactory.getInstance().getMQuestClientSyncBD().syncResults(qnnaireName);
		}
	}

    @Override
    public Hashtable getTextProperties() {
        IQuestionnaire questionnaire = getQuestionnaire();
        if (questionnaire != null) {
            return questionnaire.getTextproperties();
        }
        // Returns null when no questionnaire is loaded.
        return null;
    }

	public boolean storeSurveyNotes(String notes) {
		// Returns false when the notes variable cannot be resolved, for example when no
		// questioning is active.
		final String surveyNotesVariableName = SurveyModel.surveyNotesVariable(getQuestionnaire());
		final QuestionVariable qVar = getQuestionVariable(surveyNotesVariableName);
		if (qVar == null) {
			logger.info("Cannot store notes for invalid variable: " + surveyNotesVariableName);
			return false; // invalid variable or currently no active questioning
		}
		try {
			// The existing response is loaded and only its text is replaced before it is saved.
			IBResponse response = qningBD.loadResponse(qningId, qVar.getQuestionId());
			response.setResponseText(notes);
			qningBD.saveResponse(qningId, response);
			return true;
		} catch (MQuestBusinessException e) {
			logger.error("Error while storing notes for: " + surveyNotesVariableName, e);
			return false;
		}
	}


}
