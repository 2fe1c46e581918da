/*
 * Maps a count indicator to its limit and flags a change that crosses that limit upward.
 */
package de.dalvorio.mQuestSurvey.traffic

class CategoryLimits internal constructor(private val inLimit: Int,
                                          private val outLimit: Int,
                                          private val manningLimit: Int) {
    class CheckResult internal constructor(
        val countIndicator: Int,
        val exceedsLimit: Boolean,
        val limit: Int)

    fun exceeded(countIndicator: Int, oldValue: Int?, newValue: Int?): CheckResult {
        // count indicator: 1 = out, 2 = in, 3 = manning
        val limit = when(countIndicator) {
            1 -> outLimit
            2 -> inLimit
            3 -> manningLimit
            else -> Int.MAX_VALUE
        }
        val old = if (oldValue == null) 0 else oldValue
        val new = if (newValue == null) 0 else newValue

        /**
         * True only when the value rises from at or below the limit to above it: with limit 10,
         * old 8 and new 12 give true, while old 11 and new 15 give false; nulls count as 0.
         */
        val exceedsLimit = if (new <= old) false else old <= limit && new > limit

        return CheckResult(countIndicator, exceedsLimit, limit)
    }
}
