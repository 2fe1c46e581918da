/*
 * Builds and edits single questions of an already stored result for review, outside a running
 * survey. getPreparedQuestion4Review loads a question with its stored response and fills in its
 * header, texts, images, choice answers and a fixed previous/edit command set. updateResponse
 * validates and normalizes an edited response, then writes it together with a review record in one
 * transaction. The class is also its own logic, DAO and model provider: the helper BLs it
 * constructs receive this instance and reach the DAOs and each other through its accessors, while
 * each accessor for a BL it does not build returns null. The remaining methods are lookups for
 * listing questions and summarizing responses.
 */
package de.dalvorio.mQuest.reviewResults;

import de.dalvorio.core.mese.util.ComparableFloat;
import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.IMQuestTaskBL;
import de.dalvorio.mQuest.base.businesslogic.acl.DefaultMutableACLSource;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestBusinessException;
import de.dalvorio.mQuest.base.businesslogic.impl.AclBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ChapterBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ChapterStateBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ChoiceAnswerBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ChoiceFilterBL;
import de.dalvorio.mQuest.base.businesslogic.impl.CommandBL;
import de.dalvorio.mQuest.base.businesslogic.impl.CompanionSurveyBL;
import de.dalvorio.mQuest.base.businesslogic.impl.CompareLoopsBL;
import de.dalvorio.mQuest.base.businesslogic.impl.CompositeBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ConditionBL;
import de.dalvorio.mQuest.base.businesslogic.impl.DynamicChapterBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ExpressionBL;
import de.dalvorio.mQuest.base.businesslogic.impl.GlobalVarBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ISurveyDaoProvider;
import de.dalvorio.mQuest.base.businesslogic.impl.ISurveyLogicProvider;
import de.dalvorio.mQuest.base.businesslogic.impl.ISurveyModelProvider;
import de.dalvorio.mQuest.base.businesslogic.impl.PermutationBL;
import de.dalvorio.mQuest.base.businesslogic.impl.PrepareElementBL;
import de.dalvorio.mQuest.base.businesslogic.impl.QuestioningSequenceGeneratorBL;
import de.dalvorio.mQuest.base.businesslogic.impl.QuestioningStateBL;
import de.dalvorio.mQuest.base.businesslogic.impl.QuickTestBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ResponseBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ResponseValueBL;
import de.dalvorio.mQuest.base.businesslogic.impl.SequenceBL;
import de.dalvorio.mQuest.base.businesslogic.impl.SurveyEndBL;
import de.dalvorio.mQuest.base.businesslogic.impl.SurveyFormBL;
import de.dalvorio.mQuest.base.businesslogic.impl.SurveyStartBL;
import de.dalvorio.mQuest.base.businesslogic.impl.TreeBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ValidationBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.dao.IReviewDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;

import java.util.Hashtable;
import java.util.Vector;

public class ResultReviewBL implements DependencyInjection, ISurveyLogicProvider, ISurveyDaoProvider, ISurveyModelProvider {

  /**
   * All DAOs and the task BL are fetched from the factory singleton when an instance is built, so
   * the factory must already be configured before this class is instantiated.
   */
  private final IQuestionnaireDAO qnnaireDao = AbstractQuestioningBaseFactory.getInstance().getQnnaireDAO();

  private final IResultsDAO resultsDao = AbstractQuestioningBaseFactory.getInstance().getResultsDAO();

  private final IReviewDAO reviewDao = AbstractQuestioningBaseFactory.getInstance().getReviewDAO();

  private final IMQuestPropertiesDAO propertyDao = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO();

  private final ITaskDAO taskDAO = AbstractQuestioningBaseFactory.getInstance().getTaskDAO();

  private final IMQuestTaskBL taskBL = AbstractQuestioningBaseFactory.getInstance().getMQuestTaskBL();

  private final TreeBL treeBL = new TreeBL();

  /**
   * Each helper is handed this during field initialization, so fields declared below it are still
   * null at that moment; keep that in mind if a helper constructor calls back into an accessor or
   * if the field order changes.
   */
  private final DynamicChapterBL dynamicChapterBL = new DynamicChapterBL(this);

