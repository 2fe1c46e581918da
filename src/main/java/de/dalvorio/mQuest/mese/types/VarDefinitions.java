/*
 * Names the predefined variables that survey expressions may use and sets up a JEP parser with the
 * standard functions plus the custom survey functions. Each custom function is bound to a
 * questionnaire, a result and a dependency provider. initializeJEP must run before
 * updateFunctionsWithContext, because the latter looks up the "acl" function that initializeJEP
 * registers. initializeSimpleJEP runs the same setup with no questionnaire or result, using a
 * provider whose every logic and DAO accessor returns null.
 */
package de.dalvorio.mQuest.mese.types;

import de.dalvorio.mQuest.base.businesslogic.IMQuestTaskBL;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.ACLSelectFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.MaclJepFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.ParseNumericJepFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.AppConfigFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.AuthDataFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ContainsFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.CounterFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.DynamicIterationCountFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ElementPropertyFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.EmptyFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ExistsPresetForChapterFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.IsInFence;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.IsInPresetChapter;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.IterationIndexFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.LowerFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.PresetIterationCountFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.PrintTimeFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.RegExFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ResponseFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.SplitCountFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.SplitGetFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.StringLengthFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.SubstringFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.TaskParameterFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.TodayPlusDays;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.TrimFunction;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.UpperFunction;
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
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;

import org.nfunk.jep.JEP;

public class VarDefinitions
{
	/**
	 * Builds a new array on every call, so a caller that changes its copy does not affect later
	 * calls. The list holds all 33 VAR_ constants declared below; a new variable constant must
	 * also be added here, or isVarDefined will reject it.
	 */
	public static String[] getAllDefinedVars()
	{
		String[] varWholeList = 
		{
			VAR_RESULT_COUNT, 
			VAR_DURATION_SINCE_LAST_RESULT,
			VAR_DATE_TODAY,
			VAR_CURRENT_TIME, 
			VAR_TIMESTAMP, 
			VAR_LANGUAGE,
			VAR_DURATION_SINCE_LAST_RESULT_MINUTE, 
			VAR_DURATION_SINCE_LAST_RESULT_HOUR,
			VAR_DEVICE,
			VAR_DEVICE_BATTERY_STATUS,
			VAR_FIRST_INTERVIEW_AFTER_SIX_O_CLOCK,
			VAR_DURATION_SINCE_RESULT_STARTED,
			VAR_TRAFFIC_LAST_IN_STOPOVER_INDEX,
			VAR_TRAFFIC_LAST_OUT_STOPOVER_INDEX,
			VAR_TRAFFIC_CURRENT_STOPOVER_INDEX,
			VAR_QUESTIONING_PROGRESSS,
			VAR_ENVIRONMENT,
			VAR_TASK_ID,
			VAR_TASK_NAME,
			VAR_TASK_VERSION,
			VAR_TASK_TYPE,
			VAR_TASK_STATUS,
			VAR_TASK_QUESTIONNAIRE,
			VAR_TASK_SHORT_DESCRIPTION,
			VAR_TASK_DETAIL_DESCRIPTION,
			VAR_TASK_FINISH_TYPE,
			VAR_TASK_START_TIME,
			VAR_TASK_END_TIME,
			VAR_TASK_DUE_TIME,
			VAR_TASK_REJECT_ABORT,
			VAR_TASK_CALLER,
			VAR_TASK_TRAINING,
			VAR_APP_VERSION
		};
		return varWholeList;
	}
	
	/**
	 * Linear, case-sensitive scan over the full variable list, e.g. "RC" is defined but "rc" is
	 * not. A null name returns false instead of throwing.
	 */
	public static boolean isVarDefined(String varname)
	{
		if(varname == null)
			return false;
		
		String[] allVars = getAllDefinedVars();
		for(int i = 0; i < allVars.length; i++)
		{
			if(allVars[i].equals(varname))
				return true;
		}
		return false;
	}

