/*
 * Builds a query that gives, for each item of a master invoice, the quantity not yet covered by
 * derived documents of one fixed order type and set of states. An inner grouped query sums those
 * documents' amounts per item. The outer query then left-joins that sum onto the invoice's own
 * lines.
 */
package ru.pelraro.android.optimum.logic.persistent

import ru.pelraro.android.optimum.database.persistent.DbOperation

fun fetchRemainingQuantitiesForShipment(
    masterInvoiceId: Int,
    masterInvoiceAgentId: Int,
    derivedDocId: Int,
    masterFID: Int
): DbOperation {
    // A nonzero derivedDocId names one document whose lines are kept out of the shipped sum, so
    // its quantities still count as remaining.
    val isOrder = derivedDocId != 0
    val query = buildString {
        append(
            """
            SELECT oi.iID, SUM(oi.Amount) AS total
            FROM DS_Orders_Items oi
            INNER JOIN DS_Orders o
                ON oi.orID = o.orID
                AND oi.MasterFID = o.MasterFID
            WHERE o.OrdType = 574
              AND o.fState IN (5, 15, 7)
              AND o.MasterOrderID = $masterInvoiceId
              AND o.MasterDocMasterfID = $masterInvoiceAgentId
        """
        )
        if (isOrder) {
            append(" AND NOT (o.orID = $derivedDocId AND o.MasterFID = $masterFID)")
        }
        append(" GROUP BY oi.iID")
    }
    // Items with no shipped rows get COALESCE 0: Amount 10 and shipped 4 gives remaining 6. Items
    // with shipped >= Amount are dropped by the final WHERE.
    return DbOperation(
        """
                    SELECT
                        mi.iID,
                        MAX(mi.Amount - COALESCE(shipped.total, 0), 0) AS remaining
                    FROM DS_Orders_Items mi
                    LEFT JOIN ($query) shipped ON mi.iID = shipped.iID
                    WHERE mi.orID = $masterInvoiceId
                      AND mi.MasterFID = $masterInvoiceAgentId
                      AND mi.Amount > COALESCE(shipped.total, 0)
    """
    )
}
