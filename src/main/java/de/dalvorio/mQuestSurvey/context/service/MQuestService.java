package de.dalvorio.mQuestSurvey.context.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.adaptor.EnvAdapterInterface;
import de.dalvorio.mQuest.core.config.QuestioningBaseDefaultFactory;
import de.dalvorio.mQuestSurvey.adaptor.EnvAdaptorAndroidImpl;
import de.dalvorio.mQuestSurvey.context.MQuestConfigurationInitializer;
import de.dalvorio.mQuestSurvey.context.MQuestContextConfiguration;
import de.dalvorio.mQuestSurvey.dao.adapter.SQLiteDbAccess;
import de.dalvorio.mQuestSurvey.dao.migration.IMQuestMigrationListener;
import de.dalvorio.mQuestSurvey.dao.migration.MQuestMigrationManager;
import de.dalvorio.mQuestSurvey.logging.MQuestAndroidLoggingAdaptor;
import de.dalvorio.mQuestSurvey.ui.commands.BackendThread;

/**
 * Sets up the mQuest runtime of the app (environment, logging, base factory, environment adaptor, database,
 * configuration, command thread) and runs the pending data migrations. Plain object created by {@code MQuest},
 * not an Android service.
 * <p>
 * {@link #start()} works synchronously (afterwards the factory and the DAOs can be used) except for the data
 * migrations, which run on a background thread. The listener learns the states ({@link MQuestServiceState}) and,
 * after RUNNING, the outcome of the migrations; all its callbacks are posted to the main thread.
 */
public class MQuestService {

    private static final String LOG_TAG = "MQuestService";

    private static final String MIGRATION_THREAD_NAME = "mQuest Migration Thread";

    private enum MigrationOutcome {
        PENDING, FINISHED, FAILED
    }

    private final Context appContext;
    private final MQuestContextConfiguration configuration;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private IMQuestServiceListener listener;
    private volatile MQuestServiceState serviceState = MQuestServiceState.STOPPED;

    private MigrationOutcome migrationOutcome = MigrationOutcome.PENDING;
    private String migrationError;
    private boolean migrationOutcomeDispatched = false;

    public MQuestService(Context appContext, MQuestContextConfiguration configuration, IMQuestServiceListener listener) {
        this.appContext = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        this.configuration = configuration;
        this.listener = listener;
    }

    public MQuestServiceState getServiceState() {
        return serviceState;
    }

    /**
     * Sets the observer. A new observer is told the current state and a migration outcome already reached.
     */
    public synchronized void setListener(IMQuestServiceListener listener) {
        this.listener = listener;
        this.migrationOutcomeDispatched = false;
        if (listener != null && serviceState != MQuestServiceState.STOPPED) {
            postStateChanged(listener, serviceState);
        }
        dispatchMigrationOutcome();
    }

    /**
     * Starts mQuest. Does nothing if the service is already starting or running.
     *
     * @throws IllegalStateException if a start step fails (the state is then FAILED)
     */
    public void start() {
        synchronized (this) {
            if (serviceState == MQuestServiceState.STARTING || serviceState == MQuestServiceState.RUNNING) {
                return;
            }
            setServiceState(MQuestServiceState.STARTING);
        }

        try {
            // a. runtime environment: Android (otherwise the applet adaptors are looked for)
            System.setProperty("mQuestEnv", String.valueOf(AbstractQuestioningBaseFactory.ANDROID));

            // b. log file, before the first logger is created
            MQuestAndroidLoggingAdaptor.setupLogFileConfig(appContext);

            // c. base factory (DAOs, logger, ... by class name from assets/MQuestBaseConfig.properties)
            AbstractQuestioningBaseFactory.setAbstractMQuestBaseConfigFactory(createBaseFactory());

            // d. environment adaptor
            EnvAdapterInterface envAdaptor = AbstractEnvAdaptorFactory.getInstance();
            if (!(envAdaptor instanceof EnvAdaptorAndroidImpl)) {
                throw new IllegalStateException("The Android environment adaptor could not be loaded: " + envAdaptor);
            }
            ((EnvAdaptorAndroidImpl) envAdaptor).setApplicationContext(appContext);
            ((EnvAdaptorAndroidImpl) envAdaptor).setConfiguration(configuration);

            // e. database (created lazily by the first DAO call)
            SQLiteDbAccess.initDatabaseContext(appContext);

            // f. core and platform configuration
            MQuestConfigurationInitializer.initCoreConfiguration();
            MQuestConfigurationInitializer.initPlatformConfiguration(appContext);

            // g. command thread
            BackendThread.getInstance();
        } catch (Exception | LinkageError e) {
            Log.e(LOG_TAG, "mQuest could not be started", e);
            synchronized (this) {
                setServiceState(MQuestServiceState.FAILED);
            }
            throw new IllegalStateException("mQuest could not be started", e);
        }

        // h. pending data migrations, off the UI thread
        startMigrations();

        // i. running
        synchronized (this) {
            setServiceState(MQuestServiceState.RUNNING);
            dispatchMigrationOutcome();
        }
    }

    private AbstractQuestioningBaseFactory createBaseFactory() throws ReflectiveOperationException {
        Class<? extends QuestioningBaseDefaultFactory> factoryClass =
                configuration != null ? configuration.getBaseFactoryClass() : null;
        if (factoryClass == null) {
            factoryClass = QuestioningBaseDefaultFactory.class;
        }
        return factoryClass.getDeclaredConstructor().newInstance();
    }

    private void startMigrations() {
        final IMQuestMigrationListener migrationListener = new IMQuestMigrationListener() {

            @Override
            public void onMigrationError(String migrationClass, Context ctx) {
                setMigrationOutcome(MigrationOutcome.FAILED, migrationClass);
            }

            @Override
            public void onMigrationFinished(Context ctx) {
                setMigrationOutcome(MigrationOutcome.FINISHED, null);
            }
        };

        Thread migrationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new MQuestMigrationManager(appContext, migrationListener).migrate();
                } catch (Throwable t) {
                    Log.e(LOG_TAG, "Data migration failed", t);
                    migrationListener.onMigrationError(t.toString(), appContext);
                }
            }
        }, MIGRATION_THREAD_NAME);
        migrationThread.start();
    }

    private synchronized void setMigrationOutcome(MigrationOutcome outcome, String error) {
        if (migrationOutcome != MigrationOutcome.PENDING) {
            // only the first outcome counts
            return;
        }
        migrationOutcome = outcome;
        migrationError = error;
        dispatchMigrationOutcome();
    }

    /**
     * Reports the migration outcome once the service is RUNNING, the outcome is known and a listener is set.
     * Called with the monitor held, so state and outcome callbacks are posted in order.
     */
    private void dispatchMigrationOutcome() {
        final IMQuestServiceListener currentListener = listener;
        if (currentListener == null || migrationOutcomeDispatched
                || serviceState != MQuestServiceState.RUNNING || migrationOutcome == MigrationOutcome.PENDING) {
            return;
        }
        migrationOutcomeDispatched = true;

        final boolean finished = migrationOutcome == MigrationOutcome.FINISHED;
        final String error = migrationError;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finished) {
                    currentListener.onMigrationFinished(appContext);
                } else {
                    currentListener.onMigrationError(error, appContext);
                }
            }
        });
    }

    /**
     * Called with the monitor held.
     */
    private void setServiceState(MQuestServiceState state) {
        serviceState = state;
        if (listener != null) {
            postStateChanged(listener, state);
        }
    }

    private void postStateChanged(final IMQuestServiceListener target, final MQuestServiceState state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                target.onServiceStateChanged(state);
            }
        });
    }
}
