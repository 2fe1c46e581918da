package de.dalvorio.mQuestSurvey._mq.ui.survey.faces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.ResponseImage;
import de.dalvorio.mQuestSurvey.utils.BitmapUtils;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapCache;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapLoadTask;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapWorker;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapWorkerCallback;
import de.dalvorio.mQuestSurvey.utils.bitmap.RobustImageView;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a photo with the areas that will be blurred (faces), lets the user add areas (tap on the
 * photo) and remove them (tap on an area), and blurs them into the photo file ({@link BlurTask}).
 * Faces are found with the platform's {@link FaceDetector} when the photo is new.
 * <p>
 * Extras in: {@link #EXTRA_PHOTO_PATH}, {@link #EXTRA_DO_DETECT} (boolean, search faces),
 * {@link #EXTRA_USER_BLUR_SIZE} (int, side in dp of an area added by a tap, default 40),
 * {@link #EXTRA_MIN_FACE_SIZE} (int, smallest face found, in percent of the shorter image side,
 * default 5). Result (always, also when cancelled): {@link #EXTRA_PHOTO_PATH}; RESULT_OK when the
 * file was blurred (or there was nothing to blur).
 */
public class FaceDetectionPreview extends AbstractAppCompatActivity
		implements BlurTask.Delegate, BitmapWorkerCallback {

	public static final String EXTRA_PHOTO_PATH = "photo-path";
	public static final String EXTRA_DO_DETECT = "do-detect";
	public static final String EXTRA_USER_BLUR_SIZE = "user-blur-size";
	public static final String EXTRA_MIN_FACE_SIZE = "min-face-size";

	private static final int MAX_FACES = 16;

	private String photoPath;
	private boolean doDetect;
	private int userBlurSizeDp;
	private int minFaceSizePercent;

	private BlurAreasView photoView;
	private Bitmap bitmap;
	private BitmapLoadTask loadTask;
	private boolean blurring;
	private boolean detecting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewStub stub = (ViewStub) findViewById(R.id.mq_root_stub);
		stub.setLayoutResource(R.layout.mq_face_detection_preview);
		stub.inflate();

		Intent intent = getIntent();
		photoPath = intent.getStringExtra(EXTRA_PHOTO_PATH);
		doDetect = intent.getBooleanExtra(EXTRA_DO_DETECT, false);
		userBlurSizeDp = intent.getIntExtra(EXTRA_USER_BLUR_SIZE, 40);
		minFaceSizePercent = intent.getIntExtra(EXTRA_MIN_FACE_SIZE, 5);

		// the calling content provider reads the path in any case
		setResult(Activity.RESULT_CANCELED, resultIntent());

		initNavigationBar("");

		photoView = new BlurAreasView(this);
		photoView.setScaleType(ImageView.ScaleType.FIT_XY);
		photoView.setOnAreaTapListener(new BlurAreasView.OnTapListener() {
			@Override
			public void onTap(float relativeX, float relativeY) {
				toggleAreaAt(relativeX, relativeY);
			}
		});
		FrameLayout container = (FrameLayout) findViewById(R.id.face_preview_container);
		container.addView(photoView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		setFabVisibilty(true);
		getFab().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyBlur();
			}
		});

		if (TextUtils.isEmpty(photoPath) || !new File(photoPath).isFile()) {
			setProgressVisible(false);
			toast("Photo not found");
			return;
		}
		loadTask = BitmapWorker.loadBitmap(new BitmapWorker.BitmapLoadRequest(new ResponseImage(photoPath),
				(int) Screen.getWidth(this), true, null), this);
	}

	@Override
	protected int getFabDrawableId() {
		return R.drawable.baseline_done_white_24;
	}

	private Intent resultIntent() {
		Intent result = new Intent();
		result.putExtra(EXTRA_PHOTO_PATH, photoPath);
		return result;
	}

	private void setProgressVisible(boolean visible) {
		findViewById(R.id.face_preview_progress).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	// ---- loading and detection

	@Override
	public void onPostExecute(BitmapWorker.BitmapLoadResult result) {
		if (isFinishing() || loadTask == null || !loadTask.loadRequest.equals(result.loadRequest)) {
			return;
		}
		loadTask = null;
		bitmap = result.bitmap;
		if (bitmap == null) {
			setProgressVisible(false);
			toast("The photo could not be loaded.");
			return;
		}
		fitViewToImage();
		BitmapUtils.setBitmap(photoView, bitmap);
		if (doDetect) {
			startDetection();
		} else {
			setProgressVisible(false);
		}
	}

	private void fitViewToImage() {
		View container = findViewById(R.id.face_preview_container);
		int maxWidth = container.getWidth() > 0 ? container.getWidth() : (int) Screen.getWidth(this);
		int maxHeight = container.getHeight() > 0 ? container.getHeight() : Screen.getDisplaySize(this).y;
		if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 || maxWidth <= 0 || maxHeight <= 0) {
			return;
		}
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		photoView.setLayoutParams(new FrameLayout.LayoutParams(Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), Gravity.CENTER));
	}

	private void startDetection() {
		detecting = true;
		final Bitmap source = bitmap;
		final int minFaceSize = minFaceSizePercent;
		new AsyncTask<Void, Void, List<RectF>>() {
			@Override
			protected List<RectF> doInBackground(Void... voids) {
				return detectFaces(source, minFaceSize);
			}

			@Override
			protected void onPostExecute(List<RectF> faces) {
				detecting = false;
				if (isFinishing()) {
					return;
				}
				setProgressVisible(false);
				photoView.getAreas().addAll(faces);
				photoView.invalidate();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Finds faces with the platform's {@link FaceDetector}.
	 *
	 * @param bitmap             the photo (any config)
	 * @param minFaceSizePercent smallest face width in percent of the shorter side of the photo
	 * @return the face areas relative to the photo size (0..1), never null
	 */
	public static List<RectF> detectFaces(Bitmap bitmap, int minFaceSizePercent) {
		List<RectF> areas = new ArrayList<RectF>();
		if (bitmap == null || bitmap.getWidth() < 2 || bitmap.getHeight() < 1) {
			return areas;
		}
		try {
			// FaceDetector needs RGB_565 and an even width
			int width = bitmap.getWidth() & ~1;
			int height = bitmap.getHeight();
			Bitmap scaled = width == bitmap.getWidth() ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
			Bitmap rgb565 = scaled.copy(Bitmap.Config.RGB_565, false);
			if (rgb565 == null) {
				return areas;
			}
			FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
			int found = new FaceDetector(width, height, MAX_FACES).findFaces(rgb565, faces);
			PointF mid = new PointF();
			for (int i = 0; i < found && i < faces.length; i++) {
				FaceDetector.Face face = faces[i];
				if (face == null || face.confidence() < FaceDetector.Face.CONFIDENCE_THRESHOLD) {
					continue;
				}
				face.getMidPoint(mid);
				RectF area = faceArea(mid.x, mid.y, face.eyesDistance(), width, height);
				if (isLargeEnough(area, width, height, minFaceSizePercent)) {
					areas.add(area);
				}
			}
		} catch (Throwable t) {
			// detection is a help only: without it the user marks the faces
		}
		return areas;
	}

	/**
	 * @return the area (relative to the image) around a face with the eyes' midpoint and distance
	 */
	static RectF faceArea(float midX, float midY, float eyesDistance, int imageWidth, int imageHeight) {
		float halfWidth = eyesDistance * 1.25f;
		float top = midY - eyesDistance * 1.25f;
		float bottom = midY + eyesDistance * 2.0f;
		RectF area = new RectF((midX - halfWidth) / imageWidth, top / imageHeight, (midX + halfWidth) / imageWidth,
				bottom / imageHeight);
		area.intersect(0f, 0f, 1f, 1f);
		return area;
	}

	static boolean isLargeEnough(RectF relativeArea, int imageWidth, int imageHeight, int minFaceSizePercent) {
		float faceWidth = relativeArea.width() * imageWidth;
		return faceWidth * 100f >= Math.min(imageWidth, imageHeight) * (float) minFaceSizePercent;
	}

	// ---- user areas

	/**
	 * A tap at the relative position: removes the area there or adds a square of the user blur size.
	 */
	public void toggleAreaAt(float relativeX, float relativeY) {
		List<RectF> areas = photoView.getAreas();
		for (int i = areas.size() - 1; i >= 0; i--) {
			if (areas.get(i).contains(relativeX, relativeY)) {
				areas.remove(i);
				photoView.invalidate();
				return;
			}
		}
		float size = Screen.dpToPixel(userBlurSizeDp, this);
		float viewWidth = photoView.getWidth() > 0 ? photoView.getWidth() : Screen.getWidth(this);
		float viewHeight = photoView.getHeight() > 0 ? photoView.getHeight() : viewWidth;
		float halfW = size / viewWidth / 2f;
		float halfH = size / viewHeight / 2f;
		RectF area = new RectF(relativeX - halfW, relativeY - halfH, relativeX + halfW, relativeY + halfH);
		area.intersect(0f, 0f, 1f, 1f);
		areas.add(area);
		photoView.invalidate();
	}

	// ---- blur

	/**
	 * Blurs the areas into the photo file (asynchronously), then finishes with RESULT_OK; without
	 * areas it finishes at once.
	 */
	public void applyBlur() {
		if (blurring || detecting) {
			return;
		}
		List<RectF> relative = photoView.getAreas();
		if (relative.isEmpty() || TextUtils.isEmpty(photoPath)) {
			setResult(Activity.RESULT_OK, resultIntent());
			finish();
			return;
		}
		Point original = BitmapUtils.getPhotoFileBounds(photoPath, true);
		List<RectF> absolute = new ArrayList<RectF>();
		for (RectF area : relative) {
			absolute.add(new RectF(area.left * original.x, area.top * original.y, area.right * original.x,
					area.bottom * original.y));
		}
		blurring = true;
		setProgressVisible(true);
		new BlurTask(new WeakReference<BlurTask.Delegate>(this), hashCode())
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new BlurInput(photoPath, null, absolute));
	}

	@Override
	public WeakReference<Context> provideContext() {
		return new WeakReference<Context>(this);
	}

	@Override
	public void onBlurComplete(int attachmentHashcode, Bitmap updatedBitmap) {
		blurring = false;
		setProgressVisible(false);
		if (updatedBitmap == null) {
			toast("The photo could not be blurred.");
			return;
		}
		BitmapCache.getInstance().remove(new File(photoPath).getName());
		setResult(Activity.RESULT_OK, resultIntent());
		finish();
	}

	@Override
	protected void onDestroy() {
		if (loadTask != null && loadTask.asyncTask != null) {
			loadTask.asyncTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * The photo with the blur areas (relative to the view size) drawn over it.
	 */
	public static class BlurAreasView extends RobustImageView {

		public interface OnTapListener {
			void onTap(float relativeX, float relativeY);
		}

		private final List<RectF> areas = new ArrayList<RectF>();
		private final Paint fill = new Paint();
		private final Paint border = new Paint();
		private final RectF drawRect = new RectF();
		private OnTapListener listener;

		public BlurAreasView(Context context) {
			this(context, null);
		}

		public BlurAreasView(Context context, AttributeSet attrs) {
			super(context, attrs);
			fill.setStyle(Paint.Style.FILL);
			fill.setColor(0x66FFFFFF);
			border.setStyle(Paint.Style.STROKE);
			border.setStrokeWidth(Screen.dpToPixel(2, context));
			border.setColor(Color.WHITE);
			border.setAntiAlias(true);
		}

		public List<RectF> getAreas() {
			return areas;
		}

		public void setOnAreaTapListener(OnTapListener listener) {
			this.listener = listener;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int w = getWidth();
			int h = getHeight();
			for (RectF area : areas) {
				drawRect.set(area.left * w, area.top * h, area.right * w, area.bottom * h);
				canvas.drawRect(drawRect, fill);
				canvas.drawRect(drawRect, border);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				return true;
			}
			if (event.getAction() == MotionEvent.ACTION_UP && listener != null && getWidth() > 0 && getHeight() > 0) {
				listener.onTap(event.getX() / getWidth(), event.getY() / getHeight());
				performClick();
				return true;
			}
			return super.onTouchEvent(event);
		}

		@Override
		public boolean performClick() {
			return super.performClick();
		}
	}
}
