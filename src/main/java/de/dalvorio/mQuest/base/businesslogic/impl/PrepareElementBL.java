/*
 * Gets a survey element ready for display by changing it in place. prepareSurveyElementToShow
 * splits on element type. Chapter overviews get their name, note and choice texts resolved against
 * the current result. Questions get a fresh response, ordered and preselected choice answers,
 * resolved texts, commands, header and images. A composite question sends each of its sub
 * questions through the single-question path and gathers their responses into one composite
 * response. When no survey is loaded in the model, nothing is changed.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.SurveyModel;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BCompositeQuestion;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BCompositeResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.IBChapter;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.ui.model.IChoice;
import de.dalvorio.mQuest.base.ui.model.ISurveyElement;
import de.dalvorio.mQuest.mese.types.QuestionType;

import java.util.Vector;

/**
 * Prepares a SurveyElement for showing it on the UI.
 */
public class PrepareElementBL {

    /**
     * Gives access to the model, DAOs and business logic objects; every method looks its
     * collaborators up through it each time it is called.
     */
    private final DependencyInjection di;

    public PrepareElementBL(DependencyInjection di) {
        this.di = di;
    }

    /**
     * pPosition is passed through unchanged to the response lookup for each question that is
     * prepared.
     */
    public void prepareSurveyElementToShow(final ISurveyElement pElement, int pPosition) {
        Survey s = di.model().survey();
        if (s == null) {
            return;
        }
        if (QuestionType.isSurveyElementOfTypeChapter(pElement.getType())) {
            // type 104: dynamic chapter overview
            if (pElement.getType() != 104) {
                prepareNavChapterOverview(pElement, s);
            } else {
                prepareDynamicChapterOverview(pElement, s);
            }
        } else {
            // Any element that is not a chapter type is cast to IBQuestion, so it must implement
            // that interface or a ClassCastException is thrown.
            IBQuestion question = (IBQuestion) pElement;
            // type 9: composite question
            if (question.getType() == 9) {
                prepareCompositeQuestion(question, s, pPosition);
            } else {
                prepareSingleQuestion(question, s, pPosition);
            }

            // load the images
            String questionnaireID = s.getQuestionnaire().getQuestionnaireId();
            // For a composite question this loads the images of the composite element itself; its
            // sub questions load their own images in prepareSingleQuestion.
            di.dao().questionnaireDao().loadQuestionImages(questionnaireID, question);
        }
    }

    /**
     * Prepares a composite question: each of its sub questions is prepared as a single question and their responses
     * are collected in one composite response. The first sub question supplies help, hint and commands.
     */
    void prepareCompositeQuestion(IBQuestion pCompositeQuestion, Survey pSurvey, int pPosition) {
        IBQuestionnaire questionnaire = pSurvey.getQuestionnaire();
        // Type 9 elements must be BCompositeQuestion instances for this cast to succeed.
        BCompositeQuestion compositeQuestion = (BCompositeQuestion) pCompositeQuestion;
        Vector<IBQuestion> questions = compositeQuestion.getCompositeQnList();

        // A new, empty composite response is built on every call and attached before any sub
        // question is prepared.
        BCompositeResponse compositeResponse = new BCompositeResponse();
        compositeResponse.setCompositeResponseList(new Vector<>());
        int questionId = compositeQuestion.getQuestionId();
        compositeResponse.setQuestionId(questionId);

        compositeQuestion.setResponse(compositeResponse);

        // Holds the first sub question. With an empty sub question list it stays null, so help and
        // hint are left unchanged and getQuestionCommands receives null.
        IBQuestion longestQuestion = null;
        for (int i = 0; i < questions.size(); i++) {
            IBQuestion element = questions.elementAt(i);

            if (i == 0) {
                longestQuestion = element;
            }

            // Every sub question gets the same position as the composite.
            prepareSingleQuestion(element, pSurvey, pPosition);

            // Memo sub questions (type 5) come back with no response and are skipped. Three sub
            // questions, one of them a memo, therefore yield a list of two responses.
            if (element.getResponse() != null) {
                compositeResponse.getCompositeResponseList().addElement(element.getResponse());
            }
        }

        // modify and set the question header
        String headerText = SurveyModel.getQuestionHeaderText(compositeQuestion, questionnaire, di.dao().propertyDao());

        // The header is resolved only after all sub questions are prepared, so their new responses
        // are already attached.
        headerText = di.bl().expressionBL().getReplacedExpressionsText(headerText, questionnaire, pSurvey.getResult(), questionId);
        compositeQuestion.setHeader(headerText);

        // set help and hint of this composite question
        if (longestQuestion != null) {
            compositeQuestion.setHelp(longestQuestion.getHelp());
            compositeQuestion.setHint(longestQuestion.getHint());
        }

        compositeQuestion.setCommands(di.bl().commandBL().getQuestionCommands(questionnaire.getCommands(), longestQuestion));

        // finally remove the composite element ids from the result sequence
        di.bl().compositeBL().removeCompositeElementIdsFromResultSequence(compositeQuestion, questionnaire, pSurvey.getResult());
    }

