/*
 * Supplies the questioning client's data access objects, questioning UI, logging adaptor and
 * helper objects. The DAO getters, the transaction manager getter and the alarm adapter getter
 * each read a class name from MQuestBaseConfiguration. They instantiate that class by reflection
 * through its no-argument constructor, check its type and cache it in an inherited field, so later
 * calls return the same instance. A failed creation is logged and returns null without caching
 * anything, so the next call retries. The questioning UI is built fresh on every call and
 * remembered as the current one, and the environment code comes from a system property.
 */
package de.dalvorio.mQuest.core.config;

import de.dalvorio.core.mese.security.ICxStringEncoder;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.adaptor.IMQuestResourceBundle;
import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.adaptor.IQuestioningMediaEnvAdaptor;
import de.dalvorio.mQuest.base.businesslogic.IAlarmAdapter;
import de.dalvorio.mQuest.base.businesslogic.IRessourceManager;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.AbstractCustomVariableResolver;
import de.dalvorio.mQuest.base.businesslogic.impl.ResourceManager;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.base.dao.IAutoCompletionDAO;
import de.dalvorio.mQuest.base.dao.ICounterDAO;
import de.dalvorio.mQuest.base.dao.IMQuestPropertiesDAO;
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuest.base.dao.IQuestioningStateDAO;
import de.dalvorio.mQuest.base.dao.IQuestionnaireDAO;
import de.dalvorio.mQuest.base.dao.IResultsDAO;
import de.dalvorio.mQuest.base.dao.IReviewDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;
import de.dalvorio.mQuest.base.ui.AbstractQuestioningUI;
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory;
import de.dalvorio.mQuest.core.mese.security.CxStringEncoder;
import de.dalvorio.mQuest.core.mese.util.MQuestResourceBundle;
import de.dalvorio.mQuest.core.mese.util.MQuestResourceBundleImpl;
import de.dalvorio.mQuest.custom.AbstractCustModuleFactory;
import de.dalvorio.mQuest.traffic.persist.ICountDataDAO;

public class QuestioningBaseDefaultFactory extends AbstractQuestioningBaseFactory
{
    @Override
    public IQuestionnaireDAO getQnnaireDAO()
    {
        // Returns the cached DAO first. The field stays null after any failed attempt, so creation
        // is retried on every call until it succeeds.
        if (qnnarieDAO != null)
        {
            return qnnarieDAO;
        }
        else
        {
            try
            {
                // Unlike the auto completion getter, this one does not skip a null name.
                // Class.forName(null) throws NullPointerException, which is caught and logged, and
                // null is returned.
                Object o = Class.forName(MQuestBaseConfiguration.mQuestClientQuestionnaireDAO).getDeclaredConstructor()
                        .newInstance();
                if (o instanceof IQuestionnaireDAO)
                {
                    qnnarieDAO = ((IQuestionnaireDAO)o);
                }
                else
                {
                    // Thrown inside the try, so the handler below catches it and only logs it;
                    // callers receive null, not this exception.
                    throw new IllegalStateException("Missing questionnaire DAO. Not well configured.");
                }
            }
            catch (Exception e)
            {
                logger.error("Could not create questionnaire DAO instance. Review the mQuest Client configuration.", e);
            }
        }
        return qnnarieDAO;
    }

    @Override
    public IResultsDAO getResultsDAO()
    {
        if (resultDAO != null)
        {
            return resultDAO;
        }
        else
        {
            try
            {
                // Same pattern as the questionnaire DAO: on success the instance is cached in
                // resultDAO, and on failure the error is logged and null is returned.
                Object o = Class.forName(MQuestBaseConfiguration.mQuestClientResultsDAO).getDeclaredConstructor()
                        .newInstance();
                if (o instanceof IResultsDAO)
                {
                    resultDAO = ((IResultsDAO)o);
                }
                else
                {
                    throw new IllegalStateException("Missing result DAO. Not well configured.");
                }
            }
            catch (Exception e)
            {
                logger.error("Could not create result DAO instance. Review the mQuest Client configuration.", e);
            }
        }
        return resultDAO;
    }

