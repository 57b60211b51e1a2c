/*
 * History record of a check with the cashbox fields stored flat; it converts into the nested
 * DocumentData shape.
 */
package ru.pelraro.android.optimum.core.webkassa

import java.util.Date

data class DocumentHistoryData(
        val orderNumber: Int,
        val number: String,
        val registratedOn: Date,
        val shiftNumber: Int,
        val employeeName: String,
        val ticketUrl: String,
        val ofd: Ofd,
        val cashboxIdentityNumber: String,
        val cashboxRegistrationNumber: String,
        val cashboxUniqueNumber: String
) {

    /**
     * Regroups the three cashbox numbers and ofd into a Cashbox; offlineMode is always set to
     * false for history records.
     */
    fun toDocumentData(): DocumentData {
        return DocumentData(orderNumber, number, registratedOn, shiftNumber, employeeName, ticketUrl,
                Cashbox(cashboxIdentityNumber, cashboxRegistrationNumber, cashboxUniqueNumber, ofd), false)
    }
}
