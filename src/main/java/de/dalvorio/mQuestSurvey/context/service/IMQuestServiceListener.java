package de.dalvorio.mQuestSurvey.context.service;

import android.content.Context;

import de.dalvorio.mQuestSurvey.dao.migration.IMQuestMigrationListener;

/**
 * Observer of the {@link MQuestService} (the launcher activity or a host app), registered by
 * {@code MQuest.setServiceListener}. All methods are called on the main thread.
 * <p>
 * Order: {@link #onServiceStateChanged} with STARTING, then RUNNING (or FAILED); after RUNNING exactly one of
 * {@link #onMigrationFinished(Context)} or {@link #onMigrationError(String, Context)}. A listener registered later
 * gets the current state and an outcome which has already been reached immediately.
 */
public interface IMQuestServiceListener extends IMQuestMigrationListener {

    /**
     * @param state the new state of the service
     */
    void onServiceStateChanged(MQuestServiceState state);

    /**
     * All pending data migrations are done (or none were needed): mQuest is ready for use.
     *
     * @param ctx the application context
     */
    @Override
    void onMigrationFinished(Context ctx);

    /**
     * A data migration (or the backup before the migrations) failed.
     *
     * @param migrationClass the error message or the name of the failed migration (may be null)
     * @param ctx the application context
     */
    @Override
    void onMigrationError(String migrationClass, Context ctx);
}
