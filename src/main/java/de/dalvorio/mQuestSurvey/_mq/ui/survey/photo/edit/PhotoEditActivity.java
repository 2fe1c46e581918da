/*
 * Lets the user draw free lines, arrows and polygons over a photo and returns them as JSON,
 * without touching the file. The activity owns the shape list, colour and draw mode. PhotoEditView
 * reads them through the ShapeSource and DrawDelegate callbacks and reports each finished shape
 * through didCreateShape. A RESULT_CANCELED result carrying the incoming shapes is set first, and
 * applying replaces it with the current shapes. The bitmap loads asynchronously at screen width,
 * and the view is then sized to the photo's aspect ratio.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity;
import de.dalvorio.mQuestSurvey._mq.ui.survey.photo.ResponseImage;
import de.dalvorio.mQuestSurvey.ui.dialog.ColorPicker.ColorCustomDialog;
import de.dalvorio.mQuestSurvey.utils.BitmapUtils;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapLoadTask;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapWorker;
import de.dalvorio.mQuestSurvey.utils.bitmap.BitmapWorkerCallback;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws shapes onto a photo of a media response: free lines, arrows and closed polygons, in one
 * of the marking colours. The photo file stays unchanged; the shapes are returned as JSON.
 * <p>
 * Extras in: {@link #EXTRA_PHOTO_PATH} (String), {@link #EXTRA_COLORS} (int[], first = initial
 * colour), {@link #EXTRA_SHAPES} (String[] JSON of {@link Shape}, may be missing).
 * Result (always, also when cancelled, with the unchanged shapes then): {@link #EXTRA_PHOTO_PATH}
 * and {@link #EXTRA_SHAPES}; RESULT_OK when the user applied the drawing.
 */
