/*
 * Holds a row with scan and delete buttons and a last-scan label, and sends both button clicks
 * through one handler to the shared event listener.
 */
package de.dalvorio.mQuestSurvey.survey.viewholder

import android.view.View
import android.widget.Button
import android.widget.TextView
import de.dalvorio.mQuestSurvey.R

class GeneralNfcViewHolder(itemView: View, eventListener: ViewHolderEventListener) :
    AbstractViewHolder(itemView, eventListener),
    View.OnClickListener {
    val scanButton: Button = itemView.findViewById(R.id.nfc_scan_button)
    val deleteButton: Button = itemView.findViewById(R.id.nfc_delete_button)
    val lastScanTextView: TextView = itemView.findViewById(R.id.tv_nfc_last_scan)

    init {
        scanButton.setOnClickListener(this)
        deleteButton.setOnClickListener(this)
    }

    override fun setEnabled(enabled: Boolean) {
        scanButton.isEnabled = enabled
        deleteButton.isEnabled = enabled
    }

    override fun onClick(view: View?) {
        // Both buttons arrive here, so the listener has to tell them apart by the view it is
        // passed.
        eventListener.onItemClicked(adapterPosition, view)
    }
}
