/*
 * Shows one page per active count category, each with three column headers, three count buttons
 * and a nested list of entries. `setup` has to run before the adapter is used, because it fills
 * the lateinit `listAdapters` and `categories`. It builds one `CategoryListAdapter` per category
 * in `allCategories`, keyed by `category.index`, while only the active categories become pages.
 * Binding reads payload strings ("tab", "header", "buttons", "list") so a partial notify refreshes
 * just that part of a page. Button taps and long presses go to `ActionDelegate` with column
 * indicator 1, 2 or 3.
 */
package de.dalvorio.mQuestSurvey._mq.custom.traffic

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.dalvorio.mQuestSurvey.R
import de.dalvorio.mQuestSurvey.traffic.CountConfig
import de.dalvorio.mQuestSurvey.traffic.ui.controller.CountController

class CountTabsAdapter(
    private val delegate: ActionDelegate,
    private val countControl: CountController,
    private val allCategories: Array<CountConfig.Category>
)
    : RecyclerView.Adapter<CountTabsAdapter.ViewHolder>() {
    lateinit var listAdapters: Map<Int, CategoryListAdapter>
    lateinit var categories: Array<CountConfig.Category>
    /**
     * Call this before any bind or `getItemCount`, or the lateinit fields throw. List adapters are
     * made for every known category, not only the active ones, so the active set can later change
     * without building new list adapters.
     */
    fun setup(
        context: Context,
        listActionDelegate: CategoryListAdapter.ActionDelegate,
        activeCategories: Array<CountConfig.Category>
    ) {
        val counter = CountController.getInstance(context)
        // `associate` keeps the last entry when two categories share an `index`.
        this.listAdapters = allCategories.associate { category ->
            category.index to CategoryListAdapter(listActionDelegate, counter).apply {
                this.category = category
            }
        }
        this.categories = activeCategories
    }
    /**
     * Pages follow the active categories only, not `allCategories`.
     */
    override fun getItemCount(): Int = categories.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.mq_traffic_count_screen_2, parent, false)
        return ViewHolder(view).apply {
            list.layoutManager = LinearLayoutManager(parent.context, LinearLayoutManager.VERTICAL, false)
        }
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A full bind passes every component id, so each block in the payload overload runs.
        onBindViewHolder(holder, position, arrayListOf("tab", "header", "list", "buttons"))
    }
    /**
     * True for a full rebind (empty payloads) or when the payload list names this component. For
     * example, payloads ["header"] refresh only the column titles and leave buttons and list
     * alone.
     */
    private fun bindComponent(componentId: String, payloads: MutableList<Any>): Boolean {
        return payloads.isEmpty() || payloads.contains(componentId)
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        val category = categories[position]
        // Null when `category.index` is not among `allCategories`, which is why the list calls
        // below use `?.` and the delegate receives a nullable adapter.
        val listAdapter = listAdapters[category.index]
        val backgroundColor = CountConfig.instance().categoryColors
            .getSelectedCategoryColor(category.index)
        if (bindComponent("tab", payloads)) {
            holder.itemView.setBackgroundColor(backgroundColor)
            holder.applyColumnVisibility(category)
        }
        if (bindComponent("header", payloads)) {
            val texts = category.columnTexts
            holder.applyHeaderTexts(texts, countControl, category)
        }
        // Listeners are re-registered on each buttons bind, so recycled holders always point at
        // the category now bound.
        if (bindComponent("buttons", payloads)) {
            val texts = category.columnTexts
            holder.applyButtonTexts(texts)
            // Indicators 1, 2 and 3 match the `canCount(1..3)` columns used for visibility: out,
            // in and manning.
            addCountButtonActions(holder.outButton, 1, category, listAdapter)
            addCountButtonActions(holder.inButton, 2, category, listAdapter)
            addCountButtonActions(holder.manningButton, 3, category, listAdapter)
        }
        if (bindComponent("list", payloads)) {
            // The shared list adapter is attached to this page's RecyclerView, given that view,
            // scrolled to its selected entry and then fully refreshed.
            holder.list.adapter = listAdapter
            listAdapter?.setViewReference(holder.list)
            listAdapter?.scrollToSelectedPosition()
            listAdapter?.notifyDataSetChanged()
        }
    }
    interface ActionDelegate {
        fun incrementAction(
            countIndicator: Int,
            category: CountConfig.Category,
            listAdapter: CategoryListAdapter?,
            tabsAdapter: CountTabsAdapter
        )
        fun decrementAction(
            countIndicator: Int,
            category: CountConfig.Category,
            listAdapter: CategoryListAdapter?,
            tabsAdapter: CountTabsAdapter
        )
    }
    /**
     * Looks up the page's child views once so rebinding does not search the hierarchy again.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val columnTitle1 = itemView.findViewById<TextView>(R.id.mq_traffic_count_screen_column_title_1)
        private val columnTitle2 = itemView.findViewById<TextView>(R.id.mq_traffic_count_screen_column_title_2)
        private val columnTitle3 = itemView.findViewById<TextView>(R.id.mq_traffic_count_screen_column_title_3)
        private val columnDivider1 = itemView.findViewById<View>(R.id.mq_traffic_count_screen_column_divider_1)
        private val columnDivider2 = itemView.findViewById<View>(R.id.mq_traffic_count_screen_column_divider_2)
        private val buttonDivider1 = itemView.findViewById<View>(R.id.mq_traffic_count_screen_button_divider_1)
        private val buttonDivider2 = itemView.findViewById<View>(R.id.mq_traffic_count_screen_button_divider_2)
        fun applyColumnVisibility(category: CountConfig.Category) {
            val column1Visible = category.canCount(1)
            val column2Visible = category.canCount(2)
            val column3Visible = category.canCount(3)
            val out = if (column1Visible) View.VISIBLE else View.GONE
            val `in` = if (column2Visible) View.VISIBLE else View.GONE
            val manning = if (column3Visible) View.VISIBLE else View.GONE
            columnTitle1.visibility = out
            columnTitle2.visibility = `in`
            columnTitle3.visibility = manning
            outButton.visibility = out
            inButton.visibility = `in`
            manningButton.visibility = manning
            // Divider 1 separates column 1 from whichever later column is visible; divider 2
            // separates columns 2 and 3. Example: only columns 1 and 3 visible gives divide1 true
            // and divide2 false; only 2 and 3 gives divide1 false and divide2 true.
            val divide1 = (column1Visible && column2Visible) || (column1Visible && column3Visible)
            val divide2 = column2Visible && column3Visible
            columnDivider1.visibility = if (divide1) View.VISIBLE else View.GONE
            columnDivider2.visibility = if (divide2) View.VISIBLE else View.GONE
            buttonDivider1.visibility = if (divide1) View.VISIBLE else View.GONE
            buttonDivider2.visibility = if (divide2) View.VISIBLE else View.GONE
        }
        fun applyHeaderTexts(texts: CountConfig.Category.ColumnTexts, countControl: CountController,
                             category: CountConfig.Category) {
            // Sums are indexed 0 to 2 for columns 1 to 3. They are fetched even when
            // `showColumnSums` is off.
            val sums = countControl.getCountCategorySums(category.index)
            val addSum = CountConfig.instance().showColumnSums
            columnTitle1.text = when {
                // Example: header "Cars" with a sum of 5 shows "Cars" with "(5)" on a second line.
                addSum -> "${texts.column1Header}\n(${sums[0]})"
                else -> texts.column1Header
            }
            columnTitle2.text = when {
                addSum -> "${texts.column2Header}\n(${sums[1]})"
                else -> texts.column2Header
            }
            columnTitle3.text = when {
                addSum -> "${texts.column3Header}\n(${sums[2]})"
                else -> texts.column3Header
            }
        }
        fun applyButtonTexts(texts: CountConfig.Category.ColumnTexts) {
            // Each button layout holds a TextView with the same id, so the lookup is scoped to
            // that button rather than to `itemView`.
            outButton
                .findViewById<TextView>(R.id.mq_traffic_count_screen_2_button_text)
                .text = texts.button1Label
            inButton
                .findViewById<TextView>(R.id.mq_traffic_count_screen_2_button_text)
                .text = texts.button2Label
            manningButton
                .findViewById<TextView>(R.id.mq_traffic_count_screen_2_button_text)
                .text = texts.button3Label
        }
        val list = itemView.findViewById<RecyclerView>(R.id.mq_traffic_count_screen_recycler_view)
        val outButton = itemView.findViewById<View>(R.id.mq_traffic_count_screen_out_button)
        val inButton = itemView.findViewById<View>(R.id.mq_traffic_count_screen_in_button)
        val manningButton = itemView.findViewById<View>(R.id.mq_traffic_count_screen_manning_button)
    }
    /**
     * A tap increments and a long press decrements the count for the given column. Passing `this`
     * lets the delegate refresh this adapter afterwards.
     */
    private fun addCountButtonActions(
        countButton: View, countIndicator: Int, category: CountConfig.Category,
        listAdapter: CategoryListAdapter?,
    ) {
        countButton.setOnClickListener {
            delegate.incrementAction(countIndicator, category, listAdapter, this)
        }
        countButton.setOnLongClickListener {
            delegate.decrementAction(countIndicator, category, listAdapter, this)
            // Returning true consumes the long press, so the normal click listener does not also
            // fire an increment.
            true
        }
    }
    /**
     * The id is the page position, not the category, so an id belongs to whichever category fills
     * that slot.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
