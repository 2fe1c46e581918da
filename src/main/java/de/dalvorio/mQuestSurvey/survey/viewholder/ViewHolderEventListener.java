/*
 * Declares the callbacks through which every survey row holder reports user input back to one
 * owner. Each method takes the row's adapter position first, followed by the view that raised the
 * event and event-specific data such as text ranges, picked dates, seek progress, tapped image
 * areas, note bitmaps, drop targets or drawn polygons. Holders only forward events and the
 * implementer decides what each change means for the answers.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.HeatMapView;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.ImapView;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.NoteView;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.dragDrop.DragDropView;

public interface ViewHolderEventListener {

	void onItemClicked(int position, View clickedView);

	/**
	 * The returned boolean tells the caller whether the long click was consumed.
	 */
	boolean onItemLongClicked(int position, View longClickedView);

	void onTextChanged(int position, TextView editText, CharSequence s, int start, int before, int count);

	void onFocusChanged(int position, View view, boolean focused);

	/**
	 * Returned unchanged by UserInputViewHolder to TextView, so true marks the IME action as
	 * handled.
	 */
	boolean onEditorAction(int position, TextView v, int actionId, KeyEvent event);

	/**
	 * Month is passed on as given by the caller, for example from DatePicker, where it counts from
	 * zero.
	 */
	void onDateChanged(int position, DatePicker view, int year, int month, int day);

	void onTimeChanged(int position, TimePicker view, int hour, int minute);

	/**
	 * userInitiated separates drags by the user from progress changes made in code.
	 */
	void onProgressChanged(int position, SeekBar seekBar, int progress, boolean userInitiated);

	void onStopTrackingTouch(int position, SeekBar seekBar);

	/**
	 * areaIndex is a boxed Integer, so it may be null.
	 */
	void onImapAreaClicked(int position, ImapView imapView, Integer areaIndex, ImapView.Area area);

	void onNoteBitmapAdded(int position, NoteView noteView, Bitmap noteBitmap);

	void onNoteBitmapRemoved(int position, NoteView noteView);

	void onNoteBitmapChanged(int position, NoteView noteView);

	void onDropInDock(int position, DragDropView dockView, String qnTypeUniqueId);

	void onDropInGrid(int position, DragDropView gridView, String qnTypeUniqueId, Point coord);

	void onPolygonAdded(int position, HeatMapView heatMapView, HeatMapView.NormalizedPolygon polygon);
}
