package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.core.mese.util.ComparableFloat;
import de.dalvorio.core.mese.util.CompatibilityUtil;
import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.ElementPropertiesReader;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.DynamicChapterIteration;
import de.dalvorio.mQuest.base.businesslogic.model.IBChoiceAnswer;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.IChoiceAnswer;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.dragdrop.DragDropResponse;
import de.dalvorio.mQuest.dragdrop.DragDropResponseParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class deals with the responses.
 * 
 */
public class ResponseValueBL {
    
    /**
     * Holds a reference to the logging adaptor.
     */
    private static IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory
            .getLoggingAdaptor(ResponseValueBL.class.getName());

    /**
     * Dependency injection.
     */
    private final DependencyInjection di;
    
    /**
     * Creates an instance of this class.
     * @param di Dependency injection reference.
     */
    public ResponseValueBL(DependencyInjection di) {
        this.di = di;
    }
    
    /**
     * Normalizes the numeric response text of a UIN question (type 4, except
     * choice types 25 and 26) and stores the response again.
     * @param sId the surveyId
     * @param refQuest
     *            the question with the UIN answer
     * @param bResult
     *            the bResult to set the data in
     * @param response
     *            what is the found/referenced answer?
     */
    public void modifyUIN(final String sId, final IBQuestion refQuest,
            final IBResult bResult, final IBResponse response) {
        // A null question or response makes this a no-op. Choice types 25 and 26 keep their text
        // exactly as entered.
        if (refQuest != null && response != null) {
            // UIN number
            if (refQuest.getType() == 4 && refQuest.getChoiceType() != 26
                    && refQuest.getChoiceType() != 25) {

                String resTxt = response.getResponseText();

                // normalize value in responsedatabase
                if (resTxt != null && !resTxt.equals("")) {

                    // ComparableFloat.toString(true) rewrites the text into a normalized form
                    // before it is stored again. Null or empty text is neither changed nor stored.
                    response.setResponseText(new ComparableFloat(resTxt).toString(true));

                    this.di.dao().resultDao().storeResponse(bResult, response, sId);

                }
            }
        }
    }

