/*
 * Shifts a date back by the default zone's raw offset, which leaves out daylight saving.
 */
package ru.pelraro.android.optimum.sync.util

import java.util.Date
import java.util.TimeZone

object DateUtils2 {
    @JvmStatic
    fun toUTC(date: Date): Date = Date(date.time - TimeZone.getDefault().rawOffset)
}
