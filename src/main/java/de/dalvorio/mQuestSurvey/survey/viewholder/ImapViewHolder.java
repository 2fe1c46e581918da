/*
 * Wraps a clickable image map in a row. The adapter supplies the bitmap, the view size, the areas
 * keyed by id and the selected ids. Each area tap goes back to the event listener with the row
 * position, the area id and the area, and selection is only changed from outside through
 * setSelectedAreas.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey.ui.activities.qnTypes.ImapView;

import java.util.Map;
import java.util.Set;

public class ImapViewHolder extends AbstractViewHolder
		implements ImapView.OnImapAreaClickListener {
	
	private ImapView imap;

	public ImapViewHolder(View itemView,
			ViewHolderEventListener eventListener) {
		super(itemView, eventListener);
		imap = (ImapView) itemView.findViewById(R.id.imap);
		imap.setOnImapAreaClickListener(this);
	}
	
	public void setImage(Bitmap image) {
		imap.setImageBitmap(image);
	}
	
	public void setSize(Point dimension) {
		// The existing layout params are changed in place and then set again, so the view picks up
		// the new size.
		ViewGroup.LayoutParams params = imap.getLayoutParams();
		params.width = dimension.x;
		params.height = dimension.y;
		imap.setLayoutParams(params);
	}
	
	public void setAreas(Map<Integer, ImapView.Area> areas) {
		imap.setClickableAreas(areas);
	}
	
	public void setSelectedAreas(Set<Integer> areaIds) {
		imap.setSelectedAreas(areaIds);
	}

	@Override
	public void setEnabled(boolean enabled) {
		imap.setEnabled(enabled);
	}

	@Override
	public void onImapAreaClicked(ImapView view, Integer id, ImapView.Area clickableArea) {
		eventListener.onImapAreaClicked(getAdapterPosition(), view, id, clickableArea);
	}
}
