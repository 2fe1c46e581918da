/*
 * Chooses and builds the platform-specific environment, media environment, attachment file and
 * media device adaptors. Each one reads the integer environment from
 * AbstractQuestioningBaseFactory, loads the matching class by name and calls its no-argument
 * constructor through reflection. The first three adaptors are then cached in static fields and
 * reused by later calls. A load failure is only logged, so a getter can return null, and for the
 * cached adaptors the next call tries to create them again.
 */
package de.dalvorio.mQuest.core.adaptor;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;

/**
 * Factory class to access the environment adaptors.
 * 
 * This factory class needs to be extended with the access to environment adaptor implementations.
 * 
 */
public abstract class AbstractEnvAdaptorFactory {
	/**
	 * Cached instances stay null until they are first created successfully; the getters build them
	 * again while they remain null.
	 */
	private static EnvAdapterInterface envAdapterImpl;
	private static MediaEnvAdaptorInterface mediaEnvAdapterImpl;
	private static AbstractAttachmentFileAdaptor attachmentFileAdaptor;

	/**
	 * The logger is looked up by the fully qualified class name, written as a string.
	 */
	static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor("de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory");

	/**
	 * Create the environment specific attachment file adapter.
	 */
	private static void createAttachmentFileAdaptor() {

		try {
			int environment = AbstractQuestioningBaseFactory.getInstance().getEnvironment();
			// Environments 1, 2, 9 and 4 share the same attachment class. Any other value without
			// a branch, for example 6, leaves the field null, so getAttachmentFileAdaptor returns
			// null and tries again on every call.
			if (environment == 1 || environment == 2 || environment == 9
					|| environment == 4) {
				attachmentFileAdaptor = (AbstractAttachmentFileAdaptor) Class.forName("de.dalvorio.mQuest.me.adaptor.AttachmentFileAdaptorPjImpl").getDeclaredConstructor().newInstance();
			} else if (environment == 7) {
				attachmentFileAdaptor = (AbstractAttachmentFileAdaptor) Class.forName("de.dalvorio.mQuestSurvey.adaptor.AttachmentAdaptorAndroidImpl").getDeclaredConstructor().newInstance();
			} else if(environment == 5) {
				attachmentFileAdaptor = (AbstractAttachmentFileAdaptor) Class.forName("de.dalvorio.mQuest.custom.applet.AttachmentAdaptorAppletImpl").getDeclaredConstructor().newInstance();
			} 
		} catch (Exception e) {
			logger.error("getInstance(): AbstractAttachmentFileAdaptor could not be loaded.", e);
		} 
	}
	
	/**
     * Returns the environment specific attachment file adapter.
     */
	public static AbstractAttachmentFileAdaptor getAttachmentFileAdaptor() {
		// The adaptor is created on first use. After a successful creation, the same instance is
		// returned every time.
		if (attachmentFileAdaptor == null) {
			createAttachmentFileAdaptor();
		}

		return attachmentFileAdaptor;
	}

	/**
	 * Create the environment specific env adaptor.
	 */
	private static void createEnvAdapter() {

		try {
			int environment = AbstractQuestioningBaseFactory.getInstance().getEnvironment();
			// Unlike the attachment adaptor, every environment gets an implementation here: any
			// unmatched value, for example 3 or 8, falls through to the cellphone class.
			if (environment == 1 || environment == 2 || environment == 9
					|| environment == 4) {
				envAdapterImpl = (EnvAdapterInterface) Class.forName("de.dalvorio.mQuest.me.adaptor.EnvAdaptorPjImpl").getDeclaredConstructor().newInstance();
			} else if (environment == 5) {
				envAdapterImpl = (EnvAdapterInterface) Class.forName("de.dalvorio.mQuest.custom.applet.EnvAdaptorAppletImpl").getDeclaredConstructor().newInstance();
			} else if (environment == 6) {
				envAdapterImpl = (EnvAdapterInterface) Class.forName("de.dalvorio.mQuest.server.qning.adaptor.ThinClientEnvAdaptor").getDeclaredConstructor().newInstance();
			} else if (environment == 7) {
				envAdapterImpl = (EnvAdapterInterface) Class.forName("de.dalvorio.mQuestSurvey.adaptor.EnvAdaptorAndroidImpl").getDeclaredConstructor().newInstance();
			} else {
				//TODO: default implementation currently applies to cellphones...
				envAdapterImpl = (EnvAdapterInterface) Class.forName("de.dalvorio.mQuest.adaptor.EnvAdaptorCellphoneImpl").getDeclaredConstructor().newInstance();
			}
		} catch (Exception e) {
			// On failure, envAdapterImpl stays null, so getInstance returns null and tries again
			// on the next call.
			logger.error("getInstance(): AbstractEnvAdapt could not be loaded.", e);
		}

	}

