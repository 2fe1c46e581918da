/*
 * Lets the user draw markings on one picture inside a row. The outer holder fills the preview base
 * class with one item holder at column 0, and its setters delegate to that item. The item uses the
 * drawing canvas as the base class image preview, finds the remove, draw-mode, color-picker, undo
 * and clear buttons, and registers itself as their click listener. Finished polygons come back
 * from the canvas through onPolygonAdded and go to the event listener with the row position.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.HeatMapView;

import java.util.List;

public class MarkingPictureViewHolder extends PhotoPreviewViewHolder {
	
	public MarkingPictureViewHolder(View itemView, ViewHolderEventListener eventListener) {
		super(itemView, eventListener);
	}
	
	@Override
	protected void initialize() {
		singleItemViewHolders = new SinglePreviewItemViewHolder[1];
		// Every public setter except setImage casts slot 0 to this item type.
		singleItemViewHolders[0] = new MarkingPictureItemViewHolder(0, itemView);
	}

	private class MarkingPictureItemViewHolder extends SinglePreviewItemViewHolder implements HeatMapView.HeatMapActionListener {
		
		private ImageButton drawingModePoly;
		private ImageButton drawingModeArrow;
		private ImageButton colorPickerButton;
		private ImageButton undo;
		private ImageButton clear;
		private HeatMapView heatMapView;
		
		public MarkingPictureItemViewHolder (int columnIndex, View itemView) {
			super(columnIndex, itemView);
		}
		
		@Override
		public void setEnabled(boolean enabled) {
			// Every tool button and the canvas follow the enabled state along with the base
			// controls, so no drawing is possible on a disabled row.
			super.setEnabled(enabled);
			undo.setEnabled(enabled);
			clear.setEnabled(enabled);
			drawingModeArrow.setEnabled(enabled);
			drawingModePoly.setEnabled(enabled);
			colorPickerButton.setEnabled(enabled);
			heatMapView.setEnabled(enabled);
		}
		
		@Override
		protected void initialize(int columnIndex) {
			imagePreview = (ImageView)itemView.findViewById(R.id.drawingCanvas);
			// One view serves as imagePreview for the base class and as the drawing canvas, so the
			// drawingCanvas element must be a HeatMapView.
			heatMapView = (HeatMapView)imagePreview;
			heatMapView.setHeatmapActionListener(this);
			removeButton = (ImageButton) itemView.findViewById(R.id.img_remove_button);
			removeButton.setTag(R.id.COLUMN_INDEX_TAG_KEY, columnIndex);
			removeButton.setOnClickListener(this);
			
			drawingModePoly = (ImageButton)itemView.findViewById(R.id.mark_photo_tool_draw_marker);
			drawingModePoly.setOnClickListener(this);
			
			drawingModeArrow = (ImageButton)itemView.findViewById(R.id.mark_photo_tool_draw_arrow);
			drawingModeArrow.setOnClickListener(this);
			
			colorPickerButton = (ImageButton)itemView.findViewById(R.id.mark_photo_tool_color_picker);
			colorPickerButton.setPadding(16, 16, 16, 16);
			colorPickerButton.setOnClickListener(this);
			
			undo = (ImageButton)itemView.findViewById(R.id.mark_photo_action_undo);
			undo.setOnClickListener(this);
			
			clear = (ImageButton)itemView.findViewById(R.id.mark_photo_action_clear);
			clear.setOnClickListener(this);
		}
		
		@Override
		protected boolean isImageOrientationCorrectionEnabled() {
			return true;
		}
		
		@Override
		protected void setImageBitmap(Bitmap bitmap) {
			// A bitmap goes to the canvas and shows the row; null only hides the row and leaves
			// the canvas's previous bitmap.
			if (bitmap != null) {
				((HeatMapView)imagePreview).setImageBitmap(bitmap);
				itemView.setVisibility(View.VISIBLE);
			} else {
				itemView.setVisibility(View.GONE);
			}
		}		
		
		protected void setDrawMode(int drawMode)	{
			// Modes 1 and 2 highlight the polygon button, 3 highlights the arrow button, and any
			// other value clears both. Either way the raw value is passed to the canvas unchanged.
			switch (drawMode)	{
			// polygon draw modes
			case 1:
			case 2:
				drawingModePoly.setSelected(true);
				drawingModeArrow.setSelected(false);
				break;
			// arrow draw mode
			case 3:
				drawingModePoly.setSelected(false);
				drawingModeArrow.setSelected(true);
				break;
			default:		
				drawingModePoly.setSelected(false);
				drawingModeArrow.setSelected(false);
				break;
			}
			heatMapView.setDrawMode(drawMode);
		}
		
		public void setBorderColor(String drawOptions) {
			heatMapView.setPolygonBorderColor(drawOptions);
			// The canvas gets the color before it is parsed here, so an unparsable string throws
			// IllegalArgumentException after the canvas has already changed. SRC mode paints the
			// picker drawable as a solid block of the color.
			colorPickerButton.getDrawable().setColorFilter(Color.parseColor(drawOptions), PorterDuff.Mode.SRC);
		}
		
		public void setFaceColor(String drawOptions) {
			// Only the canvas changes; the picker button keeps showing the border color.
			heatMapView.setPolygonFaceColor(drawOptions);
		}
		
		public void setDrawModeSwitchEnabled (boolean enabled)	{
			drawingModePoly.setVisibility(enabled ? View.VISIBLE : View.GONE);
			drawingModeArrow.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
		
		public void setColorPickerEnabled (boolean enabled)	{
			colorPickerButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
		
		@Override
		public void setPreviewBounds(Point previewBounds) {
			// New LinearLayout params of exactly the preview size replace the canvas's params,
			// which drops any margins or weight from the layout.
			heatMapView.setLayoutParams(new LinearLayout.LayoutParams(previewBounds.x, previewBounds.y));
		}

		public void setPolygons(List<HeatMapView.NormalizedPolygon> polygons) {
			heatMapView.setPolygons(polygons);
		}
		
		@Override
		protected void setProgressVisibility(int progressVisibility) {
			//No progress display for marking picture view holder, so intentionally nothing is done in this method
		}
		
		@Override
		public void setVisibility(int visibility) {
			//The container for the preview elements should always be visible, so overwrite it with an empty implementation
		}

		@Override
		public void onPolygonAdded(HeatMapView.NormalizedPolygon normalizedPolygon) {
			// The outer holder's listener and position are used, so the event names the row, not
			// the item column.
			MarkingPictureViewHolder.this.eventListener.onPolygonAdded(MarkingPictureViewHolder.this.getAdapterPosition(), heatMapView, normalizedPolygon);
		}
	}

	public void setDrawMode(int drawMode) {
		((MarkingPictureItemViewHolder)singleItemViewHolders[0]).setDrawMode(drawMode);
	}

	public void setPolygons(List<HeatMapView.NormalizedPolygon> polygons) {
		((MarkingPictureItemViewHolder)singleItemViewHolders[0]).setPolygons(polygons);
	}

	public void setBorderColor(String drawOptions) {
		((MarkingPictureItemViewHolder)singleItemViewHolders[0]).setBorderColor(drawOptions);
	}

	public void setFaceColor(String drawOptions) {
		((MarkingPictureItemViewHolder)singleItemViewHolders[0]).setFaceColor(drawOptions);
	}

	public void setImage(Bitmap image) {
		// No cast is needed because setImageBitmap is declared on the base item type.
		singleItemViewHolders[0].setImageBitmap(image);
	}

	public void setDrawModeSwitchEnabled(boolean drawModeSwitch) {
		((MarkingPictureItemViewHolder)singleItemViewHolders[0]).setDrawModeSwitchEnabled(drawModeSwitch);
	}

	public void setColorPickerEnabled(boolean colorPickerEnabled) {
		((MarkingPictureItemViewHolder)singleItemViewHolders[0]).setColorPickerEnabled(colorPickerEnabled);
	}
}