public class PhotoEditActivity extends AbstractAppCompatActivity
		implements PhotoEditView.DrawDelegate, PhotoEditView.ShapeSource, BitmapWorkerCallback,
		ColorCustomDialog.ColorPickerOnColorSelectedListener {

	public static final String EXTRA_PHOTO_PATH = "photo-path";
	public static final String EXTRA_COLORS = "colors";
	public static final String EXTRA_SHAPES = "shapes";

	/**
	 * Instance-state keys. Shapes are saved as the same JSON strings that toJson produces for the
	 * result.
	 */
	private static final String STATE_SHAPES = "photo-edit-shapes";
	private static final String STATE_MODE = "photo-edit-mode";
	private static final String STATE_COLOR = "photo-edit-color";

	private final List<Shape> shapes = new ArrayList<Shape>();

	private String photoPath;
	/**
	 * Kept unchanged so that a cancelled result returns exactly the shapes that came in, even
	 * after edits or a restore.
	 */
	private String[] originalShapes;
	private int[] colors;
	private int color;
	private int drawMode = PhotoEditView.FREE;

	private PhotoEditView photoEditView;
	private Bitmap bitmap;
	private BitmapLoadTask loadTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewStub stub = (ViewStub) findViewById(R.id.mq_root_stub);
		stub.setLayoutResource(R.layout.mq_photo_edit);
		stub.inflate();

		Intent intent = getIntent();
		photoPath = intent.getStringExtra(EXTRA_PHOTO_PATH);
		originalShapes = intent.getStringArrayExtra(EXTRA_SHAPES);
		if (originalShapes == null) {
			originalShapes = new String[0];
		}
		colors = intent.getIntArrayExtra(EXTRA_COLORS);
		if (colors == null || colors.length == 0) {
			// Fallback when no colours are given. With a single colour the colour button is hidden
			// further down.
			colors = new int[] { Color.GREEN };
		}
		color = colors[0];

		String[] shapesToShow = originalShapes;
		// After recreation, the saved shapes replace the incoming ones. A missing mode or colour
		// key keeps the current value.
		if (savedInstanceState != null) {
			String[] saved = savedInstanceState.getStringArray(STATE_SHAPES);
			if (saved != null) {
				shapesToShow = saved;
			}
			drawMode = savedInstanceState.getInt(STATE_MODE, drawMode);
			color = savedInstanceState.getInt(STATE_COLOR, color);
		}
		shapes.addAll(parseShapes(shapesToShow));

		// the calling content provider reads the path in any case
		setResult(Activity.RESULT_CANCELED, resultIntent(originalShapes));

		initNavigationBar(i18nOr("APPLICATION_COMMAND_EDIT_LABEL", "Edit"));
		initViews();
		setFabVisibilty(true);
		getFab().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyAndFinish();
			}
		});

		loadPhoto();
	}

	@Override
	protected int getFabDrawableId() {
		return R.drawable.baseline_done_white_24;
	}

	private void initViews() {
		photoEditView = (PhotoEditView) findViewById(R.id.photo_edit_view);
		// Passed as weak references, so the view's hold on them does not keep this activity
		// reachable.
		photoEditView.setShapeSourceRef(new WeakReference<PhotoEditView.ShapeSource>(this));
		photoEditView.setDrawDelegateRef(new WeakReference<PhotoEditView.DrawDelegate>(this));

		initModeButton(R.id.photo_edit_mode_free, "Free", PhotoEditView.FREE);
		initModeButton(R.id.photo_edit_mode_arrow, "Arrow", PhotoEditView.ARROW);
		initModeButton(R.id.photo_edit_mode_polygon, "Area", PhotoEditView.POLYGON);

		Button undo = (Button) findViewById(R.id.photo_edit_undo);
		undo.setText("Undo");
		undo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				undo();
			}
		});

		Button clear = (Button) findViewById(R.id.photo_edit_clear);
		clear.setText(i18nOr("NOTE_CLEAR", "Clear"));
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clear();
			}
		});

		ImageButton colorButton = (ImageButton) findViewById(R.id.photo_edit_color);
		colorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ColorCustomDialog(PhotoEditActivity.this, colors, color, PhotoEditActivity.this).show();
			}
		});
		// With only one colour there is nothing to choose, so the picker button is hidden.
		colorButton.setVisibility(colors.length > 1 ? View.VISIBLE : View.GONE);

		// Brings buttons and tint in line with the mode, colour and shapes, which may have been
		// restored.
		updateToolState();
	}

	private void initModeButton(int id, String label, final int mode) {
		Button button = (Button) findViewById(id);
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDrawMode(mode);
			}
		});
	}

	/**
	 * Runs after every change of mode, colour or shape list. It ends with invalidate because the
	 * view reads these values back from this activity when it draws.
	 */
	private void updateToolState() {
		findViewById(R.id.photo_edit_mode_free).setSelected(drawMode == PhotoEditView.FREE);
		findViewById(R.id.photo_edit_mode_arrow).setSelected(drawMode == PhotoEditView.ARROW);
		findViewById(R.id.photo_edit_mode_polygon).setSelected(drawMode == PhotoEditView.POLYGON);
		// Undo and clear are enabled only while at least one shape exists.
		findViewById(R.id.photo_edit_undo).setEnabled(!shapes.isEmpty());
		findViewById(R.id.photo_edit_clear).setEnabled(!shapes.isEmpty());
		ImageButton colorButton = (ImageButton) findViewById(R.id.photo_edit_color);
		if (colorButton.getDrawable() != null) {
			// mutate() keeps the colour filter from changing the drawable's state shared with
			// other users of the same resource.
			colorButton.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
		if (photoEditView != null) {
			photoEditView.invalidate();
		}
	}

	private void loadPhoto() {
		if (TextUtils.isEmpty(photoPath)) {
			return;
		}
		// The bitmap is requested at screen width. The photo file itself is not altered.
		int width = (int) Screen.getWidth(this);
		loadTask = BitmapWorker.loadBitmap(
				new BitmapWorker.BitmapLoadRequest(new ResponseImage(photoPath), width, true, null), this);
	}

	@Override
	public void onPostExecute(BitmapWorker.BitmapLoadResult result) {
		// Results are ignored after finishing, after a result has already been taken, or when they
		// belong to a different request.
		if (isFinishing() || loadTask == null || !loadTask.loadRequest.equals(result.loadRequest)) {
			return;
		}
		loadTask = null;
		findViewById(R.id.photo_edit_progress).setVisibility(View.GONE);
		bitmap = result.bitmap;
		if (bitmap == null) {
			toast(i18nOr("MEDIA_ERROR_COULD_NOT_LOAD_IMAGE_FILE", "The image could not be loaded."));
			return;
		}
		fitViewToImage();
		BitmapUtils.setBitmap(photoEditView, bitmap);
	}

	/**
	 * Sizes the edit view to the aspect ratio of the photo (as large as the container allows), so
	 * that shape points relative to the view are relative to the image.
	 */
	private void fitViewToImage() {
		View container = findViewById(R.id.photo_edit_container);
		int maxWidth = container.getWidth() > 0 ? container.getWidth() : (int) Screen.getWidth(this);
		int maxHeight = container.getHeight() > 0 ? container.getHeight() : Screen.getDisplaySize(this).y;
		// Example: a 4000x3000 photo in a 1080x1700 container gives scale min(0.27, 0.567) = 0.27,
		// so the view becomes 1080x810.
		int[] size = fitInto(bitmap.getWidth(), bitmap.getHeight(), maxWidth, maxHeight);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size[0], size[1]);
		params.gravity = android.view.Gravity.CENTER;
		photoEditView.setLayoutParams(params);
	}

	/**
	 * @return width and height of an image of {@code imageWidth x imageHeight} scaled to fit into
	 *         {@code maxWidth x maxHeight}, keeping its aspect ratio
	 */
	static int[] fitInto(int imageWidth, int imageHeight, int maxWidth, int maxHeight) {
		// Any non-positive size yields WRAP_CONTENT for both sides, leaving the layout to size the
		// view.
		if (imageWidth <= 0 || imageHeight <= 0 || maxWidth <= 0 || maxHeight <= 0) {
			return new int[] { ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT };
		}
		float scale = Math.min((float) maxWidth / imageWidth, (float) maxHeight / imageHeight);
		// max(1, …) keeps a very thin image visible. A 5000x10 photo fitted into 500x500 gets
		// scale 0.1, which gives 500x1 instead of a height of 0.
		return new int[] { Math.max(1, Math.round(imageWidth * scale)), Math.max(1, Math.round(imageHeight * scale)) };
	}

	// ---- PhotoEditView.DrawDelegate / ShapeSource

	@Override
	public int color() {
		return color;
	}

	@Override
	public int drawMode() {
		return drawMode;
	}

	@Override
	public void didCreateShape(Shape shape) {
		// The view creates the shape, but the list lives here. The order of additions is the order
		// in which undo removes shapes.
		shapes.add(shape);
		updateToolState();
	}

	@Override
	public List<Shape> shapes() {
		// Returns the live list rather than a copy, so the view sees undo, clear and restored
		// shapes directly.
		return shapes;
	}

	// ---- tools

	public void setDrawMode(int mode) {
		drawMode = mode;
		updateToolState();
	}

	public int getColor() {
		return color;
	}

	public void undo() {
		if (!shapes.isEmpty()) {
			// Removes the most recently added shape. On an empty list nothing happens.
			shapes.remove(shapes.size() - 1);
			updateToolState();
		}
	}

	public void clear() {
		shapes.clear();
		updateToolState();
	}

	@Override
	public void onColorSelected(ColorCustomDialog dialog, int selectedColor) {
		// The new colour reaches the view through color(), and the invalidate in updateToolState
		// redraws it.
		color = selectedColor;
		dialog.dismiss();
		updateToolState();
	}

	// ---- result

	/**
	 * @return the JSON strings of the current shapes
	 */
	public String[] currentShapesAsJson() {
		String[] json = new String[shapes.size()];
		for (int i = 0; i < json.length; i++) {
			// Each shape is serialised in list order, so the result and the saved state keep the
			// drawing order.
			json[i] = shapes.get(i).toJson();
		}
		return json;
	}

	private void applyAndFinish() {
		// Replaces the RESULT_CANCELED result set in onCreate with the current shapes.
		setResult(Activity.RESULT_OK, resultIntent(currentShapesAsJson()));
		finish();
	}

	private Intent resultIntent(String[] jsonShapes) {
		Intent result = new Intent();
		result.putExtra(EXTRA_PHOTO_PATH, photoPath);
		result.putExtra(EXTRA_SHAPES, jsonShapes);
		return result;
	}

	private static List<Shape> parseShapes(String[] json) {
		try {
			// If parse throws, every shape is discarded, not only the entry that failed, and
			// editing starts from an empty list.
			return Shape.Companion.parse(json);
		} catch (Exception e) {
			// unreadable shapes are dropped
			return new ArrayList<Shape>();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the unfinished drawing, mode and colour, which onCreate restores in place of the
		// incoming shapes.
		outState.putStringArray(STATE_SHAPES, currentShapesAsJson());
		outState.putInt(STATE_MODE, drawMode);
		outState.putInt(STATE_COLOR, color);
	}

	@Override
	protected void onDestroy() {
		// Cancels a load that is still running. onPostExecute also ignores late results once the
		// activity is finishing.
		if (loadTask != null && loadTask.asyncTask != null) {
			loadTask.asyncTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Uses the fallback text when the i18n lookup gives null or an empty string.
	 */
	private String i18nOr(String key, String fallback) {
		String text = i18n(key);
		return TextUtils.isEmpty(text) ? fallback : text;
	}
}
