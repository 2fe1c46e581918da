/*
 * Three integer action identifiers, 101 to 103, shared as interface constants.
 */
package de.dalvorio.mQuestSurvey._mq.tools;

public interface ActionId {
	int ABOUT = 101;
	int SETTINGS = 102;
	int SYSTEM_INFO = 103;
}
