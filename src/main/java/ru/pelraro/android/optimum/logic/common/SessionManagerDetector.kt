/*
 * Records the day of a session-manager run as a year and day-of-year string under two option keys,
 * and later compares the day of a given date against it. clear() removes only the first key, so
 * getActualScriptRunTime still sees the last recorded day after clear(). When the stored day
 * differs from the day being compared, the caller gets DateUtils.dateEnd of the stored day instead
 * of null or the current time.
 */
package ru.pelraro.android.optimum.logic.common

import java.text.ParseException
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

import ru.pelraro.android.optimum.common.util.DateUtils
import ru.pelraro.android.optimum.logic.util.CalendarUtils

object SessionManagerDetector {

    @JvmStatic
    fun save() {
        save(CalendarUtils.today())
    }

    internal fun save(today: Calendar) {
        val dayString = DayOfYearParser.calendarToString(today)
        Options.getInstance().set("LastSessionManagerDay", dayString)
        Options.getInstance().set("LastSessionManagerDayRemembered", dayString)
    }

    @JvmStatic
    fun clear() {
        Options.getInstance().remove("LastSessionManagerDay")
    }

    @JvmStatic
    fun getDayEndOrNullIfSameDay(acceptDate: Date): Date? =
        getDayEndOrNullIfSameDay("LastSessionManagerDay", acceptDate)

    // Returns the end of the stored session day if it differs from the day of acceptDate
    private fun getDayEndOrNullIfSameDay(key: String, acceptDate: Date): Date? {
        val sessionDayString = Options.getInstance()[key]
            ?.text
            ?.takeIf { it.isNotBlank() }
        // A missing or blank key falls through to null, which is the same result as a matching
        // day.
        if (sessionDayString != null) {
            try {
                val sessionDayCalendar = DayOfYearParser.stringToCalendar(sessionDayString)
                val documentCalendar = GregorianCalendar.getInstance().apply {
                    timeInMillis = acceptDate.time
                }
                if (!CalendarUtils.isSameDay(documentCalendar, sessionDayCalendar)) {
                    return DateUtils.dateEnd(Date(sessionDayCalendar.timeInMillis))
                }
            } catch (e: ParseException) {
            }
        }
        return null
    }

    @JvmStatic
    fun getActualScriptRunTime(): Date {
        val date = DateUtils.now()
        // If the remembered day differs from today's, this returns dateEnd of that day instead of
        // now. A missing key or the same day returns now unchanged.
        return getDayEndOrNullIfSameDay("LastSessionManagerDayRemembered", date) ?: date
    }

    private object DayOfYearParser {
        private const val SEPARATOR = "-"

        fun calendarToString(cal: Calendar): String {
            // The day is zero-padded to three digits, so year Y with day 5 becomes "Y-005", and
            // stringToCalendar splits that back on the separator.
            val dayOfYear = String.format(Locale.US, "%03d", cal.get(Calendar.DAY_OF_YEAR))
            return "${cal.get(Calendar.YEAR)}$SEPARATOR$dayOfYear"
        }

        fun stringToCalendar(text: String): Calendar {
            val list = text.split(SEPARATOR)
            if (list.size != 2) throw IllegalArgumentException("Invalid format, expected YYYY-DDD")

            val year = list[0].toInt()
            val dayOfYear = list[1].toInt()

            val instance = Calendar.getInstance()
            // Clearing first leaves only the year and day of year set, so the result is the start
            // of that day in the default time zone.
            instance.clear()
            instance[Calendar.YEAR] = year
            instance[Calendar.DAY_OF_YEAR] = dayOfYear

            return instance
        }
    }
}
