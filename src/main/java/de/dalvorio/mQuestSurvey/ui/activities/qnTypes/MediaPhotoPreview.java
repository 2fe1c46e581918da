package de.dalvorio.mQuestSurvey.ui.activities.qnTypes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.dalvorio.mQuest.base.I18NTexts;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.ResponseImage;
import de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity;
import de.dalvorio.mQuestSurvey.utils.BitmapUtils;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapWorker;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapWorker.BitmapLoadRequest;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapWorker.BitmapLoadResult;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapWorkerCallback;

import java.io.File;

/**
 * Activity shows a preview of the given photo.
 * 
 * 
 */
public class MediaPhotoPreview extends AbstractMQuestBaseActivity implements BitmapWorkerCallback {

  /** The imageUri key. */
  public static final String IMAGE_URI_KEY = "imageUriKey";

  /** The image view. */
  private ImageView imageView;
  
  /** The activity local bitmap reference = just for cleanup purposes. */
  private Bitmap bitmap;

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The layout is set before super.onCreate runs, so anything the base class does during
    // creation already finds these views.
    setContentView(R.layout.media_photo_preview);
    super.onCreate(savedInstanceState);
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.dalvorio.mQuestSurvey.ui.activities.AbstractMQuestBaseActivity#onMQuestCreate()
   */
  @Override
  protected void onMQuestCreate() {
    // set the content background color to black
    findViewById(android.R.id.content).setBackgroundColor(Color.BLACK);

    // hide left button
    leftButton.setVisibility(View.GONE);

    rightButton.setVisibility(View.VISIBLE);
    rightButton.setText(I18NTexts.getI18NText("CORE_CLOSE_MENU"));
    rightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    imageView = (ImageView) findViewById(R.id.media_photo_preview_image);
    initImageView();
  }

  /**
   * Inits the image view.
   */
  private void initImageView() {
    
    Bundle extras = getIntent().getExtras();
    // If the key or the Uri is missing, nothing is loaded and only the black background and the
    // close button are shown.
    if ((extras != null) && (extras.containsKey(IMAGE_URI_KEY))) {
      Uri imageUri = (Uri) extras.get(IMAGE_URI_KEY);
      if (imageUri != null) {
        try {
         
          DisplayMetrics metrics = new DisplayMetrics();
          getWindowManager().getDefaultDisplay().getMetrics(metrics);
          // The bitmap is requested at the screen width in pixels.
          BitmapLoadRequest bmpReq = new BitmapLoadRequest(new ResponseImage(imageUri.getPath()), metrics.widthPixels, true, null);

          //start asynchronous loading
          BitmapWorker.loadBitmap(bmpReq, this);
        } catch (OutOfMemoryError e) {
          log.error("Not enough memory loading bitmap from " + imageUri.getPath(), null);
          showToast(I18NTexts.getI18NText("MEDIA_ERROR_COULD_NOT_LOAD_IMAGE_FILE"), Toast.LENGTH_SHORT);
          this.finish();
        } catch(Throwable t) {
          log.error("Error loading bitmap from " + imageUri.getPath(), t);
          showToast(I18NTexts.getI18NText("MEDIA_ERROR_COULD_NOT_LOAD_IMAGE_FILE"), Toast.LENGTH_SHORT);
          this.finish();
        }
      }
    }

  }

  /**
   * Converts the image Uri to a file using the Uri's path.
   * 
   * @param fileUri
   *          the file Uri.
   * @param activity
   *          the current activity (unused).
   * @return the file for the Uri's path.
   */
  private File convertImageUriToFile(Uri fileUri, Activity activity) {

    // we can get file objects by path
    return new File(fileUri.getPath());
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.dalvorio.mQuestSurvey.utils.bitmap.BitmapWorkerCallback#onPostExecute(de.dalvorio.mQuestSurvey.utils.bitmap.BitmapWorker.BitmapLoadResult)
   */
  @Override
  public void onPostExecute(BitmapLoadResult result) {
    //set in UI-Thread
    bitmap = result.bitmap;
    // The bitmap is kept in a field so that onDestroy can recycle it.
    BitmapUtils.setBitmap(imageView, bitmap);
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onDestroy()
   */
  @Override
  protected void onDestroy() {
    LinearLayout photoContainer = (LinearLayout) findViewById(R.id.media_photo_container);

    // The image view is detached before the bitmap is recycled, so the recycled bitmap is no
    // longer attached to a view. The finally block makes sure super.onDestroy always runs, even
    // when cleanup throws.
    try {
      photoContainer.removeAllViews();
      imageView = null;
      if(bitmap != null) {
        bitmap.recycle();
      }
    } catch (Exception e) {
      log.error("Error during recycling the image", e);
    } finally {
      super.onDestroy();
    }
  }
}
