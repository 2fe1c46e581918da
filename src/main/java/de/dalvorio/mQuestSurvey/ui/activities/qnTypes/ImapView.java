/*
 * Shows an image with rectangular clickable areas whose bounds are fractions of the view size, and
 * shades the areas whose ids are in the selected set. The constructor registers the view as its
 * own touch listener and blocks any other listener. As a result, onTouch hit-tests every touch
 * against the areas and reports a release inside an area to the OnImapAreaClickListener.
 */
package de.dalvorio.mQuestSurvey.ui.activities.qnTypes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.Map;
import java.util.Set;

public class ImapView extends ImageView implements View.OnTouchListener {

	private static final float STROKE_WIDTH = 3f;

	private OnImapAreaClickListener onImapClickListener;

	/**
	 * Selected ids that have no entry in areas are skipped when drawing.
	 */
	private Set<Integer> selectedAreas;

	/**
	 * Must be set before touches arrive, because onTouch iterates it directly.
	 */
	private Map<Integer, Area> areas;

	public ImapView(Context context) {
		this(context, null);
	}

	public ImapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImapView(Context context, AttributeSet attrs, int defAttrs) {
		super(context, attrs, defAttrs);
		initialize();
	}

	private void initialize() {
		super.setOnTouchListener(this);
	}

	/**
	 * Always throws, so the view's own touch handling cannot be replaced.
	 */
	@Override
	public final void setOnTouchListener(View.OnTouchListener l) {
		throw new IllegalStateException();
	}

	public void setClickableAreas(Map<Integer, Area> areas) {
		this.areas = areas;
	}

	public void setSelectedAreas(Set<Integer> selectedAreas) {
		this.selectedAreas = selectedAreas;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A disabled view gets a translucent grey overlay and shows no selection.
		if (!isEnabled()) {
			Paint p = new Paint();
			p.setColor(Color.GRAY);
			p.setAlpha(60);
			canvas.drawPaint(p);
		} else if (selectedAreas != null) {
			Paint p = new Paint();
			p.setColor(Color.BLACK);
			p.setStyle(Paint.Style.FILL);
			// Selected areas get a light black fill and an opaque 3 px black border.
			p.setAlpha(0x33);

			Paint borderPaint = new Paint();
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(STROKE_WIDTH);
			borderPaint.setColor(Color.BLACK);
			borderPaint.setAlpha(255);

			for (Integer selectedAreaId : selectedAreas) {
				if (areas.containsKey(selectedAreaId)) {
					Area a = areas.get(selectedAreaId);
					canvas.drawRect(a.toRect(getWidth(), getHeight()), p);
					canvas.drawRect(a.toRect(getWidth(), getHeight()), borderPaint);
				}
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The first area in the map's iteration order that contains the point takes the event.
		// Every action inside it returns true, so the gesture is followed to its release. Touches
		// outside all areas return false.
		for (Map.Entry<Integer, Area> entry : areas.entrySet()) {
			if (entry.getValue().toRect(getWidth(), getHeight()).contains((int) event.getX(), (int) event.getY())) {
				if (event.getActionMasked() == MotionEvent.ACTION_UP && onImapClickListener != null) {
					onImapClickListener.onImapAreaClicked(this, entry.getKey(), entry.getValue());
				}
				return true;
			}
		}
		return false;
	}

	public void setOnImapAreaClickListener(OnImapAreaClickListener listener) {
		this.onImapClickListener = listener;
	}

	public static interface OnImapAreaClickListener {
		void onImapAreaClicked(ImapView sender, Integer areaId, Area area);
	}

	public static class Area {
		public double left;

		public double top;

		public double right;

		public double bottom;

		public Area(double left, double top, double right, double bottom) {
			super();
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}

		Rect toRect(int width, int height) {
			// Fractions are scaled to pixels and truncated: left 0.25 on an 800 px wide view gives
			// 200.
			return new Rect((int) (left * width), (int) (top * height), (int) (right * width), (int) (bottom * height));
		}
	}

}