  private final SequenceBL sequenceBL = new SequenceBL(this);

  private final ChoiceAnswerBL choiceAnswerBL = new ChoiceAnswerBL(this);

  private final ResponseValueBL responseValueBL = new ResponseValueBL(this);

  private final ExpressionBL expressionBL = new ExpressionBL(this);

  private final AclBL aclBL = new AclBL(this);

  private final ValidationBL validationBL = new ValidationBL(this);

  /**
   * The header text comes from SurveyModel.getQuestionHeaderText, and both header and text then
   * have their expressions replaced against this result, with the question id as context.
   */
  public IBQuestion getPreparedQuestion4Review(final int questionId, final IBQuestionnaire questionnaire, final IBResult result) {

    final IBQuestion question = qnnaireDao.getQuestion(questionId, questionnaire);
    final IBResponse response = resultsDao.getResponse(questionnaire.getQuestionnaireId(), result, -1L, questionId);

    // response
    question.setResponse(response);

    // question header
    final String questionHeaderText = SurveyModel.getQuestionHeaderText(question, questionnaire, propertyDao);
    question.setHeader(expressionBL.getReplacedExpressionsText(questionHeaderText, questionnaire, result, question.getQuestionId()));

    // question text
    question.setText(expressionBL.getReplacedExpressionsText(question.getText(), questionnaire, result, question.getQuestionId()));

    // images
    qnnaireDao.loadQuestionImages(questionnaire.getQuestionnaireId(), question);

    // prepare all choice answers
    if (question.getType() != 5) {
      // Choice answers are prepared from the stored response, then ordered and preselected, then
      // their texts get expressions replaced; type 5 questions skip all three steps.
      question.setAllChoiceAnswers(choiceAnswerBL.getAllPreparedChoiceAnswers(questionnaire, question, result, response));
      // order and preselect all choice answers
      choiceAnswerBL.orderAndPreselectAllChoiceAnswers(-1l, question, response, result, 0);

      expressionBL.replaceChoiceAnswerTexts(questionnaire, result, (IBChoiceAnswer[]) question.getChoices(), question.getQuestionId());

      // remove empty choice answers
      if (!MQuestConfiguration.showEmptyAnswers) {
        // Removal runs last, on the ordered and text-replaced list, and only when the
        // configuration hides empty answers.
        question.setAllChoiceAnswers(choiceAnswerBL.removeEmptyChoiceAnswers(question));
      }
    }

    // Key 2 maps to the previous label and key 21 to the edit label; these are the only two
    // commands this method supplies.
    Hashtable hashtable = new Hashtable<>();

    hashtable.put(new Integer(2), I18NTexts.getI18NText("APPLICATION_COMMAND_PREVIOUS_LABEL"));
    hashtable.put(new Integer(21), I18NTexts.getI18NText("APPLICATION_COMMAND_EDIT_LABEL"));

    question.setCommands(hashtable);

    // disable quick click
    ((BQuestion) question).setQuickclick(false);

    // The quick-click step casts to BQuestion, so this method requires the question DAO to return
    // that implementation; any other IBQuestion would raise ClassCastException.
    return question;
  }

