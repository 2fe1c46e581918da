package de.dalvorio.mQuestSurvey.utils.bitmap;

import android.os.AsyncTask;

/**
 * Handle of a bitmap load started by {@link BitmapWorker#loadBitmap}: the request and the
 * running task (null when the bitmap came from the cache), so that a caller can recognise
 * its own result and cancel a stale load.
 */
public class BitmapLoadTask {

	public BitmapWorker.BitmapLoadRequest loadRequest;

	public AsyncTask<?, ?, ?> asyncTask;

	public BitmapLoadTask(BitmapWorker.BitmapLoadRequest loadRequest, AsyncTask<?, ?, ?> asyncTask) {
		this.loadRequest = loadRequest;
		this.asyncTask = asyncTask;
	}
}
