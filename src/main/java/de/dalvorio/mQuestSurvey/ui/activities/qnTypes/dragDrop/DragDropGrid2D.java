/*
 * Lays out draggable item views on a grid of (maxGrid.x + 1) by (maxGrid.y + 1) cells, draws two
 * axes with arrowheads that cross in the middle of a chosen center cell, and places four axis
 * description labels around them. Each item child carries a ViewTag holding its cell, and every
 * pixel position is derived from that cell through getGridSize, gridToPosition and positionToGrid,
 * so layout changes and invalidate() can snap all items again. As a drop target it removes an item
 * on drag start and keeps its tag. A drop or place snaps the item to the cell under the drop
 * point, and a failed drop puts the kept tag back. The four label TextViews are added first in the
 * constructor, so they always occupy child indices 0 to 3.
 */
package de.dalvorio.mQuestSurvey.ui.activities.qnTypes.dragDrop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.model.dragDrop.Dropable;

public class DragDropGrid2D extends RelativeLayout implements Dropable
{
	/**
	 * Count of axis description TextViews that initDescriptions adds before any item; clear()
	 * keeps the children below this index.
	 */
	public static final int AXIS_DESC_VIEW_COUNT = 4;
	/**
	 * Pixel length of each arrowhead along its axis and of its base; also the margin the arrow
	 * checks compare against.
	 */
	private static final int ARROW_SIZE  = 12;

	private final boolean DRAW_DEBUG_GRID;

	public interface OnDropInGridListener {
		/**
		 * This method is called whenever a DragableView is dropped into a cell.
		 * @param dragableViewId The id of the dragable view which was dropped.
		 * @param cell The cell in which the view was dropped.
		 */
		void onDropInGrid(int dragableViewId, Point cell);
	}

	/**
	 * Receives the cell of each drop from onDrop; may stay null, in which case nothing is
	 * reported.
	 */
	private OnDropInGridListener listener;

	public interface OnGridHoverListener {
		void onHover(int dragableViewId);
	}

    /**
     * Threshold in pixels; animateMoveView only animates when the old and new top-left positions
     * are at least this far apart.
     */
    private final int MIN_MOVE_DISTANCE;

	/**
	 * Pixel coordinate inside this layout; the Grid constructor converts a cell to its pixel
	 * anchor via gridToPosition, which is the start of the cell's band, not its middle.
	 */
	private class Position
	{
		float x;
		float y;

		public Position()
		{
			this(0, 0);
		}

		public Position(float x, float y)
		{
			this.x = x;
			this.y = y;
		}

		public Position(Grid grid)
		{
			Position pos = gridToPosition(grid);
			this.x = pos.x;
			this.y = pos.y;
		}

		/**
		 * Euclidean distance in pixels, e.g. from (0,0) to (3,4) gives 5.
		 */
		public double getDistance(Position other)
		{
		    float diffX = other.x - this.x;
		    float diffY = other.y - this.y;

			return Math.sqrt(diffX * diffX + diffY * diffY);
		}

		@Override
        public String toString()
        {
            return "Position [x=" + x + ", y=" + y + "]";
        }
	}

	/**
	 * Cell indices; the Position constructor snaps a pixel point via positionToGrid, so the result
	 * is always clamped to 0..maxGrid on each axis.
	 */
	private class Grid
	{
		int x;
		int y;
		public Grid()
		{}
		public Grid(Position position)
		{
			this(positionToGrid(position));
		}
		public Grid(Grid grid)
		{
			this(grid.x, grid.y);
		}
		public Grid(int x, int y)
		{
			this.x = x;
			this.y = y;
		}

		@Override
        public String toString()
        {
            return "Grid [x=" + x + ", y=" + y + "]";
        }
	}

	/**
	 * Stored as the tag of every item child; its cell is what moveView, recalculateAllPosition and
	 * getGridX/getGridY read.
	 */
	private class ViewTag
	{
		Grid grid;

		public ViewTag()
		{
			grid = new Grid();
		}

		@Override
        public String toString()
        {
            return "ViewTag [grid=" + grid + "]";
        }
	}

	/**
	 *          _center.y <-> maxGrid.y
	 *  space_y.|\ \ \ \|
	 *         .| \ \ \ | .
	 *         .|  \ \ \|  .
	 *          |___|___|___|_center.x <-> maxGrid.x
	 *		 .   |\  \  \ |
	 *        .  | \  \  \|
	 *       space_x
	 */

	private Grid maxGrid;
	/**
	 * Cell whose middle the axes cross; setCenterX/setCenterY store it without clamping it to
	 * maxGrid.
	 */
	private Grid center;
	/**
	 * When true, the horizontal axis and the left and right labels are shown even if maxGrid.x is
	 * 0, i.e. there is only one column.
	 */
	private boolean forceDrawXLine;
	private boolean forceDrawYLine;
	/**
	 * Item size in pixels shared by all children; 0 means not yet known, and checkChildSize fills
	 * it from the first item added.
	 */
	private int childWidth;
	private int childHeight;
	private TextView axisDescriptionBottom;
	private TextView axisDescriptionLeft;
	private TextView axisDescriptionTop;
	private TextView axisDescriptionRight;
	private Paint debugGridLinePaint;
	private Paint axisPaint;
	private Paint axisTrianglePaint;
	private OnGridHoverListener onGridHoverListener;
	/**
	 * Tag of the item removed in onDragStart, kept so onDropFailed can return the item to its old
	 * cell; cleared once the drop lands in some drop target.
	 */
	private ViewTag pendingViewTag;

