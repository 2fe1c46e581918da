package de.dalvorio.mQuest.services.push.to;

/**
 * Base transfer object for registering a device for push notifications:
 * device and app data plus the device token of the push service.
 * Attributes are transferred as JSON with their bean names.
 */
public class PushRegistrationTO {

	private String platform = null;
	private String deviceType = null;
	private String osVersion = null;
	private String mquestVersion = null;
	private String deviceToken = null;

	public PushRegistrationTO() {
		super();
	}

	// getter/setter
	public String getPlatform() {
		return this.platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getDeviceType() {
		return this.deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getOsVersion() {
		return this.osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getMquestVersion() {
		return this.mquestVersion;
	}

	public void setMquestVersion(String mquestVersion) {
		this.mquestVersion = mquestVersion;
	}

	public String getDeviceToken() {
		return this.deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
}
