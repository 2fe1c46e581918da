/*
 * Receives periodic progress and the end of a playback or recording.
 */
package de.dalvorio.mQuestSurvey.adaptor.audio;

public interface AudioIOEventListener {

	public void onUpdate(long position, long duration);
	
	public void onCompletion();
	
}
