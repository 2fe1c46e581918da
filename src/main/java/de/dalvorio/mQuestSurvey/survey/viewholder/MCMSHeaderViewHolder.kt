/*
 * Sets up a header row whose single toggle button gets a translated title and passes its clicks,
 * with the adapter position, to the event listener.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder

import android.view.View
import android.widget.Button
import de.dalvorio.mQuest.base.I18NTexts
import de.dalvorio.mQuestSurvey.R

class MCMSHeaderViewHolder(itemView: View, eventListener: ViewHolderEventListener) :
    AbstractViewHolder(itemView, eventListener), View.OnClickListener {
    init {
        itemView.findViewById<Button>(R.id.mcms_toggle).text =
            I18NTexts.getI18NText("MCMS_TOGGLE_BUTTON_TITLE")
        itemView.findViewById<Button>(R.id.mcms_toggle).setOnClickListener(this)
    }

    override fun setEnabled(enabled: Boolean) {
        // The button is looked up by id on every call, and it is the only view that follows the
        // enabled flag.
        itemView.findViewById<Button>(R.id.mcms_toggle).isEnabled = enabled
    }

    override fun onClick(view: View?) {
        eventListener.onItemClicked(adapterPosition, view)
    }
}
