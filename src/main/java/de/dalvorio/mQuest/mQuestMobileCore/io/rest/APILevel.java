/*
 * Parses a REST API level from text by skipping its first character, so "v3" becomes 3, and orders
 * levels by that number.
 */
package de.dalvorio.mQuest.mQuestMobileCore.io.rest;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

public class APILevel implements Comparable<APILevel> {
	
	private static IMQuestLoggingAdaptor logger =
		AbstractLoggingAdaptorFactory.getLoggingAdaptor(APILevel.class.getName());
	
	/**
	 * Stays 0 when the text after the first character is not an integer, so such a level compares
	 * as level 0.
	 */
	private int apiLevelValue = 0;
	
	public APILevel(String restApiLevelAsString) {
		try {
			apiLevelValue = Integer.parseInt(restApiLevelAsString.substring(1));
		} catch (NumberFormatException e) {
			logger.error("Error parsing sync-API version: " + restApiLevelAsString);
		}
	}

	@Override
	public int compareTo(APILevel anotherApiLevel) {
		// The sign of the difference gives the order; for example, levels 5 and 3 give 2, so 5
		// sorts after 3.
		return apiLevelValue - anotherApiLevel.apiLevelValue;
	}

}
