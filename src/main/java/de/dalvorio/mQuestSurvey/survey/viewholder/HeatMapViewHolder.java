/*
 * Shows one marked picture as a row by filling the photo-preview base class with a single item
 * holder at column 0. That item has no drawing tools: it tags the canvas and remove button with
 * the column index, and its image setter only shows or hides the row without handing the bitmap to
 * the canvas. Progress and visibility calls on the item are swallowed, so the container stays
 * visible.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.HeatMapView;

public class HeatMapViewHolder extends PhotoPreviewViewHolder {

	public HeatMapViewHolder(View itemView,
			ViewHolderEventListener eventListener) {
		super(itemView, eventListener);
	}
	
	@Override
	protected void initialize() {
		// One slot only, index 0, matching the column index passed to the item.
		singleItemViewHolders = new SinglePreviewItemViewHolder[1];
		singleItemViewHolders[0] = new MarkingPictureItemViewHolder(0, itemView);
	}

	private class MarkingPictureItemViewHolder extends SinglePreviewItemViewHolder {
		
		private HeatMapView heatMapView;
		private Point previewBounds;
		
		public MarkingPictureItemViewHolder (int columnIndex, View itemView) {
			super(columnIndex, itemView);
		}
		
		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
		}
		
		@Override
		protected void initialize(int columnIndex) {
			heatMapView = (HeatMapView)itemView.findViewById(R.id.drawingCanvas);
			heatMapView.setTag(R.id.COLUMN_INDEX_TAG_KEY, columnIndex);
			
			removeButton = (ImageButton) itemView.findViewById(R.id.img_remove_button);
			removeButton.setTag(R.id.COLUMN_INDEX_TAG_KEY, columnIndex);
			removeButton.setOnClickListener(this);
		}
		
		@Override
		protected boolean isImageOrientationCorrectionEnabled() {
			return true;
		}
		
		@Override
		protected void setImageBitmap(Bitmap bitmap) {
			// A null bitmap hides the whole row; a non-null one only makes it visible.
			if (bitmap != null) {
				itemView.setVisibility(View.VISIBLE);
			} else {
				itemView.setVisibility(View.GONE);
			}
		}
		
		@Override
		protected boolean isBitmapRecycled() {
			// Reports recycled only when the canvas has a BitmapDrawable background whose bitmap
			// exists and is recycled; a missing background or bitmap counts as not recycled.
			if (heatMapView.getBackground() != null) {
				BitmapDrawable drawable = (BitmapDrawable)heatMapView.getBackground();
				if (drawable == null || drawable.getBitmap() == null ) {
					return false;
				} else {
					return ((BitmapDrawable)heatMapView.getBackground()).getBitmap().isRecycled();
				}
			}
			
			return false;
		}
		
		@Override
		public void setPreviewBounds(Point previewBounds) {
			this.previewBounds = previewBounds;
		}
		
		@Override
		protected void setProgressVisibility(int progressVisibility) {
			//No progress display for marking picture view holder, so intentionally nothing is done in this method
		}
		
		@Override
		public void setVisibility(int visibility) {
			//The container for the preview elements should always be visible, so overwrite it with an empty implementation
		}
	}

}
