/*
 * Wraps a DragDropView that places items in a grid with configurable bounds, axis captions, size
 * and orientation. The setters pass through directly to the view. Drops into the grid or back into
 * the dock go to the listener together with the adapter position.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.graphics.Point;
import android.view.View;
import android.widget.LinearLayout;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.dragDrop.DragDropView;

public class DragAndDropViewHolder extends AbstractViewHolder implements
		DragDropView.OnDropListener {

	/**
	 * The holder's own orientation type; setOrientation maps it to LinearLayout's constants.
	 */
	public enum Orientation {
		HORIZONTAL,
		VERTICAL
	}
	
	private DragDropView dragDropView;

	public DragAndDropViewHolder(View v, ViewHolderEventListener eventListener) {
		super(v, eventListener);
		dragDropView = (DragDropView) v.findViewById(R.id.dragdrop_view);
		// The drop listener is attached only when the layout contains the drag and drop view.
		if (dragDropView != null) {
			dragDropView.setOnDropListener(this);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		dragDropView.setEnabled(enabled);
	}

	/**
	 * The size is in pixels and applied as LinearLayout parameters, which assumes the parent is a
	 * LinearLayout.
	 */
	public void setSize(Point size) {
		dragDropView.setLayoutParams(new LinearLayout.LayoutParams(size.x, size.y));
	}
	
	public void setOrientation(Orientation orientation) {
		dragDropView.setOrientation(orientation == Orientation.HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
	}
	
	public void setItem(String caption, String value) {
		dragDropView.setItem(caption, value);
	}
	
	public void setItem(String caption, String value, Point position) {
		dragDropView.setItem(caption, value, position);
	}
	
	/**
	 * Sets the minimum and maximum x values of the grid; setYBounds does the same for y.
	 */
	public void setXBounds(int min, int max) {
		dragDropView.setMinValueX(min);
		dragDropView.setMaxValueX(max);
	}
	
	public void setYBounds(int min, int max) {
		dragDropView.setMinValueY(min);
		dragDropView.setMaxValueY(max);
	}

	/**
	 * Sets the captions shown at the minimum and maximum ends of the x axis; setYAxisDescription
	 * does the same for the y axis.
	 */
	public void setXAxisDescription(String minDescr, String maxDescr) {
		dragDropView.setMinXText(minDescr);
		dragDropView.setMaxXText(maxDescr);
	}

	public void setYAxisDescription(String minDescr, String maxDescr) {
		dragDropView.setMinYText(minDescr);
		dragDropView.setMaxYText(maxDescr);
	}
	
	public void clear() {
		dragDropView.clear();
	}
	@Override
	public void onDropInGrid(DragDropView dragDropView, String value, Point point) {
		eventListener.onDropInGrid(getAdapterPosition(), dragDropView, value, point);
	}

	@Override
	public void onDropInDock(DragDropView dragDropView, String value) {
		eventListener.onDropInDock(getAdapterPosition(), dragDropView, value);		
	}

}
