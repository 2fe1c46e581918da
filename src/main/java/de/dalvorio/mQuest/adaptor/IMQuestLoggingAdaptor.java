package de.dalvorio.mQuest.adaptor;

/**
 * Platform independent logging facade of mQuest. Instances are obtained
 * through the AbstractLoggingAdaptorFactory, which creates the platform
 * specific implementation and initializes it with the name of the logger.
 */
public interface IMQuestLoggingAdaptor {

	/**
	 * Initializes the adaptor for the logger with the given name.
	 *
	 * @param name
	 *            name of the logger, usually the simple class name of the
	 *            logging class
	 */
	void initialize(String name);

	void debug(Object message);

	void debug(Object message, Throwable t);

	void info(Object message);

	void info(Object message, Throwable t);

	void error(Object message);

	void error(Object message, Throwable t);

	/**
	 * @return true if debug messages are written
	 */
	boolean isDebugEnabled();

}