    /**
     * Records the chapter in the result sequence tree and then resolves its name, note and
     * choices. Choices with no text are dropped unless the configuration says to show them.
     */
    private void prepareNavChapterOverview(ISurveyElement pOverview, Survey pSurvey) {
        IBQuestionnaire questionnaire = pSurvey.getQuestionnaire();
        IBResult result = pSurvey.getResult();

        di.bl().sequenceBL().addElementIdToResultSequenceTree(questionnaire, result, pOverview.getSurveyElementId(), pSurvey.state().pathCache());

        IBChapter chapter = (IBChapter) pOverview;
        int id = chapter.getSurveyElementId();

        // Chapter name
        String name = SurveyModel.getQuestionHeaderText(chapter, questionnaire, di.dao().propertyDao());
        name = di.bl().expressionBL().getReplacedExpressionsText(name, questionnaire, result, id);
        chapter.setName(name);

        // notes for chapter
        String note = chapter.getText();
        // The note is resolved against the chapter element, unlike the name, which is resolved
        // against the result.
        note = di.bl().expressionBL().resolveExpressions(note, chapter);
        chapter.setText(note);

        // choices for chapter
        IChoice[] choices = chapter.getChoices();
        di.bl().expressionBL().replaceChoiceAnswerTexts(questionnaire, result, choices, chapter.getSurveyElementId());

        // remove empty answers
        if (!MQuestConfiguration.showEmptyAnswers) {
            chapter.setChoices(di.bl().choiceAnswerBL().removeEmptyChoices(chapter));
        }
    }

    /**
     * Like the navigation overview, except that the note is resolved against the result and each
     * choice text is replaced one by one. Empty choices are kept whatever the configuration says,
     * and a null choice array is skipped.
     */
    private void prepareDynamicChapterOverview(ISurveyElement pOverview, Survey pSurvey) {
        IBQuestionnaire questionnaire = pSurvey.getQuestionnaire();
        IBResult result = pSurvey.getResult();

        di.bl().sequenceBL().addElementIdToResultSequenceTree(questionnaire, result, pOverview.getSurveyElementId(), pSurvey.state().pathCache());

        IBChapter chapter = (IBChapter) pOverview;
        int chapterId = chapter.getSurveyElementId();

        // chapter header
        String headerText = SurveyModel.getQuestionHeaderText(chapter, questionnaire, di.dao().propertyDao());
        chapter.setName(di.bl().expressionBL().getReplacedExpressionsText(headerText, questionnaire, result, chapterId));

        // notes for chapter
        String note = chapter.getText();
        note = di.bl().expressionBL().getReplacedExpressionsText(note, questionnaire, result, chapterId);
        chapter.setText(note);

        IChoice[] answers = chapter.getChoices();

        // choices for overview
        if (answers != null) {
            for (IChoice answer : answers) {
                String answerText = answer.getText();
                // This overload resolves the text for one choice, identified by both the chapter
                // id and the choice id.
                answerText = di.bl().expressionBL().getReplacedExpressionsText(answerText, chapter.getSurveyElementId(), answer.getChoiceId(), result, questionnaire);
                answer.setText(answerText);
            }
        }
    }

