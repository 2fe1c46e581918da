/*
 * Notified when a recording begins and when it ends.
 */
package de.dalvorio.mQuestSurvey.adaptor.audio;

public interface RecorderStateListener {
	public void onRecordingStopped();

	public void onRecordingStarted();

}
