/*
 * Lets the user draw freehand shapes or arrows with a finger over an image and shows the shapes
 * stored so far. Touch positions are stored as fractions of the view's width and height in
 * NormalizedPolygon objects. onDraw scales them back to the current size with
 * MQuest2D.denormalizePolygon, so stored shapes follow size changes. The draw mode decides how
 * touches are read: the poly modes trace a smoothed path, arrow mode keeps only a start and an end
 * point, and the disabled mode ignores touches and greys out the view. Each finished shape is
 * appended to the list and reported to the HeatMapActionListener if one is set.
 */
package de.dalvorio.mQuestSurvey.ui.activities.qnTypes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import de.dalvorio.mQuest.heatmap.CoreColors;
import de.dalvorio.mQuest.heatmap.HeatmapPolygon;
import de.dalvorio.mQuestSurvey.utils.MQuest2D;
import de.dalvorio.mQuestSurvey.utils.bitmap.RobustImageView;

import java.util.ArrayList;
import java.util.List;

public class HeatMapView extends RobustImageView {

	/**
	 * Parsed once into DEFAULT_POLYGON_FACE_COLOR and used as the fill until setPolygonFaceColor
	 * succeeds.
	 */
	public static final String DEFAULT_POLYGON_FACE_COLOR_HEX = "#8C00EE00";

	public static final int DRAW_MODE_DISABLED = 0;

	public static final int DRAW_MODE_POLY = 1;

	public static final int DRAW_MODE_FILLED_POLY = 2;

	public static final int DRAW_MODE_ARROWS = 3;

	private static final int DEFAULT_POLYGON_FACE_COLOR = Color.parseColor(DEFAULT_POLYGON_FACE_COLOR_HEX);

	private static final int DEFAULT_POLYGON_BORDER_COLOR = Color.parseColor(HeatmapPolygon.DEFAULT_COLOR);

	private static final int STROKE_WIDTH = 4;

	private static final int DISABLED_LAYER_COLOR = 0x99CCCCCC;

	private Paint polygonBorderPaint;

	private Paint polygonFacePaint;

	private Paint disabledLayerPaint;

	private Path drawingPath;

	private List<NormalizedPolygon> normalizedPolygons;

	private HeatMapActionListener listener;

	private NormalizedPolygon newPolygon;

	/**
	 * Last touch point. It is the control point of the next curve segment and is compared with the
	 * start on release.
	 */
	private short currentX, currentY;

	/**
	 * First point of the current stroke.
	 */
	private short startX, startY;

	/**
	 * Start and end of the arrow being drawn, in pixels, reset to (0, 0) once the arrow is stored.
	 */
	final Point startPoint = new Point(0, 0);

	final Point endPoint = new Point(0, 0);

	/**
	 * Starts in DRAW_MODE_POLY.
	 */
	private int drawMode = 1;

	private int polygonFaceColor = DEFAULT_POLYGON_FACE_COLOR;

	private int polygonBorderColor = DEFAULT_POLYGON_BORDER_COLOR;

	public HeatMapView(Context context) {
		super(context);
		init();
	}

	public HeatMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	public HeatMapView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public void setPolygonFaceColor(String polygonFaceColorHex) {
		if (polygonFaceColorHex != null) {
			// A null or unparseable string keeps the previous color, because Color.parseColor's
			// IllegalArgumentException is swallowed. A parsed color is then passed through
			// MQuest2D.adjustAlpha with 0.5.
			try {
				this.polygonFaceColor = Color.parseColor(polygonFaceColorHex);
				this.polygonFaceColor = MQuest2D.adjustAlpha(polygonFaceColor, 0.5f);
			} catch (IllegalArgumentException e) {
			}
		}
	}

	public void setPolygonBorderColor(String polygonBorderColorHex) {
		if (polygonBorderColorHex != null) {
			try {
				// The string goes through MQuest2D.getHexColor before parsing. A failure keeps the
				// previous border color.
				this.polygonBorderColor = Color.parseColor(MQuest2D.getHexColor(polygonBorderColorHex));
			} catch (IllegalArgumentException e) {
			}
		}
	}

