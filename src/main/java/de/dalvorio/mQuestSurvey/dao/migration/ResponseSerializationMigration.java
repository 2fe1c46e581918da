/*
 * Rewrites how stored responses are serialized by calling ResultsSQLiteDaoImpl inside a
 * transaction, guarded by a preference flag. performDataMigration reads the chapter migration flag
 * through the context saved by isMigrationNecessary. The check must therefore run on this instance
 * first, and the manager's migrate does that.
 */
package de.dalvorio.mQuestSurvey.dao.migration;

import android.content.Context;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.EventLog;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuestSurvey.context.MQuest;
import de.dalvorio.mQuestSurvey.dao.ResultsSQLiteDaoImpl;
import de.dalvorio.mQuestSurvey.utils.MQuestPreferences;

public class ResponseSerializationMigration extends AbstractMQuestMigration implements IMQuestMigration
{
	/**
	 * Set by isMigrationNecessary and read by performDataMigration; it stays null until the check
	 * has run.
	 */
	private Context mContext;

	private final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory
				.getLoggingAdaptor("de.dalvorio.mQuestSurvey.dao.migration.ResponseSerializationMigration");

	public ResponseSerializationMigration(IMQuestMigrationListener listener)
	{
		super(listener);
	}

	@Override
	public boolean isMigrationNecessary(Context context)
	{
		mContext = context;
		boolean migrationSucessfull = new MQuestPreferences().getPreferenceValue(context, "responseSerializationMigrationPerformed", false);
		return !migrationSucessfull;
	}

	@Override
	public void storeMigrationPerformed(Context context)
	{
		new MQuestPreferences().setPreferenceValue(context, "responseSerializationMigrationPerformed", true);
	}

	@Override
	public void handleMigrationError(String error, Context context)
	{
		super.handleMigrationError(error, context);
	}

	/**
	 * This method migrates the serialization of the stored responses; it only runs once the chapter migration has been performed
	 */
	@Override
	public boolean performDataMigration(Context context)
	{
		// When the chapter flag is false, nothing is migrated and true is still returned.
		if (new MQuestPreferences().getPreferenceValue(mContext, "chapterMigrationPerformed", false))
		{
			IMQuestTransactionManager transactionMgr = MQuest.getInstance(context).getBaseFactory().getMQuestTransactionManager();
			transactionMgr.startTansaction();

			try
			{
				new ResultsSQLiteDaoImpl().migrateResponseSerialization();

				EventLog.log("Data (Response-Serialization) successfully migrated!");
				transactionMgr.setTransactionSuccessful();
			}
			catch (Throwable e)
			{
				log.error("Error while migrating response-serialization!", e);
				// Returning from inside the catch still runs the finally block, so the transaction
				// ends without being marked successful.
				return false;
			}
			finally
			{
				transactionMgr.endTransaction();
			}
		}

		return true;
	}
}