    /**
     * Calculates the non-linked(!) value for a ChoiceAnswer based on its ID and
     * Question. For Single-Choice the position of the selected answer is
     * returned, for Multiple-Choice '0' or '1' is returned: 0 (not selected) or
     * 1 (selected). (ATTENTION, only really works for NON LINKED !!!)
     * 
     * @param refQuest
     *            the question
     * @param response
     *            the response
     * @param qVar
     *            the questionvariable to get the value
     * @param bQuest
     *            the questionnaire
     * @param result
     *            the result
     * @throws IllegalStateException
     *             if no selected ChoiceAnswer can be found.
     * @return the position of the selected ChoiceAnswer.
     */
    private String getValueOfChoiceAnswersResponse(final IBQuestion refQuest,
            final IBResponse response, final QuestionVariable qVar, final IBQuestionnaire bQuest,
            final IBResult result) {

        // The answer id either names a choice of this question directly, or packs another
        // question's id and choice id (decoded below). A value of -1 or less means no answer id.
        final long ansId = qVar.getAnswerId();

        // A type 2 reference without an answer id is rejected before any lookup is made.
        if (refQuest.getType() == 2 && ansId <= -1) {
            cat.error("On MCMS ref in a formula, it must has an ansid");
            throw new IllegalArgumentException();
        }

        IChoice[] selChoices = response.getSelectedChoices();
        IBChoiceAnswer[] prepCA = this.di.bl().choiceAnswerBL().getAllPreparedChoiceAnswers(bQuest, refQuest, result, response);

        // With nothing selected the result is "0", even if the answer id names no existing answer.
        // The id checks below are never reached.
        if (selChoices == null || selChoices.length == 0) {
            return "0";
        }

        for (int j = 0; j < selChoices.length; j++) {
            // find the specific choiceanswer and return its position

            // if ansid given and question not the same one, init a linked
            // question-variant of the right field
            if (ansId > -1) {
                // A direct match needs both the choice id and the variable's question id. The
                // first such entry decides the value, selected or not.
                if (selChoices[j].getChoiceId() == ansId && qVar.getQuestionId() == selChoices[j].getSurveyElementId()) {
                    if (selChoices[j].isSelected()) {
                        if (refQuest.getType() == 7) {
                            // Type 7 returns the 1-based index in the selection array, not the
                            // position in the answer list.
                            return String.valueOf(j + 1);
                        }

                        return "1"; // selected
                    }
                    return "0"; // not selected

                } else
                // questionKey in answerId
                if (selChoices[j].isSelected() && qVar.getQuestionId() != selChoices[j].getSurveyElementId()) {
                    // Packed id: 12005 gives question 12 and choice 5. Choice ids must stay below
                    // 1000 for this split to match.
                    final int varQuestID = (int) (ansId / 1000);
                    final int varChoiceAnswID = (int) (ansId % 1000);
                    if (selChoices[j].getSurveyElementId() == varQuestID && selChoices[j].getChoiceId() == varChoiceAnswID) {
                        if (refQuest.getType() == 7) {
                            return String.valueOf(j + 1);
                        }
                        return "1";
                    }
                }
            } else {
                
                if (refQuest.getType() == 1 || refQuest.getType() == 7) {
                    // def-Codes can be selected via question-reference
                    if (selChoices[j].isSelected()) {
                        // For types 1 and 7, a non-empty code of the first selected answer wins
                        // over its position.
                        final String loadedCode = this.di.bl().choiceAnswerBL().getCode4ChoiceAnswer(prepCA,
                                selChoices[j].getChoiceId(), selChoices[j].getSurveyElementId());
                        if (!StringUtil.isNullOrEmptyString(loadedCode)) {
                            return loadedCode;
                        }
                    }
                }
                // look for the right choiceanswer if selected
                if (selChoices[j].isSelected() && qVar.getQuestionId() == selChoices[j].getSurveyElementId()) {
                    return String.valueOf(getChoiceAnswerPosition(selChoices[j].getChoiceId(), refQuest.getDirectAnswers()));

                } else if (selChoices[j].isSelected() && qVar.getQuestionId() != selChoices[j].getSurveyElementId()) {
                    // question in same path, but not same as refQuest
                    final IBQuestion choiceQuest = this.di.dao().questionnaireDao().getQuestion(selChoices[j]
                            .getSurveyElementId(), bQuest);
                    // Answers of another question are numbered after the own answers without
                    // codings. Position 2 there with 3 own answers gives "5".
                    final int choiceAnswerPosition = getChoiceAnswerPosition(selChoices[j].getChoiceId(), choiceQuest
                            .getDirectAnswers());
                    final int numberOfOwnChoiceAnswers = this.di.bl().choiceAnswerBL().getCAwithoutCodings(this.di.bl().choiceAnswerBL()
                            .getOwnChoiceAnswers(refQuest, bQuest)).length;
                    return String.valueOf(choiceAnswerPosition + numberOfOwnChoiceAnswers);
                }
            }
        }

        // safety
        if (prepCA == null) {
            throw new IllegalStateException();
        }

        // value for a MC which is not selected
        if (ansId > -1) {
            boolean success = false;
            
            // verify that answer IDs are correct
            for (int i = 0; i < prepCA.length; i++) {

                if (prepCA[i].getSurveyElementId() == qVar.getQuestionId()) {
                    if (prepCA[i].getChoiceId() == ansId) {
                        success = true;
                        break;
                    }
                } else if (prepCA[i].getSurveyElementId() == (int) (ansId / 1000) && prepCA[i].getChoiceId() == (int) (ansId % 1000)) {
                    success = true;
                    break;
                }
            }
            
            if (success) {
                return "0";
            }
        }

        // Reached when there is no answer id and no selected match, or when the answer id names no
        // prepared answer.
        throw new IllegalStateException();
    }