    /**
     * Steps run in a fixed order: response, choice answers, ordering and preselection, text
     * replacement, removal of empty answers, response preparation, then texts, commands, images
     * and header. Memo questions (type 5) skip everything up to the texts and end up with a null
     * response.
     */
    private void prepareSingleQuestion(IBQuestion pQuestion, Survey pSurvey, int pPosition) {
        ChoiceAnswerBL choiceAnswerBL = di.bl().choiceAnswerBL();
        ExpressionBL expressionBL = di.bl().expressionBL();

        IBTask task = pSurvey.getTask();
        IBQuestionnaire questionnaire = pSurvey.getQuestionnaire();
        IBResult result = pSurvey.getResult();
        IBResponse response = null;

        // memo questions (type 5) get no response
        if (pQuestion.getType() != 5) {

            int subContextId = pSurvey.getResult().getSurveyContext().getSubContextId();
            // A new ResponseBL is built on each call and asked for the response that belongs to
            // this question, sub-context and position.
            response = new ResponseBL(di).getNextQuestionResponse(pQuestion, subContextId, pPosition).response;

            // initial de/selection
            pQuestion.setAllChoiceAnswers(choiceAnswerBL.getAllPreparedChoiceAnswers(questionnaire, pQuestion, result, response));

            long surveyId = pSurvey.getSurveyId();
            String taskId = task != null ? task.getId() : "";
            String qid = questionnaire.getQuestionnaireId();

            // The local counter for this task and questionnaire is passed to the ordering and
            // preselection step.
            int counter = LocalCounter.getLocalCounter(taskId, qid).getLocalCount();

            // This runs after the prepared choice answers are set and before their texts are
            // replaced.
            choiceAnswerBL.orderAndPreselectAllChoiceAnswers(surveyId, pQuestion, response, result, counter);

            // prepare the answers: apply/resolve the dynamic text substituation
            expressionBL.replaceChoiceAnswerTexts(questionnaire, result, pQuestion.getChoices(), pQuestion.getQuestionId());

            // remove empty answers (choice answers which has no text), if configured to do so
            if (!MQuestConfiguration.showEmptyAnswers) {
                // Removal comes after text replacement, so an answer whose text only becomes empty
                // through substitution is also removed.
                pQuestion.setAllChoiceAnswers(choiceAnswerBL.removeEmptyChoiceAnswers(pQuestion));
            }

            // This must come after the final choice answer list is set, because it works on that
            // list.
            choiceAnswerBL.prepareResponse(pQuestion, response);
        }

        // prepare dynamic question elements
        pQuestion.setText(expressionBL.resolveExpressions(pQuestion.getText(), pQuestion));

        // The question text is resolved for every element, but help and hint only for elements
        // that count as questions.
        if (QuestionType.isSurveyElementOfTypeQuestion(pQuestion)) {
            pQuestion.setHelp(expressionBL.resolveExpressions(pQuestion.getHelp(), pQuestion));
            pQuestion.setHint(expressionBL.resolveExpressions(pQuestion.getHint(), pQuestion));
        }

        // The start time is reset on every preparation, so preparing the same question again
        // overwrites the earlier value.
        if (response != null) {
            // preset the starttime
            response.setStarttime(System.currentTimeMillis());
        }

        pQuestion.setCommands(di.bl().commandBL().getQuestionCommands(questionnaire.getCommands(), pQuestion));
        pQuestion.setResponse(response);

        // load the images
        di.dao().questionnaireDao().loadQuestionImages(questionnaire.getQuestionnaireId(), pQuestion);

        // The header is built last, once the response and choices are already in place.
        String questionHeaderText = SurveyModel.getQuestionHeaderText(pQuestion, questionnaire, di.dao().propertyDao());
        String questionHeaderTransformedText = expressionBL.getReplacedExpressionsText(questionHeaderText, questionnaire, result, pQuestion.getQuestionId());
        pQuestion.setHeader(questionHeaderTransformedText);
    }

}
