/*
 * Resolves the image sources found in HTML survey text into drawables for Android's Html image
 * callback. getDrawable picks a loader by the form of the source: the attachment image content
 * URI, any other content URI, a path to an existing file, or else a name resolved under the
 * questionnaire's attachment folder. Each loader reads the bitmap bounds first, asks
 * getOptimalImageSize for a target size and then decodes at that size. Any failure is logged and
 * replaced by a placeholder image, and every result is wrapped by getInsetDrawable before it is
 * returned.
 */
package de.dalvorio.mQuestSurvey.survey.text;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.Html;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.provider.MediaRefProvider;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity;
import de.dalvorio.mQuestSurvey.ui.controller.MediaAttachmentController;
import de.dalvorio.mQuestSurvey.utils.BitmapUtils;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class HtmlImageGetter implements Html.ImageGetter {
	
	
	/**
	 * Pixels added above and below each image by getInsetDrawable; the left and right insets are
	 * zero.
	 */
	private static final int IMAGE_INSET = 15;
	
	private String qnnaireName;
	
	private AbstractMQuestBaseActivity context;
	
	/**
	 * The activity supplies resources, the content resolver, the logger and the screen size;
	 * qnnaireName selects the attachment folder that fromAttachmentPath searches.
	 */
	public HtmlImageGetter(AbstractMQuestBaseActivity context, String qnnaireName) {
		this.context = context;
		this.qnnaireName = qnnaireName;
	}
	
	  @Override
	  public Drawable getDrawable(String source) {
	    Drawable drawable = null;

	    try {
	    	if (!StringUtil.isNullOrEmptyString(source)) {
	    		// The order of these tests matters: MQ_IMAGE_URI also starts with
	    		// CONTENT_URI_PREFIX, so testing it second would send attachment images down the
	    		// path that looks up a response file and rotates the bitmap.
	    		if (source.startsWith(SurveyText.MQ_IMAGE_URI)) {
	    			drawable = imageAttachmentFromContentResolver(source);
	    		} else if (source.startsWith(SurveyText.CONTENT_URI_PREFIX)) {
		    		drawable = imageResponseFromContentResolver(source, true);
		    	} else {
		    		// A source that is neither a content URI nor an existing file is treated as a
		    		// name relative to the questionnaire attachment folder.
		    		File picture = new File(source);
		    		if (picture.exists()) {
		    			drawable = fromPath(source);
		    		} else {
		    			drawable = fromAttachmentPath(source);
		    		}
		    	}
	    	}
	    	
	    } catch (Throwable e) {
	      // Catching Throwable also covers decoding errors as well as exceptions; drawable stays
	      // null, so the placeholder below is used.
	      context.log.error("Error during create image drawable", e);
	    }

	    // Fall back to a placeholder image if loading failed or the resource does not exist.
	    if (drawable == null) {
	      drawable = context.getResources().getDrawable(R.drawable.img_no_pic);
	    }

	    // Html spans size the image from these bounds; a BitmapDrawable built with resources
	    // reports its intrinsic size scaled to the screen density.
	    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

	    return getInsetDrawable(drawable);
	  }
	  
	  private Drawable imageAttachmentFromContentResolver(String uriString) throws FileNotFoundException {
		  Drawable drawable = imageResponseFromContentResolver(uriString, false);
		  return drawable;
	  }
	  
	  /**
	   * When loadFile is true, the URI is mapped to its backing media file and the bitmap is
	   * rotated using that file's path. A null descriptor returns null, which leads to the
	   * placeholder; FileNotFoundException propagates to getDrawable's catch.
	   */
	  private Drawable imageResponseFromContentResolver(String uriString, boolean loadFile) throws FileNotFoundException {
		  Drawable drawable;
		  Uri uri = Uri.parse(uriString);

		  ContentResolver resolver = context.getContentResolver();
		  ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r");
		  if (pfd == null) {
			  return null;
		  }

		  try {
		  BitmapFactory.Options options = BitmapUtils.decodeBitmapBounds(pfd.getFileDescriptor());

		  Point imageSize = getOptimalImageSize(options.outWidth, options.outHeight);

		  Bitmap b = BitmapUtils.loadWithExactSize(pfd.getFileDescriptor(), imageSize.x, imageSize.y);
		  if (loadFile) {
			  File contentFile = MediaRefProvider.getMediaResponseFileFromUri(context, uri);
			  b = BitmapUtils.rotateBitmap(b, contentFile.getAbsolutePath());
		  }
		  drawable = new BitmapDrawable(context.getResources(), b);
		  } finally {
			  try {
				  pfd.close();
			  } catch (IOException e) {
				  context.log.error("Error closing file descriptor", e);
			  }
		  }
		  
		  return drawable;
	  }

	  private Drawable fromPath(final String src) {
		  BitmapFactory.Options options = BitmapUtils.decodeBitmapBounds(src);

		  Point imageSize = getOptimalImageSize(options.outWidth, options.outHeight);

		  Bitmap b = BitmapUtils.loadWithExactSize(src, imageSize.x, imageSize.y);
		  return new BitmapDrawable(context.getResources(), b);
	  }
	  
	  private Drawable fromAttachmentPath(final String src) {
		  String imgFilePath = MediaAttachmentController.getQuestionnaireAttachmentBasePath(qnnaireName) + File.separator + src; 
		  BitmapFactory.Options options = BitmapUtils.decodeBitmapBounds(imgFilePath);
		  Point imageSize = getOptimalImageSize(options.outWidth, options.outHeight);
		  Bitmap b = BitmapUtils.loadWithExactSize(imgFilePath, imageSize.x, imageSize.y);
		  return new BitmapDrawable(context.getResources(), b);
		  
	  }
	  
	  /**
	   * Caps the height at a quarter of the screen height and scales the width by the same factor,
	   * keeping the aspect ratio. Example: screen height 1920 and an 800x1200 image give height
	   * min(480, 1200) = 480, factor 0.4 and width 320. An image shorter than the cap keeps its
	   * size because the factor is 1, so images are never enlarged.
	   */
	  private Point getOptimalImageSize(int imgWidth, int imgHeight) {
		  Point screenSize = Screen.getDisplaySize(context);
		  int optimalImageHeight = Math.min((screenSize.y / 4), imgHeight);
		  double factor = (double)optimalImageHeight / (double)imgHeight;
		  int optimalImageWidth = (int) (imgWidth * factor);
		  return new Point(optimalImageWidth, optimalImageHeight);
	  }
	  
	  private Drawable getInsetDrawable(Drawable drawable) {
		  // The insets add IMAGE_INSET to the top and the bottom, so the intrinsic height grows by
		  // 30 pixels; the bounds are reset because the wrapper has new intrinsic dimensions.
		  InsetDrawable insetDrawable =  new InsetDrawable(drawable, 0, IMAGE_INSET, 0, IMAGE_INSET);
		  insetDrawable.setBounds(0, 0, insetDrawable.getIntrinsicWidth(), insetDrawable.getIntrinsicHeight());
		  return insetDrawable;
	  }
}
