package de.dalvorio.mQuestSurvey.context.service;

/**
 * States of the {@link MQuestService}.
 *
 * <pre>
 * STOPPED --start()--> STARTING --(start steps done)--> RUNNING
 *                          |
 *                          +--(a start step failed)--> FAILED
 * </pre>
 *
 * The data migrations run in the background while the service is RUNNING; their outcome is reported by
 * {@link IMQuestServiceListener#onMigrationFinished} / {@link IMQuestServiceListener#onMigrationError}.
 */
public enum MQuestServiceState {

    /** not started (yet) */
    STOPPED,

    /** environment, base factory, database, configuration and backend thread are being set up */
    STARTING,

    /** set up: factory, DAOs and commands can be used; the data migrations run (or ran) in the background */
    RUNNING,

    /** the set up failed, mQuest cannot be used */
    FAILED
}
