/*
 * Holds the items that are not placed elsewhere. Each item gets its own FrameLayout slot, whose
 * view id is the item's dragDropID and whose single child is the item's DragableView. The Dropable
 * callbacks move items through these slots. When a drag starts, the item turns into an outline, or
 * its slot is emptied if there is no animation. Hovering puts the dragged view back into its slot.
 * Leaving the dock or landing in another dropable empties the slot. A drop or a failed drop
 * restores the item and reports its id to OnDropInDockListener. Emptied slots stay in the dock, so
 * later lookups by id find them again.
 */
package de.dalvorio.mQuestSurvey.ui.activities.qnTypes.dragDrop;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.model.dragDrop.Dropable;

/**
 * This is the drag and drop view on top
 *
 */
public class DragDropDockView extends LinearLayout implements Dropable {
	
	/**
	 * Receives the dragDropID of an item once it has been dropped back into the dock, including
	 * failed drops that return it here.
	 */
	public static interface OnDropInDockListener {
		public void onDropInDock(int id);
	}

	private OnDropInDockListener listener;
	
	public DragDropDockView(Context context) {
		this(context, null);
	}
	
	public DragDropDockView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public DragDropDockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeAnimation();
	}
	
	/**
	 * Attaches a default LayoutTransition so slots appearing or disappearing animate; an existing
	 * transition is kept, and nothing is set where useAnimation is false.
	 */
	private void initializeAnimation() {
		if(DragDropView.useAnimation()){
		    LayoutTransition transition = getLayoutTransition();
		    if (transition == null) {
		        transition = new LayoutTransition();
		         
		        setLayoutTransition(transition);
		    }
		}
	}
	
	/**
	 * Gives every slot weight 1 with zero size along the dock's main axis, so the slots share the
	 * dock's length equally; it runs after each orientation change.
	 */
	private void recalculateAllPosition(){
		LayoutParams lparams = null;
		if(getOrientation() == LinearLayout.HORIZONTAL){
			lparams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
		}else{
			lparams = new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1.0f);
		}
		for(int i = 0; i < getChildCount(); i++){
			final View view = getChildAt(i);
			if(view instanceof FrameLayout){
				((FrameLayout)view).setLayoutParams(lparams);
			}
		}
	}
	
	/**
	 * Returns the DragableView in the slot whose id matches, or null when there is no such slot or
	 * the slot has been emptied, which is what exists relies on.
	 */
	private DragableView getChildByDragableId(int dragDropId){
		for(int i = 0; i < getChildCount(); i++){
			final View view = getChildAt(i);
			if(view instanceof FrameLayout && view.getId() == dragDropId){
				final View child = ((FrameLayout)view).getChildAt(0);
				if(child != null){
					return (DragableView) child;
				}else{
					return null;
				}
			}
		}
		return null;
	}
	
	@Override
	public void onDragStart(final Drawable dragable, final int dragDropID) {
		DragableView dragableView = getChildByDragableId(dragDropID);
		if(DragDropView.useAnimation()){
			dragableView.showOutline(true);
		}else{
			removeDragableView(dragDropID);
		}
	}

	@Override
	public void onDrop(DragableView view, int dragDropID, float x, float y) {
		place(view,dragDropID,x,y);
		if(listener != null){
			listener.onDropInDock(dragDropID);
		}
	}

	/**
	 * If the slot still holds the item, for example as an outline, only its original image is
	 * restored with a fade; otherwise the given view is put into the slot, creating the slot if
	 * needed.
	 */
	@Override
	public void place(DragableView view, int dragDropID, float x, float y) {
		DragableView dragableView = getChildByDragableId(dragDropID);
		if( dragableView != null){
			dragableView.showOriginal(true);
		}else{
			addDragableView(view, dragDropID);
		}
	}

	@Override
	public void clear() {
		removeViews(0, getChildCount());
	}

	/**
	 * Finds or creates the item's slot, drops any view already in it and centers the new view
	 * inside. The view must already carry layout params, since they are copied into FrameLayout
	 * params, and their width and height also become the view's max size.
	 */
	private void addDragableView(DragableView view, int dragDropID) {
		FrameLayout viewHolder = getFrameLayout(dragDropID);
		if (viewHolder == null) {
			viewHolder = new FrameLayout(getContext());
			viewHolder.setId(dragDropID);
			
			if (DragDropView.useAnimation()) {
				final LayoutTransition transition = new LayoutTransition();
				// Without a CHANGE_APPEARING animator the slot animates its child appearing and
				// disappearing, but not layout changes caused by that.
				transition.setAnimator(LayoutTransition.CHANGE_APPEARING, null);
				viewHolder.setLayoutTransition(transition);
			}
			final LayoutParams lparams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			viewHolder.setLayoutParams(lparams);
			addView(viewHolder,dragDropID);
		}
		if(viewHolder.getChildCount() > 0){
			viewHolder.removeAllViews();
		}
		view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		ViewGroup.LayoutParams l = view.getLayoutParams();
		final FrameLayout.LayoutParams lparamsBitmap = new FrameLayout.LayoutParams(l);
		lparamsBitmap.gravity = Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL;
		view.setLayoutParams(lparamsBitmap);
		view.setMaxWidth(lparamsBitmap.width);
		view.setMaxHeight(lparamsBitmap.height);
		viewHolder.addView(view);
	}

	/**
	 * Empties the slot but keeps it in the dock, so the item returns to the same position when it
	 * is put back.
	 */
	private void removeDragableView(int dragDropID) {
		final FrameLayout viewHolder = getFrameLayout(dragDropID);
		while (viewHolder.getChildCount() > 0){
			viewHolder.removeViewAt(0);
		}
	}
	
	private FrameLayout getFrameLayout(int dragDropID){
		for(int i = 0; i < getChildCount(); i++){
			final View view = getChildAt(i);
			if(view instanceof FrameLayout && view.getId() == dragDropID){
				return (FrameLayout) view;
			}
		}
		return null;
	}

	@Override
	public void onDropFailed(DragableView view, int dragDropID) {
		onDrop(view, dragDropID, 0, 0);
	}

	@Override
	public void onDropInDropable(int dragDropID) {
		removeDragableView(dragDropID);
	}

	@Override
	public void onDropInOrigin(DragableView view, int dragDropID, float x,float y) {
		onDrop(view, dragDropID, x, y);
	}

	@Override
	public void onHover(DragableView view, int dragDropID, float x, float y) {
		if(getChildByDragableId(dragDropID) == null){
			view.showOutline(false);
			addDragableView(view, dragDropID);
		}
		
	}

	@Override
	public void onHoverExited(int dragDropID) {
		removeDragableView(dragDropID);
	}
	
	@Override
	public void onForceDrop(DragableView view, int dragDropID, float x, float y) {
		onDrop(view, dragDropID, x, y);
	}

	public boolean exists(int dragDropID) {
		return getChildByDragableId(dragDropID) != null;
	}

	@Override
	public void setOrientation(int orientation) {
		// Re-weights the slots so they fill the new main axis.
		super.setOrientation(orientation);
		recalculateAllPosition();
	}
	
	@Override
	public void onDragEnd(int dragDropID) {
		//nothing to do
		
	}

	public void setOnDropInDockListener(OnDropInDockListener listener) {
		this.listener = listener;
	}
}
