package ru.pelraro.android.optimum.core.webkassa

import java.util.Date

/**
 * Check details for one document; the cashbox is nested rather than flattened into separate
 * fields.
 */
data class DocumentData(
        val checkOrderNumber: Int,      // Check sequence number in current shift
        val checkNumber: String,        // Check number in whole KKM,
        val dateTime: Date,             // Check date& time
        val shiftNumber: Int,           // KKM shift number
        val employeeName: String,       // User's name
        val ticketUrl: String,          // Ссылка на билет
        val cashbox: Cashbox,           // Cashbox related data
        val offlineMode: Boolean        // Offline mode flag (calculated by each received check forms online or offline).
)
