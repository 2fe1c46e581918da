/*
 * Singleton that plays and records audio files, with each file identified by its path. Players are
 * kept in a map from path to PlayerDesc, while mediaRecorder holds at most one recording. play
 * refuses a file that is already playing or being recorded, and record refuses while any recording
 * runs or while that file is playing. A single-thread scheduler posts a message every 500 ms to a
 * main-looper Handler, which passes position and duration to each player's listener and to the
 * recorder's listener. The end of playback arrives through onCompletion and recorder info events
 * arrive through onInfo; both release the native object and notify listeners, and
 * RecorderStateListeners hear each start and stop of a recording.
 */
package de.dalvorio.mQuestSurvey.adaptor.audio;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuest.mese.types.MediaType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AudioIOController implements MediaPlayer.OnCompletionListener, MediaRecorder.OnInfoListener {

	/**
	 * Created lazily by getInstance, with no synchronization.
	 */
	private static AudioIOController instance;

	/**
	 * Interval in milliseconds at which listeners receive onUpdate.
	 */
	private static final int AUDIO_INFO_UPDATE_INTERVAL_MILLIS = 500;
	/**
	 * Turns the seconds passed to record into the milliseconds setMaxDuration expects; for
	 * example, 90 s becomes 90000.
	 */
	private static final int MILLISECONDS_MULTIPLIER = 1000;
	private Map<String, PlayerDesc> mediaPlayers;
	private RecorderDesc mediaRecorder;
	
	private Set<RecorderStateListener> recorderStateListeners;

	private ScheduledExecutorService audioIOInfoService;

	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread even though the
	 * messages are sent from the scheduler's thread.
	 */
	private Handler audioIOInfoHandler = new Handler(Looper.getMainLooper()) {
		
		@Override
		public void handleMessage(Message msg) {
			for (PlayerDesc playerDesc : mediaPlayers.values()) {
				if (playerDesc.getListener() != null) {
					playerDesc.getListener().onUpdate(playerDesc.getPosition(), playerDesc.getDuration());
				}
			}
			
			if (mediaRecorder != null && mediaRecorder.getListener() != null) {
				mediaRecorder.getListener().onUpdate(mediaRecorder.getPosition(), mediaRecorder.getDuration());
			}
		};
	};

	private IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor(AudioIOController.class.getName());

	private AudioIOController() {
		mediaPlayers = new HashMap<String, PlayerDesc>();
		recorderStateListeners = new HashSet<RecorderStateListener>();
		audioIOInfoService = Executors.newScheduledThreadPool(1);
		// The first update runs at once, with no initial delay.
		audioIOInfoService.scheduleAtFixedRate(new AudioIOInfoUpdateService(audioIOInfoHandler), 0, AUDIO_INFO_UPDATE_INTERVAL_MILLIS,
				TimeUnit.MILLISECONDS);
	}

	public boolean isPlaying(String mediaFile) {
		boolean isPlaying;
		// A null path and a path with no player both count as not playing.
		if (mediaFile != null && mediaPlayers.containsKey(mediaFile)) {
			isPlaying = mediaPlayers.get(mediaFile).isPlaying();
		} else {
			isPlaying = false;
		}
		return isPlaying;
	}
	
	public void play(String mediaFile, AudioIOEventListener listener) {
		// When the file is already busy the call does nothing and no listener is notified.
		if (!isPlaying(mediaFile) && !isRecording(mediaFile)) {
			playFile(mediaFile, listener);
		}
	}

	private void playFile(String mediaFile, AudioIOEventListener listener) {
		MediaPlayer mediaPlayer = prepareMediaPlayer(mediaFile);
		if (mediaPlayer != null) {
			mediaPlayer.start();
			// A player is stored only after it was prepared and started; if preparation failed,
			// nothing is stored or played.
			mediaPlayers.put(mediaFile, new PlayerDesc(mediaPlayer, listener));
		}
	}

	public boolean isRecording() {
		return mediaRecorder != null;
	}

	public boolean isRecording(String mediaFile) {
		if (mediaFile != null) {
			if (mediaRecorder != null && mediaFile.equals(mediaRecorder.getMediaFile())) {
				return true;
			}
		}
		return false;
	}

	public void record(String mediaFile, int maxDurationSec, AudioIOEventListener listener) {
		// Only one recording may run at a time: any running recording blocks a new one, whatever
		// its file.
		if (!isPlaying(mediaFile) && !isRecording()) {
			MediaRecorder mediaRecorder = new MediaRecorder();
			mediaRecorder.setOnInfoListener(AudioIOController.this);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(mediaFile);
			// The setters run in the order Android requires, with the source before the format and
			// the format before the encoder, and all of them run before prepare.
			mediaRecorder.setMaxDuration(maxDurationSec * MILLISECONDS_MULTIPLIER);

			try {
				mediaRecorder.prepare();
				mediaRecorder.start();

				// The descriptor is stored only after start returns, so isRecording stays false if
				// prepare throws IOException; the start timestamp gives RecorderDesc its
				// elapsed-time duration.
				this.mediaRecorder = new RecorderDesc(mediaRecorder, listener, System.currentTimeMillis(), mediaFile);
				onRecordingStarted();
			} catch (IOException e) {
				log.error("Error during recording audio file", e);
			}
		}
	}

	public void stop(String mediaFile) {
		stopPlayback(mediaFile);
		stopRecording(mediaFile);
	}

	public void stopPlayback(String mediaFile) {
		if(mediaFile!=null) {
			// The entry is removed whether or not it is still playing; the private overload stops
			// and releases the player only if it still reports playing.
			stopPlayback(mediaPlayers.remove(mediaFile)) ;
		}
	}

	public void stopPlayback() {
		// The keys are copied first because entries are removed from the map during the loop.
		for (String mediafile : new ArrayList<String>(mediaPlayers.keySet())) {
			stopPlayback(mediaPlayers.remove(mediafile));
		}
	}

	private void stopPlayback(PlayerDesc desc) {
		if (desc != null && desc.isPlaying()) {
			desc.getMediaIO().stop();
			desc.getMediaIO().release();
		}
	}

	public void stopRecording(String mediaFile) {
		// A recording of a different file is left running.
		if (mediaRecorder != null && mediaRecorder.getMediaFile().equals(mediaFile)) {
			stopRecording();
		}
	}

	public void stopRecording() {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.getMediaIO().stop();
			} catch (RuntimeException e) {
				/*
				 * If stop is called when nothing was recored, than a runtime exception is thrown.
				 */
			}

			// The release, the clearing of the field and the notice to listeners all run whether
			// or not stop threw.
			mediaRecorder.getMediaIO().release();
			// The field is cleared before listeners are told, so a listener that calls isRecording
			// already sees false.
			mediaRecorder = null;
			onRecordingStopped();
		}
	}

	public void delete(String mediaFile) {
		// Stops playback and recording of the file first; the task DAO's mapping, keyed by the
		// file name without its extension, is removed only if the file existed.
		stop(mediaFile);
		if(mediaFile!=null) {
			File file = new File(mediaFile);		
			if(file.exists()) {
				file.delete();
				AbstractQuestioningBaseFactory.getInstance().getTaskDAO()
						.deleteMappingForMediaFile(MediaType.getFileNameWithoutExtension(file.getName()));
			}
		}
	}

	public boolean hasRecord(String mediaFile) {
		if (mediaFile != null) {
			return new File(mediaFile).exists();
		}
		return false;
	}

	/**
	 * When the file is neither playing nor recording, a temporary player is opened just to read
	 * its length and is then released; the result is 0 if the file cannot be prepared. For a file
	 * being recorded, the result is the time elapsed since recording began.
	 */
	public long getDuration(String mediaFile) {
		AudioIODesc audioDesc = getAudioDescForFile(mediaFile);

		long duration;
		if (audioDesc != null) {
			duration = audioDesc.getDuration();
		} else {
			MediaPlayer mediaPlayer = prepareMediaPlayer(mediaFile);
			if (mediaPlayer != null) {
				audioDesc = new PlayerDesc(mediaPlayer, null);
				duration = audioDesc.getDuration();
				audioDesc.release();
			} else {
				duration = 0;
			}
		}

		return duration;
	}

	/**
	 * Uses the same fallback as getDuration; a freshly prepared temporary player reports a
	 * position measured from the start of the file.
	 */
	public long getPosition(String mediaFile) {
		AudioIODesc audioDesc = getAudioDescForFile(mediaFile);

		long position;
		if (audioDesc != null) {
			position = audioDesc.getPosition();
		} else {
			MediaPlayer mediaPlayer = prepareMediaPlayer(mediaFile);
			if (mediaPlayer != null) {
				audioDesc = new PlayerDesc(mediaPlayer, null);
				position = audioDesc.getPosition();
				audioDesc.release();
			} else {
				position = 0;
			}
		}

		return position;
	}

	private AudioIODesc getAudioDescForFile(String mediaFile) {
		AudioIODesc audioDesc;
		// A file that is being recorded takes precedence over any player entry for the same path.
		if (!isRecording(mediaFile)) {
			audioDesc = mediaPlayers.get(mediaFile);
		} else {
			audioDesc = mediaRecorder;
		}
		return audioDesc;
	}

	/**
	 * The controller becomes the completion listener of every player it creates, including the
	 * temporary ones from getDuration and getPosition. Returns null for a null path or when
	 * preparation throws IOException.
	 */
	private MediaPlayer prepareMediaPlayer(String mediaFile) {
		MediaPlayer mediaPlayer = null;
		if (mediaFile != null) {
			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnCompletionListener(this);

				mediaPlayer.setDataSource(mediaFile);
				mediaPlayer.prepare();
			} catch (IOException e) {
				log.error("could not prepare android media player", e);
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		return mediaPlayer;
	}

	public void addRecorderStateListener(RecorderStateListener listener) {
		recorderStateListeners.add(listener);
	}

	public void removeRecorderStateListener(RecorderStateListener listener) {
		recorderStateListeners.remove(listener);
	}

	private void onRecordingStarted() {
		for (RecorderStateListener listener : recorderStateListeners) {
			listener.onRecordingStarted();
		}
	}

	private void onRecordingStopped() {
		for (RecorderStateListener listener : recorderStateListeners) {
			listener.onRecordingStopped();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.release();
		String currentKey = null;
		for (Map.Entry<String, PlayerDesc> entry : mediaPlayers.entrySet()) {
			if (entry.getValue().getMediaIO() == mp) {
				currentKey = entry.getKey();
				break;
			}
		}

		if (currentKey != null) {
			PlayerDesc desc = mediaPlayers.remove(currentKey);
			if (desc != null && desc.getListener() != null) {
				desc.getListener().onCompletion();
			}
		}
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		mr.release();

		if (mediaRecorder != null && mediaRecorder.getListener() != null) {
			mediaRecorder.getListener().onCompletion();
			mediaRecorder = null;
		}

		onRecordingStopped();
	}

	/**
	 * Runs on the scheduler thread and only posts an empty message, leaving all listener calls to
	 * the main-thread handler.
	 */
	private class AudioIOInfoUpdateService implements Runnable {

		private Handler handler;

		public AudioIOInfoUpdateService(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	}

	public static AudioIOController getInstance() {
		if (instance == null) {
			instance = new AudioIOController();
		}
		return instance;
	}

}
