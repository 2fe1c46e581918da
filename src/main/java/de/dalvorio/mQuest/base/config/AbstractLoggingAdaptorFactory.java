/*
 * Static shortcuts that obtain logging adaptors by asking the factory set through
 * AbstractQuestioningBaseFactory for one. Each call therefore fails until that factory has been
 * set.
 */
package de.dalvorio.mQuest.base.config;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;

public abstract class AbstractLoggingAdaptorFactory {

	private static final String SURVEY_EVENT_LOGGER = "MQuestEventLogger";
	
	/**
	 * Uses the class's fully qualified name as the logger name.
	 */
	public static IMQuestLoggingAdaptor get(Class clazzP) {
		return AbstractQuestioningBaseFactory.getInstance().getLoggingAdaptor(
				clazzP.getName());
	}

	public static IMQuestLoggingAdaptor getLoggingAdaptor(String loggerNameP)
	{
		return AbstractQuestioningBaseFactory.getInstance().getLoggingAdaptor(loggerNameP);
	}
	
	
	/**
	 * All callers share one logger, selected by the fixed SURVEY_EVENT_LOGGER name.
	 */
	public static IMQuestLoggingAdaptor getSurveyEventLoggingAdapter() {
		return AbstractQuestioningBaseFactory.getInstance().getLoggingAdaptor(SURVEY_EVENT_LOGGER);
	}
	
}
