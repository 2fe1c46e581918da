/*
 * Hosts a note drawing view in a row. The adapter sizes it, loads or clears its bitmap, and
 * enables it. The view reports bitmaps added, changed or removed back through this holder, which
 * adds the row position and passes each event to the event listener.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.LinearLayout;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.NoteView;

public class NoteInputViewHolder extends AbstractViewHolder implements NoteView.OnNoteActionListener {
	private NoteView noteView;

	public NoteInputViewHolder(View itemView,
			ViewHolderEventListener eventListener) {
		super(itemView, eventListener);
		noteView = (NoteView)itemView.findViewById(R.id.note_view);
		noteView.setOnNoteActionListener(this);
	}

	@Override
	public void setEnabled(boolean enabled) {
		noteView.setEnabled(enabled);
	}

	public void setSize(Point dimension) {
		// New LinearLayout params of exactly dimension.x by dimension.y replace the note view's
		// params.
		noteView.setLayoutParams(new LinearLayout.LayoutParams(dimension.x, dimension.y));
	}

	public void setBitmap(Bitmap bitmap) {
		noteView.setBitmap(bitmap);
	}

	public void clear() {
		noteView.clear();
		
	}

	@Override
	public void onBitmapAdded(Bitmap bitmap) {
		eventListener.onNoteBitmapAdded(getAdapterPosition(), noteView, bitmap);
	}

	@Override
	public void onBitmapChanged() {
		eventListener.onNoteBitmapChanged(getAdapterPosition(), noteView);
	}

	@Override
	public void onBitmapRemoved() {
		eventListener.onNoteBitmapRemoved(getAdapterPosition(), noteView);
	}

}
