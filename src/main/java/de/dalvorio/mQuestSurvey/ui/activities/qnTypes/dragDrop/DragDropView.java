/*
 * Combines a dock of unplaced pictures and a 2D grid into one question view. Both are registered
 * as drop targets of a BitmapDragDropHandler, which does the dragging. Callers register pictures
 * by name with setItem, which puts them into the dock and can drop them straight onto a grid
 * position. Callers also set the value ranges and axis labels. Values are converted to grid cells
 * and back: x is offset by minValueX and y is counted down from maxValueY. Drops reported by the
 * dock and the grid are translated from bitmap ids back to names and value points for
 * OnDropListener.
 */
package de.dalvorio.mQuestSurvey.ui.activities.qnTypes.dragDrop;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.model.dragDrop.BitmapDragDropHandler;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DragDropView extends LinearLayout implements DragDropDockView.OnDropInDockListener, DragDropGrid2D.OnDropInGridListener{
	
	/**
	 * Receives the item name and, for grid drops, its position in value coordinates rather than
	 * grid cells.
	 */
	public static interface OnDropListener { 
		public void onDropInDock(DragDropView gridView,String itemID);
		public void onDropInGrid(DragDropView gridView,String itemID, Point point);
	}

	private static final int DOCK_DEFAULT_SIZE = 150;
	private final int DOCK_MIN_SIZE_OFFSET = 32;
	
	private DragDropDockView dock = null;
	private DragDropGrid2D grid = null;
	private OnDropListener listener;
	
	private int minValueX = 0;
	private int maxValueX = 0;
	private int minValueY = 0;
	private int maxValueY = 0;
	
	/**
	 * Maps name to bitmap id in registration order; idToName mirrors it for the reverse lookups in
	 * the drop callbacks.
	 */
	private Map<String, Integer> nameMap = new LinkedHashMap<String, Integer>();
	private Map<Integer, String> idToName = new HashMap<Integer, String>();

	private BitmapDragDropHandler handler;
	
	public DragDropView(Context context) {
		this(context,null);
	}
	
	public DragDropView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragDropView(Context context, AttributeSet attrs, int defstyle) {
		super(context,attrs,defstyle);
		dock = new DragDropDockView(context,attrs);
		dock.setContentDescription("drag_drop_dock");
		// Whenever the dock is laid out, picture sizes are fitted to its new size; the work is
		// posted so it runs after the current layout pass instead of inside it.
		dock.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				
				post(new Runnable() {
					@Override
					public void run() {
						recalculateMaxPictureSize(right - left, bottom - top);
					}
				});
			}
		});
		dock.setPadding(4,4,4,4);
		dock.setOnDropInDockListener(this);
		
		grid = new DragDropGrid2D(context,attrs);
		grid.setContentDescription("drag_drop_grid");
		grid.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		grid.setOnDropInGridListener(this);
		
		handler = new BitmapDragDropHandler(context);
		
		addView(dock);
		addView(grid);
		
		
		// Sizing needs the dock and grid already created and the handler available; the handler
		// then gets both as drop targets.
		initDockView();
		initGridView();
		initDragDrop();
		setDividerDrawable(context.getResources().getDrawable(android.R.drawable.divider_horizontal_textfield));
		setDividerDrawable(context.getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
		setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
	}

	/**
	 * A horizontal dock spans the full width with a fixed height of DOCK_DEFAULT_SIZE pixels; a
	 * vertical one spans the full height with that width.
	 */
	private void initDockView() {
		final LayoutParams lparams;
		if(getOrientation() == LinearLayout.HORIZONTAL){
			lparams = new LayoutParams(LayoutParams.MATCH_PARENT, DOCK_DEFAULT_SIZE);
			dock.setGravity(Gravity.CENTER_VERTICAL);
		}else{
			lparams = new LayoutParams(DOCK_DEFAULT_SIZE, LayoutParams.MATCH_PARENT);
			dock.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		dock.setLayoutParams(lparams);
		dock.setMinimumWidth(DOCK_DEFAULT_SIZE);
		dock.setMinimumHeight(DOCK_DEFAULT_SIZE);
	}
	

	private void initDragDrop() {
		handler.registerDropable(dock);
		handler.registerDropable(grid);
	}

	private void initGridView() {
		// The grid is at least twice the handler's minimum picture size in each direction.
		grid.setMinimumHeight(handler.getMinDataHeight() * 2);
		grid.setMinimumWidth(handler.getMinDataWidth() * 2);
		grid.setBackgroundColor(getContext().getResources().getColor(R.color.mquest_dnd_background));
		
		// When an item hovers over the grid, its preview is taken out of the dock.
		grid.setOnGridHoverListener(new DragDropGrid2D.OnGridHoverListener() {
			@Override
			public void onHover(int dragDropId) {
				dock.onHoverExited(dragDropId);
			}
		});
	}
	
	@Override
	public void setOrientation(int orientation) {
		// The orientation given here is the dock's row of pictures. A horizontal dock sits above
		// the grid, so the outer layout is vertical, and the reverse holds for a vertical dock.
		if(orientation == LinearLayout.HORIZONTAL){
			super.setOrientation(LinearLayout.VERTICAL);
		}else{
			super.setOrientation(LinearLayout.HORIZONTAL);
		}
		// dock is still null while the superclass constructor runs, so a call made from there sets
		// only the outer orientation.
		if(dock == null){
			return;
		}
		dock.setOrientation(orientation);
		initDockView();
	}
	
	/**
	 * Shrinks pictures so all of them fit side by side along the dock and within its depth,
	 * keeping the aspect ratio of the handler's minimum size. Example: 4 pictures of 100x80 in a
	 * horizontal dock 300 wide and 50 high. The width becomes 300/4 = 75 and the height 60. The
	 * height is then capped at 50, and the width becomes (int)(50/0.8) = 62.
	 */
	public void recalculateMaxPictureSize(int width, int height){
		int count = handler.getDataCount();
		if(count == 0){
			return;
		}
		int maxWidth = handler.getMinDataWidth();
		int maxHeight = handler.getMinDataHeight();
		float aspectRatio = maxHeight * 1.0f / maxWidth;
		if(getOrientation() == LinearLayout.HORIZONTAL){
			if(count * maxWidth > width){
				maxWidth = width / count;
				maxHeight = (int)(maxWidth * aspectRatio);
			};
			if(maxHeight > height){
				maxHeight = height;
				maxWidth = (int)(height / aspectRatio);
			}
		}else{
			if(count * maxHeight > height){
				maxHeight = height / count;
				maxWidth = (int)(maxHeight / aspectRatio);
			};
			if(maxWidth > width){
				maxWidth = width;
				maxHeight = (int)(width * aspectRatio);
			}
		}
		// A zero result, such as from a dock that has not been laid out yet, leaves the previous
		// sizes untouched.
		if(maxWidth == 0 || maxHeight == 0){
			//wrong configurations dismiss
			return;
		}
		handler.setChildMaxSize(maxWidth, maxHeight);
		grid.setChildWidth(maxWidth);
		grid.setChildHeight(maxHeight);
	}

	@Override
	public int getOrientation() {
		// Reports the dock's orientation, which is the inverse of the outer layout set in
		// setOrientation.
		return dock.getOrientation();
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// With a y range of zero and a horizontal dock, the height is forced to three dock sizes
		// (450 px) in place of the requested one.
		if(grid.getMaxGridY() == 0 && getOrientation() == LinearLayout.HORIZONTAL){
			params.height = 3 * DOCK_DEFAULT_SIZE;
		}
		super.setLayoutParams(params);
	}

	public void setItem(String name, String uri) {
		setItem(name,uri,null);
	}
	
	public void clear() {
		dock.clear();
		grid.clear();
	}

	/**
	 * Registers the picture only the first time a name is seen. A negative id from the handler
	 * means registration failed, so the name stays unknown and nothing is placed. Known items are
	 * placed in the dock first and, if a location is given, are then force-dropped onto the grid.
	 */
	public void setItem(String name, String uri, Point location) {
		if(!nameMap.containsKey(name)){
			int id = handler.registerBitmapFromPath(uri);
			if(id >= 0){
				nameMap.put(name, id);
				idToName.put(id, name);
			}
		}
		if(nameMap.containsKey(name)){
			int id = nameMap.get(name);
			handler.place(dock, id, 0 ,0);
		}
		if(location != null){
			resetBitmap(name, location.x, location.y);
		}
	}
	
	/**
	 * Converts the value point to a grid cell and force-drops the item there: with minValueX -5
	 * and maxValueY 3, the value (2,2) becomes cell (7,1). Unknown names throw.
	 */
	public void resetBitmap(String name, int x, int y){
		Integer id = nameMap.get(name);
		if(id == null){
			throw new RuntimeException("Image with name " + name + " can not be found!");
		}
		x = valueToGridX(x);
		y = valueToGridY(y);
		handler.forceDrop(grid, id, x, y);
	}

	public void setMinValueX(int minValueX) {
		this.minValueX = minValueX;
		resetGridSize();
	}

	public void setMaxValueX(int maxValueX) {
		this.maxValueX = maxValueX;
		resetGridSize();
	}

	/**
	 * Each axis is applied only while its range is non-negative, so an update is skipped until
	 * both bounds are consistent. The center is the cell of value 0, clamped to the grid: x from
	 * -5 to 5 gives 10 cells with center 5, and x from 2 to 8 gives center 0.
	 */
	private void resetGridSize() {
		//for x axis
		int maxGridX = maxValueX - minValueX;
		if(maxGridX >= 0){
			grid.setMaxGridX(maxGridX);
			int centerX = -minValueX;
			centerX = centerX < 0 ? 0 : centerX > maxGridX ? maxGridX : centerX;
			grid.setCenterX(centerX);
		}
		
		//for y axis
		int maxGridY = maxValueY - minValueY;
		if(maxGridY >= 0){
			grid.setMaxGridY(maxGridY);
			// When the grid keeps maxGridY as given, this sum equals maxValueY, the cell
			// valueToGridY gives for value 0; for y from -3 to 3 that is 3.
			int centerY = grid.getMaxGridY() + minValueY;
			centerY = centerY < 0 ? 0 : centerY > grid.getMaxGridY() ? grid.getMaxGridY() : centerY;
			grid.setCenterY(centerY);
		}
	}

	public void setMinValueY(int minValueY) {
		this.minValueY = minValueY;
		resetGridSize();
	}

	public void setMaxValueY(int maxValueY) {
		this.maxValueY = maxValueY;
		resetGridSize();
	}

	public void setMaxXText(String text) {
		grid.setAxisDescriptionRight(text);
	}
	
	public void setMinXText(String text) {
		grid.setAxisDescriptionLeft(text);
	}
	
	public void setMaxYText(String text) {
		grid.setAxisDescriptionTop(text);
	}
	
	public void setMinYText(String text) {
		grid.setAxisDescriptionBottom(text);
	}

	private Integer gridToValueX(Integer x){
		if(x == null){
			return null;
		}
		return x + minValueX;
	}
	
	private int valueToGridX(int x){
		return x - minValueX;
	}
	
	private int valueToGridY(int y){
		return maxValueY - y;
	}
	
	private Integer gridToValueY(Integer y){
		if(y == null){
			return null;
		}
		return maxValueY - y;
	}
	
	/**
	 * Null while the item sits in the dock, so only items on the grid get a value; a null grid
	 * cell also stays null.
	 */
	private Integer getResultX(int dragableId){
		return dock.exists(dragableId) ? null : gridToValueX(grid.getGridX(dragableId));
	}
	
	private Integer getResultY(int dragableId){
		return dock.exists(dragableId) ? null : gridToValueY(grid.getGridY(dragableId));
	}
	
	@Override
	public void onDropInDock(int id) {
		if(listener != null){
			String name = idToName.get(id);
			listener.onDropInDock(this, name);
		}
	}

	@Override
	public void onDropInGrid(int dragDropID, Point point) {
		if(listener != null){
			String name = idToName.get(dragDropID);
			Integer x = getResultX(dragDropID);
			Integer y = getResultY(dragDropID);
			if(x == null || y== null){
				return;
			}
			listener.onDropInGrid(this, name, new Point(x,y));
		}
	}
	
	public void setOnDropListener(OnDropListener listener) {
		this.listener = listener;
	}

	/**
	 * Layout transitions and fades are used only from API level 14 on; below that, views are
	 * swapped directly.
	 */
	static boolean useAnimation() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
