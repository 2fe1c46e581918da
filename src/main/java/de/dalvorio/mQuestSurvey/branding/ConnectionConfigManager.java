/*
 * Loads connection-config.json once through FilePersistence, parses it with Jackson into a
 * ConnectionConfig and keeps the result in a process-wide singleton. getInstance reads the file on
 * first use. Any parse failure throws IllegalStateException, so startup stops instead of running
 * with a partial configuration.
 */
package de.dalvorio.mQuestSurvey.branding;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

public class ConnectionConfigManager {
    private static ConnectionConfigManager instance;

    private static final String CONFIG_FILE = "connection-config.json";

    private ConnectionConfig connectionConfig;

    private ConnectionConfigManager() {

    }

    /**
     * The Context is used only on the first call; later calls return the cached instance and
     * ignore the argument.
     */
    public static ConnectionConfigManager getInstance(Context context) {
        if(instance == null) {
            instance = new ConnectionConfigManager();
            instance.readJsonConfig(context);
        }
        return instance;
    }


    public ConnectionConfig getConfig() {
        return this.connectionConfig;
    }

    public void readJsonConfig(Context context) {
        String connectionConfigJson = FilePersistence.jsonStringFromFile(context, CONFIG_FILE);

        try {
            ObjectMapper jacksonMapper = new ObjectMapper();
            ObjectReader jacksonReader = jacksonMapper.readerFor(ConnectionConfig.class);
            this.connectionConfig = jacksonReader.readValue(connectionConfigJson);
        } catch (Throwable t) {
            String msg = "Error parsing the connection-configuration.";
            Log.e("mQuest", msg);
            // Any Throwable raised while parsing is wrapped, and the original is kept as the
            // cause.
            throw new IllegalStateException("Cannot proceed with invalid connection configuration!", t);
        }
    }

    public boolean hasConfig(){
        // True only when at least one entry exists; an empty entries array counts as having no
        // config.
        return (connectionConfig != null && connectionConfig.entries != null && connectionConfig.entries.length > 0);
    }

}
