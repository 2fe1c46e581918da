package de.dalvorio.mQuest.base.businesslogic;

/**
 * Listener which gets notified when audio begins/ends (played through internal speaker).
 */
public interface IAudioStateListener
{
	public void playingStopped();
	
	/**
	 * Counterpart of playingStopped, called when playback begins.
	 */
	public void playingStarted();
}
