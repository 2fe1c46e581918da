/*
 * Reads and writes the in, out and manning counts of one category on an ICount, choosing among the
 * cat1 to cat5 properties by the category index fixed at construction. For an index outside 1 to 5
 * the getters return null and the setters write nothing.
 */
package de.dalvorio.mQuestSurvey.traffic

import de.dalvorio.mQuest.traffic.model.ICount

class CountValues internal constructor(private val categoryIndex: Int) {
    /**
     * With index 3 this returns cat3In, so a null result means either that no value is stored or
     * that the index is out of range.
     */
    fun getIn(count: ICount): Int? {
        return when (categoryIndex) {
            1 -> count.cat1In
            2 -> count.cat2In
            3 -> count.cat3In
            4 -> count.cat4In
            5 -> count.cat5In
            else -> null
        }
    }
    fun getOut(count: ICount): Int? {
        return when (categoryIndex) {
            1 -> count.cat1Out
            2 -> count.cat2Out
            3 -> count.cat3Out
            4 -> count.cat4Out
            5 -> count.cat5Out
            else -> null
        }
    }
    fun getManning(count: ICount): Int? {
        return when (categoryIndex) {
            1 -> count.cat1Manning
            2 -> count.cat2Manning
            3 -> count.cat3Manning
            4 -> count.cat4Manning
            5 -> count.cat5Manning
            else -> null
        }
    }

    /**
     * Passing null writes null into the chosen property.
     */
    fun setIn(count: ICount, value: Int?) {
        when (categoryIndex) {
            1 -> count.cat1In = value
            2 -> count.cat2In = value
            3 -> count.cat3In = value
            4 -> count.cat4In = value
            5 -> count.cat5In = value
        }
    }
    fun setOut(count: ICount, value: Int?) {
        when (categoryIndex) {
            1 -> count.cat1Out = value
            2 -> count.cat2Out = value
            3 -> count.cat3Out = value
            4 -> count.cat4Out = value
            5 -> count.cat5Out = value
        }
    }
    fun setManning(count: ICount, value: Int?) {
        when (categoryIndex) {
            1 -> count.cat1Manning = value
            2 -> count.cat2Manning = value
            3 -> count.cat3Manning = value
            4 -> count.cat4Manning = value
            5 -> count.cat5Manning = value
        }
    }

    /**
     * Pairs a stop index with the values before and after a change, matching the old and new
     * arguments of CategoryLimits.exceeded.
     */
    internal class Update(val stopIndex: Int, val oldValue: Int?, val newValue: Int?)
}
