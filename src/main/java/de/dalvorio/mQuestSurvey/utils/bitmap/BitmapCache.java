package de.dalvorio.mQuestSurvey.utils.bitmap;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Memory cache for decoded bitmaps (photo previews, chapter images), one per process.
 * <p>
 * Entries are keyed by a name, usually the file name of the image. {@link BitmapWorker}
 * stores a decoded photo under {@code <file name>@<variant>} (one entry per preview width),
 * so {@link #remove(String)} with a file name drops (and recycles) every variant of that file.
 * Recycled bitmaps are never handed out.
 */
public class BitmapCache {

	/** separates the file name from the variant part of a key, see {@link #variantKey(String, String)} */
	public static final String VARIANT_SEPARATOR = "@";

	private static BitmapCache instance;

	private final LruCache<String, Bitmap> cache;

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache(defaultCacheSizeInKB());
		}
		return instance;
	}

	/**
	 * @param maxSizeInKB the cache size in kilobytes of bitmap memory
	 */
	BitmapCache(int maxSizeInKB) {
		cache = new LruCache<String, Bitmap>(Math.max(1, maxSizeInKB)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	private static int defaultCacheSizeInKB() {
		// an eighth of the heap
		return (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
	}

	/**
	 * @return the key of a variant (e.g. a preview width) of the image with the given name
	 */
	public static String variantKey(String name, String variant) {
		return name + VARIANT_SEPARATOR + variant;
	}

	/**
	 * @return the cached bitmap or null if there is none (or it has been recycled)
	 */
	public synchronized Bitmap getBitmap(String key) {
		if (key == null) {
			return null;
		}
		Bitmap bitmap = cache.get(key);
		if (bitmap != null && bitmap.isRecycled()) {
			cache.remove(key);
			return null;
		}
		return bitmap;
	}

	public synchronized void addBitmap(String key, Bitmap bitmap) {
		if (key == null || bitmap == null || bitmap.isRecycled()) {
			return;
		}
		cache.put(key, bitmap);
	}

	/**
	 * Removes the entry with the given key and all variants of it, and recycles their bitmaps: the
	 * image file has changed (edited, blurred, deleted). Views showing such a bitmap
	 * ({@link RobustImageView}) stop drawing it, and the photo preview reloads a recycled bitmap.
	 */
	public synchronized void remove(String key) {
		if (key == null) {
			return;
		}
		List<String> keys = new ArrayList<String>();
		keys.add(key);
		String variantPrefix = key + VARIANT_SEPARATOR;
		for (String cachedKey : cache.snapshot().keySet()) {
			if (cachedKey.startsWith(variantPrefix)) {
				keys.add(cachedKey);
			}
		}
		for (String removedKey : keys) {
			Bitmap removed = cache.remove(removedKey);
			if (removed != null && !removed.isRecycled()) {
				removed.recycle();
			}
		}
	}

	/**
	 * Empties the cache (end of the questioning); the bitmaps are left to the garbage collector.
	 */
	public synchronized void removeAll() {
		cache.evictAll();
	}

	/**
	 * @return the number of cached entries
	 */
	public synchronized int size() {
		return cache.snapshot().size();
	}
}
