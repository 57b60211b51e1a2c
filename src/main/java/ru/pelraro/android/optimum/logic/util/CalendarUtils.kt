/*
 * Provides the current calendar and a same-date test that compares year and day of year, ignoring
 * time of day.
 */
package ru.pelraro.android.optimum.logic.util

import java.util.Calendar
import java.util.GregorianCalendar

object CalendarUtils {

    fun today() : Calendar =  GregorianCalendar.getInstance()

    fun isSameDay(cal1: Calendar, cal2: Calendar) : Boolean =
        cal1[Calendar.YEAR] == cal2[Calendar.YEAR] && cal1[Calendar.DAY_OF_YEAR] == cal2[Calendar.DAY_OF_YEAR]
}
