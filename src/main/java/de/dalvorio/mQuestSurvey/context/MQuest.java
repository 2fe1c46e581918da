/*
 * Process-wide entry point that owns the MQuestService and the context configuration. The
 * configuration and the service listener live in static fields so they can be set before the
 * singleton exists; getInstance then builds the service with them and starts it. Callers who want
 * a custom setup must call configure before getInstance or getConfiguration, because the first
 * configuration created, default or custom, is kept. initializeForBackgroundMode is a separate
 * static path that wires up the factory, the environment adaptor and the database without creating
 * the service.
 */
package de.dalvorio.mQuestSurvey.context;

import android.content.Context;

import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.config.MQuestConfiguration;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.config.QuestioningBaseDefaultFactory;
import de.dalvorio.mQuestSurvey.adaptor.EnvAdaptorAndroidImpl;
import de.dalvorio.mQuestSurvey.branding.MQuestBrandingConfiguration;
import de.dalvorio.mQuestSurvey.context.module.IMQuestModule;
import de.dalvorio.mQuestSurvey.context.service.IMQuestServiceListener;
import de.dalvorio.mQuestSurvey.context.service.MQuestService;
import de.dalvorio.mQuestSurvey.context.service.MQuestServiceState;
import de.dalvorio.mQuestSurvey.dao.adapter.SQLiteDbAccess;
import de.dalvorio.mQuestSurvey.ui.activities.MQuestInitializeActivity;
import de.dalvorio.mQuestSurvey.ui.activities.PreStartScreenActivity;

public class MQuest {

    public static final String M_QUEST = "mQuest";

    private MQuestService mService;

    private static IMQuestServiceListener listener;

    private static MQuestContextConfiguration configuration;
    private static MQuest INSTANCE;


    /**
     * The listener is stored for the next construction and, if the service already exists, pushed
     * to it at once, so the order relative to getInstance does not matter.
     */
    public static void setServiceListener(IMQuestServiceListener serviceListener) {
        listener = serviceListener;
        if (INSTANCE != null && INSTANCE.mService != null) {
            {
                INSTANCE.mService.setListener(serviceListener);
            }
        }
    }

    /**
     * Ignored when a configuration already exists, including the default one that getConfiguration
     * creates lazily.
     */
    public static void configure(MQuestContextConfigurer configurer) {
        if (configuration == null) {
            configuration = configurer.build();
        }
    }

    public static synchronized MQuest getInstance(Context context) {
        if (INSTANCE == null) {
            // Uses the application context, so the singleton does not hold on to the caller's
            // activity.
            INSTANCE = new MQuest(context.getApplicationContext(), listener);
        }
        return INSTANCE;
    }

    private MQuest(Context context, IMQuestServiceListener serviceListener) {
        // getConfiguration falls back to the standalone default here when configure was never
        // called.
        mService = new MQuestService(context, getConfiguration(), serviceListener);
        mService.start();
    }

    public AbstractQuestioningBaseFactory getBaseFactory() {
        return AbstractQuestioningBaseFactory.getInstance();
    }

    public IMQuestModule getModule() {
        return MQuestModuleImpl.getInstance();
    }

    public static MQuestContextConfiguration getConfiguration() {
        if (configuration == null) {
            configuration = getDefaultStandaloneConfigurer().build();
        }
        return configuration;
    }

    public MQuestServiceState getServiceState() {
        return mService == null ? MQuestServiceState.STOPPED : mService.getServiceState();
    }

    private static MQuestContextConfigurer getDefaultStandaloneConfigurer() {

        // Default standalone setup. The branding db path becomes the bundle identifier, so build
        // throws IllegalStateException when that property is missing or empty.
        return MQuestContextConfigurer.newConfigurer()
                .setMode(MQuestContextConfiguration.Mode.STANDALONE)
                .setRootActivityClass(PreStartScreenActivity.class)
                .setBaseFactoryClass(QuestioningBaseDefaultFactory.class)
                .setInitializeActivityClass(MQuestInitializeActivity.class)
                .setBundleIdentifier(MQuestBrandingConfiguration.mQuestRelativeDbPath)
                .setExternalStorageDirectoryName(M_QUEST);
    }

    public static AbstractQuestioningBaseFactory initializeForBackgroundMode(Context context) {
        // runtime environment id for background mode
        System.setProperty("mQuestEnv", String.valueOf(7));
        AbstractQuestioningBaseFactory baseFactory = new
                QuestioningBaseDefaultFactory();
        AbstractQuestioningBaseFactory
                .setAbstractMQuestBaseConfigFactory(baseFactory);

        // The cast assumes the adaptor factory returns the Android implementation; any other type
        // throws ClassCastException.
        EnvAdaptorAndroidImpl adaptor = (EnvAdaptorAndroidImpl) AbstractEnvAdaptorFactory.getInstance();
        adaptor.setApplicationContext(context.getApplicationContext());
        adaptor.setConfiguration(getConfiguration());

        // The database context is set before initializeConfig, which reads through the factory's
        // properties DAO.
        SQLiteDbAccess.initDatabaseContext(context.getApplicationContext());
        MQuestConfiguration.initializeConfig(baseFactory.getMQuestPropertiesDAO());

        return baseFactory;
    }
}