  /**
   * Type 5 questions are ignored entirely, so nothing is validated or stored for them. Validation
   * runs first and may throw MQuestBusinessException, in which case no transaction is started and
   * nothing is written.
   */
  public void updateResponse(final IBQuestionnaire questionnaire, final IBQuestion question, final IBResult result, final IBResponse response)
      throws MQuestBusinessException {
    if (question.getType() != 5) {

      // validate the response
      validationBL.validate(questionnaire, result, question, response);

      // normalize numeric value.
      if (question != null && response != null && question.getType() == 4 &&
          question.getChoiceType() != 26 && question.getChoiceType() != 25) {

        // Only for type 4 questions whose choice type is neither 25 nor 26: a non-empty response
        // text is rewritten through ComparableFloat before storing, while null or empty text is
        // left as it is.
        final String responseText = response.getResponseText();
        if (responseText != null && !responseText.equals("")) {
          response.setResponseText(new ComparableFloat(responseText).toString(true));
        }
      }

      // store the response
      AbstractQuestioningBaseFactory.getInstance().getMQuestTransactionManager().startTansaction();
      // startTansaction is called before the try, so if it throws, endTransaction is not called;
      // once it has returned, the finally block always ends the transaction.
      try {
        // update result data
        resultsDao.storeResponse(result, response, questionnaire.getQuestionnaireId());
        String deviceId = AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().getDeviceId();
        String interviewer = result.getInterviewer();
        // The review record gets the question's variable name, questionnaire id and version, this
        // device's id, and the result's interviewer and persist id; existsReviewForResponse
        // queries by the same persist id and variable name.
        AbstractQuestioningBaseFactory.getInstance().getReviewDAO().updateOrCreateReviewData(question.getVarname(), questionnaire.getQuestionnaireId(),
            questionnaire.getVersion(), deviceId, interviewer, result.getPersistId());
        // Reached only when both the response store and the review update have returned without
        // throwing.
        AbstractQuestioningBaseFactory.getInstance().getMQuestTransactionManager().setTransactionSuccessful();
      } finally {
        AbstractQuestioningBaseFactory.getInstance().getMQuestTransactionManager().endTransaction();
      }
    }
  }

  /**
   * Keeps the given order and drops type 5 questions; for example ids {3, 7, 9} where 7 is type 5
   * give {3, 9}. A null array gives an empty array, and each id costs one question lookup.
   */
  public Integer[] getFilteredResponseSequence(final IBQuestionnaire questionnaire, final int[] questionIds) {
    Vector vector = new Vector<>();

    if (questionIds != null) {
      for (int i = 0; i < questionIds.length; i++) {
        int questionId = questionIds[i];
        IBQuestion question = qnnaireDao.getQuestion(questionId, questionnaire);

        if (question.getType() != 5) {
          vector.addElement(new Integer(questionId));
        }
      }
    }

    return (Integer[]) vector.toArray(new Integer[vector.size()]);
  }

  public boolean existsReviewForResponse(final IBQuestionnaire questionnaire, final IBResult result, final int questionId) {
    IBQuestion question = qnnaireDao.getQuestion(questionId, questionnaire);
    // True when review data exists for this result's persist id and the question's variable name,
    // the same two values updateResponse passes when writing review data.
    return reviewDao.getReviewDataByResultIdAndVarname(result.getPersistId(), question.getVarname()) != null;
  }

  public String getQuestionTextIncludingVarname(final IBQuestionnaire questionnaire, final int questionId) {
    IBQuestion question = qnnaireDao.getQuestion(questionId, questionnaire);
    // For variable name Q1 and text Age? this returns "[Q1] Age?".
    return "[" + question.getVarname() + "] " + question.getText();
  }

  /**
   * Builds a one-line summary of the stored response; a question type not handled below yields an
   * empty string, and a type 8 choice type not listed leaves the label empty in front of the
   * exists text.
   */
  public String getResponseAsText(final IBQuestionnaire questionnaire, final IBResult result, final int questionId) {
    final IBQuestion question = qnnaireDao.getQuestion(questionId, questionnaire);
    final IBResponse response = resultsDao.getResponse(questionnaire.getQuestionnaireId(), result, -1, questionId);

    String prefix = "";

    switch (question.getType()) {
    // resolved value of the question variable
    case 1:
    case 2:
    case 7:
    case 11: {
      // Only the question id is set on the variable, and the value is resolved through
      // ResponseValueBL against this result instead of being read from the raw response text.
      final QuestionVariable questionVariable = new QuestionVariable();
      questionVariable.setQuestionId(question.getQuestionId());
      final String value4QuestVar = responseValueBL.getValue4QuestVar(questionnaire, result, questionVariable, true, true);
      prefix = I18NTexts.getI18NText("ANSWER") + value4QuestVar;
    }
      break;
    // plain response text
    case 3:
    case 4:
      // Types 3 and 4 show the stored response text unchanged, appended to the ANSWER label.
      prefix = I18NTexts.getI18NText("ANSWER") + response.getResponseText();
      break;

    // media questions only report whether a response exists
    case 8:
      switch (question.getChoiceType()) {
      case 18:
        prefix = "NOTE: ";
        break;
      case 14:
        prefix = "VIDEO: ";
        break;
      case 12:
        prefix = "AUDIO: ";
        break;
      case 13:
        prefix = "PICTURE: ";
        break;
      case 29:
        prefix = "FILE: ";
        break;
      case 21:
        prefix = "LOCATION: ";
        break;
      }

      // Whitespace-only text counts as no response: "  " trims to length 0 and gives the
      // EXISTS_NOT text.
      if (response.getResponseText().trim().length() > 0) {
        return prefix + I18NTexts.getI18NText("EXISTS");
      }

      return prefix + I18NTexts.getI18NText("EXISTS_NOT");
    }

    return prefix;
  }

