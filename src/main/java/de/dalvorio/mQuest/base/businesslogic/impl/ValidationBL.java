/*
 * Checks one response against the rules of its question and reports the first violation by
 * throwing MQuestI18nMessageException with a localized title and message; a normal return means
 * the answer is accepted. validate counts the selected choices first, then, for required
 * questions, asks isAnswerPresent whether any answer exists, and finally switches on the question
 * type to run type-specific checks: choice counts, single-answer exclusivity, date text,
 * digit-free text, length limits, numeric bounds and ACL lookups. The helpers get the property DAO
 * and the choice-answer, ACL and response-value logic through the injected DependencyInjection on
 * each call. The class keeps no state from one call to the next.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.ComparableFloat;
import de.dalvorio.core.mese.util.DateTimeUtil;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.acl.DefaultMutableACLSource;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.exception.MQuestI18nMessageException;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;
import de.dalvorio.mQuest.media.MediaControl;
import de.dalvorio.mQuest.mese.types.QuestionType;

/**
 * Each validate call builds its own message buffer, and the only fields are the injected container
 * and two constants.
 */
public class ValidationBL {

  /**
   * The leading and trailing .* let the pattern match a whole string that contains a digit
   * anywhere, so "ab1c" matches and "abc" does not.
   */
  private final static String NUM_CHECK = ".*([0-9]+).*";
  /**
   * Used only to log the date-format failure in the type 3 branch.
   */
  private static IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory
      .getLoggingAdaptor("de.dalvorio.mQuest.base.businesslogic.impl" + ValidationBL.class.getSimpleName());

  /**
   * Source of the property DAO and the other business logic objects; they are looked up on every
   * use rather than cached.
   */
  private final DependencyInjection di;

  public ValidationBL(DependencyInjection di) {
    this.di = di;
  }

