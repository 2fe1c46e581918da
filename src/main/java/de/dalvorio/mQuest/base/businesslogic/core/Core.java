/*
 * Builds one hub of survey services per model. build is the only way in, because the constructor
 * is private. The constructor fetches DAOs once from the factory singleton, then creates every
 * business logic object, handing most of them this Core. Through the provider interfaces those
 * objects then reach each other and the DAOs. Each accessor returns the object made at
 * construction, so all users of one Core share the same instances and any state they keep.
 */
package de.dalvorio.mQuest.base.businesslogic.core;

import de.dalvorio.mQuest.base.businesslogic.IMQuestTaskBL;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.impl.AclBL;
import de.dalvorio.mQuest.base.businesslogic.impl.AdoptDataSetsBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ChapterBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ChapterStateBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ChoiceAnswerBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ChoiceFilterBL;
import de.dalvorio.mQuest.base.businesslogic.impl.CommandBL;
import de.dalvorio.mQuest.base.businesslogic.impl.CompanionSurveyBL;
import de.dalvorio.mQuest.base.businesslogic.impl.CompareLoopsBL;
import de.dalvorio.mQuest.base.businesslogic.impl.CompositeBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ConditionBL;
import de.dalvorio.mQuest.base.businesslogic.impl.CounterBL;
import de.dalvorio.mQuest.base.businesslogic.impl.DynamicChapterBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ExpressionBL;
import de.dalvorio.mQuest.base.businesslogic.impl.GlobalVarBL;
import de.dalvorio.mQuest.base.businesslogic.impl.ISurveyDaoProvider;
import de.dalvorio.mQuest.base.businesslogic.impl.ISurveyLogicProvider;
import de.dalvorio.mQuest.base.businesslogic.impl.ISurveyModelProvider;
import de.dalvorio.mQuest.base.businesslogic.impl.MQuestTaskBL;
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
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.ICounterDAO;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IQuestioningStateDAO;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;

public class Core implements DependencyInjection, ISurveyDaoProvider, ISurveyLogicProvider {
  
  /**
   * Returns the model given to build; the field is final, so it never changes.
   */
  @Override
	public ISurveyModelProvider model() { return model; } 

  /**
   * Each call makes a new Core with its own full set of business logic objects, so objects from
   * two different Cores never share state.
   */
  public static Core build (ISurveyModelProvider model) {
    return new Core(model);
  }
  
  private final ISurveyModelProvider model;

  // survey external attributes
  private final IQuestionnaireDAO qnnaireDAO;
  private final IResultsDAO resultsDAO;
  private final ITaskDAO taskDAO;
  private final IMQuestPropertiesDAO propertyDAO;
  private final IQuestioningStateDAO questioningStateDAO;
	/**
	 * This DAO and the questioning state DAO are not returned by any accessor; they reach the rest
	 * of the code only through the objects they are passed to.
	 */
	private final ICounterDAO counterDAO;

  // BLs
	private TreeBL treeBL;
	/**
	 * The business logic fields are assigned only in the constructor, so they keep the same
	 * instance for the life of the Core.
	 */
	private QuestioningStateBL qningStateBL;
	/**
	 * Held as the IMQuestTaskBL interface, so taskBL() exposes only that interface.
	 */
	private IMQuestTaskBL taskBL;
	private DynamicChapterBL dynamicChapterBL;
	private SequenceBL sequenceBL;
	private QuestioningSequenceGeneratorBL questioningSequenceGeneratorBL;
	private ChoiceAnswerBL choiceAnswerBL;
	private ResponseValueBL responseValueBL;
	private CompareLoopsBL compareLoopsBL;
	private ExpressionBL expressionBL;
	private AclBL aclBL;
	private ValidationBL validationBL;
	private QuickTestBL quickTestBL;
	private ConditionBL conditionBL;
	private ChapterStateBL chapterStateBL;
	private ChapterBL chapterBL;
	private CommandBL commandBL;
	private CompositeBL compositeBL;
	private ChoiceFilterBL choiceFilterBL;
	private GlobalVarBL globalVarBL;
	private CounterBL counterBL;
	private SurveyEndBL surveyEndBL;
  private CompanionSurveyBL companionSurveyBL;
	private AdoptDataSetsBL adoptDataSetsBL;
	private SurveyFormBL surveyFormBL;
	private PrepareElementBL prepareElementBL;
	private SurveyStartBL surveyStartBL;
	private ResponseBL responseBL;
  private PermutationBL permutationBL;
 
