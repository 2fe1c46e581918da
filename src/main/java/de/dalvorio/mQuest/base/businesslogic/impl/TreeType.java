/*
 * Tree kinds; the TreeBL cache acts only on QUESTIONING.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

public enum TreeType {
	QUESTIONING,
	RESULT,
	QUESTIONNAIRE,
	REMOVED_RESULT_CHAPTERS,
	NONE;
}