  public DefaultMutableACLSource getACLSourceForQuestion(final IBQuestionnaire questionnaire, final IBQuestion question, final IBResult result)
      throws MQuestBusinessException {
    // Pure delegation to AclBL; note that the delegate takes the result before the question.
    return aclBL.getQuestionAclSource(questionnaire, result, question);
  }

  @Override
  public IMQuestTaskBL taskBL() {
    return taskBL;
  }

  @Override
  public AclBL aclBL() {
    return aclBL;
  }

  @Override
  public ChapterBL chapterBL() {
    return null;
  }

  @Override
  public ChapterStateBL chapterStateBL() {
    return null;
  }

  @Override
  public ChoiceAnswerBL choiceAnswerBL() {
    return choiceAnswerBL;
  }

  @Override
  public ChoiceFilterBL choiceFilterBL() {
    return null;
  }

  @Override
  public CommandBL commandBL() {
    return null;
  }

  @Override
  public CompanionSurveyBL companionSurveyBL() {
    return null;
  }

  @Override
  public CompareLoopsBL compareLoopsBL() {
    return null;
  }

  @Override
  public CompositeBL compositeBL() {
    return null;
  }

  @Override
  public ConditionBL conditionBL() {
    return null;
  }

  @Override
  public DynamicChapterBL dynamicChapterBL() {
    return dynamicChapterBL;
  }

  /**
   * dao(), bl() and model() all return this instance, so the helpers built with this see one
   * object playing all three provider roles.
   */
  @Override
  public ISurveyDaoProvider dao() {
    return this;
  }

  @Override
  public ISurveyLogicProvider bl() {
    return this;
  }

  @Override
  public ExpressionBL expressionBL() {
    return expressionBL;
  }

  @Override
  public GlobalVarBL globalVarBL() {
    return null;
  }

  @Override
  public ISurveyModelProvider model() {
    return this;
  }

  @Override
  public PermutationBL permutationBL() {
    return null;
  }

  @Override
  public PrepareElementBL prepareElementBL() {
    return null;
  }

  @Override
  public IQuestionnaireDAO questionnaireDao() {
    return qnnaireDao;
  }

  @Override
  public IResultsDAO resultDao() {
    return resultsDao;
  }

  @Override
  public ITaskDAO taskDao() {
    return taskDAO;
  }

  @Override
  public IMQuestPropertiesDAO propertyDao() {
    return propertyDao;
  }

  @Override
  public QuestioningSequenceGeneratorBL surveySequenceGeneratorBL() {
    return null;
  }

  @Override
  public QuestioningStateBL qningStateBL() {
    return null;
  }

  @Override
  public SequenceBL sequenceBL() {
    return sequenceBL;
  }

  @Override
  public QuickTestBL quickTestBL() {
    return null;
  }

  @Override
  public ResponseBL responseBL() {
    return null;
  }

  @Override
  public ResponseValueBL responseValueBL() {
    return responseValueBL;
  }

  @Override
  public Survey survey() {
    // No Survey object stands behind this provider; survey() always returns null here.
    return null;
  }

  @Override
  public SurveyEndBL surveyEndBL() {
    return null;
  }

  @Override
  public SurveyFormBL surveyFormBL() {
    return null;
  }

  @Override
  public SurveyStartBL surveyStartBL() {
    return null;
  }

  @Override
  public TreeBL treeBL() {
    return treeBL;
  }

  @Override
  public ValidationBL validationBL() {
    return validationBL;
  }
}
