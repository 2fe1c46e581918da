/*
 * Resolves percent-delimited placeholders in task text. The two-argument constructor builds a
 * Hashtable with these entries: the task's name and questionnaire, its prefixed properties,
 * prefixed global variables, three localized timestamps and, when given, questionnaire result
 * counts. parse then hands the text and that table to the environment adaptor, which does the
 * substitution. The no-argument constructor leaves the table null until setParameterValues is
 * called.
 */
package de.dalvorio.mQuest.tasks;

import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.qnnaireInfo.QuestionnaireInfosTO;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class TaskParameterParser {
	public static final String DELIMETER = "%";
	/**
	 * Matches one name between single percent signs, made of letters, digits, underscore, hyphen
	 * or a literal pipe, e.g. %task_title%.
	 */
	public static final String TASK_PARAMETER_PATTERN = "[%]{1}[A-Za-z_0-9|-]+[%]{1}";

	private Hashtable parameterValues;
	
	public TaskParameterParser() {
	}
	
	public TaskParameterParser(IBTask task, QuestionnaireInfosTO questionnaireInfoTO) {
		parameterValues = mapTaskParameter(task, questionnaireInfoTO);
	}
	
	public String parse(String task) {
		String parsedTask = AbstractQuestioningBaseFactory.getInstance()
				.getQuestioningEnvAdaptor().parseTaskDetailParameters(task,
						parameterValues);
		return parsedTask;
	}

	public void setParameterValues(Hashtable parameterValues) {
		this.parameterValues = parameterValues;
	}
	
	/**
	 * Hashtable rejects null values, so the task name and questionnaire must be non-null, as must
	 * each property and global variable value; those values must also be Strings or the cast
	 * fails.
	 */
	private Hashtable mapTaskParameter(IBTask task, QuestionnaireInfosTO questionnaireInfos) {
		Hashtable mapping = new Hashtable();
		mapping.put(TaskParameter.TASK_TITLE, task.getName());
		mapping.put(TaskParameter.QNNAIRE_NAME, task.getQuestionnaire()); // qnnaire_name

		Hashtable taskProperties = task.getTaskParameter();
		if (taskProperties != null) {
			for (Enumeration keys = taskProperties.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				String value = (String) taskProperties.get(key);
				mapping.put(TaskParameter.TASK_PROPERTY_PREFIX + key, value);
			}
		}
		Hashtable globalVars = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().getGlobalVarValueConfig();
		if (globalVars != null) {
			for (Enumeration e = globalVars.keys(); e.hasMoreElements();) {
				String gvName = (String) e.nextElement();
				String gvValue = (String) globalVars.get(gvName);
				mapping.put(TaskParameter.GV_PREFIX + gvName, gvValue);
			}
		}
		
		IQuestioningEnvAdaptor questioningEnvAdaptor =
				AbstractQuestioningBaseFactory.getInstance().getQuestioningEnvAdaptor();
		String locale = AbstractQuestioningBaseFactory.getInstance().getMQuestPropertiesDAO().getApplicationLanguage();

		// Timestamps are taken as milliseconds since the epoch, so an unset 0 renders as the epoch
		// date in the application language.
		mapping.put(TaskParameter.TASK_START, questioningEnvAdaptor.formatDateTimeLocalized(locale, new Date(task.getStartTimestamp())));
		mapping.put(TaskParameter.TASK_DUE, questioningEnvAdaptor.formatDateTimeLocalized(locale, new Date(task.getDueTimestamp())));
		mapping.put(TaskParameter.TASK_END, questioningEnvAdaptor.formatDateTimeLocalized(locale, new Date(task.getEndTimestamp())));
		
		// Without questionnaire infos, the map holds only the name, questionnaire, properties,
		// globals and dates.
		if(questionnaireInfos != null) {
			mapping.put(TaskParameter.QNNAIRE_VERSION, String.valueOf(questionnaireInfos.getQuestionnaireVersion()));
			mapping.put(TaskParameter.FINISHED_RESULT_COUNT, String.valueOf(questionnaireInfos.getNumberOfCompletedResults()));
			// Writes completed plus to-review over completed, e.g. 5 completed and 2 to review
			// give 7/5.
			mapping.put(TaskParameter.FINISHED_RESULT_COUNT_TO_REVIEWED_RESULT_COUNT, 
					String.valueOf(questionnaireInfos.getNumberOfCompletedResults()+questionnaireInfos.getNumberOfResultsToReview()) + "/" + String.valueOf(questionnaireInfos.getNumberOfCompletedResults()));
			mapping.put(TaskParameter.CANCELED_RESULT_COUNT, String.valueOf(questionnaireInfos.getNumberOfCanceledResults()));
			mapping.put(TaskParameter.PAUSED_RESULT_COUNT, String.valueOf(questionnaireInfos.getNumberOfPausedResults()));
			mapping.put(TaskParameter.TEMP_RESULT_COUNTER, String.valueOf(questionnaireInfos.getTemporaryLocalCounter()));
			mapping.put(TaskParameter.UNSYNCHRONIZED_MEDIA_DATA_INDICATOR, String.valueOf(questionnaireInfos.getUnsynchronizedMediaData()));
		}
		return mapping;
	}
}
