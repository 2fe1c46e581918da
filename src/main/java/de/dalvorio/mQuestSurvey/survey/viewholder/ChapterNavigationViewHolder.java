/*
 * Binds one chapter navigation row: its text, text and background colors, a status icon and a
 * navigation image. Clicks and long clicks anywhere on the row go to the listener with the adapter
 * position.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import de.dalvorio.mQuestSurvey.R;

public class ChapterNavigationViewHolder extends AbstractViewHolder implements View.OnClickListener, View.OnLongClickListener {

	private CheckedTextView chapterNavigationText;
	private ImageView chapterStatusIconImage;
	private ImageView chapterNavigationImage;
	/**
	 * Resource id 0 is never a valid resource, so setStatusIcon uses it to mean "hide the icon".
	 */
	private static final int NO_ICON = 0;
	private View itemView;
	
	public ChapterNavigationViewHolder(View v, ViewHolderEventListener eventListener) {
		super(v, eventListener);
		itemView = v;
		chapterNavigationText = (CheckedTextView) v.findViewById(R.id.choice_input_checked_text);
		chapterStatusIconImage = (ImageView) v.findViewById(R.id.questioning_chapter_status_icon);
		chapterNavigationImage = (ImageView) v.findViewById(R.id.chapter_navigation_image);
		itemView.setOnClickListener(this);
		itemView.setOnLongClickListener(this);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		itemView.setEnabled(enabled);
	}
	
	public void setText(CharSequence text) {
		chapterNavigationText.setText(text);
	}
	
	public void setTextColor(int color) {
		chapterNavigationText.setTextColor(color);
	}
	
	/**
	 * The string is parsed as a decimal ARGB int, for example "-16777216" for opaque black; null
	 * is ignored, and a non-numeric string throws NumberFormatException.
	 */
	public void setTextColor(String color) {
		if(color == null) {
			return;
		}
		setTextColor(Integer.parseInt(color));
	}
	
	public void setItemBackgroundColor(int color) {
		itemView.setBackgroundColor(color);
	}
	
	/**
	 * Same parsing rules as setTextColor(String): decimal ARGB int, and null leaves the background
	 * unchanged.
	 */
	public void setItemBackgroundColor(String color) {
		if(color == null) {
			return;
		}
		setItemBackgroundColor(Integer.parseInt(color));
	}
	
	public void setStatusIcon(int resId) {
		if(resId == NO_ICON) {
			chapterStatusIconImage.setVisibility(View.GONE);
		} else {
			chapterStatusIconImage.setVisibility(View.VISIBLE);
			chapterStatusIconImage.setImageResource(resId);
		}
	}
	
	/**
	 * Visibility is not changed here, so the bitmap appears only if the icon view is currently
	 * visible.
	 */
	public void setCustomStatusIcon(Bitmap icon) {
		chapterStatusIconImage.setImageBitmap(icon);
	}
	
	public void setChapterNavigationImage(int resId) {
		chapterNavigationImage.setImageResource(resId);
	}
	
	@Override
	public void onClick(View v) {
		eventListener.onItemClicked(getAdapterPosition(), v);
	}

	@Override
	public boolean onLongClick(View v) {
		// Returns the listener's result, so the listener decides whether the long click is
		// consumed.
		return eventListener.onItemLongClicked(getAdapterPosition(), v);
	}

}
