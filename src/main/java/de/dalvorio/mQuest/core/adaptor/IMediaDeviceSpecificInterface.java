package de.dalvorio.mQuest.core.adaptor;

	/**
	 * Instances come from AbstractEnvAdaptorFactory.getMediaDeviceSpecificAdapter(), which builds
	 * a new one per call and returns null on environments without an implementation.
	 */
	public interface IMediaDeviceSpecificInterface {
		
		/**
		 * method to start video Recording
		 * method must be blocking
		 * @param fileName absolute path to file in which the file has to be saved
		 * @param format video format
		 * @param duration for how long the video is recorded
		 * @return >= 0 for success, otherwise error-code
		 */
		public int recordVideo(String fileName, String format, int duration);
		
		/**
		 * method to start audio Recording
		 * @param fileName absolute path to file in which the file has to be saved
		 * @param duration for how long the audio is recorded, sec.
		 * @return >= 0 for success, otherwise error-code
		 */
		public int recordAudio(String fileName, int duration);

		
		/**
		 * method to start record picture
		 * @param fileName absolute path to the file in which the picture has to be saved
		 * @param format fileFormat for picture
		 * @return >= 0 for success, otherwise error-code
		 */
		public int recordPicture(String fileName, String format);
		
		/**
		 * method to start playAudio
		 * @param fileName absolute path to file
		 * @return >= 0 for success, otherwise error-code
		 */
		public int playAudio(String fileName);
		
		/**
		 * method to stop playAudio
		 * @return >= 0 for success, otherwise error-code
		 */
		public int stopPlayAudio();
		
		/**
		 * method to start playVideo
		 * @param fileName absolute path to file
		 * @return >= 0 for success, otherwise error-code
		 */
		public long playVideo(String fileName);

		/**
		 * method to start Picture Display
		 * @param fileName absolute path to picture
		 * @return >= 0 for success, otherwise error-code
		 */
		public long playPicture(String fileName);

		/**
		 * method to check whether currently recording processes running or not (means audio or video recording).
		 * @return true: currently recording, false: currently no recording (and no media recordings enabled)
		 */
		public boolean isRecording();

		/* methods needed for audio recorder */
		/**
		 * init method to init audio recording
		 */
		public void initAudioRecorder();
		
		/**
		 * method to start audio compressed Recording
		 * @param fileName absolute path to file in which the file has to be saved
		 * @param format audio format for compressed recording
		 * @param duration for how long the audio is recorded
		 * @return >= 0 for success, otherwise error-code
		 */
		public int recordCompressedAudio(String fileName, String format, int duration);
		
		/**
		 * method to stop compressed audio recording
		 * @return >= 0 for success, otherwise error-code
		 */
		public int stopRecordCompressedAudio();
		 
		/**
		 * method to stop audio Recording
		 * @return >= 0 for success, otherwise error-code
		 */
		public int stopRecordAudio();
		
		/**
		 * method to start playCompressedAudio
		 * @param fileName absolute path to file
		 * @return >= 0 for success, otherwise error-code
		 */
		public int playCompressedAudio(String fileName);
		
		/**
		 * This is the counterpart of playCompressedAudio. Like the other int methods here, a
		 * result >= 0 is read as success.
		 */
		public int stopPlayCompressedAudio();
		
		/**
		 * method to cleanup after audio recording
		 */
		public void cleanAudioRecorder();
		
		public void closeAudioRecorder();
		
		/**
		 * It has the same signature as MediaEnvAdaptorInterface.getMediaStorage(), so a class
		 * implementing both interfaces satisfies both with one method.
		 */
		public String getMediaStorage();
		
		/**
		 * method to init the notepad
		 * @param mediaPath the current media path 
		 */
		void initNotePad(String mediaPath);
		
		/**
		 * It takes a long handle, the same type returned by playVideo and playPicture, unlike the
		 * int results of the other methods.
		 */
		void systemTerminateProcess(long processHandle, String windowTitle);
		
		
	}
