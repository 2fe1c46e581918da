/*
 * Loads, measures, rotates, rescales, watermarks and saves image files with BitmapFactory and EXIF
 * data. Loading first decodes only the bounds, derives a power-of-two sample size from the
 * requested size, then decodes the pixels with that size, so a large photo is not decoded at full
 * resolution when a smaller one is wanted. Rotation reads the EXIF orientation tag and turns the
 * pixels to match. Methods that overwrite a file read its EXIF data first and write it back
 * afterwards, resetting the orientation tag when the pixels were made upright.
 */
package de.dalvorio.mQuestSurvey.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextPaint;
import android.util.Log;
import android.widget.ImageView;

import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;
import de.dalvorio.mQuest.core.mese.util.IOUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils
{

	/**
	 * Failures in EXIF reading and file writing are logged here and not rethrown, so callers get
	 * an unchanged or null result instead of an exception.
	 */
	protected static final IMQuestLoggingAdaptor log = AbstractLoggingAdaptorFactory.getLoggingAdaptor("de.dalvorio.mQuestSurvey.utils.BitmapUtils");

	/**
	 * Useful for estimating memory as width * height * bytes. Any config not listed, including
	 * null, counts as 1.
	 */
	public static int getBytesPerPixel(Bitmap.Config config)
	{
		if (config == Bitmap.Config.ARGB_8888)
		{
			return 4;
		}
		else if (config == Bitmap.Config.RGB_565)
		{
			return 2;
		}
		else if (config == Bitmap.Config.ARGB_4444)
		{
			return 2;
		}
		else if (config == Bitmap.Config.ALPHA_8)
		{
			return 1;
		}
		return 1;
	}

	public static Bitmap loadFromData(byte[] imageData, int expectedWidth, int expectedHeight)
	{
		return loadBitmap(imageData, expectedWidth, expectedHeight);
	}

	/**
	 * Only the 90, 180 and 270 tags rotate the image. Mirrored orientations, a missing tag or
	 * unreadable EXIF (which is logged) leave the bitmap unchanged. When rotation happens, the
	 * input bitmap is not recycled.
	 */
	public static Bitmap correctBitmapOrientation(String imagePath, Bitmap result)
	{
		try
		{
			ExifInterface exif = new ExifInterface(imagePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation)
			{
				case ExifInterface.ORIENTATION_ROTATE_90:
					result = rotate(result, 90);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					result = rotate(result, 180);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					result = rotate(result, 270);
					break;
			}
		}
		catch (IOException e)
		{
			log.error("Error loading image (EXIF) data!", e);
		}
		return result;
	}

	/**
	 * A null request accepts any shape, and a square photo matches either request. Bounds are
	 * EXIF-corrected, so a 4000x3000 file tagged ROTATE_90 counts as 3000x4000 portrait. Any
	 * request other than "portrait" or "landscape" (case ignored) returns false.
	 */
	public static boolean photoMatchesRequestedOrientation(String imagePath, String requestedOrientation)
	{
		if (requestedOrientation == null)
		{
			return true;
		}
		if (imagePath == null)
		{
			return false;
		}

		Point photoFileBounds = getPhotoFileBounds(imagePath, true);
		if (photoFileBounds.x == photoFileBounds.y)
		{
			return true;
		}

		boolean isPortrait = photoFileBounds.x < photoFileBounds.y;

		return (("portrait".equalsIgnoreCase(requestedOrientation) && isPortrait) || ("landscape".equalsIgnoreCase(requestedOrientation)
		        && !isPortrait));
	}

	/**
	 * The sample size is computed from the raw, unrotated file bounds, and rotation is applied
	 * only after decoding.
	 */
	public static Bitmap loadFromFile(String imagePath, int expectedWidth, int expectedHeight, boolean rotate)
	{
		Bitmap result = loadFromFile(imagePath, expectedWidth, expectedHeight);
		return rotate ? correctBitmapOrientation(imagePath, result) : result;
	}

	public static Bitmap loadFromFile(String imagePath, int expectedWidth, int expectedHeight)
	{
		return loadBitmap(imagePath, expectedWidth, expectedHeight);
	}

	public static Bitmap loadFromFileDescriptor(FileDescriptor fileDescriptor, int expectedWidth, int expectedHeight)
	{
		return loadBitmap(fileDescriptor, expectedWidth, expectedHeight);
	}

	/**
	 * The sampled decode only limits memory. createScaledBitmap then stretches to exactly
	 * expectedWidth x expectedHeight, without keeping the aspect ratio.
	 */
	public static Bitmap loadWithExactSize(String imagePath, int expectedWidth, int expectedHeight)
	{
		Bitmap b = loadFromFile(imagePath, expectedWidth, expectedHeight);
		return Bitmap.createScaledBitmap(b, expectedWidth, expectedHeight, true);
	}

	/**
	 * Square variant: both target sides are expectedSize.
	 */
	public static Bitmap loadWithExactSize(byte[] imageData, int expectedSize)
	{
		Bitmap b = loadFromData(imageData, expectedSize, expectedSize);
		return Bitmap.createScaledBitmap(b, expectedSize, expectedSize, true);
	}

	public static Bitmap loadWithExactSize(FileDescriptor fileDescriptor, int expectedWidth, int expectedHeight)
	{
		Bitmap b = loadFromFileDescriptor(fileDescriptor, expectedWidth, expectedHeight);
		return Bitmap.createScaledBitmap(b, expectedWidth, expectedHeight, true);
	}

	public static Point getPhotoFileBounds(String photoFilePath)
	{
		return getPhotoFileBounds(photoFilePath, false);
	}

	/**
	 * With rotate, width and height are swapped for the 90 and 270 tags, so the point describes
	 * the upright image. Without rotate, or if EXIF cannot be read, the raw decoded size is
	 * returned.
	 */
	public static Point getPhotoFileBounds(String photoFilePath, boolean rotate)
	{
		BitmapFactory.Options options = decodeBitmapBounds(photoFilePath);

		Point bounds = new Point(options.outWidth, options.outHeight);
		if (rotate)
		{
			try
			{
				ExifInterface exif = new ExifInterface(photoFilePath);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270)
				{
					bounds = new Point(options.outHeight, options.outWidth);
				}
				else
				{
					bounds = new Point(options.outWidth, options.outHeight);
				}
			}
			catch (IOException e)
			{
				log.error("Error loading image (EXIF) data!", e);
			}
		}
		return bounds;
	}

	/**
	 * Requesting the file's own size keeps the sample size at 1, so the photo is decoded at full
	 * resolution even when rotate swaps the sides.
	 */
	public static Bitmap loadOriginalPhoto(String photoFilePath, boolean rotate)
	{
		Point originalBounds = BitmapUtils.getPhotoFileBounds(photoFilePath, rotate);

		return loadFromFile(photoFilePath, originalBounds.x, originalBounds.y, rotate);
	}

	/**
	 * With inJustDecodeBounds set, the decoder fills only outWidth, outHeight and outMimeType and
	 * allocates no pixels. Null data returns options whose bounds were never filled.
	 */
	public static Options decodeBitmapBounds(byte[] imageData)
	{
		Options options = new Options();
		options.inJustDecodeBounds = true;

		if (imageData != null)
		{
			BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
		}
		return options;
	}

	public static Options decodeBitmapBounds(String imagePath)
	{
		Options options = new Options();
		options.inJustDecodeBounds = true;

		if (imagePath != null)
		{
			BitmapFactory.decodeFile(imagePath, options);
		}
		return options;
	}

	public static Options decodeBitmapBounds(FileDescriptor fd)
	{
		Options options = new Options();
		options.inJustDecodeBounds = true;

		if (fd != null)
		{
			BitmapFactory.decodeFileDescriptor(fd, null, options);
		}
		return options;
	}

	/**
	 * Content URIs are read through a descriptor from the ContentResolver, which the finally block
	 * closes after the bounds decode. Open and close failures are only logged, and the options are
	 * returned anyway.
	 */
	public static Options decodeBitmapBounds(Uri uri, Context context)
	{
		Options options = new Options();
		options.inJustDecodeBounds = true;

		if (uri == null)
			return options;
		
		ParcelFileDescriptor a;
		try
		{
			a = context.getContentResolver().openFileDescriptor(uri, "r");
			if (a == null)
				return options;
			FileDescriptor fd = a.getFileDescriptor();

			try
			{
				BitmapFactory.decodeFileDescriptor(fd, null, options);
			}
			finally
			{
				try
				{
					a.close();
				}
				catch (IOException e)
				{
					Log.e("mQuest", "Error on close file descriptor for: " + uri.getPath());
				}
			}
		}
		catch (FileNotFoundException e)
		{
			Log.e("mQuest", "Error on open file descriptor for: " + uri.getPath());
		}
		return options;
	}

	/**
	 * Null data still goes through getSampledBitmapOptions with unfilled bounds, and null is
	 * returned.
	 */
	private static Bitmap loadBitmap(byte[] imageData, int expectedWidth, int expectedHeight)
	{
		Options options = getSampledBitmapOptions(imageData, expectedWidth, expectedHeight);
		Bitmap b = null;
		if (imageData != null)
		{
			b = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
		}

		return b;
	}

	private static Bitmap loadBitmap(String imagePath, int expectedWidth, int expectedHeight)
	{
		Options options = getSampledBitmapOptions(imagePath, expectedWidth, expectedHeight);
		Bitmap b = null;
		if (imagePath != null)
		{
			b = BitmapFactory.decodeFile(imagePath, options);
		}

		return b;
	}

	private static Bitmap loadBitmap(FileDescriptor fileDescriptor, int expectedWidth, int expectedHeight)
	{
		Options options = getSampledBitmapOptions(fileDescriptor, expectedWidth, expectedHeight);
		Bitmap b = null;
		if (fileDescriptor != null)
		{
			b = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
		}

		return b;
	}

	private static Options getSampledBitmapOptions(byte[] imageData, int expectedWidth, int expectedHeight)
	{
		Options options = BitmapUtils.decodeBitmapBounds(imageData);
		return prepareSampledBitmapOptions(options, expectedWidth, expectedHeight);
	}

	private static Options getSampledBitmapOptions(String imagePath, int expectedWidth, int expectedHeight)
	{
		Options options = BitmapUtils.decodeBitmapBounds(imagePath);
		return prepareSampledBitmapOptions(options, expectedWidth, expectedHeight);
	}

	private static Options getSampledBitmapOptions(FileDescriptor fileDescriptor, int expectedWidth, int expectedHeight)
	{
		Options options = BitmapUtils.decodeBitmapBounds(fileDescriptor);
		return prepareSampledBitmapOptions(options, expectedWidth, expectedHeight);
	}

	/**
	 * Turning inJustDecodeBounds back off makes the same Options object drive the real pixel
	 * decode; left on, the second decode would again yield only bounds.
	 */
	private static Options prepareSampledBitmapOptions(Options options, int reqWidth, int reqHeight)
	{
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return options;
	}

	/**
	 * The size is doubled while both halved sides, divided by it, still exceed the request, so the
	 * decoded image stays at least about the requested size. For example, 4000x3000 requested at
	 * 200x200 runs 1, 2, 4, 8, stops because 1500/8 = 187 is not above 200, and decodes at
	 * 500x375.
	 */
	public static int calculateInSampleSize(Options options, int reqWidth, int reqHeight)
	{
		final int originalHeight = options.outHeight;
		final int originalWidth = options.outWidth;
		int inSampleSize = 1;
		if (originalHeight > reqHeight || originalWidth > reqWidth)
		{
			final int halfHeight = originalHeight / 2;
			final int halfWidth = originalWidth / 2;
			while (((halfHeight / inSampleSize) > reqHeight) && ((halfWidth / inSampleSize) > reqWidth))
			{
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
	
	/**
	 * The rotation matrix is applied while copying, so 90 and 270 swap width and height. Filtering
	 * is off because right-angle turns need no interpolation.
	 */
	public static Bitmap rotate(Bitmap src, int angle)
	{
		Matrix mtx = new Matrix();
		mtx.preRotate(angle);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), mtx, false);
	}

	/**
	 * Behaves like correctBitmapOrientation, but an unreadable EXIF is ignored silently, and the
	 * default of 1 matches no rotation case.
	 */
	public static Bitmap rotateBitmap(Bitmap result, String imagePath)
	{
		try
		{
			ExifInterface exif = new ExifInterface(imagePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

			switch (orientation)
			{
				case ExifInterface.ORIENTATION_ROTATE_90:
					return rotate(result, 90);
				case ExifInterface.ORIENTATION_ROTATE_180:
					return rotate(result, 180);
				case ExifInterface.ORIENTATION_ROTATE_270:
					return rotate(result, 270);
			}
		}
		catch (IOException ioe)
		{
			// EXIF data not readable - provide unrotated image
		}
		return result;
	}

	/**
	 * Height is scaled only when the image is wider than the preview. For example, 2000x1000 at
	 * previewWidth 500 gives 250, while narrower images keep their own height.
	 */
	public static float getHeightAccordingToWidth(Options options, float previewWidth)
	{
		float width = options.outWidth;
		float height = options.outHeight;
		return (width > previewWidth) ? height * (previewWidth / width) : height;
	}

	/**
	 * A recycled bitmap is skipped because drawing it throws. Null is passed through to clear the
	 * view.
	 */
	public static void setBitmap(ImageView mHolder, Bitmap valueOf)
	{
		if (mHolder != null && (valueOf == null || (valueOf != null && !valueOf.isRecycled())))
			mHolder.setImageBitmap(valueOf);
	}

	/**
	 * The file is rewritten as JPEG in place: first downsized when wider than maxSize, then
	 * compressed at the given quality, and finally given its EXIF data back.
	 */
	public static void changeQualityOfPicture(String imagePath, int maxSize, int quality)
	{
		if (imagePath == null)
		{
			return;
		}

		File imageFile = new File(imagePath);
		if (!imageFile.exists())
		{
			log.error("Trying to change the photo-quality of a non-existing file: " + imagePath);
			return;
		}
		// Returns without touching the file when there is nothing to do, meaning no positive
		// maxSize and a quality outside 1 to 99.
		if (maxSize <= 0 && (quality <= 0 || quality >= 100))
		{
			return;
		}

		// Read before overwriting, because Bitmap.compress writes a JPEG without the original
		// metadata.
		ExifInterface exif = ExifUtils.getExifData(imagePath);

		Bitmap bitmap = getOriginalBitmap(imagePath);

		if (bitmap == null)
		{
			log.error("Trying to change the photo-quality but cannot create bitmap from file: " + imagePath);
			return;
		}

		if (maxSize > 0)
		{
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			if (width > maxSize)
			{
				// The factor targets the longer side. For example, 4000x3000 with maxSize 1000
				// gives 0.25 and a result of 1000x750.
				float factor = scaleFactorForTargetSize(height, width, maxSize);

				int scaledHeight = Math.round(factor * height);
				int scaledWidth = Math.round(factor * width);

				bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
			}
		}
		// A quality of zero or below means 100.
		writeBitmapToOutStream(imageFile, bitmap, quality <= 0 ? 100 : quality, CompressFormat.JPEG);
		if (exif != null)
		{
			ExifUtils.writeExifData(exif, imagePath);
		}
	}

	/**
	 * The pixels are turned upright before the text is drawn, so the watermark is level in the
	 * displayed image. The orientation tag is then reset to normal so viewers do not rotate the
	 * image a second time.
	 */
	public static void markBitmap(String imagePath, String markText, float percentageTextToWidth, int textColor)
	{

		ExifInterface exif = ExifUtils.getExifData(imagePath);

		Bitmap originalBitmap = BitmapUtils.correctBitmapOrientation(imagePath, getOriginalBitmap(imagePath));

		Bitmap markedBitmap = mark(originalBitmap, markText, percentageTextToWidth, textColor);

		BitmapUtils.writeBitmapToOutStream(new File(imagePath), markedBitmap, 100, CompressFormat.JPEG);

		if (exif != null)
		{
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
			ExifUtils.writeExifData(exif, imagePath);
		}
	}

	private static Bitmap mark(Bitmap originalBitmap, String watermark, float percentageTextToWidth, int textColor)
	{
		int w = originalBitmap.getWidth();
		int h = originalBitmap.getHeight();
		// A mutable copy is needed because a Canvas can only draw into a mutable bitmap.
		Bitmap result = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(result, 0, 0, null);

		TextPaint textPaint = new TextPaint();
		textPaint.setColor(textColor);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// The text size is chosen so the watermark spans the given fraction of the width; for
		// example, 0.5 on a 1000-pixel image gives about 500 pixels.
		textPaint.setTextSize(MQuest2D.getTextSizeForWidth(watermark, w * percentageTextToWidth, textPaint));

		Rect bounds = new Rect();
		textPaint.getTextBounds(watermark, 0, watermark.length(), bounds);
		int x = w / 2;
		// With centred alignment, x is the horizontal middle, and the baseline is moved down by
		// half the text height so the text sits centred on h/2.
		int y = h / 2 + bounds.height() / 2;

		canvas.drawText(watermark, x, y, textPaint);
		return result;
	}

	/**
	 * Pass resetOrientation when b is already upright, so the kept EXIF tag does not rotate it
	 * again.
	 */
	public static void saveBitmap(String imagePath, Bitmap b, boolean resetOrientation)
	{
		ExifInterface exif = ExifUtils.getExifData(imagePath);

		BitmapUtils.writeBitmapToOutStream(new File(imagePath), b, 100, CompressFormat.JPEG);
		if (exif != null)
		{
			if (resetOrientation)
			{
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
			}
			ExifUtils.writeExifData(exif, imagePath);
		}
	}

	public static void writeBitmapToOutStream(File qualityFile, Bitmap bitmap, int quality, CompressFormat format)
	{
		// Out-of-range quality falls back to 100, and the stream is closed quietly in every case.
		if (quality < 0 || quality > 100)
		{
			quality = 100;
		}

		FileOutputStream fop = null;
		try
		{
			fop = new FileOutputStream(qualityFile);
			bitmap.compress(format, quality, fop);
		}
		catch (FileNotFoundException e)
		{
			log.error("Could not write response file for Media-File: " + qualityFile, e);
		}
		finally
		{
			IOUtils.closeQuietly(fop);
		}
	}

	/**
	 * Full decode without sampling, in ARGB_8888, so a later Canvas copy keeps full colour depth.
	 */
	private static Bitmap getOriginalBitmap(String imagePath)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeFile(imagePath, options);
	}

	public static BitmapDimensions getDimensions(String filepath)
	{
		BitmapFactory.Options options = BitmapUtils.decodeBitmapBounds(filepath);
		int bmpWidth = options.outWidth;
		int bmpHeight = options.outHeight;

		// Stays -1 when EXIF cannot be read, which BitmapDimensions treats as needing no width and
		// height swap.
		int orientation = -1;
		try
		{
			ExifInterface exif = new ExifInterface(filepath);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		}
		catch (IOException e)
		{
			log.error("Error loading image (EXIF) data!", e);
		}

		return new BitmapDimensions(new Point(bmpWidth, bmpHeight), orientation);
	}

	/**
	 * Divides by the longer side, so that side becomes targetSize; a square image uses the width.
	 */
	private static float scaleFactorForTargetSize(int originalHeight, int originalWidth, int targetSize)
	{
		if (originalHeight > originalWidth)
		{
			return (float) targetSize / (float) originalHeight;
		}
		else
		{
			return (float) targetSize / (float) originalWidth;
		}
	}

}
