package de.dalvorio.mQuestSurvey.dao.migration;

import android.content.Context;

import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuestSurvey.utils.StorageUtils;

/**
 * The <code>MQuestMigrationManager</code> runs all data migrations that are still pending.
 */
public class MQuestMigrationManager
{

	// -------------------------------------------------------------------------
	// Fields

	private Context context;

	private IMQuestMigrationListener listener;

	// -------------------------------------------------------------------------
	// Constructors

	public MQuestMigrationManager(Context context, IMQuestMigrationListener listener)
	{
		this.context = context;
		this.listener = listener;
	}

	// -------------------------------------------------------------------------
	// Methods

	public IMQuestMigrationListener getListener()
	{
		return listener;
	}

	public void setListener(IMQuestMigrationListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Main-Method to execute all migration scripts
	 */
	public void migrate()
	{
		// Array order is execution order, so each migration sees the data left by those listed
		// before it.
		IMQuestMigration[] migrations = new IMQuestMigration[] {
					new MQuestTaskMigration(listener),
					new ResponseSerializationMigration(listener),
					new MQuestChapterMigration(listener),
					new ApplicationPasswordEncryptionMigration(listener),
					new PasswordEncriptionMigration(listener),
					new ShowcaseProfileMigration(listener),
					new MediaStoragePathMigration(listener),
					new ImageQualityMigration(listener) };

		if (isMigrationRequired(migrations))
		{
			// Without writable external storage no backup is made and the migrations still run.
			if (StorageUtils.isExternalStorageWritable())
			{
				// if external storage is available, backup mQuest content
				String error = AbstractEnvAdaptorFactory.getInstance().backupMQuestData("Backup");
				if (error != null && listener != null)
				{
					listener.onMigrationError(error, context);
					return;
				}
			}

			// execute all necessary migration scripts
			for (IMQuestMigration migration : migrations)
			{
				if (migration.isMigrationNecessary(context))
				{
					// The first failure stops the run without calling onMigrationFinished.
					// Migrations that already finished are flagged, so the next run resumes at the
					// failed one.
					if (!migration.performDataMigration(context))
					{
						migration.handleMigrationError(null, context);
						return;
					}

					migration.storeMigrationPerformed(context);
				}
			}
		}

		// Also reached when no migration is pending.
		if (listener != null)
			listener.onMigrationFinished(context);
	}

	/**
	 * Check if migration is necessary by loping through all migration scripts and check if migration get triggered
	 *
	 * @param migrations
	 *            Array of migration objects
	 * @return True migration necessary
	 */
	private boolean isMigrationRequired(IMQuestMigration[] migrations)
	{
		boolean migrationNeeded = false;

		// The || short-circuits, so once one migration is pending the remaining checks and their
		// side effects are skipped here. The loop in migrate() calls each check again.
		for (IMQuestMigration migration : migrations)
			migrationNeeded = migrationNeeded || migration.isMigrationNecessary(context);

		return migrationNeeded;
	}
}