    public static EnvAdapterInterface getInstance() {
        if (envAdapterImpl == null) {
            createEnvAdapter();
        }
        
        return envAdapterImpl;
    }
    
	private static void createMediaEnvAdapter(){
		
		try {
			int environment=AbstractQuestioningBaseFactory.getInstance().getEnvironment();
			// Environment 7 uses the Pj media class here, while createEnvAdapter gives 7 its own
			// Android class.
			if (environment==1 ||
					environment == 9 ||
					environment == 2 ||
					environment == 4 ||
					environment == 7) {
				mediaEnvAdapterImpl = (MediaEnvAdaptorInterface) Class.forName("de.dalvorio.mQuest.core.adaptor.MediaEnvAdaptorPjImpl").getDeclaredConstructor().newInstance();
			} else if (environment == 5) {
				mediaEnvAdapterImpl = (MediaEnvAdaptorInterface) Class.forName("de.dalvorio.mQuest.custom.applet.MediaEnvAdaptorAppletImpl").getDeclaredConstructor().newInstance();
			} else if (environment == 6) {
				mediaEnvAdapterImpl = (MediaEnvAdaptorInterface) Class.forName("de.dalvorio.mQuest.server.qning.adaptor.ThinClientMediaEnvAdaptor").getDeclaredConstructor().newInstance();
			} else {
				// TODO: default implementation currently applies to cellphones...
				mediaEnvAdapterImpl = (MediaEnvAdaptorInterface) Class.forName("de.dalvorio.mQuest.adaptor.MediaEnvAdaptorCellphoneImpl").getDeclaredConstructor().newInstance();
			}
		} catch (Exception e) {
			logger.error("createMediaEnvAdapter(): MediaEnvAdapter could not be loaded.", e);
        } 
		
	}
	
	public static MediaEnvAdaptorInterface getMediaAdapter(){
		// Same lazy pattern as getInstance: the adaptor is created only while the field is null.
		if (null==mediaEnvAdapterImpl) createMediaEnvAdapter();
		return mediaEnvAdapterImpl;
	}

	public static IMediaDeviceSpecificInterface getMediaDeviceSpecificAdapter() {
		// The result is not cached, so each call loads and constructs a new instance. Environments
		// that match neither branch return null, and so does a load failure.
		IMediaDeviceSpecificInterface imdsi = null;

		try {
			// The environment is compared against named constants of
			// AbstractQuestioningBaseFactory instead of the bare numbers used in the create
			// methods above.
			if (AbstractQuestioningBaseFactory.getInstance().getEnvironment() == AbstractQuestioningBaseFactory.ANDROID) {

				imdsi = (IMediaDeviceSpecificInterface) Class.forName("de.dalvorio.mQuestSurvey.adaptor.MediaDeviceAndroidImpl").getDeclaredConstructor().newInstance();

			} else if ((AbstractQuestioningBaseFactory.getInstance().getEnvironment() == AbstractQuestioningBaseFactory.PPC_PJ_ENV 
					|| AbstractQuestioningBaseFactory.getInstance().getEnvironment() == AbstractQuestioningBaseFactory.EMULATOR_ENV 
					|| AbstractQuestioningBaseFactory.getInstance().getEnvironment() == AbstractQuestioningBaseFactory.PC_ENV
					|| AbstractQuestioningBaseFactory.getInstance().getEnvironment() == AbstractQuestioningBaseFactory.QUESTEDITOR)) {

				imdsi = (IMediaDeviceSpecificInterface) Class.forName("de.dalvorio.mQuest.me.adaptor.MediaDeviceWMImpl").getDeclaredConstructor().newInstance();
			}

		} catch (Exception e) {
			logger.error("getMediaDeviceSpecificAdapter(): MediaDeviceSpecificImpl could not be loaded.", e);
		}

		return imdsi;
	}
}
