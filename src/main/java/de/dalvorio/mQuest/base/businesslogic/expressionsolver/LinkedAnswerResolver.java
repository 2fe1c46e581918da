package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.impl.ExpressionBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ResponseValueBL;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestionVariable;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

/**
 * Resolves a $T(question ID) reference to the stored answer of that question, read in the
 * iteration given by subContextId.
 */
public class LinkedAnswerResolver implements IReplacementSolver {
    private static IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory
            .getLoggingAdaptor(LinkedAnswerResolver.class.getName());

    private final IBQuestionnaire questionnaire;
    private final IBResult result;
    private final int subContextId;
    private ResponseValueBL responseValueBL;
    private ExpressionBL expressionBL;

    public LinkedAnswerResolver(IBQuestionnaire questionnaire, IBResult result, int subContextId,
            ResponseValueBL responseValueBL, ExpressionBL expressionBL) {
        this.questionnaire = questionnaire;
        this.result = result;
        this.subContextId = subContextId;
        this.responseValueBL = responseValueBL;
        this.expressionBL = expressionBL;
    }

    /**
     * Tries to find and return the answer of the question, that is referenced with $T(question ID).
     * 
     * @param expression The expression that contains the tag $T.
     * @param questionID The id of the question, that the tag $T references
     * @return The answer to the referenced question or "???" if the question or complete expression is 
     * invalid. E.g.: "???" will be returned if Q1 doesn't exist any more.
     */
    public String solve(String expression, String questionID) {
        String strValue = "???";
        
        if(questionID == null) {
            // A null id returns null, not the "???" fallback, so callers see the two cases
            // differently.
            return null; //TODO: why can questionID be null?
        }
        
        char startsWith = 'Q';
        // The leading 'Q' is optional: "Q12" and "12" both address question 12.
        if (questionID.startsWith(String.valueOf(startsWith))) {
            questionID = questionID.substring(1);
        }
        int questionIDInt = -1;
        try {
            questionIDInt = Integer.parseInt(questionID);
        } catch (Exception e) {
            cat.error("Only int values allowed in $T");
            // A non-numeric id is logged and answered with the "???" fallback.
            return strValue;
        }
        QuestionVariable questionVariable = new QuestionVariable();
        questionVariable.setIterationId(subContextId);
        questionVariable.setQuestionId(questionIDInt);
        try {
            // Any exception from the lookup is swallowed, and "???" is returned instead.
            strValue = responseValueBL.getValue4QuestVar(questionnaire, result, questionVariable, true);
        } catch (Exception e) {
            // silently ignored
        }
        return strValue;
    }
    
    /**
     * Adds the question references to the expressionBL
     * @param expression
     * @param groupText
     */
    public void collect(String expression, String groupText) {
        char startsWith = 'Q';
        if (groupText.startsWith(String.valueOf(startsWith))) {
            groupText = groupText.substring(1);
        }
        
        int questionIDInt = -1;
        try {
            questionIDInt = Integer.parseInt(groupText);
        } catch (Exception e) {
            cat.error("Only int values allowed in $T");
        } 
        // Key and value are the same id, so repeated references collapse into one entry. If
        // parsing failed above, the id stays -1 and -1 is recorded.
        expressionBL.getMissingRefs().put(new Integer(questionIDInt), new Integer(questionIDInt));
    }

}
