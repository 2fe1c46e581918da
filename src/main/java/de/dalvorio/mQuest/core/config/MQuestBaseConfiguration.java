/*
 * Loads the MQuestBaseConfig resource bundle once, when the class is first used. It copies the
 * fully qualified implementation class names of the client's pluggable parts into public static
 * fields, which the factories instantiate by reflection.
 */
package de.dalvorio.mQuest.core.config;

import de.dalvorio.mQuest.core.mese.util.MQuestResourceBundle;

public class MQuestBaseConfiguration
{
    public static final String MQUEST_BASE_CONFIG_PROPERTIES = "MQuestBaseConfig";
    public static String mQuestLoggingAdaptor;
    public static String mQuestClientPropertiesDAO;
    public static String mQuestClientQuestionnaireDAO;
    public static String mQuestClientResultsDAO;
    public static String mQuestClientQuestioningUI;
    public static String mQuestClientAutoCompletionDAO;
    public static String mQuestClientSyncProxy;
    public static String mQuestQningStateDAO;
    public static String mQuestClientCountDataDAO;
    public static String mQuestClientTransactionManager;
    public static String mQuestClientTaskDAO;
    public static String mQuestClientReviewDAO;
    public static String mQuestClientCaounterDAO;
    public static String mQuestAlarmAdapter;

    /**
     * Runs once per class load. If loading or any lookup throws, the stack trace is printed and
     * every field not yet assigned stays null. Fields read before the failure keep their values,
     * so later factory calls fail only for the missing ones, when they try to resolve the class.
     */
    static
    {
        MQuestResourceBundle bundle = null;
        try
        {
            bundle = new MQuestResourceBundle(MQUEST_BASE_CONFIG_PROPERTIES, true);
            bundle.load();
            mQuestLoggingAdaptor = bundle.getString("mQuestLoggingAdaptor");
            mQuestClientPropertiesDAO = bundle.getString("mQuestClientPropertiesDAO");
            mQuestClientQuestionnaireDAO = bundle.getString("mQuestClientQuestionnaireDAO");
            mQuestClientResultsDAO = bundle.getString("mQuestClientResultsDAO");
            mQuestClientQuestioningUI = bundle.getString("mQuestClientQuestioningUI");
            mQuestClientAutoCompletionDAO = bundle.getString("mQuestClientAutoCompletionDAO");
            mQuestClientSyncProxy = bundle.getString("mQuestClientSyncProxy");
            mQuestQningStateDAO = bundle.getString("mQuestQningStateDAO");
            mQuestClientCountDataDAO = bundle.getString("mQuestClientCountDataDAO");
            mQuestClientTransactionManager = bundle.getString("mQuestClientTransactionManager");
            mQuestClientTaskDAO = bundle.getString("mQuestClientTaskDAO");
            mQuestClientReviewDAO = bundle.getString("mQuestClientReviewDAO");
            // This field is filled from the key mQuestClientCounterDAO, which is spelled
            // differently from the field itself.
            mQuestClientCaounterDAO = bundle.getString("mQuestClientCounterDAO");
            mQuestAlarmAdapter = bundle.getString("mQuestAlarmAdapter");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Clears the bundle after the strings have been copied out, and also after a failure;
            // the null check covers a constructor that threw.
            if (bundle != null)
            {
                bundle.clear();
            }
        }
    }
}
