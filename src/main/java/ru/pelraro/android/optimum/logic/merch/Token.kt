/*
 * Defines the four typed views that every merch expression token must provide, each evaluated
 * against the same ParamsData.
 */
package ru.pelraro.android.optimum.logic.merch

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Base class for merch expression tokens.
 */
abstract class Token {

    abstract fun toDouble(param: ParamsData): Double?

    abstract fun toDate(param: ParamsData): Date?

    abstract fun toBoolean(param: ParamsData): Boolean

    abstract fun toStringList(param: ParamsData): List<String>

    companion object {
        // Shared SimpleDateFormat instances are not thread-safe, so concurrent callers must
        // synchronize.
        val FORMAT_DATETIME: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val FORMAT_DATE: DateFormat = SimpleDateFormat("yyyy-MM-dd")
    }

}
