package de.dalvorio.mQuestSurvey.ui.activities.qnTypes.model.dragDrop;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.dragDrop.DragableView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Helping class to help creating Drag&Drop functionality </br>
 * 
 * This class allows to register Data that can be dragged and where this data can be dropped. Each data can be dragged
 * from all registered dropable objects, but all data elements can only be dropped on a single registered dropable.<br />
 * 
 * Example: Elements A,B,C, Dragable: VE & Dropable V. A can be dragged from V only, is not aloud to be dragged to E. 
 * Also A can not be dragged on C alone (if V should accept multible Elements). <br/>
 * 
 * You can forceDrop an element also to E for example, in this case it is actually not dropped, but easier to 
 * take care by the programmer. </br>
 * If you want to rearrange elements of a dropable, you must create two dropables with the same data sources.
 * 
 * To use the helping class.
 *	1st Save bitmaps and motion listener<br/>
 *	2nd Register dropable views<br/>
 *	3rd Add Dragable views<br/>
 */
public class BitmapDragDropHandler {
	
	private static final String HIGH_RES_FILE_SUFFIX = "@2x";
    private static final int HIGH_RES_MIN_DPI = 250;
	private static final String EXTRA_NAME = "DragDropID";
	private static final String MIME_TYPE = "text/dalvorioDragDrop";
	/**
	 * Each handler takes the next number, which goes into its MIME type so that listeners reject
	 * drags started by another handler.
	 */
	private static int dragDropInstances = 0;
	private int instanceNumber = -1;
	private Context context;
	private boolean draggingSuccessfull = false;
	private boolean dragging = false;
	private int childMaxWidth = 0;
	private int childMaxHeight = 0;
	private ImageHolder draggedView;
	private DragableView hoverView;
	private HashMap<Integer, ImageHolder> holderMap = new HashMap<Integer, ImageHolder>();
	private List<Dropable> dropableViewList = new LinkedList<Dropable>();
	
	public BitmapDragDropHandler(Context context) {
		this.instanceNumber = dragDropInstances++;
		this.context = context;
	}
	
	/**
	 * Returns -1 when the drawable cannot be loaded; such paths use up no id.
	 */
	public int registerBitmapFromPath(String resource) {
		ImageHolder holder = new ImageHolder();
		holder.picture = getDrawableFromPath(resource);
		
		if(holder.picture == null) {
			return -1;
		}
		
		// generate a zero-based id
		synchronized (holderMap)
        {
            // Ids equal the map size at insertion and run 0, 1, 2 and so on; they serve both as
            // drag ids and as holder keys. After clearRegisteredBitmaps they restart at 0.
            holder.id = holderMap.size();
            holderMap.put(holder.id, holder);
        }
		return holder.id;
	}
	
	/** remove all registered drawables */
	public void clearRegisteredBitmaps() {
	   // Views created earlier keep their old ids, which may then name a different image or none.
	   this.holderMap.clear();	
	}

	/**
	 * Load appropriate drawable for resource path (based on display density) 
	 * @param resourcePath
	 * @return the loaded drawable, or <code>null</code> if it could not be loaded
	 */
	private Drawable getDrawableFromPath(String resourcePath){
		int displayDPI = getContext().getApplicationContext().getResources().getDisplayMetrics().densityDpi;

		List<String> resourcePathList = getResourcePaths(resourcePath);
		// The @2x file is used only above 250 dpi, and only when it exists on disk, which
		// getResourcePaths checks.
		if(displayDPI > HIGH_RES_MIN_DPI && resourcePathList.size() >= 2) {
			// high-res
			return Drawable.createFromPath(resourcePathList.get(1));
		} else {
			// low-res
			return Drawable.createFromPath(resourcePath);
		}
	}
	