	private void init() {
		// Set up polygons
		normalizedPolygons = new ArrayList<NormalizedPolygon>();

		// Set up paint for polygon borders
		polygonBorderPaint = new Paint();
		polygonBorderPaint.setAntiAlias(true);
		polygonBorderPaint.setStrokeCap(Paint.Cap.ROUND);
		polygonBorderPaint.setStrokeWidth(STROKE_WIDTH);
		polygonBorderPaint.setStyle(Paint.Style.STROKE);

		polygonFacePaint = new Paint();
		polygonFacePaint.setStyle(Paint.Style.FILL);

		disabledLayerPaint = new Paint();
		disabledLayerPaint.setColor(DISABLED_LAYER_COLOR);

		drawingPath = new Path();
		drawingPath.setFillType(Path.FillType.EVEN_ODD);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing, not even the image, is drawn while the base class reports that it cannot draw.
		if (!super.canDraw()) {
			return;
		}
		super.onDraw(canvas);
		// The paints are recolored on every draw because the setters change only the int fields.
		// The border paint is recolored again for each stored polygon below.
		polygonBorderPaint.setColor(polygonBorderColor);
		polygonFacePaint.setColor(polygonFaceColor);
		switch (drawMode) {
		case DRAW_MODE_DISABLED:
			canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), disabledLayerPaint);
			break;
		case DRAW_MODE_FILLED_POLY:
		case DRAW_MODE_POLY:
			// Both poly modes draw only the outline of the stroke in progress.
			canvas.drawPath(drawingPath, polygonBorderPaint);
			break;
		case DRAW_MODE_ARROWS:
			MQuest2D.drawArrow(canvas, polygonBorderPaint, startPoint, endPoint);
			break;
		}

		// Stored polygons are rescaled on every draw and stroked in their own color. The fill flag
		// is true only in DRAW_MODE_FILLED_POLY.
		for (NormalizedPolygon sourcePoly : normalizedPolygons) {
			polygonBorderPaint.setColor(sourcePoly.getColor());
			HeatmapPolygon polygon = MQuest2D.denormalizePolygon(sourcePoly, getWidth(), getHeight());
			// type 101 marks an arrow polygon
			if (polygon.getType() != HeatmapPolygon.TYPE_ARROW) {
				MQuest2D.drawPolygon(polygon, polygonBorderPaint, polygonFacePaint, canvas, drawMode == DRAW_MODE_FILLED_POLY);
			} else {
				MQuest2D.drawArrow(canvas, polygonBorderPaint, polygon);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed even when the view is disabled.
		if (!isEnabled()) {
			return true;
		}
		if (drawMode == DRAW_MODE_DISABLED) {
			return true;
		}
		// Keeps the parent from taking over the gesture, for example to scroll, while drawing. It
		// is released again on ACTION_UP.
		getParent().requestDisallowInterceptTouchEvent(true);
		short x = (short) event.getX();
		short y = (short) event.getY();
		if (drawMode == DRAW_MODE_ARROWS) {
			handleTouchEventWhileDrawingArrow(event, x, y);
		} else {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchStart(x, y);
				// Points are stored as fractions of the view size: x = 150 on a 600 px wide view
				// becomes 0.25.
				newPolygon.addPoint(((double) x) / getWidth(), ((double) y) / getHeight());
				break;
			case MotionEvent.ACTION_MOVE:
				touchMove(x, y);
				newPolygon.addPoint(((double) x) / getWidth(), ((double) y) / getHeight());
				break;
			case MotionEvent.ACTION_UP:
				getParent().requestDisallowInterceptTouchEvent(false);
				touchUp();
				break;
			}
		}
		invalidate();
		return true;
	}

	private void handleTouchEventWhileDrawingArrow(MotionEvent event, short currentX, short currentY) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.startPoint.set(currentX, currentY);
			this.endPoint.set(currentX, currentY);
			break;
		case MotionEvent.ACTION_MOVE:
			this.endPoint.set(currentX, currentY);
			break;
		case MotionEvent.ACTION_UP:
			this.endPoint.set(currentX, currentY);
			// The arrow is stored from start to release point, even when the two are equal.
			storeArrowPolygon();
			this.startPoint.set(0, 0);
			this.endPoint.set(0, 0);
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
	}

	private void storeArrowPolygon()

	{
		NormalizedPolygon arrowPolygon = new NormalizedPolygon(DRAW_MODE_ARROWS, this.polygonBorderColor);
		arrowPolygon.addPoint(((double) this.startPoint.x) / getWidth(), ((double) this.startPoint.y) / getHeight());
		arrowPolygon.addPoint(((double) this.endPoint.x) / getWidth(), ((double) this.endPoint.y) / getHeight());
		this.addHeatmapPolygon(arrowPolygon);
	}

	/**
	 * Begins a new stroke by clearing the path and creating a fresh polygon with the current mode
	 * and border color. The point itself is added by onTouchEvent.
	 */
	private void touchStart(short x, short y) {
		drawingPath.reset();
		newPolygon = new NormalizedPolygon(drawMode, polygonBorderColor);
		drawingPath.moveTo(x, y);
		currentX = x;
		currentY = y;
		startX = x;
		startY = y;
	}

	private void touchMove(short x, short y) {
		// Each segment curves through the previous point to the midpoint of the previous and new
		// points, which smooths the stroke. For example, previous (10, 10) and new (20, 30) curve
		// to (15, 20).
		drawingPath.quadTo(currentX, currentY, (x + currentX) / 2, (y + currentY) / 2);
		currentX = x;
		currentY = y;
	}

	private void touchUp() {
		// A stroke that ends where it started, such as a plain tap, is not stored.
		if (currentX != startX || currentY != startY) {
			drawingPath.lineTo(currentX, currentY);
			drawingPath.setLastPoint(startX, startY);
			addHeatmapPolygon(newPolygon);

			drawingPath.reset();
		}
	}

	/**
	 * Redrawing is left to the invalidate call in onTouchEvent.
	 */
	private void addHeatmapPolygon(NormalizedPolygon polygon) {
		normalizedPolygons.add(polygon);

		if (listener != null) {
			listener.onPolygonAdded(polygon);
		}
	}

	public void setHeatmapActionListener(HeatMapActionListener listener) {
		this.listener = listener;
	}

	public void setDrawMode(int drawMode) {
		this.drawMode = drawMode;
	}

	/**
	 * The list is copied, so later drawing does not change the caller's list. Null leaves the
	 * current shapes in place.
	 */
	public void setPolygons(List<NormalizedPolygon> polygons) {
		if (polygons != null) {
			this.normalizedPolygons = new ArrayList<NormalizedPolygon>(polygons);
			invalidate();
		}
	}

	public static interface HeatMapActionListener {
		public void onPolygonAdded(NormalizedPolygon newPolygon);
	}

	/**
	 * One drawn shape in normalized coordinates. drawMode records how it was drawn, and color is
	 * used as its border color in onDraw.
	 */
	public static class NormalizedPolygon {

		private List<NormalizedPoint> points = new ArrayList<NormalizedPoint>();

		private int drawMode;

		private int color;

		public NormalizedPolygon(int drawMode, int color) {
			this.drawMode = drawMode;
			this.color = color;
		}

		public List<NormalizedPoint> getPoints() {
			return points;
		}

		public int getDrawMode() {
			return drawMode;
		}

		public int getColor() {
			return color;
		}

		public String getColorString() {
			return CoreColors.fromIntColor(color);
		}

		public void addPoint(double x, double y) {
			points.add(new NormalizedPoint(x, y));
		}
	}

	public static class NormalizedPoint {

		public double x;

		public double y;

		public NormalizedPoint(double x, double y) {
			this.x = x;
			this.y = y;
		}
	}

}