  /**
   * Validates a response on the given question. Throws an exception, if the validation fails.
   * 
   * @param questionnaire The questionnaire
   * @param result The result
   * @param question The question
   * @param response The possible response
   * @throws MQuestI18nMessageException
   */
  public void validate(IBQuestionnaire questionnaire, IBResult result, IBQuestion question, IBResponse response) throws MQuestI18nMessageException {
    final IMQuestPropertiesDAO propDAO = di.dao().propertyDao();

    // Holds all choice answers of the question, codings included; comparing its length with
    // getCodingsCount tells whether any non-coding choice exists.
    IChoiceAnswer[] choices = question.getChoices();

    // get the selected choices
    IChoice[] selectedChoices = null;
    if (response != null) {
      selectedChoices = response.getSelectedChoices();
    }

    // count the number of selected choices in the question
    int selectedChoiceCount = 0;
    // Only entries whose isSelected is true are counted, because the array may also carry
    // unselected choices; a null response or a null array leaves the count at 0.
    if (selectedChoices != null) {
      for (int i = 0; i < selectedChoices.length; i++) {
        if (selectedChoices[i].isSelected()) {
          selectedChoiceCount++;
        }
      }
    }

    // first do steps applying only for required questions
    if (question.isRequired()) {
      // For type 1 or 2 with no choices, or only codings (3 choices of which 3 are codings gives 3
      // - 3 = 0), validate returns here and also skips every type-specific check below.
      int questionType = question.getType();
      // if choice or coding is the only answer possibility, there is nothing more to validate
      if ((questionType == 1 || questionType == 2)
          && (choices == null || choices.length == 0
          || choices.length - di.bl().choiceAnswerBL().getCodingsCount(choices) == 0)) {
        return;
      }
      // For type 7, isAnswerPresent throws its own message instead of returning false, so this
      // generic no-answer error never appears for that type.
      if (!isAnswerPresent(questionnaire, result, question, response, selectedChoices, selectedChoiceCount)) {
        throw new MQuestI18nMessageException(
            propDAO.getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"),
            propDAO.getI18NText("VALIDATION_ERROR_NO_ANSWER"),
            2);
      }
    }

    // step: applying to all kinds of questions
    StringBuffer validationMessage = new StringBuffer();
    switch (question.getType()) {
      case 1:
        // exactly one choice has to be selected, unless codings are the only answer possibility
        if (selectedChoiceCount != 1) {
          // The same coding-only test as above also applies to optional questions: with 4 choices
          // of which 1 is a coding the difference is 3, so selecting 0 or 2 choices throws.
          if (!(choices == null || choices.length == 0 || choices.length
              - di.bl().choiceAnswerBL().getCodingsCount(choices) == 0)) {
            throw new MQuestI18nMessageException(propDAO.getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"),
                propDAO.getI18NText("VALIDATION_ERROR_CHOICE_REQUIRED"),
                2);
          }
        }
        break;

      case 2:
        int numberOfSelectedSingleAnswers = 0;
        String singleAnswersSelectedString = null;
        // Loop state: whether any selected choice has been seen yet, and how many single-answer
        // choices have been seen.
        boolean oneChoiceSelected = false;

        // perform checks for choices
        if (selectedChoices != null) {
          for (int i = 0; i < selectedChoices.length; i++) {
            IChoiceAnswer choice = (IChoiceAnswer) selectedChoices[i];
            if (choice.isSelected()) {

              // check single answer options
              if (choice.isSingleAnswer()) {
                // The text is recorded before the check below so the message can name the single
                // answer; when the offending choice is a normal one, the text recorded earlier is
                // used.
                singleAnswersSelectedString = choice.getText();
              }
              // Any single-answer option combined with any other selection throws, whatever the
              // order: normal A then single S trips the second condition on S, and S then A trips
              // the first condition on A.
              if (numberOfSelectedSingleAnswers != 0 || (oneChoiceSelected && choice.isSingleAnswer())) {
                // exactly one single answer option can be selected (no other choices nor more than one single answer)
                validationMessage.append(propDAO.getI18NText("VALIDATION_ERROR_SINGLEANSWER_AND_OTHERS_SELECTED"))
                    .append("\n").append("\"").append(singleAnswersSelectedString).append("\"");
                throw new MQuestI18nMessageException(propDAO.getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"),
                    validationMessage.toString(), 2);
              }
              if (choice.isSingleAnswer()) {
                numberOfSelectedSingleAnswers++;
              }
              oneChoiceSelected = true;
            }
          }
        }

        // only if there is no single answer selected, perform min check
        if (question.hasMinchoice()) {
          // When a single answer is selected it is the only selection, so the minimum is waived;
          // the maximum check below still runs with a count of 1.
          if (numberOfSelectedSingleAnswers == 0) {
            validateMinchoice(question, choices, selectedChoiceCount, validationMessage);
          }
        }

        if (question.hasMaxchoice()) {
          validateMaxchoice(question, selectedChoiceCount, validationMessage);
        }
        break;

      case 3:
        if (question.getChoiceType() == 9) {
          try {
            // skip date validation if a coding is selected as response
            if (!di.bl().choiceAnswerBL().isCodingSelected(response)) {
              // The text is read at fixed positions: day at 0-1, month at 3-4, year at 6-9, and
              // the characters at 2 and 5 are never checked. Text shorter than ten characters or
              // non-digit fields make substring or parseInt throw, and the catch below turns that
              // into the wrong-format error.
              int day = Integer.parseInt(response.getResponseText().substring(0, 2));
              int month = Integer.parseInt(response.getResponseText().substring(3, 5));
              int year = Integer.parseInt(response.getResponseText().substring(6, 10));
              if (!AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().isDateValid(day, month, year)) {
                throw new MQuestI18nMessageException(propDAO.getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"),
                    propDAO.getI18NText("VALIDATION_ERROR_DATE_NOT_VALID"), 2);
              }
            }
          } catch (Exception e) {
            cat.error(propDAO.getI18NText("VALIDATION_ERROR_DATE_HAS_WRONG_FORMAT"));
            throw new MQuestI18nMessageException(propDAO.getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"),
                propDAO.getI18NText("VALIDATION_ERROR_DATE_HAS_WRONG_FORMAT"), 2);
          }
        }
        // Is 0 for a null response or null text, and is shared by both checks below.
        int responseLength = response != null && response.getResponseText() != null ? response.getResponseText().length() : 0;
        // When getCharacters() is 2, any non-empty text that contains a digit is rejected.
        if (question.getCharacters() == 2 && responseLength > 0) {
          // numbers are contained, since a number is found
          if (AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor().matchRegEx(NUM_CHECK, response.getResponseText())) {
            throw new MQuestI18nMessageException(propDAO.getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"),
                propDAO.getI18NText("VALIDATION_ERROR_NOT_CHARACTERS_ONLY"), 2);
          }
        }
        // check free text character limit
        if (question.hasPrecision() && question.getPrecision() != 0) {
          if (responseLength > question.getPrecision()) {
            // the limit is skipped for aztec barcode readers
            if (!ElementPropertiesReader.getBoolValue(question, "questioning_question_aztec_reader", false)) {
              validationMessage.append(propDAO.getI18NText("VALIDATION_ERROR_MAXCHARACTERS_EXCEEDED_PART1")).append(" ")
                  .append(question.getPrecision()).append(" ")
                  .append(propDAO.getI18NText("VALIDATION_ERROR_MAXCHARACTERS_EXCEEDED_PART2"));
              throw new MQuestI18nMessageException(propDAO.getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"),
                  validationMessage.toString(), 2);
            }
          }
        }
        // Runs for every type 3 response that passed the checks above, including empty ones.
        validateACL(questionnaire, result, question, response);
        break;

      case 4:
        // Empty or missing text skips every numeric check; a required question without any answer
        // was already rejected above.
        String response_text = response != null ? response.getResponseText() : null;
        if (response_text != null && !"".equals(response_text)) {
          try {
            // The checks run in the order minimum, maximum, precision, scale, and the first one
            // that fails throws.
            ComparableFloat inputvalue = new ComparableFloat(response.getResponseText());

            // minimum value
            if (question.hasMinvalue() && inputvalue.isLessThan(new ComparableFloat(question.getMinvalue()))) {
              validationMessage.append(propDAO.getI18NText("VALIDATION_ERROR_MINVALUE_UNDERRAN_PART1")).append(" ")
                  .append(replaceMinMaxValueForValidationMsg(question, true)).append(" ")
                  .append(propDAO.getI18NText("VALIDATION_ERROR_MINVALUE_UNDERRAN_PART2"));
              throw new MQuestI18nMessageException(propDAO.getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"),
                  validationMessage.toString(), 2);
            }
            // maximum value
            if (question.hasMaxvalue() && inputvalue.isGreaterThan(new ComparableFloat(question.getMaxvalue()))) {
              validationMessage.append(propDAO.getI18NText("VALIDATION_ERROR_MAXVALUE_EXCEEDED_PART1")).append(" ")
                  .append(replaceMinMaxValueForValidationMsg(question, false)).append(" ")
                  .append(propDAO.getI18NText("VALIDATION_ERROR_MAXVALUE_EXCEEDED_PART2"));
              throw new MQuestI18nMessageException(propDAO.getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"),
                  validationMessage.toString(), 2);
            }
            // precision / whole number digits
            if (question.hasPrecision()) {
              // A precision of 0 disables this check, while the scale check below has no such
              // exception and passes 0 on to fitsScale.
              if (question.getPrecision() != 0 && !inputvalue.fitsPrecision(question.getPrecision())) {
                validationMessage.append(propDAO.getI18NText("VALIDATION_ERROR_PRECISION_EXCEEDED_PART1")).append(" ")
                    .append(question.getPrecision()).append(" ")
                    .append(propDAO.getI18NText("VALIDATION_ERROR_PRECISION_EXCEEDED_PART2"));
                throw new MQuestI18nMessageException(propDAO.getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"),
                    validationMessage.toString(), 2);
              }
            }
            // scale / decimal digits
            if (question.hasScale()) {
              if (!inputvalue.fitsScale(question.getScale())) {
                validationMessage.append(propDAO.getI18NText("VALIDATION_ERROR_SCALE_EXCEEDED_PART1")).append(" ")
                    .append(question.getScale()).append(" ").append(propDAO.getI18NText("VALIDATION_ERROR_SCALE_EXCEEDED_PART2"));
                throw new MQuestI18nMessageException(propDAO.getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"),
                    validationMessage.toString(), 2);
              }
            }
          } catch (NumberFormatException e) {
            // response or limit is not a number
            throw new MQuestI18nMessageException(propDAO.getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"),
                propDAO.getI18NText("VALIDATION_ERROR_NOT_A_NUMBER"), 2);
          }
        }
        break;

      // Type 7 has only a minimum check, capped by the number of non-coding choices.
      case 7:
        // min choices
        if (question.hasMinchoice()) {
          validateMinchoice(question, choices, selectedChoiceCount, validationMessage);
        }
        break;

      case 10:

        // The count is the number of polygons found in the response text, not a number of choices.
        int numberOfPolyGonsInString = response != null ? MediaControl.getNumberOfPolygonsInReponseText(response.getResponseText()) : 0;

        // min choices
        if (question.hasMinchoice()) {
          // Choices are passed as null so the minimum is used without any cap.
          validateMinchoice(question, null, numberOfPolyGonsInString, validationMessage);
        }

        // max choices
        if (question.hasMaxchoice()) {
          validateMaxchoice(question, numberOfPolyGonsInString, validationMessage);
        }
        break;
    }
  }

