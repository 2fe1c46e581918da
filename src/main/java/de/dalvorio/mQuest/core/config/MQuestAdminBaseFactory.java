/*
 * Provides one shared factory that creates the client base business logic, the sync business
 * delegate built on it, and a sync proxy whose class is named in MQuestBaseConfiguration. Each
 * getter builds its object on the first call and returns the cached object after that.
 */
package de.dalvorio.mQuest.core.config;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.core.MQuestClientBaseBL;
import de.dalvorio.mQuest.core.businesslogic.impl.MQuestClientSyncBDImpl;
import de.dalvorio.mQuest.services.sync.IMQuestClientSyncBD;
import de.dalvorio.mQuest.services.sync.IMQuestClientSyncProxy;

public class MQuestAdminBaseFactory
{
    /**
     * Set only by getInstance, since the private constructor leaves it as the only place an
     * instance is created.
     */
    private static MQuestAdminBaseFactory baseFactory;
    protected static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor(MQuestAdminBaseFactory.class.getName());
    protected MQuestClientBaseBL           mQuestClientBaseBL;
    protected IMQuestClientSyncBD          mQuestClientSyncBD;
    protected IMQuestClientSyncProxy       mQuestClientSyncProxy;

    private MQuestAdminBaseFactory()
    {
    }

    public static MQuestAdminBaseFactory getInstance()
    {
        if (baseFactory == null)
        {
            baseFactory = new MQuestAdminBaseFactory();
        }
        return baseFactory;
    }

    public IMQuestClientSyncBD getMQuestClientSyncBD()
    {
        if (mQuestClientSyncBD == null)
        {
            // Passes in the object from getMQuestClientBaseBL, so the delegate and any other
            // caller of that getter share one business logic instance.
            mQuestClientSyncBD = new MQuestClientSyncBDImpl(getMQuestClientBaseBL());
        }
        return mQuestClientSyncBD;
    }

    public MQuestClientBaseBL getMQuestClientBaseBL()
    {
        if (mQuestClientBaseBL == null)
        {
            mQuestClientBaseBL = new MQuestClientBaseBL();
        }
        return mQuestClientBaseBL;
    }

    public IMQuestClientSyncProxy getMQuestClientSyncProxy()
    {
        if (mQuestClientSyncProxy == null)
        {
            try
            {
                // Reading the class name triggers MQuestBaseConfiguration's static loading on
                // first use. A wrong type, a null or unknown name, or a failing constructor is
                // logged and leaves the field null, so null is returned and the next call tries
                // again.
                Object o = Class.forName(MQuestBaseConfiguration.mQuestClientSyncProxy).getDeclaredConstructor()
                        .newInstance();
                if (o instanceof IMQuestClientSyncProxy)
                {
                    mQuestClientSyncProxy = ((IMQuestClientSyncProxy)o);
                }
                else
                {
                    throw new IllegalStateException("Missing MQuestClientSyncProxy. Not well configured.");
                }
            }
            catch (Exception e)
            {
                logger.error("Could not create MQuestClientSyncProxy instance. Review the mQuest Client configuration.", e);
            }
        }
        return mQuestClientSyncProxy;
    }
}
