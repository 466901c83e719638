/*
 * Orders run sheets by departure time, earliest first, with equal times comparing as 0; compare
 * delegates to compareByDate.
 */
package com.teltedex.sdk.core.model

internal object RunSheetDateComparator : Comparator<RunSheet> {
    override fun compare(runSheet1: RunSheet, runSheet2: RunSheet): Int = compareByDate(runSheet1, runSheet2)

    fun compareByDate(runSheet1: RunSheet, runSheet2: RunSheet): Int {
        val t1 = runSheet1.departureTime
        val t2 = runSheet2.departureTime
        return when {
            t1 == t2 -> 0
            t1.before(t2) -> -1
            else -> 1
        }
    }
}
