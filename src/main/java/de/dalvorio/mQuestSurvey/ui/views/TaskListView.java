/*
 * ListView whose child layout can be paused: while it is denied, layout passes skip
 * layoutChildren, so rows are not laid out.
 */
package de.dalvorio.mQuestSurvey.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class TaskListView extends ListView {

	private boolean denyChildLayout = false;
	
	public TaskListView(Context context) {
		super(context);
	}
	
	public TaskListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TaskListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void layoutChildren() {
		if (!denyChildLayout) {
			super.layoutChildren();
		}
	}
	
	public void denyChildLayout() {
		this.denyChildLayout = true;
	}
	
	/**
	 * Only clears the flag; rows are laid out again on the next layout pass, which this method
	 * does not request.
	 */
	public void allowChildLayout() {
		this.denyChildLayout = false;
	}

}
