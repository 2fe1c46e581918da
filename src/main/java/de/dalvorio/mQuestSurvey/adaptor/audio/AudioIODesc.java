/*
 * Pairs an Android media object with the listener that receives its progress and completion, so
 * AudioIOController can handle players and recorders through one type.
 */
package de.dalvorio.mQuestSurvey.adaptor.audio;

abstract class AudioIODesc<T> {

	protected T mediaIO;
	protected AudioIOEventListener listener;

	public AudioIODesc(T mediaIO, AudioIOEventListener listener) {
		super();
		this.mediaIO = mediaIO;
		this.listener = listener;
	}
	
	public T getMediaIO() {
		return mediaIO;
	}
	
	public AudioIOEventListener getListener() {
		return listener;
	}
	
	public abstract long getDuration();

	public abstract long getPosition();

	public abstract boolean isPlaying();

	public abstract void release();
}