    /**
     * A helping function to return for a specific QuestionVariable the
     * corresponding position (1-based) in the array. If the id is not found,
     * the id itself is returned.
     * 
     * @param selectedId
     *            the choice id to search for
     * @param prepAnsIds
     *            the choice answers where the selectedId is searched in
     * @return the 1-based position of the choice answer or selectedId if not found
     */
    private int getChoiceAnswerPosition(final int selectedId, final IBChoiceAnswer[] prepAnsIds) {
        // Starts as the id itself, so an unknown choice id is returned unchanged. There is no
        // break, so a repeated id yields its last position.
        int pos = selectedId;
        if (prepAnsIds != null) {
            for (int i = 0; i < prepAnsIds.length; i++) {
                if (prepAnsIds[i].getChoiceId() == selectedId) {
                    pos = i + 1;
                }
            }
        }
        return pos;
    }

    /**
     * If a coding is selected in this response, then get the corresponding
     * code id.
     * @param response
     *            the response to check for
     * @return the id of the first selected choice or null if no coding is selected.
     */
    private String getSelectedCodingId(final IBResponse response) {
        // Only answers when a coding is selected. The first selected choice's id is then taken as
        // the code.
        if (response != null && this.di.bl().choiceAnswerBL().isCodingSelected(response)) {
            final IChoice[] selChoices = response.getSelectedChoices();
            if (selChoices != null) {
                for (int i = 0; i < selChoices.length; i++) {
                    if (selChoices[i].isSelected()) {
                        return String.valueOf(selChoices[i].getChoiceId());
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the text of the selected ChoiceAnswer. For question type 2 (and
     * type 7 if multNullVal is set) the texts of all selected answers are
     * joined with the delimiter, otherwise the first selected text is returned.
     * If none is selected the empty String is returned.
     * 
     * @param refQuest
     *            the question
     * @param response
     *            the response
     * @param nullValIfNotSel
     *            the delimiter for joined texts, defaults to
     *            MQuestConfiguration.linkedAnswerMCMSDelim if null.
     * @param multNullVal
     *            should the texts of a type 7 question be joined?
     * @return the String of the selected answer.
     */
    private String getSelectedChoiceAnswerText(final IBQuestionnaire bQuest, final IBQuestion refQuest,
            final IBResult result, final IBResponse response, String nullValIfNotSel,
            final boolean multNullVal) {
        // default delimiter
        if (nullValIfNotSel == null) {
            nullValIfNotSel = MQuestConfiguration.linkedAnswerMCMSDelim;
        }

        String outval = "";
        IChoice[] selChoices = response.getSelectedChoices();
        // Selected choices are matched on choice id together with question id, not on choice id
        // alone.
        IBChoiceAnswer[] prepCA = this.di.bl().choiceAnswerBL().getAllPreparedChoiceAnswers(bQuest, refQuest, result, response);
        // safety
        if (selChoices != null && prepCA != null) {
            for (int j = 0; j < selChoices.length; j++) {
                if (selChoices[j].isSelected()) {
                    for (int k = 0; k < prepCA.length; k++) {
                        // find the specific choiceanswer and return its text
                        if (selChoices[j].getChoiceId() == prepCA[k].getChoiceId()
                                && selChoices[j].getSurveyElementId() == prepCA[k].getSurveyElementId()) {
                            final String returnVal = prepCA[k].getText();
                            // Except for type 2, and type 7 with multNullVal, the first matched
                            // text is returned at once.
                            if (refQuest.getType() != 2 && (!multNullVal || refQuest.getType() != 7)) {
                                return returnVal;
                            }
                            // The delimiter goes only between texts: "A" and "B" give "A" +
                            // delimiter + "B".
                            if (outval.length() > 0) {
                                outval += nullValIfNotSel + returnVal;
                            } else {
                                outval = returnVal;
                            }
                        }
                    }
                }
            }
        }
        // Empty when nothing is selected or when either array is null.
        return outval;
    }

    /**
     * Returns the text-answer in a regular questvar way of the ChoiceAnswers
     * Response.
     * 
     * @param bQuest
     *            the questionnaire
     * @param bResult
     *            the result to get the answers from
     * @param qVar
     *            the question-variable
     * @param textAnswer
     *            shall the text of the choiceanswers or the selection of the
     *            answer be returned?
     * @param multNullVal
     *            should a multi-choicefield return the value if more than one
     *            answer is selected?
     * @return the String of the selected answer.
     */
    public String getValue4QuestVar(final IBQuestionnaire bQuest, final IBResult bResult,
            final QuestionVariable qVar, final boolean textAnswer, final boolean multNullVal) {

        // texts of all selected answers of a type 7 question are joined
        if (multNullVal && textAnswer) {
            // question of the choiceanser
            final IBQuestion refQuest = this.di.dao().questionnaireDao().getQuestion(qVar.getQuestionId(), bQuest);
            // Only type 7 takes this path. It reads the response without an iteration id and skips
            // the sequence and coding checks of the four-argument overload.
            if (refQuest.getType() == 7) {

                // get the response
                IBResponse response;
                try {
                    response = this.di.bl().sequenceBL().getResponse(qVar.getQuestionId(), bResult, bQuest);
                } catch (Exception e) {
                    cat.error("during getting qning/answer: ", e);
                    // The cause is only logged; the thrown exception carries no message or cause.
                    throw new IllegalArgumentException();
                }

                return getSelectedChoiceAnswerText(bQuest, refQuest, bResult, response, null, multNullVal);
            }
        }

        // All other cases, including multNullVal without textAnswer, go through the four-argument
        // overload.
        return getValue4QuestVar(bQuest, bResult, qVar, textAnswer);
    }

    /**
     * Returns the answer in a regular questvar way
     * unqalified and with the selected answer not text or text.
     * @param bQuest
     *            the questionnaire
     * @param result
     *            the result to get the answers from
     * @param qVar
     *            the question id
     * @return the String of the serialized storekey of all ChoiceAnswers(empty string if no choices is selected) or of the input field.
     * @throws IllegalArgumentException
     *             if... the param-question, choiceanswer or options is missing,
     *             the configurations are not set or not consistent.
     */
    public String getValue4QuestVar(final IBQuestionnaire bQuest, final IBResult result, final int qVar) {

        // Only the question id is set, so the answer id keeps the QuestionVariable default.
        // textAnswer is false, so the selection value is returned rather than the text.
        QuestionVariable qv = new QuestionVariable();
        qv.setQuestionId(qVar);
        return this.getValue4QuestVar(bQuest, result, qv, false);
    }

    /**
     * Returns the answer in a regular questvar way.
     *
     * @param bQuest
     *            the questionnaire
     * @param bResult
     *            the result to get the answers from
     * @param qVar
     *            the question-variable
     * @param textAnswer
     *            shall the text of the choiceanswers or the selection of the
     *            answer be returned?
     * @throws IllegalArgumentException
     *             if... the param-question, choiceanswer or options is missing,
     *             the configurations are not set or not consistent.
     * @return the String of the serialized storekey of all ChoiceAnswers(empty
     *         string if no choices is selected) or of the input field.
     */
    public String getValue4QuestVar(final IBQuestionnaire bQuest, final IBResult bResult,
            final QuestionVariable qVar, final boolean textAnswer) {

        // specific safety
        if (qVar == null || qVar.getQuestionId() < 0) {
            // Negative question ids are rejected before any lookup.
            cat.error("The questionvariable was not correct!");
            throw new IllegalArgumentException();
        }

        // not in sequence
        if (!this.di.bl().sequenceBL().isElementInSequence(qVar.getQuestionId(), TreeType.RESULT, bResult.getResultTree(),
                bQuest, bResult)) {
            // A question outside the result's sequence raises IllegalStateException, distinct from
            // the IllegalArgumentException used for bad input.
            throw new IllegalStateException();
        }

        // question and response
        IBQuestion foundQuest;
        IBResponse response;
        // A failure in either lookup becomes IllegalArgumentException, and its cause is only
        // logged.
        try {
            foundQuest = this.di.dao().questionnaireDao().getQuestion(qVar.getQuestionId(), bQuest);
            response = this.di.bl().sequenceBL().getResponse(qVar.getQuestionId(), qVar.getIterationId(), bResult, bQuest);

        } catch (Exception e) {
            cat.error("during getting qning/answer: ", e);
            throw new IllegalArgumentException();
        }

        // specific safety
        if (foundQuest == null) {
            cat.error("The referenced question is null");
            throw new IllegalArgumentException();
        }

        // ensure a response in questvar mode
        if (response == null) {
            // A questvar always needs a stored response, so a missing one is a state error.
            throw new IllegalStateException();
        }

        String outstring;
        // Coding checks run before the type switch. With textAnswer the coding's text wins;
        // without an answer id its choice id is returned as the code.
        if (this.di.bl().choiceAnswerBL().isCodingSelected(response) && textAnswer) {
            // return the text of the coding
            outstring = getSelectedChoiceAnswerText(bQuest, foundQuest, bResult, response, null, false);
        } else if (this.di.bl().choiceAnswerBL().isCodingSelected(response) && qVar.getAnswerId() <= -1) {
            // return the code
            // if a coding is checked then this is the code-value
            outstring = getSelectedCodingId(response);
            if (outstring == null) {
                cat.error("No coding was found!");
                throw new IllegalStateException();
            }
        } else {
            switch (foundQuest.getType()) {
                case 1:
                case 2:
                case 7:
                    // choice questions
                    if (textAnswer) {
                        outstring = getSelectedChoiceAnswerText(bQuest, foundQuest, bResult, response, null, false);
                    } else {
                        final String val = getValueOfChoiceAnswersResponse(foundQuest, response, qVar,
                                bQuest, bResult);
                        outstring = String.valueOf(val);
                    }
                    break;
                case 3:
                case 4:
                    // Input questions yield only their response text, so an answer id there is a
                    // state error.
                    if (qVar.getAnswerId() > -1) {
                        // if there is an answerid on an input question we raise
                        cat.error("Illegal use of answerId in UI question!");
                        throw new IllegalStateException();
                    }
                    // return the text of the input field
                    outstring = response.getResponseText();
                    // When the questionnaire property
                    // questioning_use_default_value_if_numeric_empty is set, an empty type 4
                    // answer throws instead of returning the empty text.
                    if (StringUtil.isNullOrEmptyString(outstring) && 4 == foundQuest.getType()
                            && new ElementPropertiesReader(bQuest.getElementproperties())
                                    .getElementProperty("questioning_use_default_value_if_numeric_empty", false)) {
                        throw new IllegalStateException();
                    }
                    break;
                case 5:
                    // Type 5 can never be referenced as a questvar.
                    cat.error("NUI not allowed in QuestVar");
                    throw new IllegalStateException();
                case 8:
                    final int choiceType = foundQuest.getChoiceType();
                    outstring = response.getResponseText();
                    switch (choiceType) {
                        // These choice types report only presence: "0" for empty text, "1"
                        // otherwise.
                        case 12:
                        case 13:
                        case 14:
                        case 18:
                        case 33:
                            // only whether a value is given
                            if (CompatibilityUtil.isEmpty(outstring)) {
                                outstring = "0";
                            } else {
                                outstring = "1";
                            }
                            break;
                        // Counts ';'-separated values: "a;b;c" gives "3". String.split drops
                        // trailing empty parts, so "a;b;" gives "2".
                        case 30:
                            // number of ';' separated values
                            outstring = String.valueOf(!CompatibilityUtil.isEmpty(outstring)
                                    ? outstring.split(";").length : 0);
                            break;
                        // Other choice types return the raw response text.
                        default:
                            break;
                    }
                    break;
                case 10:
                    outstring = response.getResponseText();
                    break;
                case 11:
                    outstring = getDragAndDropResponseValue(foundQuest, response, qVar);
                    break;
                // Unknown types yield an empty string, not an error.
                default:
                    // sanity check, i shall be empty then
                    outstring = "";
                    break;
            }
        }
        return outstring;
    }

    /**
     * Returns a drag and drop response value based on the question and questionvariable.
     * @param bQuest
     *            the drag and drop question
     * @param response the response
     * @param qVar question variable
     * @return drag and drop response value
     */
    private String getDragAndDropResponseValue(IBQuestion bQuest, IBResponse response,
            QuestionVariable qVar) {
        Map<String, DragDropResponse> dragDropResponsesMap = DragDropResponseParser
                .getDragAndDropResponseMap(response.getResponseText());
        String outstring;
        // An answer id of -1 lists every placed item. Any other id selects a single item by its
        // choice id.
        if (qVar.getAnswerId() != -1) {
            String responseItemId = DragDropResponse.responseItemIdFrom((int) qVar.getAnswerId());
            if (dragDropResponsesMap.containsKey(responseItemId)) {
                DragDropResponse dragDropResponse = dragDropResponsesMap.get(responseItemId);
                // Variant -1 gives the answer text with coordinates, 1 the x and 2 the y
                // coordinate. Any other variant, an unplaced item or an unknown choice id falls
                // through to the empty string.
                if (qVar.getAnswerVariant() == -1) {
                    // select only the correct choiceAnswer
                    IBChoiceAnswer[] directAnswers = bQuest.getDirectAnswers();
                    for (int i = 0; i < directAnswers.length; i++) {
                        IChoiceAnswer choiceAnswer = directAnswers[i];
                        if (choiceAnswer.getChoiceId() == (int) qVar.getAnswerId()) {
                            return getDragAndDropResponseString(choiceAnswer, dragDropResponse,
                                    bQuest);
                        }
                    }
                } else if (qVar.getAnswerVariant() == 1) {
                    // x coordinate
                    return String.valueOf(dragDropResponse.getxCoordinate());
                } else if (qVar.getAnswerVariant() == 2) {
                    // y coordinate
                    return String.valueOf(dragDropResponse.getyCoordinate());
                }
            }
            outstring = "";
        } else {
            // Only placed answers appear, in direct-answer order, e.g. "Red: 10; Blue: 4".
            StringBuffer answerString = new StringBuffer();
            IBChoiceAnswer[] directAnswers = bQuest.getDirectAnswers();
            for (int i = 0; i < directAnswers.length; i++) {
                IChoiceAnswer choiceAnswer = directAnswers[i];
                String responseItemId = DragDropResponse
                        .responseItemIdFrom(choiceAnswer.getChoiceId());
                if (dragDropResponsesMap.containsKey(responseItemId)) {
                    answerString.append(getDragAndDropResponseString(choiceAnswer,
                            dragDropResponsesMap.get(responseItemId), bQuest));
                    answerString.append("; ");
                }
            }
            if (answerString.length() > 0) {
                // Strips the trailing "; " left after the last item.
                answerString.delete(answerString.length() - 2, answerString.length());
            }
            outstring = answerString.toString();
        }
        return outstring;
    }

    /**
     * Gives back drag and drop response information as a string.
     * @param choiceAnswer choiceAnswer related to drag and drop question
     * @param dragDropResponse response of drag and drop question
     * @param dragDropQuestion drag and drop question
     * @return a string with drag and drop response information.
     */
    private String getDragAndDropResponseString(IChoiceAnswer choiceAnswer,
            DragDropResponse dragDropResponse, IBQuestion dragDropQuestion) {
        // The format is "text: x", or "text: x/y" for choice type 32, e.g. "Red: 10/20".
        StringBuffer answerString = new StringBuffer();
        // show the choice answer text
        answerString.append(choiceAnswer.getText() + ": ");
        answerString.append(dragDropResponse.getxCoordinate());
        // choice type 32 also has a y coordinate
        if (dragDropQuestion.getChoiceType() == 32) {
            answerString.append("/" + dragDropResponse.getyCoordinate());
        }
        return answerString.toString();
    }

    /**
     * In case we are in a dynamic chapter iteration, we have to modify the variable name
     * so that we get the variable name which was used to store the answer on the media server.
     * Answers from questions within a dynamic chapter are stored with
     * variablename = &lt;CHAPTER_VARNAME&gt; + &lt;ITERATION_TYPE&gt; + &lt;ITERATION_INDEX&gt; + &lt;QUESTION_VARNAME&gt;.
     * @param bQuestionnaire a bQuestionnaire.
     * @param bResult a bResult.
     * @param questionVarname the name of the question
     * @return variable name which was used to store the answer on the media server.
     */
    public String getMediaVarname(final IBQuestionnaire bQuestionnaire, final IBResult bResult, final String questionVarname) {
        // A null result or one without dynamic context keeps the name unchanged. Otherwise the
        // result's current iteration is used, not the question's own.
        if (bResult != null && bResult.hasDynamicContext()) {
            final DynamicChapterIteration dynamicChapterIteration = this.di.bl().dynamicChapterBL().getCurrentDynamicChapterIteration(bResult);
            return getMediaVarnameForQuestionInDynamicContext(bQuestionnaire, questionVarname, dynamicChapterIteration);
        }
        return questionVarname;
    }

    /**
     * In case the question is within a dynamic chapter, we have to modify the variable name
     * so that we get the variable name which was used to store the answer on the media server.
     * Answers from questions within a dynamic chapter are stored with
     * variablename = &lt;CHAPTER_VARNAME&gt; + &lt;ITERATION_TYPE&gt; + &lt;ITERATION_INDEX&gt; + &lt;QUESTION_VARNAME&gt;.
     * @param refQuestId the question we want the variable name for.
     * @param bResult a bResult.
     * @param questionVarname the name of the question
     * @return variable name which was used to store the answer on the media server. If
     *         the question is not in a dynamic chapter, the unchanged variable name is returned.
     */
    public String getMediaVarname(final IBQuestionnaire bQuestionnaire, final IBResult bResult, final int refQuestId, final String questionVarname) {
        // Unlike the overload above, the iteration is resolved from the given question id rather
        // than from the result's current position.
        final DynamicChapterIteration dynamicChapterIteration = this.di.bl().dynamicChapterBL().getDynamicChapterIteration(refQuestId, bResult);
        if (dynamicChapterIteration != null) {
            return getMediaVarnameForQuestionInDynamicContext(bQuestionnaire, questionVarname, dynamicChapterIteration);
        } 
        return questionVarname;
    }

    /**
     * Returns the variable name which was used to store the answer on the media server if the question to check
     * is in a dynamic chapter.
     * @param bQuestionnaire
     *            a bQuestionnaire.
     * @param questionVarname
     *            the name of the question.
     * @param dynamicChapterIteration
     *            the dynamic chapter iteration.
     * @return the variable name.
     */
    private String getMediaVarnameForQuestionInDynamicContext(final IBQuestionnaire bQuestionnaire, final String questionVarname,
            final DynamicChapterIteration dynamicChapterIteration) {
        // Chapter "CH", index 2 and question "Q1" give "CH_P2_Q1" for iteration type 102 and
        // "CH_2_Q1" otherwise.
        final String parentChapterVarname = bQuestionnaire.getChapter(dynamicChapterIteration.getParentChapterId()).getVarname();
        final int iterationIndex = dynamicChapterIteration.getIterationIndex();
        final int iterationType = dynamicChapterIteration.getIterationType();

        // iteration type 102 is marked with "P"
        return parentChapterVarname + "_" + (iterationType == 102 ? "P" : "") + iterationIndex + "_" + questionVarname;
    }

    /**
     * Gets the full media file name incl. its suffix for the given question (element).
     * @param questioningState
     *            a state.
     * @param elem
     *            the question (element).
     * @return the full media file name incl. its suffix for the given question (element).
     */
    public String getMediaFileName(final IQuestioningState questioningState, final ISurveyElement elem) {
        // get the variable name and get its media container name
        final String mediaFileName = getMediaVarname(questioningState.getBQuestionnaire(), questioningState.getBResult(), elem.getVarname());

        // construct filename from questionnaireid-mediavarname-resultid + "!"
        final String newLine = questioningState.getQuestionnaireId() + "-" + mediaFileName + "-"
        + questioningState.getBResult().getPersistId() + "!";

        // Questionnaire 7, media name "Q1" and persist id 42 give "7-Q1-42!".
        return newLine;
    }

    /**
     * Get choice answer codes for any selected choice answers of the given question and response.
     * <ul>
     *      <li>empty if <code>question</code> or <code>response</code> is <code>null</code></li>
     *      <li>empty if none of the choice answers is selected</li>
     *      <li>one or many codes if there are any selected choice answers</li>
     * </ul>
     * @param question
     *      choice answers of this question are considered to get a code.
     * @param response
     *      its choice answers are considered to get a code.
     * @return
     *      set, maybe empty.
     */
    @SuppressWarnings("unchecked")
    public Set<String> getSelectedChoiceAnswerCodes(IBQuestion question, IBResponse response) {
        // Returns the shared immutable empty set, so callers must not add to the result. The raw
        // constant is why unchecked warnings are suppressed.
        if (question == null || response == null || response.getSelectedChoices() == null) {
            return Collections.EMPTY_SET;
        }
        Map<Integer, String> choiceAnswerIdToCodeMap = new HashMap<Integer, String>();
        // A repeated choice id keeps the code of the last such answer.
        for (IBChoiceAnswer choiceAnswer : question.getDirectAnswers()) {
            choiceAnswerIdToCodeMap.put(choiceAnswer.getChoiceId(), choiceAnswer.getCode());
        }

        Set<String> selectedChoiceAnswerCodes = new HashSet<String>();
        for (IChoice choiceAnswer : response.getSelectedChoices()) {
            if (choiceAnswer.isSelected()) {
                // A selected choice with no direct answer in this question adds null. Equal codes
                // collapse into one entry.
                selectedChoiceAnswerCodes.add(choiceAnswerIdToCodeMap.get(choiceAnswer.getChoiceId()));
            }
        }

        return selectedChoiceAnswerCodes;
    }

    /**
     * Select the answer with the given code. In case of multiple choice answers with that same code
     * only the first one is selected.
     * @param question
     *      a selection choice question.
     * @param code
     *      a choice answer code.
     * @return
     *      array of choice answers, selection matching eventually.
     */
    public IChoiceAnswer[] selectAnswerWithCode(IBQuestion question, String code) {
        // Marks the first answer with a matching code as selected and returns the array it was
        // read from. Earlier selections are not cleared. A null code throws NullPointerException,
        // while answers with a null code are simply skipped.
        IBChoiceAnswer[] choiceAnswers = question.getDirectAnswers();
        if (choiceAnswers.length > 0) {
            for (int i = 0; i < choiceAnswers.length; i++) {
                IChoiceAnswer choiceAnswer = choiceAnswers[i];
                if (code.equals(choiceAnswer.getCode())) {
                    choiceAnswer.setSelected(true);
                    return choiceAnswers;
                }
            }
        }
        return choiceAnswers;
    }
}