  /**
   * Caps the required minimum at the number of non-coding choices: a minimum of 5 with 4 choices,
   * 1 of them a coding, becomes 3, so 2 selections fail and the message shows 3. Heatmap question
   * types get their own message texts.
   */
  private void validateMinchoice(IBQuestion question, IChoice[] choices, int selectedChoiceCount, StringBuffer validationMessage) throws MQuestI18nMessageException {
    IMQuestPropertiesDAO propDAO = di.dao().propertyDao();
    int minchoice = question.getMinchoice();
    if (choices != null) {
      ChoiceAnswerBL choiceAnswerBL = di.bl().choiceAnswerBL();
      if (minchoice > (choices.length - choiceAnswerBL.getCodingsCount(choices))) {
        minchoice = choices.length - choiceAnswerBL.getCodingsCount(choices);
      }
    }
    if (selectedChoiceCount < minchoice) {
      validationMessage.append(QuestionType.isTypeHeatmap(question.getType())
          ? propDAO.getI18NText("VALIDATION_ERROR_HEATMAP_MINCHOICE_UNDERRAN_PART1")
          : propDAO.getI18NText("VALIDATION_ERROR_MINCHOICE_UNDERRAN_PART1"));
      validationMessage.append(" ")
          .append(minchoice)
          .append(" ")
          .append(QuestionType.isTypeHeatmap(question.getType())
              ? propDAO.getI18NText("VALIDATION_ERROR_HEATMAP_MINCHOICE_UNDERRAN_PART2")
              : propDAO.getI18NText("VALIDATION_ERROR_MINCHOICE_UNDERRAN_PART2"));
      throw new MQuestI18nMessageException(propDAO.getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"),
          validationMessage.toString(), 2);
    }
  }


