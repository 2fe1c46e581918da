package de.dalvorio.mQuestSurvey._mq.custom.traffic

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.dalvorio.mQuestSurvey.R
import de.dalvorio.mQuestSurvey.survey.components.SurveyScroller
import de.dalvorio.mQuestSurvey.traffic.CountConfig
import de.dalvorio.mQuestSurvey.traffic.CountValues
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController

import java.lang.ref.WeakReference

/**
 * List adapter for the stops of a count category.
 *
 *
 * It manages selection and correctly highlighting the current selected list
 * item.
 */
class CategoryListAdapter(
    private val delegate: ActionDelegate,
    private val countControl: CountController
) : RecyclerView.Adapter<CategoryListAdapter.ViewHolder>() {

    lateinit var category: CountConfig.Category
    private var recyclerViewRef: WeakReference<RecyclerView>? = null
    private var rippleBackgroundResourceCache = -1

    /**
     * A separate interface to delegate showing the context of a list item.
     */
    interface ActionDelegate {
        fun showListItemContext(categoryIndex: Int, listIndex: Int,)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // List item UI.
        val itemTitle: TextView = itemView.findViewById(R.id.mq_traffic_count_screen_list_item_title)
        val commentIndicator: ImageView = itemView.findViewById(R.id.mq_traffic_count_screen_list_item_comment_indicator)
        val outValueView: TextView = itemView.findViewById(R.id.mq_traffic_count_screen_list_item_out)
        val inValueView: TextView = itemView.findViewById(R.id.mq_traffic_count_screen_list_item_in)
        val manningValueView: TextView = itemView.findViewById(R.id.mq_traffic_count_screen_list_item_manning)
        private val columnDivider1: View = itemView.findViewById(R.id.mq_traffic_count_screen_list_item_divider_1)
        private val columnDivider2: View = itemView.findViewById(R.id.mq_traffic_count_screen_list_item_divider_2)

        fun applyColumnVisibility(category: CountConfig.Category) {
            val showOut = category.canCount(1)
            val showIn = category.canCount(2)
            val showManning = category.canCount(3)

            outValueView.visibility = if (showOut) View.VISIBLE else View.GONE
            inValueView.visibility = if (showIn) View.VISIBLE else View.GONE
            manningValueView.visibility = if (showManning) View.VISIBLE else View.GONE

            //Show/Hide column divider.
            val showDivider1 = showOut && showIn || showOut && showManning
            val showDivider2 = showIn && showManning
            columnDivider1.visibility = if (showDivider1) View.VISIBLE else View.GONE
            columnDivider2.visibility = if (showDivider2) View.VISIBLE else View.GONE
        }
    }

    override fun getItemCount(): Int {
        return countControl.numberOfListItems
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.mq_traffic_count_screen_2_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Apply column visibility to view holder.
        holder.applyColumnVisibility(category)
        // The controller counts list items from 1, so adapter position 0 is list index 1.
        val listIndex = position + 1
        val count = countControl.getCount(listIndex)

        holder.itemTitle.text =
            (count.stopIdx.toString() + "  " + if (count.stopName != null) count.stopName else '-')
        val values = CountValues(
            category.userIndex
        )
        holder.outValueView.text = print(values.getOut(count))
        holder.inValueView.text = print(values.getIn(count))
        holder.manningValueView.text = print(values.getManning(count))

        // Normal item click indicates stop selection.
        holder.itemView.setOnClickListener { _: View? ->
            countControl.selectStop(listIndex, true)
            // The whole list is rebound so the old row loses its highlight and the new row gains
            // it. Refreshing only the clicked item would leave the old row bold and gray.
            notifyDataSetChanged()
        }

        // On long click list item indicates context menu.
        holder.itemView.setOnLongClickListener { _: View? ->
            countControl.selectStop(listIndex, true)
            notifyDataSetChanged()

            // The delegate gets the zero-based position, while selectStop above gets the one-based
            // list index.
            delegate.showListItemContext(category.index, position)
            true
        }

        //Show indicator dot if any note is available.
        holder.commentIndicator.setVisibility(if (TextUtils.isEmpty(count.comment)) View.GONE else View.VISIBLE)
        // selectedListIdx is compared with the zero-based position here, and
        // scrollToSelectedPosition also uses it as an adapter position.
        if (position == countControl.selectedListIdx) {
            holder.itemTitle.setTypeface(null, Typeface.BOLD)
            holder.itemView.setBackgroundColor(Color.LTGRAY)
        } else {
            holder.itemTitle.setTypeface(null, Typeface.NORMAL)
            // Holders are recycled, so both the typeface and the background must be reset here.
            // Otherwise a reused row would keep the bold gray selection look.
            holder.itemView.setBackgroundResource(getRippleBackground((holder.itemView.context)))
        }
    }

    private fun print(value: Int?): CharSequence {
        // A missing value is shown as "-".
        return value?.toString() ?: "-"
    }

    /**
     * Sets an optional RecyclerView reference.<br></br>
     *
     * @param recyclerView
     */
    fun setViewReference(recyclerView: RecyclerView) {
        // A weak reference keeps the adapter from holding the RecyclerView alive. The scroll
        // methods do nothing once it is cleared.
        recyclerViewRef = WeakReference(recyclerView)
    }

    /**
     * Triggers a scroll event on the connected RecyclerView instance and scrolls to the current
     * selected position.<br></br>
     *
     */
    fun scrollToSelectedPosition() {
        val rv = recyclerViewRef?.get()
        if (rv != null) {
            val layoutManager = rv.layoutManager as LinearLayoutManager?
            val first = layoutManager!!.findFirstCompletelyVisibleItemPosition()
            val last = layoutManager.findLastCompletelyVisibleItemPosition()
            val selPos = countControl.selectedListIdx

            // Conditional scrolling. We do not want to scroll if the view range is ok.
            // Do not animate when scrolling in range of at most two positions.
            if (selPos < first || selPos > last) {
                var distance = 0
                if (selPos < first) {
                    distance = first - selPos
                } else {
                    distance = selPos - last
                }
                if (distance <= 2) {
                    rv.scrollToPosition(selPos)
                } else {
                    // smooth scroll do new selection view at center
                    SurveyScroller.smoothScroll2Center(rv, selPos)
                }
            }
        }
    }

    fun scrollToTop() {
        val recyclerView = recyclerViewRef?.get() ?: return
        val manager = (recyclerView.layoutManager as LinearLayoutManager?)!!
        val position = manager.findFirstCompletelyVisibleItemPosition()
        // If the top row is already fully visible, a second call moves on to the selected row, so
        // repeated calls switch between the top and the selection.
        if (position == 0) {
            // If the scroll position already at the top proceed with scrolling to the selected position.
            scrollToSelectedPosition()
        } else {
            // Scroll to the top of the list.
            recyclerView.smoothScrollToPosition(0)
        }
    }

    // Return selectable background attribute value for list entry.
    fun getRippleBackground(context: Context): Int {
        // -1 marks that nothing has been resolved yet. The id comes from the first context's theme
        // and is reused for every later context.
        if (rippleBackgroundResourceCache == -1) {
            val tv = TypedValue()
            context.theme.resolveAttribute(android.R.attr.selectableItemBackground, tv, true)
            rippleBackgroundResourceCache = tv.resourceId
        }
        return rippleBackgroundResourceCache
    }

    /**
     * Ids equal positions, so an id follows the slot rather than the stop.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
