/*
 * Draws the drag shadow by rendering the dragged DragableView itself at its current on-screen
 * size; BitmapDragDropHandler passes one to startDrag when a drag begins.
 */
package de.dalvorio.mQuestSurvey.ui.activities.qnTypes.model.dragDrop;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.dragDrop.DragableView;

class DragDropShadowBuilder extends View.DragShadowBuilder {
	
	private DragableView view;

	public DragDropShadowBuilder(DragableView v) {
		super(v);
		view = v;
	}

	@Override
	public void onDrawShadow(Canvas canvas) {
		view.draw(canvas);
	}

	@Override
	public void onProvideShadowMetrics(Point outShadowSize, Point outShadownTouchPoint) {
		int width = view.getWidth();
		int height = view.getHeight();
		
		outShadowSize.set(width, height);
		// Integer division centres the finger on the shadow, so a 101 by 50 view gets touch point
		// (50, 25).
		outShadownTouchPoint.set(width/2, height/2);
	}

}
