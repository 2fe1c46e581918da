package de.dalvorio.mQuestSurvey.ui.activities.qnTypes.model.dragDrop;

import android.graphics.drawable.Drawable;

import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.dragDrop.DragableView;

/**
 * Callbacks from BitmapDragDropHandler. A dropable must also be a View to be registered, and
 * position and id are always registered image ids. On drag end after a drop, every accepting
 * dropable except the item's new owner gets onDropInDropable; without a drop only the owner gets
 * onDropFailed. onHover receives a fresh view on every location event, and onDropInOrigin fires
 * when the item is dropped back on its owner.
 */
public interface Dropable {
	
	/**
	 * a Drop in Origin occurred: The dropable is his own target and decided to resolve the inconsistency
	 * 
	 * @param view
	 * @param position
	 */
	public void onDropInOrigin(DragableView view, int position, float x, float y);
	
	/**
	 * a Drop in Dropable occurred: The dropable is not his own target
	 * 
	 * @param position
	 */
	public void onDropInDropable(int position);
	
	/**
	 * Clear all drags and states
	 */
	public void clear();
	
	/**
	 * a Drop occurred on this Dropable, for an item that was not part of this Dropable before.
	 * 
	 * @param view the container for the dropped resource
	 * @param position one of the user-defined position indexed by BitmapDragDropHandler
	 * @param x x coordinate of the drop
	 * @param y y coordinate of the drop
	 */
	public void onDrop(DragableView view, int position, float x, float y);
	
	/**
	 * A drop occurred but the user left this Dropable with the last element. No entry into other dropable 
	 * take care of inconsistencies (better leave element to origin of change)
	 * 
	 * @param view
	 * @param position
	 */
	public void onDropFailed(DragableView view, int position);
	
	/**
	 * This drop element was force dropped for this subview
	 * @param view View that should be addet
	 * @param position Position
	 * @param x Horizontal position to drop the element (0 if wrong)
	 * @param y Vertical position to drop the element (0 if wrong)
	 */
	public void onForceDrop(DragableView view, int position, float x, float y);
	
	/**
	 * The element is simply told to be added but not placed at any spot in the dropable
	 * 
	 * @param view
	 * @param position
	 * @param x
	 * @param y
	 */
	public void place(DragableView view, int position, float x, float y);
	
	/**
	 * The dragged element left this dropable
	 * 
	 * @param position
	 */
	public void onHoverExited(int position);
	
	/** 
	 * Hovered a Dropable
	 * @param view View that should be addet
	 * @param position Position of your data element in the list, useful when storing images.
	 * @param x Horizontal position to drop the element (0 if wrong)
	 * @param y Vertical position to drop the element (0 if wrong)
	 */	
	public void onHover(DragableView view, int position, float x, float y);
	
	/**
	 * Drag started for the given position (index to the underlying data set), a representation of the drag
	 * is provided via the drawable.
	 * 
	 * @param drawable
	 * @param id
	 */
	public void onDragStart(Drawable drawable, int id);
	
	/**
	 * Releases the info about which drag has started
	 * 
	 * @param id dragged position
	 */
	public void onDragEnd(int id);
	
}
