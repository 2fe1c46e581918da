package de.dalvorio.mQuestSurvey.adaptor;

import android.app.Activity;

import de.dalvorio.mQuest.base.businesslogic.IQuestioningBD;
import de.dalvorio.mQuest.base.businesslogic.acl.DefaultMutableACLSource;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.ui.model.IQuestion;
import de.dalvorio.mQuest.base.ui.model.IQuestionnaire;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.ui.controller.IQuestionTypeController;

/**
 * See the correspondent method of the {@link #QuestionController}.
 */
public class InlineQuestionController implements IQuestionTypeController {

    private Activity context;

    private IQuestion question;
    private IQuestionnaire questionnaire;

    //check necessity of the following
    private long qningId;
    private int resultId;

    //for singleton pattern
    private static InlineQuestionController singleton;

    /**
     * One shared instance. initialize and setContext overwrite its state, so every caller sees the
     * values from the last call until cleanInstance.
     */
    public static synchronized InlineQuestionController getInstance() {
        if (singleton == null) {
            singleton = new InlineQuestionController();
        }
        return singleton;
    }

    /**
     * Cleans the Singleton pattern.
     */
    public static void cleanInstance() {
        // The next getInstance then creates a fresh instance with no state. Code already holding
        // the old instance keeps using it.
        singleton = null;
    }

    /**
     * Minimal view model initialization.
     *
     * @param questionnaire
     * @param qningId
     * @param resultId
     * @param question
     */
    public void initialize(IQuestionnaire questionnaire, long qningId, int resultId, IQuestion question) {
        // Must run before the getters. getQnnaireName, getTaskId and getDataSetStatus dereference
        // questionnaire.
        this.questionnaire = questionnaire;
        this.qningId = qningId;
        this.resultId = resultId;
        this.question = question;
    }

    /**
     * Sets the corresponding activity context
     *
     * @param context
     */
    @Override
    public void setContext(Activity context) {
        // Used to reach MQuest in getMediaVarname, getTaskId and getDataSetStatus, so it must be
        // set before any of them is called.
        this.context = context;
    }

    /**
     * See the correspondent method of the {@link #QuestionController}.
     */
    @Override
    public IQuestionnaire getQuestionnaire() {
        return questionnaire;
    }

    /**
     * See the correspondent method of the {@link #QuestionController}.
     */
    @Override
    public IQuestion getCurrentSurveyElement() {
        return question;
    }

    /**
     * See the correspondent method of the {@link #QuestionController}.
     */
    @Override
    public int getRecordResultID() throws MQuestBusinessException {
        return resultId;
    }

    /**
     * See the correspondent method of the {@link #QuestionController}.
     */
    @Override
    public String getQnnaireName() {
        return questionnaire.getQuestionnaireId();
    }

    /**
     * See the correspondent method of the {@link #QuestionController}.
     */
    @Override
    public long getQningId() {
        return qningId;
    }

    /**
     * See the correspondent method of the {@link #QuestionController}.
     */
    @Override
    public QuestionVariable getQuestionVariable(String varname) {
        // Always null here; callers of this controller must accept a missing variable.
        return null;
    }

    /**
     * See the correspondent method of the {@link #QuestionController}.
     */
    @Override
    public String getReplacedExpressionText(String text) {
        // no replacing required
        return text;
    }

    /**
     * See the correspondent method of the {@link #QuestionController}.
     */
    @Override
    public String getMediaVarname() {
        IQuestioningBD qBD = MQuest
                .getInstance(context)
                .getBaseFactory()
                .getQuestioningBD();
        try {
            // A business failure is turned into null instead of being passed on.
            return qBD.getMediaVarname(qningId, question);
        } catch (MQuestBusinessException e) {
            return null;
        }
    }

    /**
     * See the correspondent method of the {@link #QuestionController}.
     */
    @Override
    public String getTaskId() {
        // The result is looked up by questionnaire id plus resultId. A missing result gives a null
        // task id rather than an exception.
        String reciepentName = questionnaire.getQuestionnaireId();
        IBResult result = MQuest
                .getInstance(context)
                .getBaseFactory()
                .getResultsDAO()
                .getResult(reciepentName, resultId);
        String taskId = result != null ? result.getCorrespondingTaskId() : null;
        return taskId;
    }

    /**
     * See the correspondent method of the {@link #QuestionController}.
     */
    @Override
    public IBResponse getResponse(int sequence) {
        // Stored responses are never exposed through this controller.
        return null;
    }

    /**
     * See the correspondent method of the {@link #QuestionController}.
     */
    @Override
    public int getDataSetStatus() {
        IBResult result = MQuest
                .getInstance(context)
                .getBaseFactory()
                .getResultsDAO()
                .getResult(getQnnaireName(), resultId);
        // -1 marks "no stored result", as opposed to any status the result itself reports.
        if (result == null) {
            return -1;
        }
        return result.getStatus();
    }

    /**
     * See the correspondent method of the {@link #QuestionController}.
     */
    @Override
    public boolean isAdoptResulsEnabled() {
        return false;
    }

    /**
     * See the correspondent method of the {@link #QuestionController}.
     */
    @Override
    public DefaultMutableACLSource getACLList(ISurveyElement element) throws MQuestBusinessException {
        return null;
    }

    /**
     * See the correspondent method of the {@link #QuestionController}.
     */
    @Override
    public String getInterviewCancelPassword() {
        // no cancel password defined
        return null;
    }

    /**
     * See the correspondent method of the {@link #QuestionController}.
     */
    @Override
    public boolean isTrainingMode() {
        return false;
    }

}