    @Override
    public IMQuestPropertiesDAO getMQuestPropertiesDAO()
    {
        if (mQuestPropertyDAO != null)
        {
            return mQuestPropertyDAO;
        }
        else
        {
            try
            {
                // The catch below covers an unknown class, a missing no-argument constructor, and
                // a constructor that throws.
                Object o = Class.forName(MQuestBaseConfiguration.mQuestClientPropertiesDAO).getDeclaredConstructor()
                        .newInstance();
                if (o instanceof IMQuestPropertiesDAO)
                {
                    mQuestPropertyDAO = ((IMQuestPropertiesDAO)o);
                }
                else
                {
                    throw new IllegalStateException("Missing property DAO. Not well configured.");
                }
            }
            catch (Exception e)
            {
                logger.error("Could not create property DAO instance. Review the mQuest Client configuration.", e);
            }
        }
        return mQuestPropertyDAO;
    }

    @Override
    public IAutoCompletionDAO getAutoCompeletionDAO()
    {
        if (autoCompletionDAO != null)
        {
            return autoCompletionDAO;
        }
        else
        {
            try
            {
                String className = MQuestBaseConfiguration.mQuestClientAutoCompletionDAO;
                // A null or empty name means no auto completion DAO is configured. The method then
                // returns null without logging and checks the name again on the next call.
                if (className != null && !"".equals(className))
                {
                    Object o = Class.forName(className).getDeclaredConstructor().newInstance();
                    if (o instanceof IAutoCompletionDAO)
                    {
                        autoCompletionDAO = ((IAutoCompletionDAO)o);
                    }
                    else
                    {
                        throw new IllegalStateException("Missing auto completion DAO. Not well configured.");
                    }
                }
            }
            catch (Exception e)
            {
                logger.error("Could not create auto completion DAO instance. Review the mQuest Client configuration.", e);
            }
        }
        return autoCompletionDAO;
    }

    @Override
    public IMQuestTransactionManager getMQuestTransactionManager()
    {
        if (mQuestTransactionManager != null)
        {
            return mQuestTransactionManager;
        }
        else
        {
            try
            {
                String className = MQuestBaseConfiguration.mQuestClientTransactionManager;
                // As with auto completion, an unset transaction manager name is not an error and
                // yields null without a log entry.
                if (className != null && !"".equals(className))
                {
                    Object o = Class.forName(className).getDeclaredConstructor().newInstance();
                    if (o instanceof IMQuestTransactionManager)
                    {
                        mQuestTransactionManager = ((IMQuestTransactionManager)o);
                    }
                    else
                    {
                        throw new IllegalStateException("Missing mQuest transaction manager. Not well configured.");
                    }
                }
            }
            catch (Exception e)
            {
                logger.error("Could not create mQuest transaction manager instance. Review the mQuest Client configuration.",
                        e);
            }
        }
        return mQuestTransactionManager;
    }

    @Override
    public IRessourceManager getAudioResourceManager()
    {
        // Delegates to the ResourceManager accessor; this factory caches nothing here.
        return ResourceManager.getAudioResourceManagerInstance();
    }

    @Override
    public AbstractQuestioningUI getMQuestQuestioningUI()
    {
        // Unlike the DAO getters, this creates a new UI on every call. A failure returns null and
        // leaves currentQuestioningUI pointing at the last UI that was created successfully.
        AbstractQuestioningUI ui = null;
        try
        {
            Object o = Class.forName(MQuestBaseConfiguration.mQuestClientQuestioningUI).getDeclaredConstructor()
                    .newInstance();
            if (o instanceof AbstractQuestioningUI)
            {
                ui = (((AbstractQuestioningUI)o));
                // Records the new UI, so getCurrentQuestioningUI returns it until another
                // successful creation replaces it.
                currentQuestioningUI = ui;
            }
            else
            {
                throw new IllegalStateException("Missing questioning UI. Not well configured.");
            }
        }
        catch (Exception e)
        {
            logger.error("Could not create questioning UI instance. Review the mQuest Client configuration.", e);
        }
        return ui;
    }

    @Override
    public AbstractQuestioningUI getCurrentQuestioningUI()
    {
        // Null until getMQuestQuestioningUI has succeeded once; this getter never creates a UI
        // itself.
        return currentQuestioningUI;
    }

