/*
 * Wraps a MediaPlayer so that duration, position and playing state come straight from the player
 * in milliseconds; the one-argument constructor leaves the listener null.
 */
package de.dalvorio.mQuestSurvey.adaptor.audio;

import android.media.MediaPlayer;

class PlayerDesc extends AudioIODesc<MediaPlayer>{


	public PlayerDesc(MediaPlayer mediaPlayer) {
		this(mediaPlayer, null);
	}
	
	public PlayerDesc(MediaPlayer mediaPlayer, AudioIOEventListener listener) {
		super(mediaPlayer, listener);
	}

	@Override
	public long getDuration() {
		return mediaIO.getDuration();
	}

	@Override
	public long getPosition() {
		return mediaIO.getCurrentPosition();
	}

	@Override
	public boolean isPlaying() {
		return mediaIO.isPlaying();
	}

	@Override
	public void release() {
		mediaIO.release();
	}

}