	/**
	 * calculate potential resource paths (for drawables)
	 * 
	 * @param resourcePath
	 * @return the given path, followed by the existing high-res variant if there is one
	 */
	private List<String> getResourcePaths(final String resourcePath) {
		List<String> result = new ArrayList<String>();
		
		// original resource path
		result.add(resourcePath);
		
		String fileSuffix = null;
		String[] split = resourcePath.split("\\.");
		
		if(split.length >= 2) {
			// predicted suffix with @2x file name part
			fileSuffix = split[split.length-2] + HIGH_RES_FILE_SUFFIX;
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < split.length; i++){
				if(i > 0)sb.append('.');
				if(i == split.length -2){
					sb.append(fileSuffix);
				}else{
					sb.append(split[i]);
				}
			}
			String fileWithSuffix = sb.toString();
			
			if(new File(fileWithSuffix).exists()) {
				result.add(fileWithSuffix);
			}
		}
		
		return result;
	}
	
	/**
	 * Dropable, pls call this function in sides on create. If this is not done dropping is impossible. Also this 
	 * registers the View as Dropable only.
	 * 
	 * @param droppableViewToBeRegistered
	 */
	public <T extends View & Dropable> void registerDropable(T droppableViewToBeRegistered) {
		// Each dropable gets its own listener; only registered views receive this handler's drag
		// events.
		dropableViewList.add((Dropable)droppableViewToBeRegistered);
		droppableViewToBeRegistered.setOnDragListener(new DragEventListener());
	}
	
	/**
	 * A drop in origin was dragged and resolved in an unusable state, so drag it back
	 * 
	 * @param holder
	 * @param x
	 * @param y
	 */
	private void onDropInOrigin(ImageHolder holder, float x, float y) {
		DragableView view = createViewContainerForDropable(holder.dropable, holder.id);
		holder.dropable.onDropInOrigin(view, holder.id, x, y);
	}
	
	/**
	 * Drops the element in the context of a dropable other than the original one (into the dragged drop)
	 * 
	 * @param dropable
	 * @param holderID
	 */
	public void onDropInDropable(Dropable dropable, int holderID, float x, float y) {
		add(dropable, holderID, x, y);
	}

	/**
	 * The element is dropped on no dropable context regardless of which origin it comes
	 * 
	 * @param dropable
	 * @param holder
	 */
	private void onDropOutside(Dropable dropable, ImageHolder holder) {
		if(dropable == holder.dropable) {
			dropable.onDropFailed(createViewContainerForDropable(dropable, holder.id), holder.id);
		}
	}

	private void onDragStart(ImageHolder holder) {
		holder.dropable.onDragStart(holder.picture, holder.id);
	}
	
	private String getInstanciatedMimeType(){
		return MIME_TYPE + instanceNumber;
	}
	
	private boolean startDrag(DragableView view) {
		// Only one drag runs at a time. The flag is cleared when the drag fails to start, on an
		// exception, and on ACTION_DRAG_ENDED.
		if(dragging) {
			// we are already dragging, nothing should be done
			return false;
		} else {
			dragging = true;
		}
		
		draggingSuccessfull = false;
		Intent intent = new Intent();
		// The holder id travels in the intent so that the drop target can look up the image.
		intent.putExtra(EXTRA_NAME, view.getDragDropID());
		
		ClipData.Item item = new ClipData.Item(intent);
		
		ClipData dragData = new ClipData("Drag and Drop", new String[]{getInstanciatedMimeType()}, item);
		
		DragDropShadowBuilder shadowBuilder = new DragDropShadowBuilder(view);
		ImageHolder imageHolder = getImageHolder(view.getDragDropID());
		
		try {
			boolean success = view.startDrag(dragData, shadowBuilder, null, 0);
			if (success){
				if(draggedView != null) {
					draggedView = null;
				}
				
				// draggedView is set only after the system has accepted the drag; hover and end
				// handling read it.
				draggedView = imageHolder;
				onDragStart(imageHolder);
			} else {
				dragging = false;
			}
			return success;
		} catch (Exception e) {
			e.printStackTrace();
			dragging = false;
		}
		return false;		
	}
	
	private ImageHolder getImageHolder(int dragDropID) {
		return holderMap.get(dragDropID);
	}
	
	/**
	 * Force Drop the data element to a dropable, this will remove the element from every position it has been used before.
	 * @param dropable
	 * @param position
	 */
	public void forceDrop(Dropable dropable, int position, float x, float y) {
		ImageHolder holder = getImageHolder(position);
		
		// Every view made for this image is detached first so that the image appears only in the
		// new dropable; the detached views stay in usedByViewList.
		for(DragableView view : holder.usedByViewList) {
			ViewGroup vg = (ViewGroup) view.getParent();
			
			if(vg != null) {
				vg.removeView(view);
			}
		}
		dropable.onForceDrop(createViewContainerForDropable(dropable, position), position, x, y);
	}
	
	/**
	 * Takes the id and then get's a view for this, will throw exceptions if no or wrong id was selected
	 * @param position
	 */
	public void add(Dropable dropable, int position) {
		add(dropable, position, 0f, 0f);
	}
	
	public void place(Dropable dropable, int position, float x, float y) {
		DragableView view = createViewContainerForDropable(dropable, position);
		dropable.place(view, position, x, y);
	}
	
	/**
	 * Adds a view, if the element is not registered this will throw an exception
	 * @param dropable
	 * @param position
	 * @param x position at which it should be inserted
	 * @param y position at which it should be inserted
	 */
	public void add(Dropable dropable, int position, float x, float y) {
		DragableView view = createViewContainerForDropable(dropable, position);
		dropable.onDrop(view, position, x, y);
	}
	
	/**
	 * Throws if position is not a registered id. Also makes the given dropable the image's owner,
	 * which drop and drag-end handling compare against, and tracks the new view for later
	 * resizing.
	 */
	private DragableView createViewContainerForDropable(Dropable dropable,int position) {
		ImageHolder imageHolder = getImageHolder(position);
		imageHolder.dropable = dropable;
		
		DragableView returnedView = getDragableView(position);
		
		returnedView.setMaxWidth(this.childMaxWidth);
		returnedView.setMaxHeight(this.childMaxHeight);
		returnedView.setMinimumWidth(this.childMaxWidth);
		returnedView.setMinimumHeight(this.childMaxHeight);
		// Sizes are 0 until setChildMaxSize receives non-zero values.
		returnedView.setLayoutParams(new ViewGroup.LayoutParams(this.childMaxWidth, this.childMaxHeight));
		
		addParent(imageHolder, returnedView);
		
		return returnedView;
	}
	
	private DragableView getDragableView(int position) {
		ImageHolder imageHolder = getImageHolder(position);
		
		DragableView dragableView = new DragableView(getContext(), imageHolder.picture);
		dragableView.setContentDescription("dragable_element_"+position);
		registerDragable(dragableView, position);
		
		return dragableView;
	}
	
	private void registerDragable(DragableView dragableView, int position) {
		dragableView.setDragDropID(position);
		dragableView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning the startDrag result consumes the touch only when a drag actually
				// began.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return startDrag((DragableView) view);
				}
				return false;
			}
		});
	}
	
	private void addParent(ImageHolder imageHolder, DragableView dragableView) {
		imageHolder.usedByViewList.add(dragableView);
	}
	
	private Context getContext() {
		return this.context;
	}
	
	public int getDataCount() {
		return this.holderMap.size();
	}
	
	public int getMinDataWidth() {
		int minWidth = -1;
		for(ImageHolder imageHolder : holderMap.values()) {
			// -1 means no value yet, so the first image sets it. Widths 40, 30 and 50 give 30, and
			// an empty handler returns -1.
			if(minWidth != -1 && imageHolder.picture.getIntrinsicWidth() >= minWidth) {
				continue;
			}
			minWidth = imageHolder.picture.getIntrinsicWidth();
		}
		return minWidth;
	}
	
	public int getMaxDataWidth() {
		int maxWidth = -1;
		// An empty handler returns -1.
		for(ImageHolder imageHolder : holderMap.values()) {
			if(imageHolder.picture.getIntrinsicWidth() > maxWidth) {
				maxWidth = imageHolder.picture.getIntrinsicWidth();
			}
		}
		return maxWidth;
	}
	
	public int getMinDataHeight() {
		int minHeight = -1;
		for(ImageHolder imageHolder : holderMap.values()) {
			if(minHeight != -1 && imageHolder.picture.getIntrinsicHeight() >= minHeight) {
				continue;
			}
			minHeight = imageHolder.picture.getIntrinsicHeight();
		}
		return minHeight;
	}
	
	public int getMaxDataHeight() {
		int maxHeight = -1;
		for(ImageHolder imageHolder : holderMap.values()) {
			if(imageHolder.picture.getIntrinsicHeight() > maxHeight) {
				maxHeight = imageHolder.picture.getIntrinsicHeight();
			}
		}
		return maxHeight;
	}
	
	public void setChildMaxSize(int width, int height) {
		 // Zero sizes and unchanged sizes are ignored; otherwise every view created so far is
		 // resized.
		 if(width == 0 || height == 0 || (width == this.childMaxWidth && height == this.childMaxHeight)) {
			return;
		 }

		 this.childMaxWidth = width;
		 this.childMaxHeight = height;
		 
		 for (ImageHolder imageHolder : holderMap.values()){
			 for (DragableView view : imageHolder.usedByViewList) {
				 // Views without layout params get one first, so that the width and height fields
				 // below can be set.
				 if(view.getLayoutParams() == null) {
				 	 view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));				 }
				 view.setMinimumWidth(this.childMaxWidth);
				 view.setMinimumHeight(this.childMaxHeight);
				 view.setMaxWidth(this.childMaxWidth);
				 view.setMaxHeight(this.childMaxHeight);
				 view.getLayoutParams().width = this.childMaxWidth;
				 view.getLayoutParams().height = this.childMaxHeight;
				 view.requestLayout();
			 }
		 }
	}
	
	private class DragEventListener implements View.OnDragListener {
		@Override
		public boolean onDrag(View v, DragEvent e) {
			Dropable dropable = (Dropable) v;
			switch(e.getAction()) {
			// Returning false keeps this view out of the rest of this drag.
			case DragEvent.ACTION_DRAG_STARTED:
				// only accept drags started by this handler instance
				return e.getClipDescription().hasMimeType(getInstanciatedMimeType());
			case DragEvent.ACTION_DRAG_ENTERED:
				return true;
			case DragEvent.ACTION_DRAG_LOCATION:
				// Each location event builds a new hover view. The previous one is dropped from
				// tracking if it was never attached, so usedByViewList does not grow with every
				// move.
				if(hoverView != null && hoverView.getParent() == null) {
					draggedView.usedByViewList.remove(hoverView);
				}
				// Passes the current owner, so hovering does not change which dropable owns the
				// image.
				hoverView = createViewContainerForDropable(draggedView.dropable, draggedView.id);
				dropable.onHover(hoverView, draggedView.id, e.getX(), e.getY());
				return true;
			case DragEvent.ACTION_DRAG_EXITED:
				dropable.onHoverExited(draggedView.id);
				return true;
			case DragEvent.ACTION_DROP:
				draggingSuccessfull = true;
				ClipData clipData = e.getClipData();
				ClipData.Item itemAt = clipData.getItemAt(0);
				Intent intent = itemAt.getIntent();
				// A missing extra falls back to id 0.
				int dragDropID = intent.getIntExtra(EXTRA_NAME, 0);
				
				ImageHolder imageHolder = getImageHolder(dragDropID);
				float x = e.getX();
				float y = e.getY();
				// A drop on the current owner counts as a drop in origin; any other target becomes
				// the new owner through add.
				if(imageHolder.dropable == v) {
					onDropInOrigin(imageHolder, x, y);
				} else {
					onDropInDropable(dropable, dragDropID, x, y);
				}
				return true;
			// Every accepting dropable gets this event. After a drop, all of them except the new
			// owner are told through onDropInDropable. Without a drop, only the owner gets
			// onDropFailed, through onDropOutside.
			case DragEvent.ACTION_DRAG_ENDED:
				if(draggingSuccessfull) {
					if(draggedView != null && draggedView.dropable != dropable) {
						dropable.onDropInDropable(draggedView.id);
					}
				} else {
					if(draggedView != null) {
						onDropOutside(dropable, draggedView);
					}
				}
				dragging = false;
				hoverView = null;
				return true;
			default:
				return false;
			}
		}
	}
	
	/**
	 * usedByViewList holds every view created for the image, attached or not; dropable is the
	 * current owner.
	 */
	private class ImageHolder {
		List<DragableView> usedByViewList = new LinkedList<DragableView>();
		Drawable picture;
		int id;
		Dropable dropable;
	}
}