  private Core(ISurveyModelProvider model){

    this.model = model;

    // The singleton is read only here; the DAOs are cached for the life of this Core, so later
    // changes to the factory do not reach it.
    AbstractQuestioningBaseFactory bf =
      AbstractQuestioningBaseFactory.getInstance();
    this.qnnaireDAO = bf.getQnnaireDAO();
    this.resultsDAO = bf.getResultsDAO();
    this.taskDAO = bf.getTaskDAO();        
    this.propertyDAO = bf.getMQuestPropertiesDAO();
    this.questioningStateDAO = bf.getQuestioningStateDAO();
    this.counterDAO = bf.getCounterDAO();
    
    // TreeBL takes no dependencies at all.
    treeBL = new TreeBL();
    // Wired directly with DAOs instead of this Core, so it cannot reach the other business logic
    // objects through it.
    qningStateBL = new QuestioningStateBL(this.questioningStateDAO, qnnaireDAO, resultsDAO);
    taskBL = new MQuestTaskBL(taskDAO, resultsDAO, propertyDAO);
    // From here on, each object receives this while the constructor is still running. Fields
    // assigned later are still null at that moment, so their accessors would return null. A
    // business logic constructor should therefore only store the reference and call accessors
    // later.
    dynamicChapterBL = new DynamicChapterBL(this);
    sequenceBL = new SequenceBL(this);
    questioningSequenceGeneratorBL = new QuestioningSequenceGeneratorBL(this);
    choiceAnswerBL = new ChoiceAnswerBL(this);
    responseValueBL = new ResponseValueBL (this);
    compareLoopsBL = new CompareLoopsBL(this);
    expressionBL = new ExpressionBL(this);
    aclBL = new AclBL(this);
    validationBL = new ValidationBL(this);
    quickTestBL = new QuickTestBL(this);
    conditionBL = new ConditionBL(this);
    chapterStateBL = new ChapterStateBL(this);
    chapterBL = new ChapterBL(this);
    commandBL = new CommandBL(this);
    compositeBL = new CompositeBL(this);
    choiceFilterBL = new ChoiceFilterBL(this);
    globalVarBL = new GlobalVarBL(this);
    // CounterBL needs the counter DAO passed in explicitly because Core exposes no accessor for
    // it.
    counterBL = new CounterBL(counterDAO, this);
    surveyEndBL = new SurveyEndBL(this);
    companionSurveyBL = new CompanionSurveyBL(this);
    adoptDataSetsBL = new AdoptDataSetsBL(this);
    surveyFormBL = new SurveyFormBL(this);
    prepareElementBL = new PrepareElementBL(this);
    surveyStartBL = new SurveyStartBL(this);
    responseBL = new ResponseBL(this);
    // When adding a business logic object, create it here and add an accessor, or its provider
    // method has nothing to return.
    permutationBL = new PermutationBL(this);
  }
  
  /**
   * Each accessor returns the single instance created in the constructor, never a new one.
   */
  @Override public AclBL aclBL() { return aclBL; }
  @Override public QuestioningStateBL qningStateBL() { return qningStateBL; }
  @Override public ExpressionBL expressionBL() { return expressionBL; }
  @Override public DynamicChapterBL dynamicChapterBL() { return dynamicChapterBL; }
  @Override public SequenceBL sequenceBL() { return sequenceBL; }
  @Override public ConditionBL conditionBL() { return conditionBL; }
  @Override public GlobalVarBL globalVarBL() { return globalVarBL; }
  @Override public TreeBL treeBL() { return treeBL; }
  @Override public ResponseValueBL responseValueBL() { return responseValueBL; }
  /**
   * The provider method name differs from the field, but it returns the questioning sequence
   * generator.
   */
  @Override public QuestioningSequenceGeneratorBL surveySequenceGeneratorBL() { return questioningSequenceGeneratorBL; }
  @Override public ChoiceFilterBL choiceFilterBL() { return choiceFilterBL; }
  @Override public IMQuestTaskBL taskBL() { return taskBL; }
  @Override public CompanionSurveyBL companionSurveyBL() { return companionSurveyBL; }
  @Override public CommandBL commandBL() { return commandBL; }
  @Override public ChapterStateBL chapterStateBL() { return chapterStateBL; }
  @Override public ChapterBL chapterBL() { return chapterBL; }
  @Override public CompositeBL compositeBL() { return compositeBL; }
  @Override public ChoiceAnswerBL choiceAnswerBL() { return choiceAnswerBL; }
  @Override public SurveyFormBL surveyFormBL() { return surveyFormBL; }
  @Override public SurveyStartBL surveyStartBL() { return surveyStartBL; }
  @Override public SurveyEndBL surveyEndBL() { return surveyEndBL; }
  @Override public ResponseBL responseBL() { return responseBL; }
  @Override public PrepareElementBL prepareElementBL() { return prepareElementBL; }
  @Override public ValidationBL validationBL() { return validationBL; }
  @Override public CompareLoopsBL compareLoopsBL() { return compareLoopsBL; }
  @Override public QuickTestBL quickTestBL() { return quickTestBL; }
  @Override public PermutationBL permutationBL() { return permutationBL; } 

  /**
   * Four of the six cached DAOs are exposed; the questioning state and counter DAOs are not.
   */
  @Override public IQuestionnaireDAO questionnaireDao() { return qnnaireDAO; }
  @Override public IResultsDAO resultDao() { return resultsDAO; }
  @Override public ITaskDAO taskDao() { return taskDAO; }
  @Override public IMQuestPropertiesDAO propertyDao() { return propertyDAO; }
  
  /**
   * Both bl() and dao() return this same object, so code holding the DependencyInjection view
   * reaches logic and data access through one Core.
   */
  @Override public ISurveyLogicProvider bl() { return this; }
  @Override public ISurveyDaoProvider dao() { return this; }

}