  /**
   * Has no cap, unlike the minimum: a count of 4 against a maximum of 3 throws with the heatmap or
   * standard texts.
   */
  private void validateMaxchoice(IBQuestion question, int selectedChoiceCount, StringBuffer validationMessage) throws MQuestI18nMessageException {
    IMQuestPropertiesDAO propDAO = di.dao().propertyDao();
    if (selectedChoiceCount > question.getMaxchoice()) {
      validationMessage.append(QuestionType.isTypeHeatmap(question.getType())
          ? propDAO.getI18NText("VALIDATION_ERROR_HEATMAP_MAXCHOICE_EXCEEDED_PART1")
          : propDAO.getI18NText("VALIDATION_ERROR_MAXCHOICE_EXCEEDED_PART1"));
      validationMessage.append(" ")
          .append(question.getMaxchoice())
          .append(" ")
          .append(QuestionType.isTypeHeatmap(question.getType())
              ? propDAO.getI18NText("VALIDATION_ERROR_HEATMAP_MAXCHOICE_EXCEEDED_PART2")
              : propDAO.getI18NText("VALIDATION_ERROR_MAXCHOICE_EXCEEDED_PART2"));
      throw new MQuestI18nMessageException(propDAO.getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"),
          validationMessage.toString(), 2);
    }
  }

