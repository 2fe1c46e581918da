package de.dalvorio.mQuestSurvey.dao.migration;

import android.content.Context;

/**
 * This interface contains basic methods for migration approaches (affected after an application update).
 * 
 * @see AbstractMQuestMigration
 */
public interface IMQuestMigration {
		
	/**
	 * Indicates if a migration is necessary and not performed yet.
	 * 
	 * @param ctx of the running application
	 * @return true, if a migration is necessary
	 */
	public boolean isMigrationNecessary(Context ctx);

	/**
	 * Stores in the preferences, that the migration has been performed - important to avoid multiple executions.
	 * 
	 * @param ctx of the running application
	 */
	public void storeMigrationPerformed(Context ctx);
	
	/**
	 * Handles a migration error - informs the listener about the error.
	 * 
	 * @param migrationName
	 * @param ctx of the running application
	 */
	public void handleMigrationError(String migrationName, Context ctx);
	
	/**
	 * Handles the necessary data migration and returns true if the migration
	 * has been successful.
	 * 
	 * @param ctx of the running application
	 * @return true if the migration has been successful
	 */
	public boolean performDataMigration(Context ctx);
}
