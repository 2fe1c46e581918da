/*
 * Builds category limits from an in;out;manning string, where a missing or non-numeric part leaves
 * that limit at Int.MAX_VALUE and an empty string or more than three parts leaves every limit
 * there.
 */
@file:JvmName("CategoryLimitsKt")

package de.dalvorio.mQuestSurvey.traffic

import android.text.TextUtils

fun noLimits(): CategoryLimits {
    return CategoryLimits(inLimit = Int.MAX_VALUE, outLimit = Int.MAX_VALUE, manningLimit = Int.MAX_VALUE)
}

fun parseLimits(limitsString: String): CategoryLimits {
    val limits = TextUtils.split(limitsString, ";")
    if (limits == null || limits.isEmpty() || limits.size > 3) {
        return noLimits()
    }

    // For example, "5;;7" yields in 5, no out limit and manning 7.
    val inLimit = limits[0].toIntOrNull() ?: Int.MAX_VALUE
    val outLimit = limits.getOrNull(1)?.toIntOrNull() ?: Int.MAX_VALUE
    val manningLimit = limits.getOrNull(2)?.toIntOrNull() ?: Int.MAX_VALUE

    return CategoryLimits(inLimit, outLimit, manningLimit)
}
