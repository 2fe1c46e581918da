package de.dalvorio.mQuestSurvey.adaptor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.dalvorio.mQuest.base.businesslogic.acl.DefaultMutableACLSource;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.reviewResults.ResultReviewBL;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.review.ResponseReviewListItemModel;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;
import de.dalvorio.mQuestSurvey.ui.utils.IntentBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Question type controller used for reviewing and updating the responses of a stored result.
 */
public class ResultReviewController implements IQuestionTypeController {
	private Activity context;
	private final ResultReviewBL resultReviewBL = new ResultReviewBL();
	/**
	 * Field initializers run before any setContext call, so context is still null when these DAOs
	 * are fetched.
	 */
	private final IQuestionnaireDAO qnnaireDao = MQuest.getInstance(context).getBaseFactory().getQnnaireDAO();
	private final IResultsDAO resultsDao = MQuest.getInstance(context).getBaseFactory().getResultsDAO();
	private ITaskDAO taskDAO = MQuest.getInstance(context).getBaseFactory().getTaskDAO();

	// view model elements
	private IBQuestionnaire questionnaire;
	private IBQuestion question;
	private IBResult result;

	// for singleton pattern
	private static ResultReviewController singleton;

	/**
	 * One shared instance. Its state comes from the last initialize and
	 * startResponseUpdateForQuestion calls.
	 */
	public static synchronized ResultReviewController getInstance() {
		if (singleton == null) {
			singleton = new ResultReviewController();
		}
		return singleton;
	}

	/**
	 * cleans the singleton pattern, for releasing resources.
	 */
	public static void cleanInstance() {
		singleton = null;
	}

	/**
	 * Private, so instances come only from getInstance.
	 */
	private ResultReviewController() {
		super();
	}

	/**
	 * Minimal view model initialization.
	 * 
	 * @param taskId
	 * @param recordResultId
	 */
	public void initialize(String taskId, int recordResultId) {
		// Must run before the getters. getRecordResultID, getDataSetStatus, getQnnaireName and
		// getResponseReviewListModel dereference result or questionnaire.
		result = resultsDao.getResult(recordResultId);
		String questionnaireName = taskDAO.loadQuestionnaireName(taskId);
		questionnaire = qnnaireDao.getQuestionnaire(questionnaireName, null);

	}

