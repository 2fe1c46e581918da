package de.dalvorio.mQuestSurvey.dao.migration;

import android.content.Context;

/**
 * This is a basic class for migration approaches (affected after an application update).
 * 
 * @see IMQuestMigration
 */
public class AbstractMQuestMigration implements IMQuestMigration {

	/** Informs during an the process of the data migration about important events. **/
	private final IMQuestMigrationListener listener;
	
	/**
	 * Constructor.
	 * 
	 * @param listener is responsible to inform during the migration about events
	 */
	public AbstractMQuestMigration(IMQuestMigrationListener listener) {
		super();	
		this.listener = listener;
	}
	
	/**
	 * Indicates if a migration is necessary and not performed yet.
	 * 
	 * @param ctx of the running application
	 * @return false
	 * @see IMQuestMigration#isMigrationNecessary(Context)
	 */
	public boolean isMigrationNecessary(Context ctx) {
		// The default reports nothing to migrate, so a subclass that does not override this is
		// never run.
		return false;
	}
	
	/**
	 * Stores in the preferences, that the migration has been performed - important to avoid multiple executions.
	 * 
	 * @param ctx of the running application
	 * @see IMQuestMigration#storeMigrationPerformed(Context)
	 */
	public void storeMigrationPerformed(Context ctx) {
		//do nothing (is overwritten in the implementation)
	}
	
	/**
	 * Handles a migration error - informs the listener about the error.
	 * 
	 * @param migrationName
	 * @param ctx of the running application
	 */
	public void handleMigrationError(String migrationName, Context ctx) {
		// A null listener is allowed; the error is then not passed on anywhere from here.
		if (listener != null) {
			listener.onMigrationError(migrationName, ctx);	
		}
	}
	
	/**
	 * Handles the necessary data migration and returns true if the migration
	 * has been successful.
	 * 
	 * @param ctx of the running application
	 * @return true if the migration has been successful
	 */
	public boolean performDataMigration(Context ctx) {
		// The default reports failure, so a subclass that runs must override this to report
		// success.
		return false;
	}
}
