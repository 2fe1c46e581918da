/*
 * Declares shared constants: two SQLite database file names, each paired with an integer version
 * number.
 */
package de.dalvorio.mQuestSurvey.dao.adapter;

public interface IMQuestSQLiteConstants {
	
	public final static String MR_DATABASE_NAME = "mQuestSurvey.db";
	public final static int MR_DATABASE_VERSION = 12;
	public final static String TRAFFIC_DATABASE_NAME = "mquest.db";
	public final static int TRAFFIC_DATABASE_VERSION = 3;
	
}
