/*
 * Receives an int progress value and a wait label that can be read back.
 */
package de.dalvorio.mQuest.base.businesslogic;

/**
 * Interface for ProgressChallenger
 */
public interface IProgressCallbackClient
{
	public void setProgressValue(final int progress);

	public void setWaitLabel(final String label);

	public String getWaitLabel();
}
