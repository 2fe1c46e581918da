/*
 * Holds the validated result of MQuestContextConfigurer: the running mode, the root and initialize
 * activity classes, the base factory class, the bundle identifier and the external storage
 * directory name. Because the constructor is package-private, instances come only from build,
 * which checks completeness. The public setters are not checked afterwards, so later code can
 * still put null values in.
 */
package de.dalvorio.mQuestSurvey.context;

import de.dalvorio.mQuest.core.config.QuestioningBaseDefaultFactory;

public class MQuestContextConfiguration {

    /**
     * The mode is copied from the configurer without validation and may be null.
     */
    public static enum Mode {
        STANDALONE,
        MODULE
    }

    private MQuestContextConfiguration.Mode mode;

    /**
     * Typed Class<?>, so any class is accepted; nothing here checks that it is an activity.
     */
    private Class<?> rootActivityClass;
    private Class<?> initializeActivityClass;
    private String bundleIdentifier;
    private String externalStorageDirectoryName;


    /**
     * Bounded by the generic type to QuestioningBaseDefaultFactory and its subclasses.
     */
    private Class<? extends QuestioningBaseDefaultFactory> baseFactoryClass;

    /**
     * Copies the values through the setters, so any logic added to a setter also runs at
     * construction.
     */
    MQuestContextConfiguration(MQuestContextConfigurer configurer)  {
        setMode(configurer.mode);
        setRootActivityClass(configurer.rootActivityClass);
        setBaseFactoryClass(configurer.baseFactoryClass);
        setInitializeActivityClass(configurer.initializeActivityClass);
        setBundleIdentifier(configurer.bundleIdentifier);
        setExternalStorageDirectoryName(configurer.externalStorageDirectoryName);
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Class<?> getRootActivityClass() {
        return rootActivityClass;
    }

    public void setRootActivityClass(Class<? > rootActivityClass) {
        this.rootActivityClass = rootActivityClass;
    }

    public Class<?> getInitializeActivityClass() {
        return initializeActivityClass;
    }

    public void setInitializeActivityClass(Class<?> initializeActivityClass) {
        this.initializeActivityClass = initializeActivityClass;
    }

    public String getBundleIdentifier() {
        return bundleIdentifier;
    }

    public void setBundleIdentifier(String bundleIdentifier) {
        this.bundleIdentifier = bundleIdentifier;
    }

    public String getExternalStorageDirectoryName() {
        return externalStorageDirectoryName;
    }

    public void setExternalStorageDirectoryName(String externalStorageDirectoryName) {
        this.externalStorageDirectoryName = externalStorageDirectoryName;
    }

    public Class<? extends QuestioningBaseDefaultFactory> getBaseFactoryClass() {
        return baseFactoryClass;
    }

    public void setBaseFactoryClass(Class<? extends QuestioningBaseDefaultFactory> baseFactoryClass) {
        this.baseFactoryClass = baseFactoryClass;
    }
}
