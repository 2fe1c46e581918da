package de.dalvorio.mQuestSurvey.utils.bitmap;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;

import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.ResponseImage;
import de.dalvorio.mQuestSurvey.utils.BitmapUtils;
import de.dalvorio.mQuestSurvey.testing.MQuestApp;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sample size a photo is decoded with for a preview of a given width (BitmapWorker, BitmapUtils): as small as
 * possible without the preview getting wider than the decoded photo, upright photos (EXIF 90 degrees) measured
 * upright.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapSamplingTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void startApp() {
		MQuestApp.start(); // BitmapUtils logs through the app's logging adaptor
	}

	@Test
	public void sampleSizeKeepsThePreviewSharp() {
		assertEquals(4, sampleSize(4000, 3000, 900, false)); // 1000 wide
		assertEquals(2, sampleSize(4000, 3000, 900, true)); // shown 3000 wide: 1500, 4 would give 750
		assertEquals(16, sampleSize(8000, 1000, 400, false)); // panorama: 500 x 62
		assertEquals(1, sampleSize(640, 480, 1080, false)); // never enlarged
		assertEquals(1, sampleSize(640, 480, 0, true)); // no width: full size
	}

	@Test
	public void decodesAPortraitPhotoUprightAtThePreviewWidth() throws Exception {
		File photo = folder.newFile("Media-q1-1!.jpg");
		ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();

		Bitmap preview = BitmapWorker.decode(new BitmapWorker.BitmapLoadRequest(new ResponseImage(photo.getPath()), 500, true, null));
		System.out.println("PREVIEW " + preview.getWidth() + "x" + preview.getHeight());
		assertEquals(600, preview.getWidth()); // 1200 upright, sample 2
		assertEquals(800, preview.getHeight());
	}

	/** The sample size (power of 2) BitmapUtils decodes an image with to show it displayWidth pixels wide. */
	private static int sampleSize(int fileWidth, int fileHeight, int displayWidth, boolean quarterTurned) {
		Point size = BitmapWorker.requestedDecodeSize(fileWidth, fileHeight, displayWidth, quarterTurned);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = fileWidth;
		options.outHeight = fileHeight;
		return BitmapUtils.calculateInSampleSize(options, size.x, size.y);
	}
}
