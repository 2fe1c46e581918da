package de.dalvorio.mQuest.rest;

/**
 * Holds server meta data keys contained in meta data map.
 */
public final class ServerMetaDataKeys {

    /**
     * These strings are the literal keys looked up in the meta data map.
     */
    public static final String SERVER_MESSAGE = "serverMessage";
    public static final String CURRENT_API_LEVEL = "currentApiLevel";
    public static final String AUTH_SERVER_URL = "authServerUrl";
    public static final String SERVER_VERSION = "serverVersion";
    public static final String FULL_MANDATOR_SYNC_ENABLED = "isFullMandatorSyncEnabled";
}