  /**
   * It will be checked here, if an
   * {@link de.dalvorio.mQuest.base.businesslogic.acl.IACLEntry IACLEntry} exists
   * for a given {@link IBResponse response}
   * 
   * @param questionnaire  {@link IBQuestionnaire Questionnaire}
   * @param question {@link IBQuestion question}
   * @param response {@link IBResponse response}, the response whose value will be checked for an entry
   * @throws MQuestI18nMessageException if it is set, that an acl entry is required for the question and there is none
   */
  private void validateACL(IBQuestionnaire questionnaire, IBResult result, IBQuestion question,
      IBResponse response) throws MQuestI18nMessageException {
    boolean validateResponse;
    int choiceType = question.getChoiceType();
    // The lookup applies only to questions with an autocompletion list or choice type 15 or 16,
    // and then only when the ACL-required property is set.
    validateResponse = !StringUtil.isNullOrEmptyString(question.getAutoCompletionList()) || choiceType == 15
            || choiceType == 16;
    if (validateResponse && isAclEntryRequired(question)) {
      DefaultMutableACLSource questionAclSource = di.bl().aclBL().getQuestionAclSource(questionnaire, result, question);
      String responseValue = response.getResponseText();
      // the ACL key is preferred to the response text, if present
      if (questionAclSource.getAccurateACLEntry(!StringUtil.isNullOrEmptyString(response.getResponseAclKey())
          ? response.getResponseAclKey() : responseValue) == null) {
        throw new MQuestI18nMessageException(di.dao().propertyDao().getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"),
            di.dao().propertyDao().getI18NText("QUESTIONING_INVALID_ACL_RESPONSE_ALERT_MESSAGE"),
            2);
      }
    }
  }

  /**
   * Checks if an ACL entry is required for the given question.
   */
  private boolean isAclEntryRequired(IBQuestion question) {
    // The property defaults to false when the question does not define it.
    ElementPropertiesReader propertiesReader = new ElementPropertiesReader(question.getElementProperties());
    return propertiesReader.getElementProperty("questioning_question_acl_required", false);
  }

  /**
   * Returns a valid string for min / max value display in validation message.
   * Depends on the question type.
   *
   * @param question The question.
   * @param isMin Set to true if the min value should be shown and to false if the max value should be shown.
   */
  private String replaceMinMaxValueForValidationMsg(IBQuestion question, boolean isMin) {
    // Returns "" for a null question; for type 4 with choice type 25 or 26 the bound is converted
    // to ISO date or time form with a format hint, and the raw bound string plus the hint is used
    // when the conversion returns null.
    String result = "";
    if (question != null) {
      IMQuestPropertiesDAO propDAO = di.dao().propertyDao();
      if (question.getType() == 4 && question.getChoiceType() == 25) {
        String date = DateTimeUtil.getIsoDateFormat(isMin ? question.getMinvalue() : question.getMaxvalue());
        result = date != null ? date + " " + propDAO.getI18NText("VALIDATION_ERROR_MINMAX_DATEFORMAT_INFO")
            : (isMin ? question.getMinvalue() : question.getMaxvalue()) + " " + propDAO.getI18NText("VALIDATION_ERROR_MINMAX_DATEFORMAT_INFO");
      } else if (question.getType() == 4 && question.getChoiceType() == 26) {
        String time = DateTimeUtil.getIsoTimeFormat(isMin ? question.getMinvalue() : question.getMaxvalue());
        result = time != null ? time + " " + propDAO.getI18NText("VALIDATION_ERROR_MINMAX_TIMEFORMAT_INFO")
            : (isMin ? question.getMinvalue() : question.getMaxvalue()) + " " + propDAO.getI18NText("VALIDATION_ERROR_MINMAX_TIMEFORMAT_INFO");
      } else {
        result = isMin ? question.getMinvalue() : question.getMaxvalue();
      }
    }
    return result;
  }