	/**
	 * These strings are the exact names that isVarDefined accepts, so renaming one changes which
	 * names expressions can use.
	 */
	public static final String VAR_RESULT_COUNT = "RC";
	public static final String VAR_DURATION_SINCE_LAST_RESULT = "DSLR";
	public static final String VAR_DATE_TODAY = "TODAY";
	public static final String VAR_CURRENT_TIME = "TIME";
	public static final String VAR_TIMESTAMP = "TIMESTAMP";
	public static final String VAR_LANGUAGE = "LANGUAGE";
	public static final String VAR_DURATION_SINCE_LAST_RESULT_MINUTE = "DSLRM";
	public static final String VAR_DURATION_SINCE_LAST_RESULT_HOUR = "DSLRH";
	public static final String VAR_DEVICE = "DEVICE";
	public static final String VAR_DEVICE_BATTERY_STATUS = "BATTERY";
	public static final String VAR_FIRST_INTERVIEW_AFTER_SIX_O_CLOCK = "FIA6";
	public static final String VAR_DURATION_SINCE_RESULT_STARTED = "DSRS";
	public static final String VAR_TRAFFIC_LAST_IN_STOPOVER_INDEX = "INSTOPIDX";
	public static final String VAR_TRAFFIC_LAST_OUT_STOPOVER_INDEX = "OUTSTOPIDX";
	public static final String VAR_TRAFFIC_CURRENT_STOPOVER_INDEX = "CURRENTSTOPIDX";
	public static final String VAR_QUESTIONING_PROGRESSS = "PROGRESS";
	public static final String VAR_ENVIRONMENT = "CHANNEL";
	public static final String VAR_TASK_ID = "TASK_ID";
	public static final String VAR_TASK_NAME = "TASK_NAME";
	public static final String VAR_TASK_VERSION = "TASK_VERSION";
	public static final String VAR_TASK_TYPE = "TASK_TYPE";
	public static final String VAR_TASK_STATUS = "TASK_STATUS";
	public static final String VAR_TASK_QUESTIONNAIRE = "TASK_QUESTIONNAIRE";
	public static final String VAR_TASK_SHORT_DESCRIPTION = "TASK_SHORT_DESCRIPTION";
	public static final String VAR_TASK_DETAIL_DESCRIPTION = "TASK_DETAIL_DESCRIPTION";
	public static final String VAR_TASK_FINISH_TYPE = "TASK_FINISH_TYPE";
	public static final String VAR_TASK_START_TIME = "TASK_START_TIME";
	public static final String VAR_TASK_END_TIME = "TASK_END_TIME";
	public static final String VAR_TASK_DUE_TIME = "TASK_DUE_TIME";
	public static final String VAR_TASK_REJECT_ABORT = "TASK_REJECT_ABORT";
	public static final String VAR_TASK_CALLER = "TASK_CALLER";
	public static final String VAR_TASK_TRAINING = "TASK_TRAINING";
	public static final String VAR_APP_VERSION = "APP_VERSION";
	
	/**
	 * Registration names for custom functions that other code may refer to. The remaining
	 * functions in initializeJEP are registered under literal names only.
	 */
	public static final String FUNCTION_PARSENUMERIC = "parseNumeric";			
	public static final String FUNCTION_TODAY_PLUS_DAYS = "todayPlusDays";
	public static final String FUNCTION_TASK_PARAM = "taskparam";
	public static final String FUNCTION_MACL = "macl";
	public static final String FUNCTION_EXISTS_PRESET_FOR_CHAPTER = "existsPresetForChapter";
	public static final String FUNCTION_IS_IN_PRESET_CHAPTER = "isInPresetChapter";
	public static final String FUNCTION_IS_IN_FENCE = "isInFence";

