/*
 * Holds current-minus-previous changes in used RAM and heap, in bytes and percentage points.
 */
package ru.pelraro.android.optimum.core.util

data class MemoryInfoDiff(
        val ramUsedDelta: Long,
        val heapUsedDelta: Long,
        val ramPercentDelta: Int,
        val usedHeapPercentDelta: Int,
)
