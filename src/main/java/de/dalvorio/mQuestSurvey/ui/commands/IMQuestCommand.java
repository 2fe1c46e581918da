/*
 * Marker for commands: a command is simply a Runnable with no extra methods.
 */
package de.dalvorio.mQuestSurvey.ui.commands;

public interface IMQuestCommand extends Runnable {
}
