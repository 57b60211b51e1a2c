/*
 * Listener that overwrites each incoming coordinate's time with the current system clock, warning
 * once per instance when constructed.
 */
package ru.pelraro.android.optimum.core.gps

import ru.pelraro.android.optimum.gps.Coordinate
import ru.pelraro.android.optimum.gps.ICoordinateListener
import ru.pelraro.android.optimum.gps.log.LoggerGPS

// задание текущего времени для координат
class FixCoordinateTime : ICoordinateListener {
    init {
        LoggerGPS.warn("OptimumApplication", "Position Manager will force all coordinates time = exact current moment, not a time of the coordinate itself")
    }
    /**
     * Timeouts are ignored.
     */
    override fun onTimeout() {
    }
    override fun onUpdate(c: Coordinate?): Boolean {
        // A null coordinate is skipped by the safe call.
        c?.setTimeMills(System.currentTimeMillis())
        return false
    }
}
