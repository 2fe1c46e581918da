/*
 * Shows a static image in a row and sizes it before drawing. setImageViewHeight decodes only the
 * image bounds and derives the height that fits the available width. setEnabled does nothing
 * because the row has no input.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.utils.BitmapUtils;
import de.dalvorio.mQuestSurvey.utils.bitmap.Screen;

public class ImageViewHolder extends AbstractViewHolder {
	private ImageView imageView;
	
	public ImageViewHolder(View itemView, ViewHolderEventListener eventListener) {
		super(itemView, eventListener);
		
		imageView = (ImageView)itemView.findViewById(R.id.survey_element_image_view);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		
	}

	public ImageView getImageView()	{
		return this.imageView;
	}
	
	public void setImageViewHeight(byte[] image, Context context) {
		float screenWidth = Screen.getWidth(context);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		// Available width is the screen width minus the view's horizontal margins; for example, a
		// 1080-pixel screen with 16-pixel margins on each side leaves 1048.
		float effectiveWidth = screenWidth - layoutParams.leftMargin - layoutParams.rightMargin;
		layoutParams.height =(int) BitmapUtils.getHeightAccordingToWidth(BitmapUtils.decodeBitmapBounds(image), effectiveWidth);
		imageView.setLayoutParams(layoutParams);
	}
}
