/*
 * Decides which global variables the UI may edit, rename or delete, treating "model", "vendor" and
 * "DeviceID" as reserved keys matched case-sensitively.
 */
package de.dalvorio.mQuestSurvey.ui.utils;

import de.dalvorio.mQuest.base.config.MQuestConfiguration;

public class ManagementUtil {

	/**
	 * Of the reserved keys, only DeviceID can have its value edited, and only when
	 * MQuestConfiguration.canEditDeviceId is set; a null key is never editable.
	 */
	public static boolean canEditGlobalVariable(String sKey) {
		if (sKey == null) {
			return false;
		}
		if ("model".equals(sKey) || "vendor".equals(sKey)) {
			return false;
		}
		if ("DeviceID".equals(sKey)) {
			return MQuestConfiguration.canEditDeviceId;
		}
		return true;
	}
	public static boolean canEditGlobalVariableKey(String sKey) {
		if (sKey == null) {
			return false;
		}

		if ("model".equals(sKey) || "vendor".equals(sKey) || "DeviceID".equals(sKey)) {
			return false;
		}
		return true;
	}
	
	public static boolean canDeleteGlobalVariable(String sKey) {
		if (sKey == null) {
			return false;
		}
		if ("model".equals(sKey) || "vendor".equals(sKey) || "DeviceID".equals(sKey)) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Null counts as reserved here, while the can-methods return false for it.
	 */
	public static boolean isReservedGlobalVariableKey(String sKey) {
		if (sKey == null) {
			return true;
		}
		if ("model".equals(sKey) || "vendor".equals(sKey) || "DeviceID".equals(sKey)) {
			return true;
		}
		return false;
	}
}
