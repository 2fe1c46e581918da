package de.dalvorio.mQuestSurvey.utils;

import de.dalvorio.mQuestSurvey.utils.fileexplorer.FilePersistence;

public class StorageUtils {

    /**
     * @return true if the external storage is mounted with read and write access
     */
    public static boolean isExternalStorageWritable() {
        return FilePersistence.isExternalStorageAvailable();
    }
}