  private boolean isAnswerPresent(IBQuestionnaire questionnaire, IBResult result, IBQuestion question, IBResponse response,
      IChoice[] selectedChoices, int selectedChoiceCount) throws MQuestI18nMessageException {
    // Types with no case here, such as 5 or 9, always count as answered through the final return.
    switch (question.getType()) {
      case 1:
      case 2:
        return selectedChoiceCount != 0;
      case 3:
      case 4:
        // For types 3 and 4, non-empty text or at least one selected choice counts as an answer.
        boolean answerPresent = responseIsSet(response, selectedChoiceCount);
        int choiceType = question.getChoiceType();
        // for these choice types a selected ACL key also counts as answer
        if (choiceType == 15 || choiceType == 16) {
          // A non-null ACL key counts as an answer even when the response text is empty.
          answerPresent |= response != null && response.getResponseAclKey() != null;
        }
        return answerPresent;
      case 7:
        // every rank has to be assigned
        if (response == null || selectedChoices == null || selectedChoiceCount <= 0) {
          IMQuestPropertiesDAO propDAO = di.dao().propertyDao();
          throw new MQuestI18nMessageException(propDAO.getI18NText("QUESTIONING_INVALID_ANSWER_ALERT_TITLE"),
              propDAO.getI18NText("VALIDATION_ERROR_NOT_ALL_RANKS"), 2);
        }
        return true;
      case 8:
        // media presence checks vary with different media types
        if (AbstractQuestioningBaseFactory.getInstance().getQuestioningMediaEnvAdaptor().isMediaTypeSupported(question.getChoiceType())) {
          switch (question.getChoiceType()) {
            case 12:
            case 14:
            case 18:
            case 29:
              // File existence is decided by the media adaptor from the questionnaire id, the
              // media variable name resolved for this result, the result's persist id, the choice
              // type and the response text.
              return AbstractQuestioningBaseFactory.getInstance().getQuestioningMediaEnvAdaptor().existsMediaFile(questionnaire.getQuestionnaireId(),
                  di.bl().responseValueBL().getMediaVarname(questionnaire, result, question.getVarname()), result.getPersistId(), question.getChoiceType(),  response.getResponseText(),0L);
            case 13:
            case 21:
            case 30:
            case 33:
            case 34:
              // This reads the response stored on the question itself rather than the response
              // parameter; a null or empty file name counts as missing.
              String mediaFilename = question.getResponse().getResponseText();
              if (mediaFilename == null || mediaFilename.length() == 0) {
                return false;
              } else {
                return true;
              }
          }
        }
        return true;
      case 10:
        // Type 10 needs non-empty response text; selected choices are not considered.
        return responseIsSet(response);
    }
    return true;
  }

  private boolean responseIsSet(IBResponse response) {
    // Null text and "" both count as not set.
    return response != null && response.getResponseText() != null && !response.getResponseText().equals("");
  }

  private boolean responseIsSet(IBResponse response, int selectedChoiceCount) {
    // Either non-empty text or at least one selected choice is enough.
    return responseIsSet(response) || selectedChoiceCount > 0;
  }

}
