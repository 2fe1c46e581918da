package de.dalvorio.mQuestSurvey.ui.activities.qnTypes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A custom view that allows drawing handwritten notes.
 * 
 * 
 */
public class NoteView extends View {

  /** The painting color. */
  private static final int DRAWING_COLOR = Color.BLACK;

  /** The touch tolerance value used when touch move is invoked. */
  private static final float TOUCH_TOLERANCE = 4f;

  /** The canvas used internally for drawing the image. */
  private Canvas noteCanvas;

  /** The note's bitmap image. */
  private Bitmap noteBitmap;

  /** The current bitmap paint. */
  private Paint paint;

  /** The painting path. */
  private Path drawingPath;

  /** The points of the path used in conjunction with {@link #drawingPath} of painting. */
  private float currentX, currentY;

  /** The interface used in order to notify bitmap state changes. */
  private OnNoteActionListener listener;

  /**
   * Instantiates a new note view.
   * 
   * @param context
   *          the context
   */
  public NoteView(Context context) {
    // All constructors lead to the three-argument one, so initialize() runs exactly once for every
    // creation path.
    this(context, null, 0);
  }

  /**
   * Instantiates a new note view.
   * 
   * @param context
   *          the context
   * @param attrs
   *          the attributes
   */
  public NoteView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Instantiates a new note view.
   * 
   * @param context
   *          the context
   * @param attrs
   *          the attributes
   * @param defStyle
   *          the default style
   */
  public NoteView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize();
  }

  /**
   * Initialization.
   */
  private void initialize() {
    drawingPath = new Path();
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setDither(true);
    paint.setColor(DRAWING_COLOR);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeJoin(Paint.Join.BEVEL);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStrokeWidth(2);
  }

  /**
   * Sets the note bitmap.
   * 
   * @param bitmap
   *          the new bitmap
   */
  public void setBitmap(Bitmap bitmap) {
    noteBitmap = bitmap;
    // Finished strokes are drawn into this bitmap through the canvas, so the bitmap must be
    // mutable; a Canvas cannot wrap an immutable bitmap.
    noteCanvas = new Canvas(noteBitmap);
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.view.View#onDraw(android.graphics.Canvas)
   */
  @Override
  protected void onDraw(Canvas canvas) {
    if (noteBitmap != null) {
      // The stored bitmap is drawn first and the stroke in progress on top of it.
      canvas.drawBitmap(noteBitmap, 0, 0, paint);
    }
    canvas.drawPath(drawingPath, paint);
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.view.View#onTouchEvent(android.view.MotionEvent)
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    
    // Returning true still consumes the event, so a disabled view neither draws nor passes touches
    // on.
    if(!isEnabled()) {
      //not enabled -> no touch-response
      return true;
    }
    
    //disallow scrolling
    getParent().requestDisallowInterceptTouchEvent(true);
    
    float x = event.getX();
    float y = event.getY();

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touchStart(x, y);
        break;
      case MotionEvent.ACTION_MOVE:
        touchMove(x, y);
        break;
      // On lift, the parent may intercept touches again, for example to scroll.
      case MotionEvent.ACTION_UP:
        //enable scrolling again
        getParent().requestDisallowInterceptTouchEvent(false);
        touchUp();
        break;
    }

    invalidate();
    return true;
  }

  /**
   * Touch start.
   * 
   * @param x
   *          the x
   * @param y
   *          the y
   */
  private void touchStart(float x, float y) {
    drawingPath.reset();
    drawingPath.moveTo(x, y);
    currentX = x;
    currentY = y;
  }

  /**
   * Touch move.
   * 
   * @param x
   *          the x
   * @param y
   *          the y
   */
  private void touchMove(float x, float y) {
    float dx = Math.abs(x - currentX);
    float dy = Math.abs(y - currentY);
    // Moves under 4 px on both axes are ignored. Otherwise the curve uses the last point as
    // control and the midpoint as its end. Example: from (10,10) to (16,12) the curve ends at
    // (13,11).
    if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
      drawingPath.quadTo(currentX, currentY, (x + currentX) / 2, (y + currentY) / 2);
      currentX = x;
      currentY = y;
    }
  }

  /**
   * Touch up.
   */
  private void touchUp() {
    //create the bitmap lazily on the first stroke
    if (noteBitmap == null) {
      // Sized to the current view size, which must be positive for createBitmap. The listener gets
      // the new bitmap before the first stroke is drawn into it.
      noteBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
      noteCanvas = new Canvas(noteBitmap);

      if (listener != null) {
        listener.onBitmapAdded(noteBitmap);
      }
    }
    // A tap without accepted movement leaves the path with no segments, so it is stored as a
    // single point.
    if (drawingPath.isEmpty()) {
      noteCanvas.drawPoint(currentX, currentY, paint);
    } else {
      drawingPath.lineTo(currentX, currentY);
      noteCanvas.drawPath(drawingPath, paint);
    }
    if (listener != null) {
      listener.onBitmapChanged();
    }
    // kill this so we don't double draw
    drawingPath.reset();
  }

  /**
   * Clears the current drawing.
   */
  public void clear() {
    // Only the references are dropped. The next finished stroke creates a fresh bitmap and fires
    // onBitmapAdded again.
    noteBitmap = null;
    noteCanvas = null;

    //notify listener that bitmap does not exist anymore
    if (listener != null) {
      listener.onBitmapRemoved();
    }

    invalidate();
  }

  /**
   * Sets listener used in order to get active state changes.
   * 
   * @param onNoteChanged
   *          the new on note action listener
   */
  public void setOnNoteActionListener(OnNoteActionListener onNoteChanged) {
    // Only one listener is held; a new one replaces the old one, and null turns notifications off.
    this.listener = onNoteChanged;
  }

  /**
   * Interface used in order to get notified about Bitmap creation / destruction.
   */
  public interface OnNoteActionListener {

    /**
     * Called if a new Bitmap has been created.
     * 
     * @param bitmap
     *          the bitmap.
     */
    void onBitmapAdded(Bitmap bitmap);

    /**
     * Called if a Bitmap has been changed by current user's note - this is a helper for getting notified about single note actions.
     */
    void onBitmapChanged();

    /**
     * Called if the current bitmap has been removed / destroyed.
     */
    void onBitmapRemoved();
  }
}
