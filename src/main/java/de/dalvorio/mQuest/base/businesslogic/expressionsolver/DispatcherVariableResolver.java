/*
 * Maps a formula variable name to the resolver that evaluates it: getVarResolver4Var checks exact
 * names first and name prefixes after, and solveVar calls the chosen resolver with the same name.
 * Resolvers are built on each call, mostly from the questionnaire, result, sub-context, question
 * id and dependency container captured at construction; custom plugin modules come from the
 * questioning base factory instead. Many exact-name variables are served only while the
 * expression_ext configuration flag is set. A name that no branch accepts yields null, which
 * solveVar turns into a logged IllegalStateException.
 */
package de.dalvorio.mQuest.base.businesslogic.expressionsolver;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;

public class DispatcherVariableResolver implements IVariableResolver
{
	private static IMQuestLoggingAdaptor cat = AbstractLoggingAdaptorFactory.getLoggingAdaptor(DispatcherVariableResolver.class.getName());
	
	private final IBQuestionnaire qnnaire;
	private final IBResult result;
	private final int subContextId;
	private final int questionId; // current question
	
	private DependencyInjection di;
	
	public DispatcherVariableResolver(IBQuestionnaire questionnaire, IBResult result, int subContextId, int questionId, DependencyInjection di)
	{
		this.qnnaire=questionnaire;
		this.result=result;
		this.subContextId=subContextId;
		this.questionId=questionId;
		this.di=di;
	}

	public IVariableResolver getVarResolver4Var(String var)
	{
		if (var==null)
		{
			cat.error("var in formula is null");
			throw new IllegalStateException();
		}
		
		
		// "QV" must be tested before "Q", because every "QV..." name also starts with "Q" and
		// would otherwise go to QuestVarResolver.
		if (var.startsWith("QV"))
			return new QuotaFormulaVariableResolver(qnnaire, di.dao().propertyDao(), di.dao().resultDao());
		
		if (var.startsWith("Q"))
			return new QuestVarResolver(qnnaire, result, subContextId, di);
		
		// a known variable that is disabled falls through to the prefix checks below
		if (var.equals("DSLR") || var.equals("DSLRM") || var.equals("DSLRH"))
		{
			if (MQuestConfiguration.expression_ext)
				return new DurationSinceLastResultVarResolver(qnnaire, result, di.dao().resultDao());
		}
		else if (var.equals("RC"))
		{
			if (MQuestConfiguration.expression_ext)
				return new ResultCountVarResolver(result.getCorrespondingTaskId(), qnnaire);	
		}
		else if (var.equals("TODAY"))
		{
			if (MQuestConfiguration.expression_ext)
				return new TodayDateResolver();
		}
		else if (var.equals("LANGUAGE"))
		{
			// Example with expression_ext off: LANGUAGE falls through to the "L" prefix test and
			// resolves to 0.0, whereas DSLR matches no prefix and ends as null.
			if (MQuestConfiguration.expression_ext)
				return new LanguageResolver(qnnaire, di.dao().propertyDao());
		}
		else if (var.equals("TIME"))
		{
			if (MQuestConfiguration.expression_ext)
				return new CurrentTimeResolver();
		}
		else if (var.equals("TIMESTAMP"))
		{
			if (MQuestConfiguration.expression_ext)
				return new TimestampResolver();
		}
		else if (var.equals("DEVICE"))
		{
			if (MQuestConfiguration.expression_ext)
				return new DeviceResolver();
		}
		else if ("APP_VERSION".equals(var))
		{
			if (MQuestConfiguration.expression_ext)
				return new AppVersionResolver();
		}
		else if (var.equals("BATTERY"))
		{
			if (MQuestConfiguration.expression_ext)
				return new DeviceBatteryStatusResolver();
		}
		else if (var.equals("CHANNEL"))
		{
			// CHANNEL is served whatever the expression_ext flag says.
			return new EnvironmentResolver();
		}
		else if (var.equals("FIA6"))
		{
			if (MQuestConfiguration.expression_ext)
				return new FirstInterviewOfDayResolver(6, result.getCorrespondingTaskId(), qnnaire.getQuestionnaireId(), di.dao().resultDao());
		}
		else if (var.equals("DSRS"))
		{
			if (MQuestConfiguration.expression_ext)
				return new DurationSinceResultStartedResolver(result);
		}
		else
		{
			// Reached only for names that none of the exact checks above matched; if nothing in
			// this branch matches either, control continues to the prefix checks.
			if (var.equals("INSTOPIDX") || var.equals("OUTSTOPIDX") || var.equals("CURRENTSTOPIDX"))
			{
				return new TrafficVarResolver(qnnaire.getQuestionnaireId(), result.getPersistId(), di.dao().propertyDao());
			}
			
			// questioning progress
			if (var.equals("PROGRESS"))
			{
				return new QuestioningProgressVarResolver(result, qnnaire, questionId);
			}
			
			// task variables
			if (TaskAttributeResolver.isTaskVariable(var)) 
			{
				return new TaskAttributeResolver(di.dao().taskDao(), di.dao().propertyDao().getApplicationLanguage(), result);
			}
			
			// custom variables plugins
			AbstractCustomVariableResolver cvr[] = AbstractQuestioningBaseFactory.getInstance().getCustomFormulaVariableResolverModules();
			// A plugin is chosen by exact equality with its descriptor name, and the first match
			// wins. Before it is returned, it is given the current questionnaire, result, question
			// id and the expression and response-value logic, so its solveVar works against this
			// context.
			if(cvr != null)
			{
				for(int i=0;i<cvr.length;i++)
					if(var.equals(cvr[i].getVarResolverDescriptorName()))
					{
					  	cvr[i].setBQuestionnaire(qnnaire);
					  	cvr[i].setBResult(result);
					  	cvr[i].setQuestionId(questionId);
					  	cvr[i].setExpressionBL(di.bl().expressionBL());
					  	cvr[i].setResponseValueBL(di.bl().responseValueBL());
					  	return cvr[i];
					}
			}
		}
		
		// Any name starting with "G" lands here, but the solver accepts only the "G_" form and
		// throws for others such as "GX".
		if (var.startsWith("G"))
		{
			return new GVFormulaVariableSolver(result, di.dao().propertyDao());
		}
		
		// Because the "L" test is the else-branch of this one, an "A..." name with expression_ext
		// off skips it and ends as null, e.g. APP_VERSION.
		if (var.startsWith("A"))
		{
			if (MQuestConfiguration.expression_ext)
				return new ACLFormulaVariableSolver(qnnaire, this.result, this.subContextId, this.questionId, di);
		}
		else if (var.startsWith("L"))
		{
			return new ZeroVariableResolver();
		}
		
		return null;
	}
	
	
	/**
	 * Throws IllegalStateException for a null name (via getVarResolver4Var) or an unresolvable
	 * one. Otherwise it returns whatever the chosen resolver yields, for example a Double or a
	 * String.
	 */
	public Object solveVar(String var)
	{
		IVariableResolver resolver = getVarResolver4Var(var);
		if (resolver==null)
		{
			cat.error("variable "+var+" is not defined!");
			throw new IllegalStateException();
		}
		
		return resolver.solveVar(var);
	}
	
	
	// zero variable resolver
	public class ZeroVariableResolver implements IVariableResolver
	{
		/**
		 * Always 0.0, whatever the name; used for "L..." names that no exact check claimed.
		 */
		public Object solveVar(String var)
		{
			return new Double("0");
		}
	}
	
}
