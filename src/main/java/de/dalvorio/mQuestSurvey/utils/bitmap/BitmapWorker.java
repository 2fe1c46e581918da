package de.dalvorio.mQuestSurvey.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.ResponseImage;
import de.dalvorio.mQuestSurvey.utils.BitmapUtils;

import java.io.File;
import java.util.Arrays;

/**
 * Decodes images off the UI thread.
 * <ul>
 * <li>{@link #loadBitmap}: a photo file (response image) sampled down to about the requested
 * width, optionally turned upright according to its EXIF orientation, kept in a
 * {@link BitmapCache} when the request names one.</li>
 * <li>{@link #loadQuestionImage}: the image of a question (bytes from the questionnaire) into
 * an ImageView, sampled down to the screen width.</li>
 * </ul>
 * Results are always delivered asynchronously on the UI thread, also when they come from the
 * cache, so that the caller has stored the returned {@link BitmapLoadTask} before its callback runs.
 */
public class BitmapWorker {

	private BitmapWorker() {
	}

	/**
	 * What to load: the image (its path), the width in pixels the bitmap is shown with, whether
	 * the EXIF orientation is applied and the cache to use (may be null).
	 */
	public static class BitmapLoadRequest {

		public final ResponseImage image;

		public final int bitmapWidth;

		public final boolean orientationCorrection;

		public final BitmapCache cache;

		public BitmapLoadRequest(ResponseImage image, int bitmapWidth, boolean orientationCorrection,
				BitmapCache cache) {
			this.image = image;
			this.bitmapWidth = bitmapWidth;
			this.orientationCorrection = orientationCorrection;
			this.cache = cache;
		}

		private String path() {
			return image == null ? null : image.getPath();
		}

		/**
		 * @return the key of the decoded bitmap in the {@link BitmapCache}: the file name with the
		 *         width and orientation handling as variant, so that
		 *         {@code BitmapCache.remove(fileName)} drops it
		 */
		public String getCacheKey() {
			String path = path();
			String name = path == null ? "" : new File(path).getName();
			return BitmapCache.variantKey(name, bitmapWidth + (orientationCorrection ? "r" : ""));
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof BitmapLoadRequest)) {
				return false;
			}
			BitmapLoadRequest other = (BitmapLoadRequest) o;
			String path = path();
			return bitmapWidth == other.bitmapWidth && orientationCorrection == other.orientationCorrection
					&& (path == null ? other.path() == null : path.equals(other.path()));
		}

		@Override
		public int hashCode() {
			return Arrays.hashCode(new Object[] { path(), bitmapWidth, orientationCorrection });
		}

		@Override
		public String toString() {
			return "BitmapLoadRequest[" + path() + ", width=" + bitmapWidth + ", rotate=" + orientationCorrection + "]";
		}
	}

	/**
	 * The request and its bitmap (null if the image could not be decoded).
	 */
	public static class BitmapLoadResult {

		public final BitmapLoadRequest loadRequest;

		public final Bitmap bitmap;

		public BitmapLoadResult(BitmapLoadRequest loadRequest, Bitmap bitmap) {
			this.loadRequest = loadRequest;
			this.bitmap = bitmap;
		}
	}

	/**
	 * Starts loading the bitmap of the request; the callback is called on the UI thread.
	 *
	 * @return the running load (its {@code asyncTask} is null when the bitmap came from the cache)
	 */
	public static BitmapLoadTask loadBitmap(final BitmapLoadRequest request, final BitmapWorkerCallback callback) {
		if (request.cache != null) {
			final Bitmap cached = request.cache.getBitmap(request.getCacheKey());
			if (cached != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onPostExecute(new BitmapLoadResult(request, cached));
						}
					}
				});
				return new BitmapLoadTask(request, null);
			}
		}

		LoadAsyncTask task = new LoadAsyncTask(request, callback);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return new BitmapLoadTask(request, task);
	}

	/**
	 * Decodes the bitmap of the request on the calling thread (no cache).
	 *
	 * @return the bitmap or null if the file is missing or no image
	 */
	public static Bitmap decode(BitmapLoadRequest request) {
		String path = request.path();
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options bounds = BitmapUtils.decodeBitmapBounds(path);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		Point size = requestedDecodeSize(bounds.outWidth, bounds.outHeight, request.bitmapWidth,
				request.orientationCorrection && isRotatedByQuarter(path));
		return BitmapUtils.loadFromFile(path, size.x, size.y, request.orientationCorrection);
	}

	/**
	 * The size (in the orientation stored in the file) to decode an image with so that it is shown
	 * {@code displayWidth} pixels wide.
	 *
	 * @param fileWidth     width of the image as stored
	 * @param fileHeight    height of the image as stored
	 * @param displayWidth  width the image is shown with (upright); &lt;= 0 = full size
	 * @param quarterTurned true if the image is shown turned by 90 or 270 degrees
	 * @return requested width (x) and height (y) for {@link BitmapUtils#loadFromFile}
	 */
	public static Point requestedDecodeSize(int fileWidth, int fileHeight, int displayWidth, boolean quarterTurned) {
		int shownWidth = quarterTurned ? fileHeight : fileWidth;
		if (displayWidth <= 0 || shownWidth <= 0 || displayWidth >= shownWidth) {
			return new Point(fileWidth, fileHeight);
		}
		float scale = (float) displayWidth / (float) shownWidth;
		return new Point(Math.max(1, Math.round(fileWidth * scale)), Math.max(1, Math.round(fileHeight * scale)));
	}

	private static boolean isRotatedByQuarter(String path) {
		BitmapFactory.Options bounds = BitmapUtils.decodeBitmapBounds(path);
		Point upright = BitmapUtils.getPhotoFileBounds(path, true);
		return bounds.outWidth != bounds.outHeight && upright.x == bounds.outHeight && upright.y == bounds.outWidth;
	}

	/**
	 * Decodes the question image asynchronously into the image view, sampled to the screen width.
	 * A view that has been bound to another image meanwhile is left alone.
	 */
	public static void loadQuestionImage(final byte[] image, final ImageView imageView) {
		if (imageView == null) {
			return;
		}
		imageView.setTag(image);
		if (image == null || image.length == 0) {
			imageView.setImageBitmap(null);
			return;
		}
		final int width = Math.max(1, (int) Screen.getWidth(imageView.getContext()));
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... voids) {
				try {
					BitmapFactory.Options bounds = BitmapUtils.decodeBitmapBounds(image);
					if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
						return null;
					}
					Point size = requestedDecodeSize(bounds.outWidth, bounds.outHeight, width, false);
					return BitmapUtils.loadFromData(image, size.x, size.y);
				} catch (Throwable t) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (imageView.getTag() == image) {
					BitmapUtils.setBitmap(imageView, bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static class LoadAsyncTask extends AsyncTask<Void, Void, Bitmap> {

		private final BitmapLoadRequest request;

		private final BitmapWorkerCallback callback;

		LoadAsyncTask(BitmapLoadRequest request, BitmapWorkerCallback callback) {
			this.request = request;
			this.callback = callback;
		}

		@Override
		protected Bitmap doInBackground(Void... voids) {
			try {
				return decode(request);
			} catch (Throwable t) {
				// out of memory or no image: report a null bitmap
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null && request.cache != null) {
				request.cache.addBitmap(request.getCacheKey(), bitmap);
			}
			if (callback != null) {
				callback.onPostExecute(new BitmapLoadResult(request, bitmap));
			}
		}
	}
}
