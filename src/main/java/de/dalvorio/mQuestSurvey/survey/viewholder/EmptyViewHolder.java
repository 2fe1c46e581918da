/*
 * Holds a row that has no controls of its own, so enabling or disabling it changes nothing.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder;

import android.view.View;

public class EmptyViewHolder extends AbstractViewHolder {

	public EmptyViewHolder(View itemView, ViewHolderEventListener eventListener) {
		super(itemView, eventListener);
	}

	@Override
	public void setEnabled(boolean enabled) {

	}

}
