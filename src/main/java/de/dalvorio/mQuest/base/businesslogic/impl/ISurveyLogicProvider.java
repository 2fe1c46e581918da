/*
 * Declares one accessor for each business-logic component, so a holder of an implementation can
 * reach any of them by name. Every accessor returns a concrete BL class except taskBL, which
 * returns the IMQuestTaskBL interface. The interface itself does not say whether repeated calls
 * return the same instance.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import de.dalvorio.mQuest.base.businesslogic.IMQuestTaskBL;

public interface ISurveyLogicProvider {
    
    
    public AclBL aclBL();
    
    public ChapterBL chapterBL();
    
    public ChapterStateBL chapterStateBL();

    public ChoiceAnswerBL choiceAnswerBL();
    
    public ChoiceFilterBL choiceFilterBL();
    
    public CommandBL commandBL();

    public CompanionSurveyBL companionSurveyBL();

    public CompareLoopsBL compareLoopsBL();

    public CompositeBL compositeBL();

    public ConditionBL conditionBL();

    public DynamicChapterBL dynamicChapterBL();

    public ExpressionBL expressionBL();

    public GlobalVarBL globalVarBL();

    public PermutationBL permutationBL();

    public PrepareElementBL prepareElementBL();

    /**
     * The accessor name qningStateBL does not match its return type, QuestioningStateBL. Search by
     * type when looking for its callers.
     */
    public QuestioningStateBL qningStateBL();

    public QuickTestBL quickTestBL();

    public ResponseBL responseBL();

    public ResponseValueBL responseValueBL();

    public SequenceBL sequenceBL();

    
    public SurveyEndBL surveyEndBL();

    public SurveyFormBL surveyFormBL();
    

   

    /**
     * The accessor surveySequenceGeneratorBL returns a QuestioningSequenceGeneratorBL. The name
     * and the type differ here too.
     */
    public QuestioningSequenceGeneratorBL surveySequenceGeneratorBL();

    public SurveyStartBL surveyStartBL();
    
    /**
     * Needed by logic handlers with dependency to the BizModel.
     * @return the task logic impl for this registry.
     */
    public IMQuestTaskBL taskBL();
    
    public TreeBL treeBL();

    public ValidationBL validationBL();
    
    

}
