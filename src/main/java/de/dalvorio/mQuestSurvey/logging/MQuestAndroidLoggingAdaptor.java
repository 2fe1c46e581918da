/*
 * Forwards mQuest logging calls to an SLF4J logger and supplies the log file path through a system
 * property. initialize must run before any logging method, because logger stays null until then.
 * Each message is passed as message.toString(), so a null message throws.
 */
package de.dalvorio.mQuestSurvey.logging;

import android.content.Context;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MQuestAndroidLoggingAdaptor implements IMQuestLoggingAdaptor {

	private Logger logger;
	public static final String LOG_FILE_NAME = "mQuest.log";
	public static final String LOG_FILE_CFG_KEY = "logFile";
	
	/**
	 * Stores the full log file path in the system property named by LOG_FILE_CFG_KEY.
	 */
	public static void setupLogFileConfig(Context ctx) {
		System.setProperty(LOG_FILE_CFG_KEY, getLogFilePath(ctx));
	}
	
	public static String getLogFilePath(Context ctx) {
		// Mode 0 is Context.MODE_PRIVATE, so the path is the app-private "mQuest" directory plus
		// separator plus mQuest.log, e.g. .../app_mQuest/mQuest.log.
		return ctx.getDir("mQuest", 0).getAbsolutePath() + System.getProperty("file.separator") + LOG_FILE_NAME;
	}
	
	@Override
	public void initialize(String name) {
		logger = LoggerFactory.getLogger(name);
	}

	@Override
	public void debug(Object message, Throwable t) {
		logger.debug(message.toString(), t);
	}

	@Override
	public void debug(Object message) {
		logger.debug(message.toString());
	}

	@Override
	public void error(Object message, Throwable t) {
		logger.error(message.toString(), t);
	}

	@Override
	public void error(Object message) {
		logger.error(message.toString());
	}

	@Override
	public void info(Object message, Throwable t) {
		logger.info(message.toString(), t);
	}

	@Override
	public void info(Object message) {
		logger.info(message.toString());
	}

	@Override
	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

}
