/*
 * Samples device RAM through ActivityManager and the app's Java heap through Runtime into a
 * MemoryInfo snapshot, then writes it to Logger as one RAM line and one Heap line. A caller can
 * keep an earlier snapshot and pass it back as prev, so that both lines also show the change since
 * then. A null context gives no snapshot and no output.
 */
package ru.pelraro.android.optimum.core.util

import android.app.ActivityManager
import android.content.Context

import ru.pelraro.android.optimum.logic.log.Logger

object Memory {

    @JvmStatic
    fun logFreeRam(context: Context?) = logFreeRam(context, null)


    /**
     * @param [context] Контекст приложения или активити.
     * @param [prev] Дополнительно передать для вычисления дельты данными из аргумента "prev".
     *
     * @param [event] Дополнительно можно передать описание/контекст, характеризующий текущую позицию в коде,
     * в которой вызывается logFreeRam.
     */
    @JvmStatic
    fun logFreeRam(context: Context?, prev: MemoryInfo? = null, event: String? = null) {
        val info = getMemoryInfo(context)
        // info is null only when context is null, so both checks skip logging together.
        if (context != null && info != null) {
            val diff: MemoryInfoDiff? = if (prev != null)
                info.diff(prev)
            else
                null
            // The event text is appended only to the Heap line, after a "; " separator.
            val event = if (event != null)
                "; " + event
            else
                ""

            Logger.info("RAM", info.toRamLog(context, diff))
            Logger.info("Heap", info.toHeapLog(context, diff) + event)
        }

    }

    @JvmStatic
    fun getMemoryInfo(context: Context?): MemoryInfo? {
        if (context == null)
            return null

        val info = ActivityManager.MemoryInfo()
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        manager.getMemoryInfo(info)
        val totalRam = info.totalMem
        val freeRam = info.availMem
        val usedRam = totalRam - freeRam
        // Multiplying before dividing keeps whole-percent precision: total 4000 and free 1000 give
        // used 3000, and 3000*100/4000 = 75.
        val usedRamPercent = (usedRam * 100 / totalRam).toInt()

        val runtime = Runtime.getRuntime()
        val allocatedHeap = runtime.totalMemory()
        val maxHeap = runtime.maxMemory()
        val freeOfMax = maxHeap - allocatedHeap + runtime.freeMemory()
        // This equals allocated minus free heap: max 256, allocated 64 and free 16 give freeOfMax
        // 208, used 48, and 4800/256 truncated to 18 percent.
        val usedHeap = maxHeap - freeOfMax
        val usedHeapPercent = (usedHeap * 100 / maxHeap).toInt()

        return MemoryInfo(
                totalRam,
                freeRam,
                usedRam,
                usedRamPercent,
                allocatedHeap,
                maxHeap,
                freeOfMax,
                usedHeap,
                usedHeapPercent
        )
    }

    @JvmStatic
    fun isLowMemory(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mem = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mem)
        return mem.lowMemory
    }


}