	public static final String CHANNEL_UNKNOWN = "NA";
	public static final String CHANNEL_EMULATOR = "OFFLINE_EMULATOR";
	public static final String CHANNEL_PC = "OFFLINE_PC";
	public static final String CHANNEL_PPC_PJ = "OFFLINE_WIN_MOBILE";
	public static final String CHANNEL_THIN_CLIENT = "ONLINE_DR";
	public static final String CHANNEL_ANDROID = "OFFLINE_ANDROID";
	public static final String CHANNEL_IOS = "OFFLINE_IOS";	

	
	
	/**
	 * Passes no questionnaire or result, so functions that use them get nulls, and any function
	 * that asks the provider for a DAO or logic object also gets null. Implicit multiplication is
	 * turned on only after initializeJEP, because initializeJEP turns it off; reversing the two
	 * lines would leave it off.
	 */
	public static void initializeSimpleJEP(JEP jep) {
		initializeJEP(jep, null, null, emptyDI());
		jep.setImplicitMul(true);
	}
	
	

	/**
	 * With a null questionnaire, the questionnaire id stays null; with a null result, the task id
	 * stays "- none -". Both values are handed to the functions when they are built, so a parser
	 * set up for one result keeps that result's task id until it is set up again. The di argument
	 * must not be null, because di.bl() and di.dao() are called directly.
	 */
	public static void initializeJEP(JEP jep, IBQuestionnaire IBQuestionnaire,
			IBResult IBResult, DependencyInjection di)
	{

		String questionnaireId = null;
		if(IBQuestionnaire != null)
			questionnaireId = IBQuestionnaire.getQuestionnaireId();
		
		String taskId = "- none -";
		// Standard functions are added first. JEP keeps functions in a table keyed by name, so a
		// later addFunction under an existing name replaces the earlier entry.
		jep.addStandardFunctions();
		// Turned off here for full setups; initializeSimpleJEP turns it back on afterwards.
		jep.setImplicitMul(false);
		
		if(IBResult != null)
		{
			taskId = IBResult.getCorrespondingTaskId();
		}
		
		jep.addFunction(FUNCTION_MACL, new MaclJepFunction(taskId, questionnaireId));
		// The name "acl" must stay the same as the lookup in updateFunctionsWithContext, which
		// casts the registered object back to ACLSelectFunction.
		jep.addFunction("acl", new ACLSelectFunction(taskId, IBQuestionnaire, IBResult, di.bl()));
		// The same parsing function is reachable under two names, "parseNumeric" and "num", each
		// backed by its own instance.
		jep.addFunction(FUNCTION_PARSENUMERIC, new ParseNumericJepFunction());
		jep.addFunction("num", new ParseNumericJepFunction());
		jep.addFunction("substr", new SubstringFunction());
		jep.addFunction("len", new StringLengthFunction());
		jep.addFunction("trim", new TrimFunction());
		jep.addFunction("lower", new LowerFunction());
		jep.addFunction("upper", new UpperFunction());
		jep.addFunction("contains", new ContainsFunction());
		jep.addFunction("match", new RegExFunction());
		jep.addFunction("splitcount", new SplitCountFunction());
		jep.addFunction("splitget", new SplitGetFunction());
		// di.dao() and di.bl() are called here at registration time. With the empty provider, the
		// task DAO, property DAO and dynamic chapter logic passed in are all null.
		jep.addFunction(FUNCTION_TASK_PARAM, new TaskParameterFunction(di.dao().taskDao(), di.dao().propertyDao(), IBResult, IBQuestionnaire, di.bl().dynamicChapterBL()));
		jep.addFunction(FUNCTION_EXISTS_PRESET_FOR_CHAPTER, new ExistsPresetForChapterFunction(di.dao().taskDao(), IBResult));
		jep.addFunction(FUNCTION_IS_IN_PRESET_CHAPTER, new IsInPresetChapter(IBQuestionnaire, IBResult, di.bl().dynamicChapterBL(), di.dao().taskDao()));
		jep.addFunction(FUNCTION_IS_IN_FENCE, new IsInFence());

		// These functions receive the whole provider or its logic part, not single DAOs, so they
		// fetch what they need from it when they run.
		jep.addFunction("counter", new CounterFunction(taskId, di.bl(), IBQuestionnaire, IBResult));
		jep.addFunction("iterationcount", new DynamicIterationCountFunction(di, IBQuestionnaire, IBResult));
		jep.addFunction("iterationindex", new IterationIndexFunction(di));
		jep.addFunction("presetcount", new PresetIterationCountFunction(di, IBQuestionnaire, IBResult));
		jep.addFunction("ep", new ElementPropertyFunction(di));
		jep.addFunction(FUNCTION_TODAY_PLUS_DAYS, new TodayPlusDays());
		jep.addFunction("auth", new AuthDataFunction(di));
		jep.addFunction("appcfg", new AppConfigFunction(di));
		jep.addFunction("value", new ResponseFunction(di));
		jep.addFunction("printnow", new PrintTimeFunction());
		jep.addFunction("code", new EmptyFunction());

		// Lets expressions name variables that were not declared beforehand; JEP adds them during
		// parsing instead of reporting an error.
		jep.setAllowUndeclared(true);
		
	}
	
