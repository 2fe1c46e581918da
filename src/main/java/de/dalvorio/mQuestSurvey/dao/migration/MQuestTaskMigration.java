/*
 * Moves data from a questionnaire-based layout to a task-based one: for every questionnaire it
 * generates and stores a dummy task, points the questionnaire's stored results and media at that
 * task, and moves its local counter from the questionnaire name to the task id. The need check
 * looks for any questionnaire without tasks, and it stores the done flag in preferences as soon as
 * none is found, so later checks skip the lookups. All of this work runs while one transaction is
 * open. Any failure returns false, and the manager then calls handleMigrationError.
 */
package de.dalvorio.mQuestSurvey.dao.migration;

import android.content.Context;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.businesslogic.impl.LocalCounter;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBResults;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.adaptor.MediaEnvAdaptorInterface;
import de.dalvorio.mQuest.tasks.TaskTransferObject;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.utils.MQuestPreferences;

public class MQuestTaskMigration extends AbstractMQuestMigration implements IMQuestMigration
{
	private final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor("de.dalvorio.mQuestSurvey.dao.MQuestTaskMigration");

	public MQuestTaskMigration(IMQuestMigrationListener listener)
	{
		super(listener);
	}

	@Override
	public boolean isMigrationNecessary(Context context)
	{
		boolean migrationNeeded = false;

		MQuestPreferences prefs = new MQuestPreferences();

		// The DAO lookups run only while the flag is unset; once it is set, the method returns
		// false without touching the database.
		if (!prefs.getPreferenceValue(context, "qnToTaskMigrationPerformed", false))
		{
			String[] questionnaires = MQuest.getInstance(context).getBaseFactory().getQnnaireDAO().getQuestionnaireList();

			migrationNeeded = false;

			for (String questionnaire : questionnaires)
			{
				// A questionnaire with zero tasks means the migration is still pending, and the
				// first such questionnaire ends the loop. With no questionnaires at all, the
				// result stays false.
				migrationNeeded = MQuest.getInstance(context).getBaseFactory().getTaskDAO().loadTaskForQuestionnaire(questionnaire, null).length == 0;

				if (migrationNeeded)
					break;
			}
		}

		// Storing the flag here, when nothing is needed, means a database that already has tasks
		// for every questionnaire is never checked again.
		if (!migrationNeeded)
			prefs.setPreferenceValue(context, "qnToTaskMigrationPerformed", true);

		return migrationNeeded;
	}

	@Override
	public void storeMigrationPerformed(Context context)
	{
		MQuestPreferences preferences = new MQuestPreferences();
		preferences.setPreferenceValue(context, "qnToTaskMigrationPerformed", true);
	}

	@Override
	public void handleMigrationError(String error, Context context)
	{
		super.handleMigrationError(error, context);
	}

	/**
	 * Creates a dummy task for each questionnaire and assigns the already existing results of the questionnaire to it
	 */
	@Override
	public boolean performDataMigration(Context context)
	{
		// Initialize mQuest configuration
		MQuestConfiguration.initializeConfig(MQuest.getInstance(context).getBaseFactory().getMQuestPropertiesDAO());

		boolean success = false;
		IMQuestTransactionManager transactionMgr = MQuest.getInstance(context).getBaseFactory().getMQuestTransactionManager();
		// setTransactionSuccessful is reached only after every questionnaire has been processed.
		// An exception in any one of them skips it before endTransaction runs in the finally
		// block.
		transactionMgr.startTansaction();
		try
		{
			String[] questionnaires = MQuest.getInstance(context).getBaseFactory().getQnnaireDAO().getQuestionnaireList();

			for (String questionnaire : questionnaires)
			{
				// Generate task for specific qn
				TaskTransferObject task = MQuest.getInstance(context).getBaseFactory().getMQuestTaskBL()
							.generateDummyTask(questionnaire);
				// The task is stored first, because the results and media re-pointed below
				// reference its id.
				MQuest.getInstance(context).getBaseFactory().getTaskDAO().storeGeneratedTask(task);

				// If available assign questionnaire to pre-existing results
				assignResultsOfQnToTask(context, task);

				// Transfer local-Count of questionnaire to task
				updateLocalCounter(task);
			}

			EventLog.log("Data (Tasks) successfully migrated!");
			success = true;
			transactionMgr.setTransactionSuccessful();
		}
		catch (Throwable e)
		{
			// Any Throwable, including Errors, is logged and turned into a false result instead of
			// reaching the manager.
			log.error("Error while migrating questionnaire to task", e);
			success = false;
		}
		finally
		{
			transactionMgr.endTransaction();
		}

		return success;
	}

	/**
	 * method Transfers the localCount of the questionnaire to a task.
	 *
	 * @param task
	 */
	private void updateLocalCounter(TaskTransferObject task)
	{
		// Example: if the counter keyed by the questionnaire name holds 17, the counter keyed by
		// the task id is set to 17, and the questionnaire-keyed counter is removed.
		LocalCounter c_questionnaire = LocalCounter.getLocalCounter(task.getQuestionnaireName());
		int qnCounter = c_questionnaire.getLocalCount();

		LocalCounter.removeLocalCounter(task.getQuestionnaireName());

		LocalCounter c_task = LocalCounter.getLocalCounter(task.getId());
		c_task.setLocalCount(qnCounter);
	}

	/**
	 * method Assigns the Results of the questionnaire to the task which was generated from the questionnaire
	 *
	 * @param task
	 */
	private void assignResultsOfQnToTask(Context context, TaskTransferObject task)
	{
		String questionnaireName = task.getQuestionnaireName();
		IResultsDAO resultDAO = MQuest.getInstance(context).getBaseFactory().getResultsDAO();
		IBResults results = resultDAO.getResults(questionnaireName);
		// If the questionnaire has no results, or the results carry no id array, media linking is
		// skipped too, because it sits inside this block.
		if (results != null && results.getResultIds() != null)
		{
			int[] resultIdentifiers = results.getResultIds();
			IBResult result = null;
			for (int i = 0; i < resultIdentifiers.length; i++)
			{
				// Each result is loaded, tagged with the task id and written back under the same
				// questionnaire name.
				result = resultDAO.getResult(resultIdentifiers[i]);
				result.setCorrespondingTaskId(task.getId());
				resultDAO.storeResult(result, questionnaireName);
			}

			// Assign mediaEntries to task instead of questionnaire
			MediaEnvAdaptorInterface adaptor = AbstractEnvAdaptorFactory.getMediaAdapter();
			String[] mediaIds = adaptor.getAllMediaForQuestionnaire(questionnaireName);
			for (String mediaId : mediaIds)
				adaptor.linkMediaToTask(mediaId, task.getId());
		}
	}

}
