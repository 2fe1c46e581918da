package de.dalvorio.mQuestSurvey.utils.bitmap;

/**
 * Receives the result of an asynchronous {@link BitmapWorker#loadBitmap} on the UI thread.
 */
public interface BitmapWorkerCallback {

	/**
	 * @param result the request and the decoded bitmap (null if the image could not be decoded)
	 */
	void onPostExecute(BitmapWorker.BitmapLoadResult result);
}
