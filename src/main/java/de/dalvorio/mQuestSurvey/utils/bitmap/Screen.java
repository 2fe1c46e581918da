package de.dalvorio.mQuestSurvey.utils.bitmap;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen metrics and the layout of the photo previews (at most {@link #MAX_PREVIEW_COLUMNS} previews in a row, as
 * many as the preview view holder offers).
 */
public class Screen {

	/** Maximum number of photo previews in one row (slots of the photo preview view holder). */
	public static final int MAX_PREVIEW_COLUMNS = 5;

	/** Maximum number of photo previews in one row in portrait orientation. */
	private static final int MAX_PREVIEW_COLUMNS_PORTRAIT = 3;

	/** Default horizontal space (dp) that is not available for photo previews. */
	private static final float DEFAULT_PREVIEW_PADDING_DP = 16f;

	private Screen() {
	}

	private static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * @return the given density independent pixels in pixels
	 */
	public static float dpToPixel(float dp, Context context) {
		return dp * getDensity(context);
	}

	/**
	 * @return width (x) and height (y) of the display in pixels in the current orientation
	 */
	public static Point getDisplaySize(Context context) {
		DisplayMetrics metrics = getDisplayMetrics(context);
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * @return the logical density of the display (1 = 160 dpi)
	 */
	public static float getDensity(Context context) {
		return getDisplayMetrics(context).density;
	}

	/**
	 * @return width of the display in pixels in the current orientation
	 */
	public static float getWidth(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	/**
	 * @return width of the display in density independent pixels in the current orientation
	 */
	public static float getWidthInDp(Context context) {
		return getWidth(context) / getDensity(context);
	}

	/**
	 * @return number of photo previews shown in one row for the current orientation (1 to 5)
	 */
	public static int getColumns(Context context, int photoCount) {
		return getColumnsForOrientation(photoCount, getOrientation(context));
	}

	/**
	 * @return number of rows needed to show the photo previews in the current orientation
	 */
	public static int getRows(Context context, int photoCount) {
		return getRowsForOrientation(context, photoCount, getOrientation(context));
	}

	/**
	 * @param orientation
	 *            {@link Configuration#ORIENTATION_PORTRAIT} or {@link Configuration#ORIENTATION_LANDSCAPE}
	 * @return number of rows needed to show the photo previews in the given orientation
	 */
	public static int getRowsForOrientation(Context context, int photoCount, int orientation) {
		if (photoCount <= 0) {
			return 0;
		}
		int columns = getColumnsForOrientation(photoCount, orientation);
		return (photoCount + columns - 1) / columns;
	}

	/**
	 * @return width in pixels of one photo preview in the current orientation
	 */
	public static int getPreviewWidth(Context context, int photoCount) {
		return getPreviewWidth(context, photoCount, (int) dpToPixel(DEFAULT_PREVIEW_PADDING_DP, context));
	}

	/**
	 * @param paddingPx
	 *            horizontal space in pixels of the row that is not available for previews
	 * @return width in pixels of one photo preview in the current orientation
	 */
	public static int getPreviewWidth(Context context, int photoCount, int paddingPx) {
		int availableWidth = Math.max(1, (int) getWidth(context) - Math.max(0, paddingPx));
		return Math.max(1, availableWidth / getColumns(context, photoCount));
	}

	private static int getOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	private static int getColumnsForOrientation(int photoCount, int orientation) {
		int maxColumns = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? MAX_PREVIEW_COLUMNS
				: MAX_PREVIEW_COLUMNS_PORTRAIT;
		return Math.max(1, Math.min(photoCount, maxColumns));
	}
}
