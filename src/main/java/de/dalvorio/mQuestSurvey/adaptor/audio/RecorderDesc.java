/*
 * Wraps a MediaRecorder, so duration and position are both the wall-clock time since the start
 * timestamp; for example, starting at 10000 ms and reading at 13500 ms gives 3500. A recorder
 * never counts as playing.
 */
package de.dalvorio.mQuestSurvey.adaptor.audio;

import android.media.MediaRecorder;

class RecorderDesc extends AudioIODesc<MediaRecorder>{

	private long recordStartTimestamp;
	private String mediaFile;
	
	public RecorderDesc(MediaRecorder mediaRecorder, AudioIOEventListener listener, 
			long recordStartTimestamp, String mediaFile) {
		super(mediaRecorder, listener);
		this.recordStartTimestamp = recordStartTimestamp;
		this.mediaFile = mediaFile;
	}

	@Override
	public long getDuration() {
		return System.currentTimeMillis() - recordStartTimestamp;
	}

	@Override
	public long getPosition() {
		return getDuration();
	}
	
	public String getMediaFile() {
		return mediaFile;
	}

	@Override
	public void release() {
		mediaIO.release();
	}

	@Override
	public boolean isPlaying() {
		return false;
	}

}
