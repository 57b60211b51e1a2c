/*
 * Holds one memory snapshot in bytes and whole percents. It can subtract an earlier snapshot into
 * a MemoryInfoDiff, and it formats RAM and heap log lines, with or without that diff. Sizes are
 * passed through inHuman, and deltas appear in braces after the used size and after the percent.
 */
package ru.pelraro.android.optimum.core.util

import android.content.Context

data class MemoryInfo(
        val totalRam: Long,
        val freeRam: Long,
        val usedRam: Long,
        val usedRamPercent: Int,
        val allocatedHeap: Long,
        val maxHeap: Long,
        val freeOfMax: Long,
        val usedHeap: Long,
        val usedHeapPercent: Int,
) {

    /**
     * Each delta is this snapshot minus prev, so growth since prev is positive and shrinkage is
     * negative.
     */
    fun diff(prev: MemoryInfo): MemoryInfoDiff = MemoryInfoDiff(
            usedRam - prev.usedRam,
            usedHeap - prev.usedHeap,
            usedRamPercent - prev.usedRamPercent,
            usedHeapPercent - prev.usedHeapPercent
    )

    fun toRamLog(context: Context?, delta: MemoryInfoDiff?): String {
        // With a delta this reads like "used X {+Y} / T (P%; +D%)"; without one, the braces and
        // the percent delta are empty strings.
        return "used ${usedRam.inHuman(context)} ${humanizedUsedRam(delta, context)} / ${totalRam.inHuman(context)} ($usedRamPercent%${getRamPercent(delta)})"
    }

    fun toHeapLog(context: Context?, delta: MemoryInfoDiff?): String {
        return "used ${usedHeap.inHuman(context)} ${humanizedUsedHeap(delta, context)} / ${maxHeap.inHuman(context)} ($usedHeapPercent%${getUsedHeapPercent(delta)}), alloc ${allocatedHeap.inHuman(context)}"
    }

    private fun humanizedUsedRam(delta: MemoryInfoDiff?, context: Context?): String {
        // The size delta also needs a context, so with a delta but no context only the percent
        // delta is shown; zero and negative deltas get no added sign.
        return if (delta != null && context != null)
            "{" + delta.ramUsedDelta.inHuman(context).let { if (delta.ramUsedDelta > 0) "+" + it else it } + "}"
        else
            ""
    }

    private fun humanizedUsedHeap(delta: MemoryInfoDiff?, context: Context?): String {
        return if (delta != null && context != null)
            "{" + delta.heapUsedDelta.inHuman(context).let { if (delta.heapUsedDelta > 0) "+" + it else it } + "}"
        else
            ""
    }

    private fun getRamPercent(ramPercent: MemoryInfoDiff?): String {
        if (ramPercent == null)
            return ""
        return "; ${ramPercent.ramPercentDelta.humanized()}%"
    }

    private fun getUsedHeapPercent(usedHeapPercent: MemoryInfoDiff?): String {
        if (usedHeapPercent == null)
            return ""
        return "; ${usedHeapPercent.usedHeapPercentDelta.humanized()}%"
    }

    // Positive values get an explicit "+" sign
    fun Int.humanized(): String = if (this > 0) "+$this" else toString()

}