	public DragDropGrid2D(Context context)
	{
		this(context, null);
	}

	public DragDropGrid2D(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * The labels are created before readAttributes because readAttributes sets their text, and
	 * they are added before any item so they keep child indices 0 to 3.
	 */
	public DragDropGrid2D(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		DRAW_DEBUG_GRID = false;
		MIN_MOVE_DISTANCE = 8;
		maxGrid = new Grid();
		center = new Grid();
		forceDrawXLine = false;
		forceDrawYLine = false;
		childWidth = 0;
		childHeight = 0;
		debugGridLinePaint = new Paint();
		axisPaint = new Paint();
		axisTrianglePaint = new Paint();
		pendingViewTag = null;

		debugGridLinePaint.setColor(Color.BLACK);
		initDescriptions();
		// ViewGroups skip onDraw by default; without this the axes would never be drawn.
		setWillNotDraw(false);

		readAttributes(attrs);
		initializeAnimation();

		// Item pixel positions depend on the layout's width and height through getGridSize, so any
		// change of bounds snaps all items to their stored cells again.
		addOnLayoutChangeListener(new OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
					int oldTop, int oldRight, int oldBottom)
			{
				if( (oldLeft != left) || (oldTop != top) || (oldRight != right) || (oldBottom != bottom))
				{
					recalculateAllPosition();
				}
			}
		});
	}

	private void initDescriptions()
	{
		axisDescriptionBottom = new TextView(getContext());
		axisDescriptionLeft = new TextView(getContext());
		axisDescriptionTop = new TextView(getContext());
		axisDescriptionRight = new TextView(getContext());
		initAxisDescriptionView(axisDescriptionBottom);
		initAxisDescriptionView(axisDescriptionLeft);
		initAxisDescriptionView(axisDescriptionTop);
		initAxisDescriptionView(axisDescriptionRight);
		axisDescriptionRight.setGravity(Gravity.RIGHT);
	}

	/**
	 * Each label wraps its content up to 8 ems wide and is added as a child of this layout.
	 */
	private void initAxisDescriptionView(TextView view)
	{
		view.setMaxEms(8);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		view.setPadding(10, 10, 10, 10);
		view.setLayoutParams(layoutParams);
		this.addView(view);
	}

	private void initializeAnimation()
	{
	    // Adding and removing items is not animated by the layout; the only visible motion is the
	    // TranslateAnimation in animateMoveView.
	    setLayoutTransition(null);
	}

	/**
	 * Defaults are 99 for each maximum, with negatives raised to 0, and a center of (max + 0.5) /
	 * 2 truncated: max 99 gives 49, and max 4 gives 2. A center from the attributes is not
	 * clamped. The TypedArray is recycled in the finally block even if a read throws.
	 */
	private void readAttributes(AttributeSet attrs)
	{
		TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.DragDropGrid2D, 0, 0);
		try
		{
			maxGrid.x = typedArray.getInteger(R.styleable.DragDropGrid2D_maxGridX, 99);
			maxGrid.y = typedArray.getInteger(R.styleable.DragDropGrid2D_maxGridY, 99);
			maxGrid.x = maxGrid.x > 0 ? maxGrid.x : 0;
			maxGrid.y = maxGrid.y > 0 ? maxGrid.y : 0;
			center.x = typedArray.getInteger(R.styleable.DragDropGrid2D_centerX, (int) ((maxGrid.x + 0.5) / 2));
			center.y = typedArray.getInteger(R.styleable.DragDropGrid2D_centerY, (int) ((maxGrid.y + 0.5) / 2));
			forceDrawXLine = typedArray.getBoolean(R.styleable.DragDropGrid2D_drawX, false);
			forceDrawYLine = typedArray.getBoolean(R.styleable.DragDropGrid2D_drawY, false);
			childWidth = typedArray.getInteger(R.styleable.DragDropGrid2D_childWidth, 0);
			childHeight = typedArray.getInteger(R.styleable.DragDropGrid2D_childHeight, 0);

			axisDescriptionBottom.setText(typedArray.getString(R.styleable.DragDropGrid2D_axisDescriptionBottom));
			axisDescriptionTop.setText(typedArray.getString(R.styleable.DragDropGrid2D_axisDescriptionTop));
			axisDescriptionLeft.setText(typedArray.getString(R.styleable.DragDropGrid2D_axisDescriptionLeft));
			axisDescriptionRight.setText(typedArray.getString(R.styleable.DragDropGrid2D_axisDescriptionRight));

			setMinimumWidth(typedArray.getDimensionPixelSize(R.styleable.DragDropGrid2D_minWidth, LayoutParams.FILL_PARENT));
			setMinimumHeight(typedArray.getDimensionPixelSize(R.styleable.DragDropGrid2D_minHeight, LayoutParams.FILL_PARENT));

			// One color is shared by the axis lines and the arrowheads; the arrowheads are filled
			// and anti-aliased.
			int color = typedArray.getInt(R.styleable.DragDropGrid2D_axisColor, 0x88444444);
			axisPaint.setColor(color);
			axisTrianglePaint.setColor(color);
			axisTrianglePaint.setStyle(Paint.Style.FILL);
			axisTrianglePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		}
		finally
		{
			typedArray.recycle();
		}
	}

	/**
	 * Axes are painted first, then the labels are repositioned using their sizes from the last
	 * layout, then the children are drawn over them.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		drawBackground(canvas);
		moveAxisDescription();
		super.onDraw(canvas);
	}

	/**
	 * Scans every pixel column and row, and draws a labeled line wherever positionToGrid switches
	 * to another cell index, so the drawn lines show the cell boundaries that dropping uses.
	 */
	private void drawDebugGridLines(Canvas canvas)
	{
		Grid lastGrid;
		lastGrid = new Grid(-1, -1);
		for (float x = 0; x < getWidth(); x++)
		{
			Grid grid = positionToGrid(x, 0, 0, 0);
			if (grid.x != lastGrid.x)
			{
				canvas.drawLine(x, 0, x, canvas.getHeight(), debugGridLinePaint);
				canvas.drawText("" + grid.x, x, 10, debugGridLinePaint);
				lastGrid = grid;
			}
		}

		lastGrid = new Grid(-1, -1);
		for (float y = 0; y < getHeight(); y++)
		{
			Grid grid = positionToGrid(0, y, 0, 0);
			if (grid.y != lastGrid.y)
			{
				canvas.drawLine(0, y, canvas.getWidth(), y, debugGridLinePaint);
				canvas.drawText("" + grid.y, 0, y + 10, debugGridLinePaint);
				lastGrid = grid;
			}
		}
	}

	private void drawBackground(Canvas canvas)
	{
		drawLines(canvas);
	}

	/**
	 * The crossing point is the middle of the center cell. For example, with width 1000,
	 * childWidth 100 and maxGrid.x 8, a cell is (1000 - 100) / 9 = 100 wide. For center.x 4,
	 * gridToPosition gives 50 + 400 = 450, and adding half a cell gives 500.
	 */
	private void drawLines(Canvas canvas)
	{
		Position lineCutPoint = gridToPosition(center);
		Position spaces = getGridSize(childWidth, childHeight);
		lineCutPoint.x += spaces.x / 2;
		lineCutPoint.y += spaces.y / 2;

		// The horizontal axis appears with more than one column or when forced. Each end is
		// shortened by ARROW_SIZE where an arrowhead is drawn, so the line stops at the arrow's
		// base.
		if (forceDrawXLine || maxGrid.x > 0)
		{
			boolean drawRightArrow = checkDrawRightArrow(lineCutPoint, ARROW_SIZE);
			boolean drawLeftArrow = checkDrawLeftArrow(lineCutPoint, ARROW_SIZE);
			if (drawRightArrow)
			{
				drawArrowRight(canvas, lineCutPoint, ARROW_SIZE);
			}
			if (drawLeftArrow)
			{
				drawArrowLeft(canvas, lineCutPoint, ARROW_SIZE);
			}
			canvas.drawLine(drawLeftArrow ? ARROW_SIZE : 0, lineCutPoint.y, canvas.getWidth() - (drawRightArrow ? ARROW_SIZE : 0), lineCutPoint.y, axisPaint);
		}
		if (forceDrawYLine || maxGrid.y > 0)
		{
			boolean drawTopArrow = checkDrawTopArrow(lineCutPoint, ARROW_SIZE);
			boolean drawBottomArrow = checkDrawBottomArrow(lineCutPoint, ARROW_SIZE);
			if (drawTopArrow)
			{
				drawArrowTop(canvas, lineCutPoint, ARROW_SIZE);
			}
			if (drawBottomArrow)
			{
				drawArrowBottom(canvas, lineCutPoint, ARROW_SIZE);
			}
			canvas.drawLine(lineCutPoint.x, drawTopArrow ? ARROW_SIZE : 0, lineCutPoint.x, canvas.getHeight() - (drawBottomArrow ? ARROW_SIZE : 0), axisPaint);
		}
	}

	/**
	 * Triangle with its tip on the bottom edge at the axis x and a base ARROW_SIZE wide, one
	 * ARROW_SIZE above the edge; 12 / 2 is integer division, giving 6 pixels on each side.
	 */
	private void drawArrowBottom(Canvas canvas, Position origin, int size)
	{
		Path path = new Path();
		path.moveTo(origin.x - size / 2, this.getHeight() - size);
		path.lineTo(origin.x, this.getHeight());
		path.lineTo(origin.x + size / 2, this.getHeight() - size);
		path.close();
		canvas.drawPath(path, axisTrianglePaint);
	}

	private void drawArrowLeft(Canvas canvas, Position origin, int size)
	{
		Path path = new Path();
		path.moveTo(size, origin.y - size / 2);
		path.lineTo(0, origin.y);
		path.lineTo(size, origin.y + size / 2);
		path.close();
		canvas.drawPath(path, axisTrianglePaint);
	}

	private void drawArrowTop(Canvas canvas, Position origin, int size)
	{
		Path path = new Path();
		path.moveTo(origin.x - size / 2, size);
		path.lineTo(origin.x, 0);
		path.lineTo(origin.x + size / 2, size);
		path.close();
		canvas.drawPath(path, axisTrianglePaint);
	}

	private void drawArrowRight(Canvas canvas, Position origin, int size)
	{
		Path path = new Path();
		path.moveTo(canvas.getWidth() - size, origin.y - size / 2);
		path.lineTo(canvas.getWidth(), origin.y);
		path.lineTo(canvas.getWidth() - size, origin.y + size / 2);
		path.close();
		canvas.drawPath(path, axisTrianglePaint);
	}

	/**
	 * No top arrow when the center is in row 0. Otherwise one is drawn if the crossing point is
	 * more than size away from both side edges, or more than size below the top edge.
	 */
	private boolean checkDrawTopArrow(Position lineCutPoint, int size)
	{
		if (center.y == 0)
		{
			return false;
		}

		return (lineCutPoint.x > size && lineCutPoint.x < getWidth() - size)
				|| lineCutPoint.y > size;
	}

	/**
	 * No left arrow when the center is in column 0; otherwise the same test as the top arrow, with
	 * the axes swapped.
	 */
	private boolean checkDrawLeftArrow(Position lineCutPoint, int size)
	{
		if (center.x == 0)
		{
			return false;
		}

		return (lineCutPoint.y > size && lineCutPoint.y < getHeight() - size)
				|| lineCutPoint.x > size;
	}

	/**
	 * No bottom arrow when the center is in the last row.
	 */
	private boolean checkDrawBottomArrow(Position lineCutPoint, int size)
	{
		if (center.y == maxGrid.y)
		{
			return false;
		}

		return (lineCutPoint.x > size && lineCutPoint.x < getWidth() - size)
				|| lineCutPoint.y < getHeight() - size;
	}

	/**
	 * No right arrow when the center is in the last column.
	 */
	private boolean checkDrawRightArrow(Position lineCutPoint, int size)
	{
		if (center.x == maxGrid.x)
		{
			return false;
		}

		return (lineCutPoint.y > size && lineCutPoint.y < getHeight() - size)
				|| lineCutPoint.x < getWidth() - size;
	}

	/**
	 * swapXRight becomes true when the center lies past the middle column, e.g. maxGrid.x 9 gives
	 * 9 / 2 = 4, so center.x 5 swaps. The top and bottom labels then move to the left of the
	 * vertical axis.
	 */
	private void moveAxisDescription()
	{
		Position spaces = getGridSize(childWidth, childHeight);

		boolean swapXRight = getMaxGridX() / 2 < center.x;
		boolean swapYTop = getMaxGridY() / 2 < center.y;
		calculateDescriptionPositionLeft(spaces, swapXRight, swapYTop);
		calculateDescriptionPositionTop(spaces, swapXRight, swapYTop);
		calculateDescriptionPositionRight(spaces, swapXRight, swapYTop);
		calculateDescriptionPositionBottom(spaces, swapXRight, swapYTop);
	}

	/**
	 * Placed at the left edge with its top on the horizontal axis line, so the text sits just
	 * below the axis.
	 */
	private void calculateDescriptionPositionLeft(Position spaces, boolean swapX, boolean swapY)
	{
		if (axisDescriptionLeft != null && (forceDrawXLine || maxGrid.x > 0))
		{
			axisDescriptionLeft.setVisibility(View.VISIBLE);
			Position position = gridToPosition(center);
			position.x = 0;
			position.y = position.y + spaces.y / 2;
			axisDescriptionLeft.setX(position.x);
			axisDescriptionLeft.setY(position.y);
		}
		else
		{
			axisDescriptionLeft.setVisibility(View.GONE);
		}
	}

	/**
	 * Its left edge is placed at the vertical axis along the top edge. When swapped, it is shifted
	 * left by its own width and right-aligned, so its right edge meets the axis.
	 */
	private void calculateDescriptionPositionTop(Position spaces, boolean swapX, boolean swapY)
	{
		if (axisDescriptionTop != null && (forceDrawYLine || maxGrid.y > 0))
		{
			axisDescriptionTop.setVisibility(View.VISIBLE);
			Position position = gridToPosition(center);
			position.x = position.x + spaces.x / 2;
			if(swapX)
			{
				position.x -= axisDescriptionTop.getWidth();
				axisDescriptionTop.setGravity(Gravity.RIGHT);
			}
			else
			{
				axisDescriptionTop.setGravity(Gravity.LEFT);
			}
			position.y = 0;
			axisDescriptionTop.setX(position.x);
			axisDescriptionTop.setY(position.y);
		}
		else
		{
			axisDescriptionTop.setVisibility(View.GONE);
		}
	}

	/**
	 * Same height as the left label; its right edge is placed at the layout's right edge using its
	 * current width.
	 */
	private void calculateDescriptionPositionRight(Position spaces, boolean swapX, boolean swapY) {
		if (axisDescriptionRight != null && (forceDrawXLine || maxGrid.x > 0))
		{
			axisDescriptionRight.setVisibility(View.VISIBLE);
			Position position = gridToPosition(center);
			position.x = this.getWidth();
			position.y = position.y + spaces.y / 2;
			axisDescriptionRight.setX(position.x - axisDescriptionRight.getWidth());
			axisDescriptionRight.setY(position.y);
		}
		else
		{
			axisDescriptionRight.setVisibility(View.GONE);
		}
	}

	/**
	 * A provisional placement at the bottom edge comes first, so the overlap test sees this label
	 * there. If it overlaps the left or right label, it is raised so its bottom rests on the
	 * horizontal axis; otherwise it stays at the bottom. It then follows the vertical axis like
	 * the top label.
	 */
	private void calculateDescriptionPositionBottom(Position spaces, boolean swapX, boolean swapY)
	{
		if (axisDescriptionBottom != null && (forceDrawYLine || maxGrid.y > 0))
		{
			axisDescriptionBottom.setVisibility(View.VISIBLE);
			Position position = gridToPosition(center);
			position.y = this.getHeight();
			axisDescriptionBottom.setX(position.x);
			axisDescriptionBottom.setY(position.y - axisDescriptionBottom.getHeight());

			Position anchor = position;
			if(intersectsWith(axisDescriptionBottom, axisDescriptionLeft) || intersectsWith(axisDescriptionBottom, axisDescriptionRight))
			{
				anchor = new Position(center);
				anchor.y += spaces.y / 2;
			}
			else
			{
				anchor.y = this.getHeight();
			}
			anchor.x += spaces.x / 2;
			if(swapX)
			{
				anchor.x -= axisDescriptionBottom.getWidth();
				axisDescriptionBottom.setGravity(Gravity.RIGHT);
			}
			else
			{
				axisDescriptionBottom.setGravity(Gravity.LEFT);
			}
			axisDescriptionBottom.setX(anchor.x);
			axisDescriptionBottom.setY(anchor.y - axisDescriptionBottom.getHeight());
		}
		else
		{
			axisDescriptionBottom.setVisibility(View.GONE);
		}
	}

	/**
	 * Compares screen rectangles, with touching edges counted as overlap. Despite its name, the
	 * first flag holds the vertical overlap (either range's top or bottom inside the other) and
	 * the second the horizontal one. Both must hold.
	 */
	private boolean intersectsWith(View v1, View v2)
	{
		int[] locationA = new int[2];
		v1.getLocationOnScreen(locationA);
		int aLeft = locationA[0];
		int aTop = locationA[1];
		int aRight = locationA[0]+v1.getRight();
		int aBottom = locationA[1]+v1.getBottom();

		int[] locationB = new int[2];
		v2.getLocationOnScreen(locationB);
		int bLeft = locationB[0];
		int bTop = locationB[1];
		int bRight = locationB[0]+v2.getRight();
		int bBottom = locationB[1]+v2.getBottom();

		boolean intersectsX = false;
		boolean intersectsY = false;

		//            ___aTop            ___bTop
		//            ___aBottom         ___bBottom

		// check aTop or aBottom is in the range of bTop and bBottom
		intersectsX = (aTop >= bTop && aTop <= bBottom) || (aBottom <= bBottom && aBottom >= bTop);
		// if not, check if aTop is above bTop and aBottom under bBottom
		if(!intersectsX)
		{
			if((bTop >= aTop && bTop <= aBottom) || (bBottom <= aBottom && bBottom >= aTop))
			{
				intersectsX = true;
			}
		}

		if(intersectsX)
		{
			//            aLeft ___aRight     bLeft ___bRight
			// check aLeft in range of bLeft bRight  OR
			// check aRight in range of bLeft bRight OR
			// aLeft ___aRight | bLeft ___bRight OR
			// bLeft ___bRight | aLeft ___aRight

			intersectsY = ((aLeft >= bLeft && aLeft <= bRight) || (aRight >= bLeft && aRight <= bRight) ||
						 (bLeft >= aLeft && bLeft <= aRight) || (bRight <= aRight && bRight >= aLeft));
		}
		return intersectsX && intersectsY;
	}

	/**
	 * Linear scan returning the first item with the id, or null; the label TextViews are skipped
	 * because they are not DragableViews.
	 */
	private DragableView getChildByDragableId(int dragableId)
	{
		for (int i = 0; i < this.getChildCount(); i++)
		{
			View child = this.getChildAt(i);
			if (child instanceof DragableView)
			{
				DragableView dv = (DragableView) child;
				if (dv.getDragDropID() == dragableId)
				{
					return dv;
				}
			}
		}
		return null;
	}

	/**
	 * Cell indices are clamped to 0..maxGrid first, e.g. 12 with maxGrid.x 9 becomes 9, and -3
	 * becomes 0. The cell is then turned into its pixel anchor and passed to the pixel-based
	 * addItem, which derives the cell back from it.
	 */
	public void addItem(DragableView view, int gridX, int gridY)
	{
		checkChildSize(view);

		if (gridX > maxGrid.x)
		{
			gridX = maxGrid.x;
		}
		if (gridY > maxGrid.y)
		{
			gridY = maxGrid.y;
		}
		if (gridX < 0)
		{
			gridX = 0;
		}
		if (gridY < 0)
		{
			gridY = 0;
		}

		addItem(view, new Position(new Grid(gridX, gridY)));
	}

	/**
	 * The pixel point decides the cell via positionToGrid and is also treated as the item's
	 * center. After shifting it by half the item size, it becomes the start point of the move
	 * animation. The caller's Position object is modified.
	 */
	private void addItem(DragableView child, Position pixelPosition)
	{
		checkChildSize(child);
		ViewTag viewTag = new ViewTag();
		child.setTag(viewTag);
		this.addView(child);
		viewTag.grid = new Grid(pixelPosition);

		pixelPosition.x -= childWidth / 2;
		pixelPosition.y -= childHeight / 2;

		// immediately set position
		child.setX(pixelPosition.x);
		child.setY(pixelPosition.y);

		animateMoveView(child, pixelPosition);
	}

	/**
	 * Sets the top-left from the tag's cell with no animation; the view is added again if it has
	 * no parent, as after onDragStart removed it. The tag must be a ViewTag.
	 */
	private void moveView(DragableView view)
	{
		Position position = getTargetPosition(view);
		view.setX(position.x);
		view.setY(position.y);
		if(view.getParent() == null)
		{
			addView(view);
		}
	}

	/**
	 * Top-left that centers the item in its cell band. For example, with cells 100 wide and
	 * childWidth 100, cell 2 gives 50 + 200 - 50 + 50 = 250, so the item's center is at 300.
	 */
	private Position getTargetPosition(DragableView view) {
		Position position = gridToPosition(((ViewTag) view.getTag()).grid);
		Position spaces = getGridSize(childWidth, childHeight);

		position.x -= childWidth / 2;
		position.y -= childHeight / 2;

		position.x += spaces.x / 2;
		position.y += spaces.y / 2;

		return position;
	}

	/**
	 * The view is moved to its target at once. When animation is on and the move is at least
	 * MIN_MOVE_DISTANCE, a 300 ms bouncing translation starts at the offset old minus new and ends
	 * at 0, so the view appears to travel from where it was dropped into its cell.
	 */
	private void animateMoveView(final DragableView child, final Position oldPosition)
	{
		final Position newPosition = getTargetPosition(child);
		moveView(child);
        // only animate if object really moves
        if (DragDropView.useAnimation() && oldPosition.getDistance(newPosition) >= MIN_MOVE_DISTANCE)
        {
    		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, oldPosition.x - newPosition.x, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.ABSOLUTE, oldPosition.y - newPosition.y, TranslateAnimation.RELATIVE_TO_SELF, 0);
    		animation.setInterpolator(new BounceInterpolator());
    		animation.setDuration(300);
    		animation.setAnimationListener(new Animation.AnimationListener()
    		{
    			@Override
    			public void onAnimationStart(Animation animation)
    			{
    			}

    			@Override
    			public void onAnimationRepeat(Animation animation)
    			{

    			}

    			@Override
    			public void onAnimationEnd(Animation animation)
    			{
    				TranslateAnimation a = new TranslateAnimation(0, 0, 0, 0);
    				a.setDuration(1);
    				child.startAnimation(a);
    			}
    		});
    		child.startAnimation(animation);
        }
	}

	/**
	 * Goes through the overridden invalidate, which also snaps every item to the new cell sizes.
	 */
	public void setChildWidth(int childWidth)
	{
		this.childWidth = childWidth;
		this.invalidate();
	}

	public void setChildHeight(int childHeight)
	{
		this.childHeight = childHeight;
		this.invalidate();
	}

	/**
	 * Only sizes still at 0 or below are filled: first from the view's laid-out size, then, if
	 * that is 0 because the view is not laid out yet, from its image size. The first item added
	 * thus sets the size for all items.
	 */
	private void checkChildSize(DragableView child)
	{
		if (childWidth <= 0)
		{
			this.childWidth = child.getWidth();
		}
		if (childHeight <= 0)
		{
			this.childHeight = child.getHeight();
		}
		if (childWidth <= 0)
		{
			this.childWidth = child.getImageWidth();
		}
		if (childHeight <= 0)
		{
			this.childHeight = child.getImageHeight();
		}
	}

	/**
	 * Snaps every item child to the cell in its tag without animation; the labels are skipped.
	 */
	private void recalculateAllPosition()
	{
		for (int i = 0; i < this.getChildCount(); i++)
		{
			if (this.getChildAt(i) instanceof DragableView)
			{
				DragableView child = (DragableView) this.getChildAt(i);
				moveView(child);
			}
		}
	}

	private Grid positionToGrid(Position absolutePosition)
	{
		return positionToGrid(absolutePosition.x, absolutePosition.y, 0, 0);
	}

	/**
	 * A pixel point maps to the band it falls in, after subtracting half the item size, truncated
	 * and clamped to 0..maxGrid. For example, with cells 100 wide and childWidth 100, x 275 gives
	 * (275 - 50) / 100 = 2.25, which is cell 2. Sizes of 0 or below fall back to the fields.
	 */
	private Grid positionToGrid(float xPixel, float yPixel, float childWidth, float childHeight)
	{
		if (childWidth <= 0)
		{
			childWidth = this.childWidth;
		}
		if (childHeight <= 0)
		{
			childHeight = this.childHeight;
		}

		Position sizePosition = getGridSize(childWidth, childHeight);

		float viewMiddleX = (xPixel - childWidth / 2);
		float viewMiddleY = (yPixel - childHeight / 2);

		Grid position = new Grid();
		position.x = (int) (viewMiddleX / sizePosition.x);
		position.y = (int) (viewMiddleY / sizePosition.y);
		if (position.x < 0)
		{
			position.x = 0;
		}
		if (position.y < 0)
		{
			position.y = 0;
		}
		if (position.x > maxGrid.x)
		{
			position.x = maxGrid.x;
		}
		if (position.y > maxGrid.y)
		{
			position.y = maxGrid.y;
		}
		return position;
	}

	/**
	 * Returns the start of the cell's band, half an item in from the edge; callers add half a cell
	 * to reach the middle.
	 */
	private Position gridToPosition(Grid grid)
	{
		Position sizePosition = getGridSize(childWidth, childHeight);

		Position position = new Position();
		position.x = (childWidth / 2 + grid.x * sizePosition.x);
		position.y = (childHeight / 2 + grid.y * sizePosition.y);
		return position;
	}

	/**
	 * Cell width is (width - childWidth) / (maxGrid.x + 1). Cell height subtracts the larger of
	 * childHeight and the taller top or bottom label: height 600, childHeight 40, label 60 and
	 * maxGrid.y 4 give (600 - 60) / 5 = 108. The divisor is at least 1 because the maxima are
	 * never negative.
	 */
	private Position getGridSize(float childWidth, float childHeight)
	{
		Position sizePosition = new Position();
		final int biggestAxisDescriptionHeight = Math.max(axisDescriptionBottom.getHeight(), axisDescriptionTop.getHeight());
		sizePosition.x = (1f * getWidth() - childWidth) / (maxGrid.x + 1);
		sizePosition.y = (1f * getHeight() - Math.max(childHeight, biggestAxisDescriptionHeight)) / (maxGrid.y + 1);
		return sizePosition;
	}

	public int getMaxGridX()
	{
		return maxGrid.x;
	}

	public int getMaxGridY()
	{
		return maxGrid.y;
	}

	public int getCenterX()
	{
		return center.x;
	}

	public int getCenterY()
	{
		return center.y;
	}

	/**
	 * Negative counts throw, which keeps the divisor in getGridSize at 1 or more. The invalidate
	 * call snaps existing items to the new cell sizes.
	 */
	public void setMaxGridX(int gridMaxX)
	{
		if (gridMaxX < 0)
		{
			throw new RuntimeException("Grid count in x direction has to be >= 0 but was set to " + gridMaxX);
		}
		maxGrid.x = gridMaxX;
		invalidate();
	}

	public void setMaxGridY(int gridMaxY)
	{
		if (gridMaxY < 0)
		{
			throw new RuntimeException("Grid count in y direction has to be >= 0 but was set to " + gridMaxY);
		}
		maxGrid.y = gridMaxY;
		invalidate();
	}

	public void setDrawX(boolean drawX)
	{
		this.forceDrawXLine = drawX;
		invalidate();
	}

	public void setDrawY(boolean drawY)
	{
		this.forceDrawYLine = drawY;
		invalidate();
	}

	/**
	 * Takes effect at the next draw, since no invalidate is requested.
	 */
	public void setCenterX(int centerX)
	{
		this.center.x = centerX;
	}

	public void setCenterY(int centerY)
	{
		this.center.y = centerY;
	}

	/**
	 * Loops until no child with the id remains, so duplicates are removed too; pendingViewTag ends
	 * up holding the tag of the last one removed, or keeps its old value if none was found.
	 */
	@Override
	public void onDragStart(Drawable d, int viewId)
	{
		// called whenever the drag of a view is beginning:
		// remove every child with this id from the grid,
		// remembering its tag in case the drop fails
		DragableView v;
		do
		{
			v = getChildByDragableId(viewId);
			if (v != null)
			{
				pendingViewTag = (ViewTag) v.getTag();
				this.removeView(v);
			}
		} while (v != null);
	}

	/**
	 * Only the dragged view's id is forwarded; the coordinates are not.
	 */
	@Override
	public void onHover(DragableView d, int viewId, float x, float y)
	{
		if(onGridHoverListener != null)
		{
			onGridHoverListener.onHover(viewId);
		}
	}

	@Override
	public void onHoverExited(int dragId)
	{
	}

	/**
	 * Here x and y are truncated and taken as cell indices, not pixels, and clamped by the public
	 * addItem; place and onDrop take pixels instead.
	 */
	@Override
	public void onForceDrop(DragableView d, int viewId, float x, float y)
	{
	    checkChildSize(d);
		// add the view to the grid (again)
		addItem(d, (int)x, (int)y);
	}

	/**
	 * The reported cell comes from the same x and y through positionToGrid after place has settled
	 * the item size, so it matches the cell stored in the item's tag.
	 */
	@Override
	public void onDrop(DragableView draggedView, int viewId, float x, float y)
	{
		place(draggedView, viewId, x, y);
		if(listener != null)
		{
			Grid grid = new Grid(new Position(x, y));
			listener.onDropInGrid(viewId, new Point(grid.x, grid.y));
		}
	}

	@Override
	public void place(DragableView draggedView, int dragDropID, float x, float y)
	{
	    checkChildSize(draggedView);
		addItem(draggedView, new Position(x, y));
	}

	/**
	 * Removes every item child and keeps the four label views at the lowest indices.
	 */
	@Override
	public void clear()
	{
		removeViews(AXIS_DESC_VIEW_COUNT, this.getChildCount() - AXIS_DESC_VIEW_COUNT); // remove all views with a child-index of AXIS_DESC_VIEW_COUNT or bigger => removing axis descriptors is not possible!
	}

	/**
	 * The drop landed in a drop target, so the kept tag is dropped and onDropFailed will not
	 * restore the item here.
	 */
	@Override
	public void onDropInDropable(int viewId)
	{
		pendingViewTag = null;
	}

	/**
	 * A drop back on the origin is handled exactly like an ordinary drop.
	 */
	@Override
	public void onDropInOrigin(DragableView v, int id, float x, float y)
	{
		onDrop(v, id, x, y);
	}

	/**
	 * Puts the item back at the cell it had when the drag began and re-adds it; does nothing when
	 * no tag was kept.
	 */
	@Override
	public void onDropFailed(DragableView v, int id)
	{
		if(pendingViewTag != null)
		{
			v.setTag(pendingViewTag);
			pendingViewTag = null;
			moveView(v);
		}
	}

	/**
	 * Every invalidate, including those from the setters and setChildWidth/Height, also snaps all
	 * items to their cells.
	 */
	@Override
	public void invalidate()
	{
		super.invalidate();
		this.recalculateAllPosition();
	}

	/**
	 * Get the current grid position X value of a child view with the dragDropId 'id'.
	 * @param id the dragDropId of the child
	 * @return the x-value of the position, or null if not found
	 */
	public Integer getGridX(int id)
	{
		DragableView child = getChildByDragableId(id);
		if(child != null)
		{
			ViewTag vt = ((ViewTag)child.getTag());
			return vt.grid.x;
		}
		return null;
	}

	/**
	 * Get the current grid position Y value of a child view with the dragDropId 'id'.
	 * @param id the dragDropId of the child
	 * @return the y-value of the position, or null if not found
	 */
	public Integer getGridY(int id)
	{
		DragableView child = getChildByDragableId(id);
		if(child != null)
		{
			ViewTag vt = ((ViewTag)child.getTag());
			return vt.grid.y;
		}
		return null;
	}

	public String getAxisDescriptionBottom()
	{
		return axisDescriptionBottom.getText().toString();
	}

	public void setAxisDescriptionBottom(String axisDescriptionBottom)
	{
		this.axisDescriptionBottom.setText(axisDescriptionBottom);
	}

	public String getAxisDescriptionTop()
	{
		return axisDescriptionTop.getText().toString();
	}

	public void setAxisDescriptionTop(String axisDescriptionTop)
	{
		this.axisDescriptionTop.setText(axisDescriptionTop);
	}

	public String getAxisDescriptionLeft()
	{
		return axisDescriptionLeft.getText().toString();
	}

	public void setAxisDescriptionLeft(String axisDescriptionLeft)
	{
		this.axisDescriptionLeft.setText(axisDescriptionLeft);
	}

	public String getAxisDescriptionRight()
	{
		return axisDescriptionRight.getText().toString();
	}

	public void setAxisDescriptionRight(String axisDescriptionRight)
	{
		this.axisDescriptionRight.setText(axisDescriptionRight);
	}

	public void setOnGridHoverListener(OnGridHoverListener onGridHoverListener)
	{
		this.onGridHoverListener = onGridHoverListener;
	}

	/**
	 * True when any child carries the given drag-drop id.
	 */
	public boolean exists(int id)
	{
		return getChildByDragableId(id) != null;
	}

	public void setOnDropInGridListener(OnDropInGridListener listener)
	{
		this.listener = listener;
	}

    /**
     * Nothing to do here; cleanup happens in onDropInDropable and onDropFailed.
     */
    @Override
    public void onDragEnd(int id)
    {
        // nop
    }
}
