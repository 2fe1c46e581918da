package de.dalvorio.mQuest.services.push.to;

/**
 * Push registration of a device, posted as JSON to
 * <code>&lt;user&gt;/push/registry/</code>: <code>platform</code> ("Android"),
 * <code>applicationId</code>, <code>deviceType</code>, <code>osVersion</code>,
 * <code>mquestVersion</code> and <code>deviceToken</code>.
 */
public class PushRegistration extends PushRegistrationTO {

	/**
	 * Identifier of the app at the push service.
	 */
	private String applicationId = null;

	public PushRegistration() {
		super();
	}

	// getter/setter
	public String getApplicationId() {
		return this.applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}
}
