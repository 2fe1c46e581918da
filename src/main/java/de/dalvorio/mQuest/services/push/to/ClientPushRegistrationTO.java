/*
 * Deprecated registration transfer object that adds one push identifier, null until set, to the
 * fields inherited from PushRegistrationTO.
 */
package de.dalvorio.mQuest.services.push.to;

@Deprecated
public class ClientPushRegistrationTO extends PushRegistrationTO {

	private String pushIdentifier = null;

	// getter/setter
	public String getPushIdentifier() {
		return this.pushIdentifier;
	}

	public void setPushIdentifier(String pushIdentifier) {
		this.pushIdentifier = pushIdentifier;
	}
}
