/*
 * Named constants for application identifier strings in reverse-domain package form; the class has
 * no behaviour of its own.
 */
package de.dalvorio.mQuestSurvey.context;

public class AppID {
	public static final String STORE_CONNECT_AI = "com.dichter.neira.storeconnect";
	
	public static final String TOTAL = "de.total.app";
	
	public static final String MARKANT_SMART_TRANSFER = "com.markant.smart.transfer";

	public static final String VERTIKOM = "com.vertikom.app";
	
	/**
	 * id of 'Traffic' application
	 */
	public static final String TRAFFIC = "de.dalvorio.mquest.traffic";
	
}
