/*
 * Lets DiffUtil compare two arrays of count categories for the tabs, matching entries by
 * `userIndex`. Contents count as the same whenever the items match, so only insertions, removals
 * and moves are reported, never content changes.
 */
package de.dalvorio.mQuestSurvey._mq.custom.traffic

import androidx.recyclerview.widget.DiffUtil

import de.dalvorio.mQuestSurvey.traffic.CountConfig

/**
 * Diff util callback to update the count tabs adapter.
 */
class TabsDiffUtilCallback(
    private val oldCategories: Array<CountConfig.Category>,
    private var newCategories: Array<CountConfig.Category>,
): DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldCategories.size
    override fun getNewListSize(): Int = newCategories.size
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Positions outside either array yield false instead of throwing.
        val old = oldCategories.size > oldItemPosition && newCategories.size > newItemPosition
        if (!old) return false
        return oldCategories[oldItemPosition].userIndex == newCategories[newItemPosition].userIndex
    }
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return areItemsTheSame(oldItemPosition, newItemPosition)
    }
}
