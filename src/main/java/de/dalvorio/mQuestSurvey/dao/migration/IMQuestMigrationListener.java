package de.dalvorio.mQuestSurvey.dao.migration;

import android.content.Context;

/**
 * Informs during an the process of the data migration about important events.
 * 
 * @see IMQuestMigration
 */
public interface IMQuestMigrationListener {
	
	/**
	 * Is called, while something is going wrong.
	 * 
	 * @param migrationClass which causes the error
	 * @param ctx of the application
	 */
	public void onMigrationError(String migrationClass, Context ctx);

	/**
	 * Is called, if all migrations are finished.
	 * 
	 * @param ctx of the application
	 */
	public void onMigrationFinished(Context ctx);
}