    @Override
    public IQuestioningStateDAO getQuestioningStateDAO()
    {
        if (qningStateDAO != null)
        {
            return qningStateDAO;
        }
        else
        {
            try
            {
                // Questioning state DAO class from the configuration, cached on success and
                // retried after a logged failure.
                Object o = Class.forName(MQuestBaseConfiguration.mQuestQningStateDAO).getDeclaredConstructor()
                        .newInstance();
                if (o instanceof IQuestioningStateDAO)
                {
                    qningStateDAO = ((IQuestioningStateDAO)o);
                }
                else
                {
                    throw new IllegalStateException("Missing qning state DAO. Not well configured.");
                }
            }
            catch (Exception e)
            {
                logger.error("Could not create qning state DAO instance. Review the mQuest Client configuration.", e);
            }
        }
        return qningStateDAO;
    }

    @Override
    public ICountDataDAO getCountDataDAO()
    {

        // The cached count data DAO is kept until cleanCountDataDAO resets it.
        if (countDataDAOSingleton == null)
        {
            try
            {
                Object o = Class.forName(MQuestBaseConfiguration.mQuestClientCountDataDAO).getDeclaredConstructor()
                        .newInstance();
                if (o instanceof ICountDataDAO)
                {
                    countDataDAOSingleton = ((ICountDataDAO)o);
                }
                else
                {
                    throw new IllegalStateException("Missing count data DAO. Not well configured.");
                }
            }
            catch (Exception e)
            {
                logger.error("Could not create count data DAO instance. Review the mQuest Client configuration.", e);
            }
        }
        return countDataDAOSingleton;
    }

    @Override
    public void cleanCountDataDAO()
    {
        // Drops the cached instance, so the next getCountDataDAO call builds a fresh one from the
        // configured class.
        countDataDAOSingleton = null;
    }

    @Override
    public ITaskDAO getTaskDAO()
    {
        if (taskDAO != null)
        {
            return taskDAO;
        }
        else
        {
            try
            {
                String className = MQuestBaseConfiguration.mQuestClientTaskDAO;
                // An unset task DAO name returns null without an error log.
                if (className != null && !"".equals(className))
                {
                    Object o = Class.forName(className).getDeclaredConstructor().newInstance();
                    if (o instanceof ITaskDAO)
                    {
                        taskDAO = ((ITaskDAO)o);
                    }
                    else
                    {
                        throw new IllegalStateException("Missing mQuest task DAO manager. Not well configured.");
                    }
                }
            }
            catch (Exception e)
            {
                logger.error("Could not create mQuest task DAO instance. Review the mQuest Client configuration.", e);
            }
        }
        return taskDAO;
    }

    @Override
    public IReviewDAO getReviewDAO()
    {
        if (reviewDAO != null)
        {
            return reviewDAO;
        }
        else
        {
            try
            {
                String className = MQuestBaseConfiguration.mQuestClientReviewDAO;
                // An unset review DAO name likewise returns null without logging.
                if (className != null && !"".equals(className))
                {
                    Object o = Class.forName(className).getDeclaredConstructor().newInstance();
                    if (o instanceof IReviewDAO)
                    {
                        reviewDAO = ((IReviewDAO)o);
                    }
                    else
                    {
                        throw new IllegalStateException("Missing mQuest review DAO manager. Not well configured.");
                    }
                }
            }
            catch (Exception e)
            {
                logger.error("Could not create mQuest review DAO instance. Review the mQuest Client configuration.", e);
            }
        }
        return reviewDAO;
    }

    @Override
    public ICounterDAO getCounterDAO()
    {
        if (counterDAO != null)
        {
            return counterDAO;
        }
        else
        {
            try
            {
                // Reads mQuestClientCaounterDAO, which holds the value of the configuration key
                // mQuestClientCounterDAO; an unset name returns null without logging.
                String className = MQuestBaseConfiguration.mQuestClientCaounterDAO;
                if (className != null && !"".equals(className))
                {
                    Object o = Class.forName(className).getDeclaredConstructor().newInstance();
                    if (o instanceof ICounterDAO)
                    {
                        counterDAO = ((ICounterDAO)o);
                    }
                    else
                    {
                        throw new IllegalStateException("Missing mQuest counter DAO manager. Not well configured.");
                    }
                }
            }
            catch (Exception e)
            {
                logger.error("Could not create mQuest counter DAO instance. Review the mQuest Client configuration.", e);
            }
        }
        return counterDAO;
    }

