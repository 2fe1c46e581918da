/*
 * Serves as the process-wide factory for the platform-specific services: UI, resource bundles,
 * DAOs, encoders, logging and alarms. A subclass is registered once through
 * setAbstractMQuestBaseConfigFactory, and code everywhere then reaches it through getInstance. The
 * abstract getters are left to each platform. The protected fields are there for subclasses to
 * hold their instances, and only the task logic and the questioning business delegate are built
 * lazily here. Registration must happen before any getInstance call, including the indirect ones
 * made by the logging helpers, or an IllegalStateException is thrown.
 */
package de.dalvorio.mQuest.base.config;

import de.dalvorio.core.mese.security.ICxStringEncoder;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.adaptor.IMQuestResourceBundle;
import de.dalvorio.mQuest.adaptor.IQuestioningEnvAdaptor;
import de.dalvorio.mQuest.adaptor.IQuestioningMediaEnvAdaptor;
import de.dalvorio.mQuest.base.businesslogic.IAlarmAdapter;
import de.dalvorio.mQuest.base.businesslogic.IMQuestTaskBL;
import de.dalvorio.mQuest.base.businesslogic.IQuestioningBD;
import de.dalvorio.mQuest.base.businesslogic.IRessourceManager;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.AbstractCustomVariableResolver;
import de.dalvorio.mQuest.base.businesslogic.impl.MQuestTaskBL;
import de.dalvorio.mQuest.base.businesslogic.impl.QuestioningBDImpl;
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
import de.dalvorio.mQuest.traffic.persist.ICountDataDAO;

public abstract class AbstractQuestioningBaseFactory {

	/**
	 * Environment codes that getEnvironment returns to tell platforms apart.
	 */
	public static final int PPC_PJ_ENV = 1;
	public static final int EMULATOR_ENV = 2;
	public static final int CELLPHONE = 3;
	public static final int QUESTEDITOR = 4;
	public static final int APPLET = 5;
	public static final int THIN_CLIENT = 6;
	public static final int ANDROID = 7;
	public static final int SMART_HTML5_ENV = 8;
	public static final int PC_ENV = 9;
	public static final int IOS_ENV = 10;
	public static final int MONKEY_ENV = 11;

	/**
	 * Static and assigned only when a factory is registered, so it is null before registration and
	 * is shared across factories.
	 */
	protected static IMQuestLoggingAdaptor logger;

	public abstract int getEnvironment();

	public abstract AbstractQuestioningUI getMQuestQuestioningUI();

	public abstract AbstractQuestioningUI getCurrentQuestioningUI();

	public abstract IMQuestResourceBundle getMQuestResourceBundle(String pResourceName,
			String pLocale);

	public abstract IMQuestResourceBundle getMQuestConfigResourceBundle(
			String pResourceName);

	public abstract IMQuestTransactionManager getMQuestTransactionManager();

	public abstract IQuestioningEnvAdaptor getQuestioningEnvAdaptor();

	public abstract IQuestioningMediaEnvAdaptor getQuestioningMediaEnvAdaptor();

	public abstract ICxStringEncoder getCxStringEncoder();

	public abstract IMQuestPropertiesDAO getMQuestPropertiesDAO();

	public abstract IQuestionnaireDAO getQnnaireDAO();

	public abstract IAutoCompletionDAO getAutoCompeletionDAO();

	public abstract ICounterDAO getCounterDAO();

	public abstract ITaskDAO getTaskDAO();

	public abstract IQuestioningStateDAO getQuestioningStateDAO();

	public abstract IResultsDAO getResultsDAO();

	public abstract IReviewDAO getReviewDAO();

	public abstract IMQuestLoggingAdaptor getLoggingAdaptor(String loggerName);

	public abstract AbstractCustomVariableResolver[] getCustomFormulaVariableResolverModules();

	public abstract ICountDataDAO getCountDataDAO();

	public abstract IRessourceManager getAudioResourceManager();

	public abstract IAlarmAdapter getAlarmAdapter();

	/**
	 * Holders for subclasses; except for taskBL and qnningBD, this class never fills them itself.
	 */
	protected IQuestioningEnvAdaptor qningEnvAdapterInterface;

	protected IQuestioningMediaEnvAdaptor qningMediaEnvAdapterInterface;

	protected IMQuestPropertiesDAO mQuestPropertyDAO;

	protected IQuestioningBD qnningBD;

	protected ICxStringEncoder cxStringEncoder;

	protected AbstractQuestioningUI currentQuestioningUI = null;

	protected IMQuestTransactionManager mQuestTransactionManager;

	protected IQuestioningStateDAO qningStateDAO;

	protected IQuestionnaireDAO qnnarieDAO;

	protected IAutoCompletionDAO autoCompletionDAO;

	protected ICounterDAO counterDAO;

	protected IResultsDAO resultDAO;

	protected IReviewDAO reviewDAO;

	protected ITaskDAO taskDAO;

	protected IMQuestTaskBL taskBL;

	protected ICountDataDAO countDataDAOSingleton;

	protected IAlarmAdapter alarmAdapter;

	/**
	 * Single registered factory; it stays null until setAbstractMQuestBaseConfigFactory runs and
	 * again after reset.
	 */
	private static AbstractQuestioningBaseFactory baseFactory;

	public void setMQuestPropertiesDAO(IMQuestPropertiesDAO propertiesDAO) {
		mQuestPropertyDAO = propertiesDAO;
	}

	/**
	 * Built on first call and reused afterwards, without locking.
	 */
	public IMQuestTaskBL getMQuestTaskBL() {
		if (taskBL == null)
			taskBL = new MQuestTaskBL();
		return taskBL;
	}

	public IQuestioningBD getQuestioningBD() {
		if (qnningBD == null)
			qnningBD = new QuestioningBDImpl();
		return qnningBD;
	}

	/**
	 * Only drops the cached reference; rebuilding it is up to the subclass's getCountDataDAO.
	 */
	public void cleanCountDataDAO() {
		countDataDAOSingleton = null;
	}

	public AbstractQuestioningBaseFactory() {

	}

	/**
	 * Throws instead of returning null, so using a service before registration fails at once.
	 */
	public static AbstractQuestioningBaseFactory getInstance() {
		if (baseFactory == null)
			throw new IllegalStateException("AbstractMQuestBaseConfigFactory not intialized yet - initalize by calling setAbstractMQuestBaseConfigFactory");
		return baseFactory;
	}

	/**
	 * Needed before another factory can be registered, because registration ignores calls while
	 * one is set.
	 */
	public static void reset() {
		baseFactory = null;
	}

	/**
	 * The first registration wins; later calls do nothing until reset.
	 */
	public static void setAbstractMQuestBaseConfigFactory(AbstractQuestioningBaseFactory theBaseFactory) {
		if (baseFactory == null) {
			baseFactory = theBaseFactory;
			// Must come after the assignment, because getLoggingAdaptor goes through getInstance,
			// which would throw while baseFactory is still null.
			logger = AbstractLoggingAdaptorFactory
					.getLoggingAdaptor("de.dalvorio.mQuest.base.config.QuestioningDefaultBaseFactory");
		}
	}
}