	/**
	 * Changes the sub-context on the single "acl" instance held by this parser, so every later
	 * evaluation on the same parser uses the new id. If initializeJEP has not run on this parser,
	 * the lookup returns null and the call throws a NullPointerException. If something else is
	 * registered under "acl", the cast fails.
	 */
	public static void updateFunctionsWithContext(JEP jep, int contextId) 
	{
		ACLSelectFunction aclSelect = (ACLSelectFunction) jep.getFunctionTable().get("acl");
		aclSelect.setSubContextId(contextId);
	}



	/**
	 * Every call builds a new provider, and each bl(), dao() and model() call builds a new
	 * anonymous object. Every accessor on those objects returns null, so functions that use this
	 * provider get nulls instead of logic, DAO or survey objects.
	 */
	private static DependencyInjection emptyDI() {
		return new DependencyInjection() {

			@Override
			public ISurveyLogicProvider bl() {
				// All 27 logic accessors below return null.
				return new ISurveyLogicProvider() {
					
					@Override
					public AclBL aclBL() {
						return null;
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
						return null;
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
						return null;
					}

					@Override
					public ExpressionBL expressionBL() {
						return null;
					}

					@Override
					public GlobalVarBL globalVarBL() {
						return null;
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
					public QuestioningStateBL qningStateBL() {
						return null;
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
						return null;
					}

					@Override
					public SequenceBL sequenceBL() {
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
					public QuestioningSequenceGeneratorBL surveySequenceGeneratorBL() {
						return null;
					}

					@Override
					public SurveyStartBL surveyStartBL() {
						return null;
					}

					@Override
					public IMQuestTaskBL taskBL() {
						return null;
					}

					@Override
					public TreeBL treeBL() {
						return null;
					}

					@Override
					public ValidationBL validationBL() {
						return null;
					}
				};
			}

			@Override
			public ISurveyDaoProvider dao() {
				// All four DAO accessors return null. initializeJEP therefore passes null task and
				// property DAOs to the functions that take them.
				return new ISurveyDaoProvider() {
					
					@Override
					public IMQuestPropertiesDAO propertyDao() {
						return null;
					}
					
					@Override
					public IQuestionnaireDAO questionnaireDao() {
						return null;
					}
					
					@Override
					public IResultsDAO resultDao() {
						return null;
					}
					
					@Override
					public ITaskDAO taskDao() {
						return null;
					}
				};
			}

			@Override
			public ISurveyModelProvider model() {
				// The survey accessor returns null, so nothing that reads the model through this
				// provider gets a survey.
				return new ISurveyModelProvider() {
					
					@Override
					public Survey survey() {
						return null;
					}
				};
			}
		};
	}
	
}