    @Override
    public IMQuestLoggingAdaptor getLoggingAdaptor(String pClassName)
    {
        IMQuestLoggingAdaptor loggingAdaptor = null;

        try
        {
            // Creates the adaptor only when the environment code equals one of these constants,
            // and returns null for any other code. getEnvironment parses the system property again
            // for each comparison, up to eight times.
            if ((getEnvironment() == PPC_PJ_ENV)
                    || (getEnvironment() == EMULATOR_ENV)
                    || (getEnvironment() == QUESTEDITOR)
                    || (getEnvironment() == CELLPHONE)
                    || (getEnvironment() == APPLET)
                    || (getEnvironment() == THIN_CLIENT)
                    || (getEnvironment() == ANDROID)
                    || (getEnvironment() == PC_ENV))
            {
                // The cast is applied before the adaptor is used, so a configured class of the
                // wrong type raises ClassCastException. That exception, like a null class name,
                // lands in the catch and the method returns null. A new adaptor is built and
                // initialized with the given class name on every call.
                loggingAdaptor = ((IMQuestLoggingAdaptor)Class.forName(MQuestBaseConfiguration.mQuestLoggingAdaptor)
                        .getDeclaredConstructor().newInstance());
                loggingAdaptor.initialize(pClassName);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace(); // no logger available here, print the stacktrace
        }

        return loggingAdaptor;
    }

    @Override
    public AbstractCustomVariableResolver[] getCustomFormulaVariableResolverModules()
    {
        // Passes through the custom module factory's resolver list unchanged.
        return AbstractCustModuleFactory.getCustomFormulaVariableResolverModules();
    }

    @Override
    public int getEnvironment()
    {
        // Example: with -DmQuestEnv=3 the result is 3. If the property is absent, parseInt(null)
        // throws NumberFormatException; a non-numeric value such as abc also throws. Both cases
        // keep this default.
        int environment = 5; // default

        try
        {
            environment = Integer.parseInt(System.getProperty("mQuestEnv"));
        }
        catch (Exception re)
        {

        }

        return environment;
    }

    @Override
    public IQuestioningEnvAdaptor getQuestioningEnvAdaptor()
    {
        // Both environment adaptor getters delegate to static accessors of
        // AbstractEnvAdaptorFactory.
        return AbstractEnvAdaptorFactory.getInstance();
    }

    @Override
    public IQuestioningMediaEnvAdaptor getQuestioningMediaEnvAdaptor()
    {
        return AbstractEnvAdaptorFactory.getMediaAdapter();
    }

    @Override
    public IMQuestResourceBundle getMQuestConfigResourceBundle(String pResourceName)
    {
        // Returns a new bundle object on each call, built with the same true flag that
        // MQuestBaseConfiguration passes for its own configuration bundle.
        return new MQuestResourceBundle(pResourceName, true);
    }

    @Override
    public IMQuestResourceBundle getMQuestResourceBundle(String pResourceName, String pLocale)
    {
        // Locale-specific bundles use a different implementation class and are not cached either.
        return new MQuestResourceBundleImpl(pResourceName, pLocale);
    }

    @Override
    public ICxStringEncoder getCxStringEncoder()
    {
        // A new encoder is returned on each call.
        return new CxStringEncoder();
    }

    @Override
    public IAlarmAdapter getAlarmAdapter()
    {
        // Cached after the first success; a failed attempt is logged, leaves the field null and is
        // retried on the next call.
        if (alarmAdapter == null)
        {
            try
            {
                // A null class name makes Class.forName throw NullPointerException, which the
                // catch below handles and logs as an error.
                Object o = Class.forName(MQuestBaseConfiguration.mQuestAlarmAdapter).getDeclaredConstructor()
                        .newInstance();
                if (o instanceof IAlarmAdapter)
                {
                    alarmAdapter = ((IAlarmAdapter)o);
                }
                else if (o != null)
                {
                    throw new IllegalStateException("Missing Alarm-Adapter. Not well configured.");
                }
                else
                {
                    logger.info("no alarm-adapter configured");
                    return null;
                }
            }
            catch (Exception e)
            {
                logger.error("Could not create alarm-adapter instance. Review the mQuest Client configuration.", e);
            }
        }
        return alarmAdapter;
    }
}