	/**
	 * This mehtod finds out the IBQuestion for the given sequence number of the current result and starts the corresponding
	 * activity in review mode.<br>
	 * NOTE: that this method is not provided by any interface.
	 * 
	 * @param responseSequenceNumber
	 * @param context
	 */
	public void startResponseUpdateForQuestion(int responseSequenceNumber, Activity context) {
		// Replaces whatever setContext stored. The started activity's result is delivered to this
		// activity.
		this.context = context;
		IBQuestion prepQuestion = this.resultReviewBL.getPreparedQuestion4Review(responseSequenceNumber, questionnaire, result);
		// Stored before the activity starts, so getCurrentSurveyElement, getMediaVarname and
		// updateResponse refer to this question.
		this.question = prepQuestion;

		final Intent intentForQuestionType = IntentBuilder.getIntentForSurveyElementType(context, prepQuestion);
		final Bundle bundle = new Bundle();

		// overriding the "normal" context
		bundle.putInt("questionActivityContext", 2);

		// putExtras adds to any extras IntentBuilder already set and replaces a value stored under
		// the same key.
		intentForQuestionType.putExtras(bundle);
		// Posted to the UI thread, so this method may be called from another thread. The receiving
		// activity must match request code 204 in onActivityResult.
		this.context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Reads the context field when the runnable runs, not when it was posted.
				ResultReviewController.this.context.startActivityForResult(intentForQuestionType, 204);
			}
		});
	}

	/**
	 * Sets the corresponding activity context.
	 */
	@Override
	public void setContext(Activity context) {
		this.context = context;
	}

	/**
	 * See the correspondent method of the {@link QuestionController}.
	 */
	@Override
	public IBQuestionnaire getQuestionnaire() {
		return questionnaire;
	}

	/**
	 * See the correspondent method of the {@link QuestionController}.
	 */
	@Override
	public IBQuestion getCurrentSurveyElement() {
		return question;
	}

	/**
	 * See the correspondent method of the {@link QuestionController}.
	 */
	@Override
	public int getRecordResultID() throws MQuestBusinessException {
		return result.getPersistId();
	}

	/**
	 * See the correspondent method of the {@link QuestionController}.
	 */
	@Override
	public int getDataSetStatus() {
		return result.getStatus();
	}

	public IBResult getResult() {
		return result;
	}

	/**
	 * One row per sequence number in the order getFilteredResponseSequence returns them. Each row
	 * carries the review flag, the question text with varname and the response text.
	 */
	public List<ResponseReviewListItemModel> getResponseReviewListModel() {
		List<ResponseReviewListItemModel> responseReviewListModel = new ArrayList<ResponseReviewListItemModel>();
		Integer[] questionSequence = this.resultReviewBL.getFilteredResponseSequence(this.questionnaire, this.result.getResultSequence());
		for (Integer seqNo : questionSequence) {
			ResponseReviewListItemModel item = new ResponseReviewListItemModel(seqNo, existsReviewForResponse(seqNo),
					resultReviewBL.getQuestionTextIncludingVarname(questionnaire, seqNo),
					resultReviewBL.getResponseAsText(questionnaire, this.result, seqNo));
			responseReviewListModel.add(item);
		}
		return responseReviewListModel;
	}

	public String getResponseAsText(int sequenceNumber) {
		return this.resultReviewBL.getResponseAsText(this.questionnaire, this.result, sequenceNumber);
	}

	/**
	 * Applies to the question chosen by the last startResponseUpdateForQuestion call.
	 */
	public void updateResponse(IBResponse response) throws MQuestBusinessException {
		this.resultReviewBL.updateResponse(questionnaire, question, result, response);
	}

	private boolean existsReviewForResponse(int sequenceNumber) {
		return this.resultReviewBL.existsReviewForResponse(questionnaire, result, sequenceNumber);
	}

	/**
	 * See the correspondent method of the {@link QuestionController}.
	 */
	@Override
	public String getQnnaireName() {
		return questionnaire.getQuestionnaireId();
	}

	/**
	 * See the correspondent method of the {@link QuestionController}.
	 */
	@Override
	public long getQningId() {
		// There is no questioning id in review mode.
		return -1; // not needed
	}

	/**
	 * See the correspondent method of the {@link QuestionController}.
	 */
	@Override
	public QuestionVariable getQuestionVariable(String varname) {
		return null;
	}

	/**
	 * See the correspondent method of the {@link QuestionController}.
	 */
	@Override
	public String getReplacedExpressionText(String expressionText) {
		return expressionText;
	}

	/**
	 * See the correspondent method of the {@link QuestionController}.
	 */
	@Override
	public String getMediaVarname() {
		// Throws if no question has been prepared yet through startResponseUpdateForQuestion.
		return question.getVarname();
	}

	/**
	 * See the correspondent method of the {@link QuestionController}.
	 */
	@Override
	public String getTaskId() {
		// Null-safe, unlike getRecordResultID and getDataSetStatus.
		return result != null ? result.getCorrespondingTaskId() : null;
	}

	/**
	 * See the correspondent method of the {@link QuestionController}.
	 */
	@Override
	public IBResponse getResponse(int responseSequenceNumber) {
		return null;
	}

	/**
	 * See the correspondent method of the {@link QuestionController}.
	 */
	@Override
	public boolean isAdoptResulsEnabled() {
		return false;
	}

	/**
	 * See the correspondent method of the {@link QuestionController}.
	 */
	@Override
	public DefaultMutableACLSource getACLList(ISurveyElement question) throws MQuestBusinessException {
		// The element must be an IBQuestion, or the cast throws ClassCastException.
		return resultReviewBL.getACLSourceForQuestion(this.questionnaire, (IBQuestion) question, result);
	}

	/**
	 * See the correspondent method of the {@link QuestionController}.
	 */
	@Override
	public String getInterviewCancelPassword() {
		// no cancel password defined for review flow
		return null;
	}

	/**
	 * See the correspondent method of the {@link QuestionController}.
	 */
	@Override
	public boolean isTrainingMode() {
		return false;
	}

}
