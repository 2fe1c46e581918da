/*
 * Fluent builder for MQuestContextConfiguration: each setter stores a value and returns this for
 * chaining, and build checks that the required values are present before it creates the
 * configuration. The fields are package-private so the configuration constructor can read them
 * directly.
 */
package de.dalvorio.mQuestSurvey.context;

import android.text.TextUtils;

import de.dalvorio.mQuest.core.config.QuestioningBaseDefaultFactory;

public class MQuestContextConfigurer {

    public static MQuestContextConfigurer newConfigurer() {
        return new MQuestContextConfigurer();
    }

    MQuestContextConfiguration.Mode mode;

    Class<?> rootActivityClass;
    Class<?> initializeActivityClass;
    Class<? extends QuestioningBaseDefaultFactory> baseFactoryClass;
    String bundleIdentifier;
    String externalStorageDirectoryName;

    public MQuestContextConfigurer setMode(MQuestContextConfiguration.Mode mode) {
        this.mode = mode;
        return this;
    }

    public MQuestContextConfigurer setRootActivityClass(Class<?> rootActivityClass) {
        this.rootActivityClass = rootActivityClass;
        return this;
    }

    public MQuestContextConfigurer setInitializeActivityClass(Class<?> initializeActivityClass) {
        this.initializeActivityClass = initializeActivityClass;
        return this;
    }

    public MQuestContextConfigurer setBaseFactoryClass(Class<? extends QuestioningBaseDefaultFactory> baseFactoryClass) {
        this.baseFactoryClass = baseFactoryClass;
        return this;
    }

    public MQuestContextConfigurer setBundleIdentifier(String bundleIdentifier) {
        this.bundleIdentifier = bundleIdentifier;
        return this;
    }

    public MQuestContextConfigurer setExternalStorageDirectoryName(String external) {
        this.externalStorageDirectoryName = external;
        return this;
    }

    /**
     * Package-private, so only classes in this package, such as MQuest, can call build.
     */
    MQuestContextConfiguration build() {
        // A missing factory defaults to QuestioningBaseDefaultFactory, and this also changes the
        // configurer, so later builds keep that default.
        if (baseFactoryClass == null) {
            baseFactoryClass = QuestioningBaseDefaultFactory.class;
        }
        // TextUtils.isEmpty rejects both null and empty strings, while mode is not checked; for
        // example, a bundle identifier of "" throws here.
        if (rootActivityClass == null
                || initializeActivityClass == null
                || baseFactoryClass == null
                || TextUtils.isEmpty(bundleIdentifier)
                || TextUtils.isEmpty(externalStorageDirectoryName)) {
            throw new IllegalStateException("Incomplete mQuest Configuration!");
        }

        return new MQuestContextConfiguration(this);
    }
}
